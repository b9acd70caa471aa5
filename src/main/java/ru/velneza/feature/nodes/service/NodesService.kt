/*
 * Declares lookups for nodes and rubrics, and checks for which node types and nodes allow
 * subscribing.
 */
package ru.velneza.feature.nodes.service

import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.nodes.model.Rubric

interface NodesService {
    suspend fun getAllNodes(): List<Node>
    suspend fun getRubrics(): List<Rubric>
    suspend fun canSubscribe(type: Int): Boolean
    suspend fun canSubscribe(nodes: List<Node>?): List<Node>?
}
