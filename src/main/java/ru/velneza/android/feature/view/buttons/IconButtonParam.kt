/*
 * Holds what an icon button needs: its painter, tint color, description and click action, where
 * the description and click action may be left out.
 */
package ru.velneza.android.feature.view.buttons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

data class IconButtonParam(
    val painter: Painter,
    val contentDescription: String = "",
    val color: Color,
    val onClick: () -> Unit = {},
)
