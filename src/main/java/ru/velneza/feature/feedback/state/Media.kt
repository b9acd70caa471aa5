/*
 * Attachment metadata; contentType is optional, defaulting to an empty string.
 */
package ru.velneza.feature.feedback.state

data class Media(
    val uri: String,
    val isImage: Boolean,
    val size: Int,
    val name: String,
    val date: Long,
    val contentType: String = ""
)
