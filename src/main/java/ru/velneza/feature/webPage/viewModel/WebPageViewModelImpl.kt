/*
 * Backs a screen that shows a web page from one of three sources: a loaded document, the feedback
 * page or the legal-info page. In init, the constructor's type picks the source. It starts a
 * coroutine on scope that fetches the URL and sends an open-screen analytics event. The coroutine
 * writes Success with the url, or Error, into mutableState, and the screen reads that through
 * state. For documents, the loaded Document is kept in document so onShareClick can build share
 * text from it and emit it through shareText. onRefreshClick repeats the same fetch, and
 * onLinkClick turns a link's path into navigation to a document or a tagged node.
 */
package ru.velneza.feature.webPage.viewModel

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
import ru.velneza.common.model.ShareInfo
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.document.model.Document
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.model.toDocumentType
import ru.velneza.feature.document.service.DocumentsService
import ru.velneza.feature.settings.service.SettingsService
import ru.velneza.feature.webPage.state.WebPageState
import ru.velneza.feature.webPage.state.WebPageType

/**
 * docId and docType are read only on the document path, so feedback and legal-info pages may pass
 * null for both.
 */
class WebPageViewModelImpl(
    private val type: WebPageType,
    private val docId: String?,
    private val docType: DocumentType?,
    override val navigator: Navigator,
) :
    StatefulKmpViewModelImpl<WebPageState>(), KoinComponent, WebPageViewModel {

    /**
     * Koin's inject delegates resolve each service lazily on first access, so the container must
     * already hold them when init runs, because init uses analytics directly and the other
     * services inside its coroutines.
     */
    private val settingsService: SettingsService by inject()
    private val documentService: DocumentsService by inject()
    private val res: ResourcesService by inject()
    private val analytics: AnalyticsService by inject()

    /**
     * Null until loadDocument succeeds. onShareClick reads it, so a share before then carries a
     * null title.
     */
    var document: Document? = null

    /**
     * Has no replay or buffer, so emit waits for current collectors, and a value emitted while
     * nothing collects is dropped. A share request therefore reaches only a screen that is
     * collecting at that moment.
     */
    private val mutableShareText = MutableSharedFlow<ShareInfo>()
    override val shareText: SharedFlow<ShareInfo> = mutableShareText

    /**
     * Starts from the default WebPageState. Every change goes through update, which applies the
     * copy atomically against the latest value, so concurrent jobs do not overwrite each other's
     * fields.
     */
    private val mutableState: MutableStateFlow<WebPageState> = MutableStateFlow(WebPageState())
    override val state: StateFlow<WebPageState> = mutableState

    init {
        // Any other type loads nothing and sends no event, which leaves the default state in
        // place.
        when(type) {
            WebPageType.DOCUMENT -> {
                loadDocument()
                // Each branch logs its open-screen event right after launching the load, without
                // waiting for it, so the event is sent even when the load then fails.
                analytics.sendEvent(
                    event = LogEvent.OPEN_SCREEN,
                    params = mapOf(
                        LogEventParam.SCREEN_NAME to "Документ",
                        LogEventParam.SCREEN_CLASS to "MainActivity",
                        LogEventParam.ITEM_ID to "documentId = $docId",
                    )
                )
            }
            WebPageType.FEEDBACK -> {
                // The feedback URL comes from settings and the title from a resource key, and both
                // land in one state update together with Success.
                jobs.add(scope.launch {
                    // onError changes only loadingState, so title and url keep their previous
                    // values after a failure.
                    exceptionHandleable(
                        block = {
                            val url = settingsService.getFeedback()
                            mutableState.update { current ->
                                current.copy(
                                    loadingState = LoadingState.Success,
                                    title = res.getString("profile_screen.subcategory.support.feedback"),
                                    url = url
                                )
                            }
                        },
                        onError = { error ->
                            mutableState.update { current ->
                                current.copy(loadingState = LoadingState.Error(error))
                            }
                        }
                    )
                })
                analytics.sendEvent(
                    event = LogEvent.OPEN_SCREEN,
                    params = mapOf(
                        LogEventParam.SCREEN_NAME to "Обратная связь",
                        LogEventParam.SCREEN_CLASS to "MainActivity",
                    )
                )
            }
            WebPageType.LEGAL_INFO -> {
                // Follows the same flow as feedback, using the legal-info URL and its title key.
                jobs.add(scope.launch {
                    exceptionHandleable(
                        block = {
                            val url = settingsService.getLegalInfo()
                            mutableState.update { current ->
                                current.copy(
                                    loadingState = LoadingState.Success,
                                    title = res.getString("profile_screen.subcategory.support.legal_info"),
                                    url = url
                                )
                            }
                        },
                        onError = { error ->
                            mutableState.update { current ->
                                current.copy(loadingState = LoadingState.Error(error))
                            }
                        }
                    )
                })
                analytics.sendEvent(
                    event = LogEvent.OPEN_SCREEN,
                    params = mapOf(
                        LogEventParam.SCREEN_NAME to "Правовая информация",
                        LogEventParam.SCREEN_CLASS to "MainActivity",
                    )
                )
            }
            else -> Unit
        }
    }

    /**
     * Used only for DOCUMENT pages. docId and docType must be set for that type, since the !!
     * assertions throw on null. A document without a webviewUrl leaves url empty.
     */
    private fun loadDocument() {
        // Unlike the other page types, this does not set the title. The share button is switched
        // on only after a successful load.
        jobs.add(scope.launch {
            exceptionHandleable(
                block = {
                    document = documentService.getDocument(docId!!, docType!!)
                    mutableState.update { current ->
                        current.copy(
                            loadingState = LoadingState.Success,
                            url = document?.webviewUrl.orEmpty(),
                            showShareButton = true
                        )
                    }
                },
                onError = { error ->
                    mutableState.update { current ->
                        current.copy(loadingState = LoadingState.Error(error))
                    }
                }
            )
        })
    }

    /**
     * Example: a document titled Guide gives the text Guide, then a newline, then its sharingLink;
     * with no title the text is the link alone. The ShareInfo title is the document title as it
     * stands.
     */
    override fun onShareClick() {
        scope.launch {
            mutableShareText.emit(
                ShareInfo(
                    title = document?.title,
                    text = "${document?.title?.let { "$it\n" } ?: ""}${document?.sharingLink}"
                )
            )
        }
    }

    /**
     * Loading is set before loadDocument starts its own job, so the screen shows progress until
     * that job sets Success or Error. Feedback and legal-info pages fetch their URL again instead.
     */
    override fun onRefreshClick() {
        jobs.add(scope.launch {
            exceptionHandleable(
                block = {
                    mutableState.update { current ->
                        current.copy(loadingState = LoadingState.Loading)
                    }
                    when (type) {
                        // The Loading update and this fetch run in the same job, so a failure here
                        // replaces Loading with Error through onError.
                        WebPageType.FEEDBACK -> {
                            val url = settingsService.getFeedback()
                            mutableState.update { current ->
                                current.copy(
                                    loadingState = LoadingState.Success,
                                    title = res.getString("profile_screen.subcategory.support.feedback"),
                                    url = url
                                )
                            }
                        }
                        WebPageType.LEGAL_INFO -> {
                            val url = settingsService.getLegalInfo()
                            mutableState.update { current ->
                                current.copy(
                                    loadingState = LoadingState.Success,
                                    title = res.getString("profile_screen.subcategory.support.legal_info"),
                                    url = url
                                )
                            }
                        }
                        else -> loadDocument()
                    }
                },
                onError = { error ->
                    mutableState.update { current ->
                        current.copy(loadingState = LoadingState.Error(error))
                    }
                }
            )
        })
    }

    /**
     * Does nothing for a null link. Blank path segments are dropped before indexing, so the
     * leading slash does not produce an empty first segment and the first two remaining segments
     * are read as type and id.
     */
    override fun onLinkClick(link: String?) {
        scope.launch {
            exceptionHandleable(
                block = {
                    if(link == null) return@exceptionHandleable
                    // The first path segment is the content type, the second one is its id
                    val segments = URLBuilder(link).pathSegments.filter { !it.isBlank() }
                    if(segments[0].contains("gallery") ||segments[0].contains("doc")) {
                        navigator.navigateToDocument(
                            documentId = segments[1].toInt(),
                            type = segments[0].toDocumentType()
                        )
                    } else {
                        // Otherwise the first segment is compared with the lowercased names of the
                        // tag types from settings. For /news/7 and a tag type named News, this
                        // navigates to node 7 with that tag's id as nodeType. The segment itself
                        // is not lowercased, and nothing happens when the list is null or no name
                        // matches.
                        settingsService.getTagsTypes()
                            ?.firstOrNull {it.name?.lowercase() == segments[0]}
                            ?.let {
                                navigator.navigateToNode(
                                    nodeId = segments[1].toInt(),
                                    nodeType = it.id
                                )
                            }
                    }
                }
            )
        }
    }
}
