/*
 * Maps a size to an offset directly below it, with x 0 and y equal to the height; 100x40 gives (0,
 * 40).
 */
package ru.velneza.android.feature.document.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

private object TopOffsetFirst : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize) = IntOffset(0, size.height)
}
