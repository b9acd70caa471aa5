/*
 * Serializable video record: an integer id plus nullable title, thumbnail, url and duration
 * strings.
 */
package ru.velneza.feature.document.model

import kotlinx.serialization.Serializable

@Serializable
data class Video(
    val Id: Int,
    val Title: String?,
    val Thumbnail: String?,
    val Url: String?,
    val Duration: String?,
)
