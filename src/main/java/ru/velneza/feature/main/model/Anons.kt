/*
 * Holds one announcement's display data (texts, image, link, tag, attached short documents,
 * placement and type) as a serializable value in which every field may be null.
 */
package ru.velneza.feature.main.model

import kotlinx.serialization.Serializable
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.nodes.model.Node

/**
 * Only tag has a default, so input missing any other key fails to decode unless the decoder treats
 * absent nullable fields as null.
 */
@Serializable
data class Anons(
    val title: String?,
    val subTitle: String?,
    val caption: String?,
    val imageSrc: String?,
    val linkText: String?,
    val link: String?,
    val tag: Node? = null,
    val isCustomDocs: Boolean?,
    val isMini: Boolean?,
    val docs: List<ShortDocument>?,
    val place: AnonsPlacement?,
    val type: AnonsType?,
    val hasCaption: Boolean?,
)
