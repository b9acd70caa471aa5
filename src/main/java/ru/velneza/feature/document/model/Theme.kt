/*
 * Serializable pairing of an optional rubric list with an optional list of document summaries.
 */
package ru.velneza.feature.document.model

import kotlinx.serialization.Serializable
import ru.velneza.feature.nodes.model.Rubric

@Serializable
data class Theme(
    val rubrics: List<Rubric>?,
    val ShortDocuments: List<ShortDocument>?
)
