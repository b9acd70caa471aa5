/*
 * Maps any size to an offset one full height downward, with zero horizontal shift.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object ZoomableGalleryEnterOffset : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize): IntOffset {
        return IntOffset(0, size.height)
    }
}
