/*
 * Serializable photo record whose construction builds one combined owner/author label from
 * whichever of the two parts are non-blank.
 */
package ru.velneza.feature.document.model

import kotlinx.serialization.Serializable

@Serializable
data class Photo(
    val id: Int,
    val owner: String?,
    val author: String?,
    val comment: String?,
    val url: String?
) {
    var ownerAndAuthor: String = ""

    init {
        if (!owner.isNullOrBlank()) {
            ownerAndAuthor += owner
        }
        if (!author.isNullOrBlank()) {
            // The slash goes only between two parts: owner "Ann" and author "Bo" give "Ann/Bo",
            // and a null owner gives just "Bo".
            if (ownerAndAuthor.isNotBlank()) {
                ownerAndAuthor += "/"
            }
            ownerAndAuthor += author
        }
    }
}
