/*
 * Declares a suspending call that sends a user's feedback text with attached media.
 */
package ru.velneza.feature.feedback.network

import ru.velneza.feature.feedback.state.Media

interface FeedbackRepository {
    suspend fun sendFeedback(
        name: String,
        email: String,
        text: String,
        images: List<Media>
    )
}
