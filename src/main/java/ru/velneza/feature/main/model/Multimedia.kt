/*
 * Pairs one tag node with its short documents, serializable through kotlinx.serialization.
 */
package ru.velneza.feature.main.model

import kotlinx.serialization.Serializable
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.nodes.model.Node

@Serializable
data class Multimedia(val tag: Node, val docs: List<ShortDocument>)
