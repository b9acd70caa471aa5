/*
 * Declares the suspending contract for submitting a feedback form with attachments.
 */
package ru.velneza.feature.feedback.service

import ru.velneza.feature.feedback.state.Media

interface FeedbackService {
    suspend fun sendFeedback(name: String, email: String, text: String, media: List<Media>)
}
