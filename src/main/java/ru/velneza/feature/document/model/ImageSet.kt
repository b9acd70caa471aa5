/*
 * Plain image URL paired with a width; not marked serializable, unlike its neighbours.
 */
package ru.velneza.feature.document.model

data class ImageSet(val url: String, val width: Int)
