/*
 * Holds the UI state of a node screen: an optional title, subscription flags and a paged list of
 * short documents.
 */
package ru.velneza.feature.nodes.state

import ru.velneza.common.pagination.PagingData
import ru.velneza.feature.document.model.model.ShortDocumentModel

data class NodeState(
    val title: String? = null,
    val canSubscribe: Boolean = false,
    val isSubscribed: Boolean = false,
    val pagingData: PagingData<ShortDocumentModel> = PagingData()
) {
    companion object {
        /**
         * A getter, so each read builds a new default state.
         */
        val Instance: NodeState
            get() = NodeState()
    }
}
