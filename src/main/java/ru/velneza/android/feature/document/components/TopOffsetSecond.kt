/*
 * Same mapping as TopOffsetFirst: x stays 0 and y is the height, so 80x30 gives (0, 30).
 */
package ru.velneza.android.feature.document.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

private object TopOffsetSecond : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize) = IntOffset(0, size.height)
}
