/*
 * Serializable news item with a nullable title, image and URL; its document type comes from the
 * URL.
 */
package ru.velneza.feature.document.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommonNews(
    val id: Int,
    @SerialName("titel")
    val title: String?,
    val img: String?,
    val url: String?,
) {
    /**
     * Computed once at construction from the possibly null url.
     */
    val documentType: DocumentType = url.toDocumentType()
}
