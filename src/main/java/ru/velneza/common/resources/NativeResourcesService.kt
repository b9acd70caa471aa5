/*
 * Turns a path string into Compose dimension, color and text style values.
 */
package ru.velneza.common.resources

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

interface NativeResourcesService {

    fun getDimen(path: String): Dp

    fun getColor(path: String): Color

    fun getTextStyle(path: String): TextStyle
}
