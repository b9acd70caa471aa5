/*
 * Serializable audio record: an integer id plus optional title and URL.
 */
package ru.velneza.feature.document.model

import kotlinx.serialization.Serializable

@Serializable
data class Audio(
    val Id: Int,
    val Title: String?,
    val Url: String?
)
