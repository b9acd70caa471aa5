/*
 * Defines the contract between the document screen and its view model. The screen observes state
 * and separate share events, and reports taps, refreshes and gallery actions back through these
 * callbacks.
 */
package ru.velneza.feature.document.viewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import ru.velneza.common.model.ShareInfo
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.Photo
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.nodes.model.Node

interface DocumentViewModel : StatefulKmpViewModel<DocumentState>, SubScreenViewModel {

    override val state: StateFlow<DocumentState>

    /**
     * Share requests come through their own flow instead of the state, so a share is delivered as
     * an event and does not stay in the screen state.
     */
    val shareText: SharedFlow<ShareInfo>

    fun onImageShown(currentItem: Int)

    fun onLinkClick(url: String?)

    fun onSubscribeClick(subscribe: Boolean, id: Int, type: Int)

    fun onRefreshClick()

    fun onCommonNewsClick(item: CommonNews)

    fun onLazyDocumentClick(document: ShortDocument)

    fun onShareClick()
    fun onExpandClick(photos: List<Photo>)
    fun onGalleryDismiss(): Boolean
    fun onNodeClick(node: Node)
}
