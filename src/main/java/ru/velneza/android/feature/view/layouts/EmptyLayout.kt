/*
 * Fills all available space with a centered box that has no content and can scroll vertically.
 */
package ru.velneza.android.feature.view.layouts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun EmptyLayout() {
    // The vertical scroll modifier is applied even though the box has no children, so this blank
    // area still handles vertical scroll gestures.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center,
        content = {}
    )
}
