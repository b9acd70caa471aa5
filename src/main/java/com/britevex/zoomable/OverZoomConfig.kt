/*
 * Holds an inclusive range of zoom scales that can be tested with the in operator, and compares
 * instances by both bounds so equal ranges match.
 */
package com.britevex.zoomable

class OverZoomConfig(
    val minSnapScale: Float,
    val maxSnapScale: Float,
) {
    /**
     * Both ends count as inside; when minSnapScale exceeds maxSnapScale the range is empty and
     * every scale returns false.
     */
    operator fun contains(scale: Float): Boolean =
        scale in minSnapScale..maxSnapScale

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is OverZoomConfig ->
            minSnapScale == other.minSnapScale && maxSnapScale == other.maxSnapScale
        else -> false
    }

    override fun hashCode(): Int {
        var result = minSnapScale.hashCode()
        result = 31 * result + maxSnapScale.hashCode()
        return result
    }

    override fun toString(): String = "OverZoomConfig(" +
            "${minSnapScale.roundToTenths()}..${maxSnapScale.roundToTenths()})"
}
