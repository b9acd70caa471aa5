/*
 * Declares the contract for loading the rubric list from the network.
 */
package ru.velneza.feature.nodes.network

import ru.velneza.feature.nodes.model.Rubric

interface NodesRepository {
    suspend fun getNodes(): List<Rubric>
}
