/*
 * Shows a circular progress spinner centred in a box that fills all available space.
 */
package ru.velneza.android.feature.view.layouts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun LoadingLayout() {
    Box(
        modifier = Modifier
            .fillMaxSize(), contentAlignment = Alignment.Center
    ) {
        // The spinner colour is a fixed ARGB value rather than one taken from a theme.
        CircularProgressIndicator(color = Color(0xFF002C42))
    }
}
