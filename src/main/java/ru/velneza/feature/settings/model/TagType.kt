/*
 * Serializable tag type record: an integer id plus three nullable text fields.
 */
package ru.velneza.feature.settings.model

import kotlinx.serialization.Serializable

@Serializable
data class TagType(
    val id: Int,
    val name: String?,
    val description: String?,
    val pluralName: String?
)
