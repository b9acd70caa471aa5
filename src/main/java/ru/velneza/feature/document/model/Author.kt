/*
 * Serializable author record whose name may be null but whose id may not.
 */
package ru.velneza.feature.document.model

import kotlinx.serialization.Serializable

@Serializable
data class Author(
    val Id: Int,
    val AuthorName: String?,
)
