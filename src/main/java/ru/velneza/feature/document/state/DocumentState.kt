/*
 * Holds everything the document screen shows as one immutable value: the document and its node,
 * related news and lazily loaded documents, subscriptions and zoomed-gallery photos. The defaults
 * describe a screen that is still loading.
 */
package ru.velneza.feature.document.state

import ru.velneza.common.state.LoadingState
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.Photo
import ru.velneza.feature.document.model.model.DocumentModel
import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.subscription.model.SubscriptionCategory

data class DocumentState(
    val loadingState: LoadingState = LoadingState.Loading,
    val node: Node? = null,
    val document: DocumentModel? = null,
    val isAppending: Boolean = false,
    val rightNowDoc: DocumentModel? = null,
    val commonNews: List<CommonNews>? = null,
    val lazyLoadDocs: List<DocumentModel> = listOf(),
    val subscriptions: List<SubscriptionCategory>? = null,
    val isZoomedGalleryShown: Boolean = false,
    val galleryItems: List<Photo>? = null
) {
    companion object {
        /**
         * This is a computed getter, so each read builds a new default state instead of sharing
         * one stored object.
         */
        val instance: DocumentState
            get() = DocumentState()
    }
}
