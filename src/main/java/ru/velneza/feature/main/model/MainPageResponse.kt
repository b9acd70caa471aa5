/*
 * Holds the decoded main page payload: document lists, top news, announcements, identifiers and a
 * currency block.
 */
package ru.velneza.feature.main.model

import kotlinx.serialization.Serializable
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.ShortDocument

/**
 * No property has a default value, so decoding fails if any key is missing.
 */
@Serializable
data class MainPageResponse(
    val main: Main,
    val opinions: List<ShortDocument>,
    val multimedia: Multimedia,
    val topNews: List<CommonNews>,
    val rating: List<ShortDocument>,
    val superanonses: List<Anons>,
    val puids: List<String>,
    val actual: Currency,
)
