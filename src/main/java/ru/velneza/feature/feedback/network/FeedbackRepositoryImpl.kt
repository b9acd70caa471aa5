/*
 * Uploads feedback to the V2 "feedback" endpoint in one file-sending call. Name, email and text go
 * as named parameters, and each attachment goes as data.
 */
package ru.velneza.feature.feedback.network

import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.common.utils.getFileExtension
import ru.velneza.feature.feedback.state.Media

internal class FeedbackRepositoryImpl : BaseRepository(), FeedbackRepository {

    override suspend fun sendFeedback(
        name: String,
        email: String,
        text: String,
        images: List<Media>
    ) {
        // endpoint = "feedback"
        sendFiles(
            APIVersion.V2,
            "feedback",
            parameters =
                mapOf(
                    "Name" to name,
                    "Email" to email,
                    "Text" to text
                ),
            data =
                images.map {
                    // Rebuilds each Media with its content type taken from isImage and its name,
                    // so any contentType the caller set is replaced.
                    it.copy(contentType = getFileExtension(it.isImage, it.name))
                }
        )
    }

}
