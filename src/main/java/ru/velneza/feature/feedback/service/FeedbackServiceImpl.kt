/*
 * Delegates feedback submission unchanged to a repository resolved through Koin.
 */
package ru.velneza.feature.feedback.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.feature.feedback.network.FeedbackRepository
import ru.velneza.feature.feedback.state.Media

class FeedbackServiceImpl : FeedbackService, KoinComponent {
    /**
     * Resolved lazily on first use; a missing Koin binding fails at the first send.
     */
    private val repo: FeedbackRepository by inject()

    override suspend fun sendFeedback(name: String, email: String, text: String, media: List<Media>) {
        repo.sendFeedback(name, email, text, media)
    }
}
