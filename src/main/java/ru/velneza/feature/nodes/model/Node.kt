/*
 * Holds a serializable node record that can be built from a Rubric, which gets typeString
 * "Rubric", or from another Node with only its name replaced.
 */
package ru.velneza.feature.nodes.model

import kotlinx.serialization.Serializable

@Serializable
data class Node(
    val id: Int,
    val type: Int,
    val typeString: String? = null,
    val url: String? = null,
    val name: String?,
) {
    // A rubric without a tag type is treated as type 1
    constructor(rubric: Rubric) : this(
        id = rubric.id,
        type = rubric.tagType ?: 1,
        typeString = "Rubric",
        url = rubric.url,
        name = rubric.name
    )
    /**
     * Gives the same result as node.copy(name = newName), with every other field carried over
     * unchanged.
     */
    constructor(node: Node, newName: String) : this(
        id = node.id,
        type = node.type,
        typeString = node.typeString,
        url = node.url,
        name = newName
    )
}
