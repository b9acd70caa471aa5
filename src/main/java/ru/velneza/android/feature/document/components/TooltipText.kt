/*
 * Draws tooltip text in white with 4 dp of padding on the left and right, and is callable only
 * inside a Column's scope.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.TooltipText(text: String) {
    // Only horizontal padding is added, so the height comes from the text's own lines.
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 4.dp),
        color = Color.White
    )
}
