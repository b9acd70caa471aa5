/*
 * Drives the screen for one document, identified by documentId and type. It loads the document,
 * its subscription options, the document referenced by rightNowDoc and the common news into a
 * single DocumentState StateFlow, and sends share requests through a separate SharedFlow.
 * onViewShown starts both loads. User actions either change that state or go through navigator.
 * Subscription toggles change the state before the server request is made and are restored if the
 * request fails.
 */
package ru.velneza.feature.document.viewModel

import io.ktor.http.URLBuilder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.config.ConfigService
import ru.velneza.common.model.ShareInfo
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.model.Photo
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.DocumentModel
import ru.velneza.feature.document.model.toDocumentType
import ru.velneza.feature.document.service.DocumentsService
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.mainNavigation.service.ReviewService
import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.settings.service.SettingsService
import ru.velneza.feature.subscription.model.SubscriptionCategory
import ru.velneza.feature.subscription.model.addSubscription
import ru.velneza.feature.subscription.model.check
import ru.velneza.feature.subscription.service.SubscriptionService

class DocumentViewModelImpl(
    private val documentId: String,
    private val type: DocumentType,
    override val navigator: Navigator
) : StatefulKmpViewModelImpl<DocumentState>(), KoinComponent, DocumentViewModel {

    private val nodeService: NodesService by inject()
    private val documentsService: DocumentsService by inject()
    private val settingsService: SettingsService by inject()
    private val subService: SubscriptionService by inject()
    private val errorService: ErrorService by inject()
    private val res: ResourcesService by inject()
    private val config: ConfigService by inject()
    private val analytics: AnalyticsService by inject()
    private val reviewService: ReviewService by inject()


    /**
     * With no replay or buffer configured, a ShareInfo emitted while nothing collects shareText is
     * lost rather than queued.
     */
    private val mutableShareText = MutableSharedFlow<ShareInfo>()
    override val shareText: SharedFlow<ShareInfo>
        get() = mutableShareText

    private val mutableState = MutableStateFlow(DocumentState())
    override val state: StateFlow<DocumentState>
        get() = mutableState

    /**
     * Runs once per view model instance, so the review counter counts screen creations, not
     * onViewShown calls.
     */
    init {
        reviewService.addInDocumentCounter()
    }

    override fun onViewShown() {
        super.onViewShown()
        // The analytics event is sent from the completion callback so that the title is read after
        // the loaded document has been stored in state; with no document it falls back to an empty
        // string.
        getDocument {
            val title = mutableState.value.document?.document?.title ?: ""
            analytics.sendEvent(
                LogEvent.OPEN_SCREEN, mapOf(
                    LogEventParam.SCREEN_NAME to "Документ ${title}",
                    LogEventParam.SCREEN_CLASS to "MainActivity",
                    LogEventParam.ITEM_ID to "documentId = $documentId",
                    LogEventParam.ITEM_NAME to title,
                )
            )
        }
        // Launched independently, so news loading does not wait for the document request.
        getCommonNews()
    }

    private fun getDocument(onComplete: () -> Unit = {}) {
        jobs.add(scope.launch {
            exceptionHandleable({
                val document = documentsService.getDocument(documentId, type)
                val model = DocumentModel(res, document)
                val subsList = mutableListOf<SubscriptionCategory>()
                val canSubscribe = nodeService.canSubscribe(model.document.tags)
                val types = settingsService.getTagsTypes()
                // The lambda lets addSubscription ask subService for the subscription status of a
                // given type and id while it fills subsList.
                subsList.addSubscription(canSubscribe, types) { type, id ->
                    subService.isSubscribed(type, id)
                }
                // Wrapped in runCatching so a failure here leaves rightNowDoc null without turning
                // the main load into an error state; the id is turned into a string by
                // interpolation.
                val rightNowDocument = runCatching {
                    DocumentModel(res, documentsService.getDocument("${model.document.rightNowDoc}", DocumentType.Document))
                }.getOrNull()
                // All loaded fields are set in one update, so collectors never see Success without
                // the document and subscriptions.
                mutableState.update {
                    it.copy(
                        loadingState = LoadingState.Success,
                        document = model,
                        rightNowDoc = rightNowDocument,
                        node = model.document.crumb,
                        subscriptions = subsList
                    )
                }
                // Read back from state after the update; the URL event is sent only when the
                // sharing link is non-null.
                mutableState.value.document?.document?.sharingLink?.let(analytics::sendURLEvent)
            }, { e ->
                mutableState.update { it.copy(loadingState = LoadingState.Error(e)) }
            }) {
                onComplete()
            }
        })
    }

    private fun getCommonNews() {
        // Unlike getDocument, this job is not added to jobs.
        scope.launch {
            exceptionHandleable({
                // Skips the request once news is loaded, so a repeated onViewShown does not
                // refetch it.
                if (mutableState.value.commonNews != null) return@exceptionHandleable
                val commonNews = documentsService.getCommonNews()
                mutableState.update {
                    it.copy(commonNews = commonNews)
                }
            })
        }
    }

    override fun onLinkClick(link: String?) {
        scope.launch {
            exceptionHandleable({
                val href = link ?: return@exceptionHandleable

                val url = URLBuilder(href)

                val pathSegments = url.pathSegments.filter { it.isNotBlank() }

                if (pathSegments[0].contains("gallery") || pathSegments[0].contains("doc")) {
                    navigator.navigateToDocument(pathSegments[1].toInt(), pathSegments[0].toDocumentType())
                } else {
                    // For other first segments, the segment is compared with each tag type name
                    // lowercased. "/city/5" with a tag type named "City" opens node 5 with that
                    // type's id, while an uppercase segment or an unknown name does nothing.
                    settingsService.getTagsTypes()
                        ?.firstOrNull { it.name?.lowercase() == pathSegments[0] }
                        ?.also {
                            navigator.navigateToNode(pathSegments[1].toInt(), it.id)
                        }
                }
            })
        }
    }

    override fun onShareClick() {
        // Captured before launching, so the shared text reflects the document shown at click time.
        val document = state.value.document?.document

        scope.launch {
            val title = document?.title
            // Title and link are joined by a newline. When the title is null, only the link is
            // shared.
            val text = "${title?.let { "$it\n" } ?: ""}${document?.sharingLink}"
            mutableShareText.emit(ShareInfo(title, text))
        }
    }

    override fun onSubscribeClick(subscribe: Boolean, id: Int, type: Int) {
        scope.launch {
            // Value restored if the request fails
            val nodePrev = mutableState.value.subscriptions?.firstOrNull { it.type == type }?.subscriptions?.firstOrNull { it.node.id == id }
            // The rollback value is the previously known status. Without one, it is the opposite
            // of the requested action: true when unsubscribing and false when subscribing.
            val isSubscribed = when {
                nodePrev != null -> nodePrev.isSubscribed
                !subscribe -> true
                else -> false
            }

            exceptionHandleable({
                // The checkmark changes before the server call so the UI responds immediately.
                mutableState.update {
                    it.copy(
                        subscriptions = it.subscriptions?.check(subscribe, id, type)
                    )
                }
                if (subscribe) {
                    subService.subscribeOnTag(id, type)
                } else {
                    subService.unsubscribeOnTag(id, type)
                }
            }, { e ->
                errorService.showError("При проведении операции произошла ошибка")
                // Restores the status computed before the optimistic update.
                mutableState.update {
                    it.copy(
                        subscriptions = it.subscriptions?.check(isSubscribed, id, type)
                    )

                }
            })
        }
    }


    override fun onCommonNewsClick(news: CommonNews) {
        navigator.navigateToDocument(news.id, news.documentType)
    }

    override fun onExpandClick(photos: List<Photo>) {
        mutableState.update {
            // galleryItems holds the photos passed in, which may differ from the document's own
            // gallery.
            it.copy(isZoomedGalleryShown = true, galleryItems = photos)
        }
    }

    override fun onImageShown(page: Int) {
        // Looks up the page in the document's gallery, not in galleryItems, and reports that
        // photo's URL when present.
        state.value.document?.document?.gallery?.get(page)?.url?.also(analytics::sendURLEvent)
    }

    override fun onGalleryDismiss(): Boolean {
        mutableState.update { it.copy(isZoomedGalleryShown = false, galleryItems = null) }
        return false
    }

    override fun onRefreshClick() {
        jobs.add(scope.launch {
            exceptionHandleable({
                // Loading is set first so the screen shows progress. getDocument starts its own
                // tracked job, so this one finishes right after launching it.
                mutableState.update { it.copy(loadingState = LoadingState.Loading) }
                getDocument()
            })
        })
    }

    override fun onNodeClick(node: Node) {
        navigator.navigateToNode(node.id, node.type)
    }

    override fun onLazyDocumentClick(document: ShortDocument) {
        // Short documents are opened as DocumentType.Document whatever they link to.
        navigator.navigateToDocument(document.id, DocumentType.Document)
    }
}
