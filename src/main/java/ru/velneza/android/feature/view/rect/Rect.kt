/*
 * Rectangle helpers for laid-out Compose text: one grows a rectangle on each side, and the other
 * merges per-character boxes of a range into one rectangle per line.
 */
package ru.velneza.android.feature.view.rect

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.TextLayoutResult

fun Rect.inflate(verticalDelta: Float, horizontalDelta: Float): Rect {
    return Rect(left - horizontalDelta, top - verticalDelta, right + horizontalDelta, bottom + verticalDelta)
}

fun TextLayoutResult.getBoundingBoxesForRange(start: Int, end: Int): List<Rect> {
    val result = mutableListOf<Rect>()

    var firstRect: Rect? = null
    var previousRect: Rect? = null

    for (index in start..end) {
        val box = this.getBoundingBox(index)

        val isLastChar = index == end

        // When start equals end, this makes the single box both first and previous, so the branch
        // below emits it whole.
        if (isLastChar && firstRect == null) {
            firstRect = box
            previousRect = box
        }

        // Characters with a zero right edge (e.g. line breaks) are skipped unless they are the last one
        if (isLastChar || box.right != 0F) {

            if (firstRect == null) {
                firstRect = box
            } else if (previousRect != null && (previousRect.bottom != box.bottom || isLastChar)) {
                result.add(Rect(firstRect.left, firstRect.top, previousRect.right, firstRect.bottom))
                firstRect = box
            }
            previousRect = box
        }
    }

    return result
}
