/*
 * Holds what CommonButton reads to draw one row: title, optional leading icon and its description,
 * background color, text style and whether a trailing switch appears.
 */
package ru.velneza.android.feature.view.buttons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle

data class ButtonParams(
    val title: String = "",
    val isPadding: Boolean = false,
    val isSwitching: Boolean? = null,
    val painter: Painter? = null,
    val contentDescription: String = "",
    val color: Color,
    val textStyle: TextStyle,
    val onClick: () -> Unit = {},
)
