/*
 * Drives a node screen that pages the node's documents and tracks whether the user is subscribed
 * to that node. A Pager over a data source built from nodeId and nodeType supplies paged
 * documents, and this is combined with a small local state holding the subscription flags to
 * produce the single NodeState the view observes. onViewShown loads the subscription flags and,
 * once a title has arrived, sends an open-screen analytics event. Subscribe clicks update the flag
 * at once and restore it if the service call fails. Share requests go out through a shared flow,
 * navigation goes through the navigator, and onCleared destroys the pager.
 */
package ru.velneza.feature.nodes.viewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.config.ConfigService
import ru.velneza.common.model.ShareInfo
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.pagination.Pager
import ru.velneza.common.pagination.PagingData
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.nodes.service.PagingNodeDataSource
import ru.velneza.feature.nodes.state.NodeState
import ru.velneza.feature.settings.service.SettingsService
import ru.velneza.feature.subscription.service.SubscriptionService

class NodeViewModelImpl(
    private val nodeId: Int,
    private val nodeType: Int,
    override val navigator: Navigator,
) : StatefulKmpViewModelImpl<NodeState>(), KoinComponent,
    NodeViewModel {

    private val nodeService: NodesService by inject()
    private val subService: SubscriptionService by inject()
    private val settings: SettingsService by inject()
    private val analytics: AnalyticsService by inject()
    /**
     * Koin receives nodeId and nodeType as parameters, so the data source pages only this node's
     * documents.
     */
    private val documentDS: PagingNodeDataSource by inject { parametersOf(nodeId, nodeType) }
    private val errorService: ErrorService by inject()
    private val res: ResourcesService by inject()
    private val config: ConfigService by inject()
    /**
     * The pager owns the loading, refreshing and appending flags along with the page contents. Its
     * state feeds the state flow below, and it is destroyed in onCleared.
     */
    private val pager = Pager<ShortDocument>(documentDS)

    /**
     * With no replay configured, a share request emitted while nothing is collecting is not kept
     * for later collectors.
     */
    private val mutableShareText = MutableSharedFlow<ShareInfo>()
    override val shareText: SharedFlow<ShareInfo> = mutableShareText

    /**
     * Only canSubscribe and isSubscribed are read from this state. The title and paging data come
     * from the pager.
     */
    private val mutableState = MutableStateFlow(NodeState())
    /**
     * Every pager emission maps each ShortDocument to a ShortDocumentModel using the current
     * screen width and resources, then joins it with the latest local state. A change in either
     * source produces a new NodeState. Until the first combined value arrives, collectors see an
     * empty NodeState().
     */
    override val state: StateFlow<NodeState> =
        pager.state.map { data ->
            PagingData(
                loadingState = data.loadingState,
                isRefreshing = data.isRefreshing,
                isAppending = data.isAppending,
                title = data.title,
                data = data.data.toList().map { ShortDocumentModel(config.screenWidth, res, it) }
                    .toMutableList()
            )
        }.combine(mutableState) { data, nodeState ->
            NodeState(
                title = data.title,
                canSubscribe = nodeState.canSubscribe,
                isSubscribed = nodeState.isSubscribed,
                pagingData = data
            )
        }.stateIn(scope, SharingStarted.WhileSubscribed(), NodeState())


    override fun onViewShown() {
        super.onViewShown()
        getData()
        scope.launch {
            // Waits until the node title has been loaded
            val title = state.first { !it.title.isNullOrBlank() }.title
                ?: ""
            // Only a tag type with the same id as nodeType and the exact name "Rubric" gets the
            // "Рубрика" prefix. A null list, no matching id or any other name gets the other
            // prefix. For example, nodeType 3, tag {id 3, "Rubric"} and title "News" give "Рубрика
            // News".
            val screenName =
                if (settings.getTagsTypes()?.find { it.id == nodeType }?.name == "Rubric")
                    "Рубрика $title"
                else
                    "Разводящая $title"

            analytics.sendEvent(
                LogEvent.OPEN_SCREEN, mapOf(
                    LogEventParam.SCREEN_NAME to screenName,
                    LogEventParam.SCREEN_CLASS to "MainActivity",
                    LogEventParam.ITEM_ID to "nodeId = $nodeId, nodeType = $nodeType",
                    LogEventParam.ITEM_NAME to title
                )
            )
        }
    }

    override fun onRefresh() {
        pager.onRefresh()
    }

    override fun onAppend() {
        pager.onAppend()
    }

    override fun onSubscribeClick(subscribe: Boolean) {
        scope.launch {
            // The value is captured before the change so that onError can restore it.
            val prev = mutableState.value.isSubscribed
            // The flag is set before the service call so the UI reacts immediately. If the call
            // throws, an error is shown and the flag goes back to prev.
            exceptionHandleable(
                block = {
                    mutableState.update { state -> state.copy(isSubscribed = subscribe) }
                    if (subscribe)
                        subService.subscribeOnTag(nodeId, nodeType)
                    else
                        subService.unsubscribeOnTag(nodeId, nodeType)
                },
                onError = { e ->
                    errorService.showError("При проведении операции произошла ошибка")
                    mutableState.update { state -> state.copy(isSubscribed = prev) }
                }
            )
        }
    }

    override fun onTagClick(type: Int, id: Int) {
        navigator.navigateToNode(id, type)
    }

    override fun onShareClick(document: ShortDocument) {
        scope.launch {
            // With title "A" and link "L" the text is "A\nL". A null title leaves only the link.
            mutableShareText.emit(ShareInfo(document.title, document.title?.let { it + "\n" }.orEmpty() + document.sharingLink))
        }
    }

    private fun getData() {
        // canSubscribe is stored first. The subscription status is requested only when it is true,
        // otherwise isSubscribed keeps its current value.
        jobs += scope.launch {
            exceptionHandleable(
                block = {
                    val canSubscribe = nodeService.canSubscribe(nodeType)
                    mutableState.update { it.copy(canSubscribe = canSubscribe) }
                    if (canSubscribe) {
                        val isSubscribed = subService.isSubscribed(
                            id = nodeId,
                            type = nodeType
                        )
                        mutableState.update { it.copy(isSubscribed = isSubscribed) }
                    }
                }
            )
        }
    }

    override fun onDocumentClick(document: ShortDocument) {
        navigator.navigateToDocument(
            document.id,
            document.documentType,
            document.webviewUrl != null
        )
    }

    override fun onRefreshClick() {
        // This reloads the same way as onRefresh but passes showRefresh = false, while onRefresh
        // relies on the pager's default.
        pager.onRefresh(showRefresh = false)
    }

    override fun onCleared() {
        super.onCleared()
        pager.onDestroy()
    }
}
