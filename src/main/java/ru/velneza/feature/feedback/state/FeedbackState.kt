/*
 * Read-only feedback form snapshot holding field values, per-field error flags, two media lists
 * and a dialog; the defaults give an empty, disabled form.
 */
package ru.velneza.feature.feedback.state

data class FeedbackState(
    val isEnabledButton: Boolean = false,
    val media: List<Media> = listOf(),
    val selectedMedia: List<Media> = listOf(),
    val dialog: FeedbackDialog? = null,
    val name: String = "",
    val email: String = "",
    val description: String = "",
    val nameError: Boolean = false,
    val emailError: Boolean = false,
    val descriptionError: Boolean = false
)
