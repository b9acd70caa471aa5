/*
 * Declares the node screen's contract. It exposes NodeState as a StateFlow and share info as a
 * SharedFlow, and it takes user events: refresh, paging, subscribing, and clicks on tags,
 * documents or share.
 */
package ru.velneza.feature.nodes.viewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import ru.velneza.common.model.ShareInfo
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.nodes.state.NodeState

interface NodeViewModel : StatefulKmpViewModel<NodeState>, SubScreenViewModel {
    override val state: StateFlow<NodeState>
    val shareText: SharedFlow<ShareInfo>

    fun onRefresh()
    fun onAppend()
    fun onRefreshClick()
    fun onSubscribeClick(subscribe: Boolean)
    fun onTagClick(type: Int, id: Int)
    fun onDocumentClick(document: ShortDocument)
    fun onShareClick(document: ShortDocument)
}
