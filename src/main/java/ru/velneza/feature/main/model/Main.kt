/*
 * Bundles one tag node with a list of short documents.
 */
package ru.velneza.feature.main.model

import kotlinx.serialization.Serializable
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.nodes.model.Node

/**
 * Node and ShortDocument must themselves be serializable for this to compile.
 */
@Serializable
data class Main(
    val tag: Node,
    val docs: List<ShortDocument>,
)
