/*
 * Declares the contract for the main screen's view model, which exposes MainState through state
 * and reacts to user events. The Main and Feed tabs each have refresh handlers, and only the feed
 * has an append handler for further pages. Clicks on sections, tags, documents, news and anons
 * arrive here too.
 */
package ru.velneza.feature.main.viewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import ru.velneza.common.model.ShareInfo
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.main.model.Anons
import ru.velneza.feature.main.state.MainState
import ru.velneza.feature.main.state.MainTabItem
import ru.velneza.feature.nodes.model.Node

interface MainViewModel: StatefulKmpViewModel<MainState> {
    /**
     * Share requests go out as one-off events, apart from the lasting screen state held in state.
     */
    val shareText: SharedFlow<ShareInfo>
    override val state: StateFlow<MainState>

    fun onMainRefreshClick()
    fun onMainRefresh()
    fun onFeedRefreshClick()
    fun onFeedRefresh()
    fun onFeedAppend()

    fun onSectionTitleClick(node: Node?)
    fun onTagClick(type: Int, id: Int)
    fun onTabClick(tab: MainTabItem): Boolean
    fun onDocumentClick(document: ShortDocument)
    fun onDocumentClick(news: CommonNews)
    fun onShareClick(document: ShortDocument)
    fun onAnonsContinueClick(anons: Anons)
}
