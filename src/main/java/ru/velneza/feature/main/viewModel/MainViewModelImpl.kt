/*
 * Drives the main screen. It loads the main-page payload from DocumentsService into a private
 * MutableStateFlow and pages the feed through a Pager over PagingFeedDataSource. The public state
 * merges the pager's feed, mapped to ShortDocumentModel, with that mutable state, so every field
 * except feedPageData comes from mutableState. User actions mostly forward ids and types to
 * Navigator, while share requests go out through a SharedFlow. Each call to onViewShown starts a
 * fresh main load and sends an open-screen analytics event.
 */
package ru.velneza.feature.main.viewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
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
import ru.velneza.common.pagination.Pager
import ru.velneza.common.pagination.map
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel
import ru.velneza.feature.document.service.DocumentsService
import ru.velneza.feature.main.model.Anons
import ru.velneza.feature.main.model.AnonsType
import ru.velneza.feature.main.model.MainPageResponseModel
import ru.velneza.feature.main.service.PagingFeedDataSource
import ru.velneza.feature.main.state.MainState
import ru.velneza.feature.main.state.MainTabItem
import ru.velneza.feature.nodes.model.Node

class MainViewModelImpl(private val navigator: Navigator) : StatefulKmpViewModelImpl<MainState>(), MainViewModel,
    KoinComponent {
    internal val documentsService by inject<DocumentsService>()
    internal val res by inject<ResourcesService>()
    internal val config: ConfigService by inject()
    private val analytics: AnalyticsService by inject()

    private val documentDS by inject<PagingFeedDataSource>()
    /**
     * The pager is built at construction from documentDS, so the data source is resolved from Koin
     * as soon as the view model is created.
     */
    private val pager = Pager<ShortDocument>(documentDS)

    /**
     * Has no replay, so a ShareInfo emitted while nothing collects shareText is lost rather than
     * delivered later.
     */
    private val mutableShareText = MutableSharedFlow<ShareInfo>()
    override val shareText: SharedFlow<ShareInfo> = mutableShareText

    override fun onViewShown() {
        super.onViewShown()
        // Each time the view is shown, this launches a new load even if the data is already
        // present.
        getMainDocuments()
        // analytics
        analytics.sendEvent(
            LogEvent.OPEN_SCREEN, mapOf(
                LogEventParam.SCREEN_NAME to "Главное",
                LogEventParam.SCREEN_CLASS to "MainActivity"
            )
        )
    }


    internal val mutableState = MutableStateFlow(
        MainState()
    )

    /**
     * combine emits only after both sources have produced a value, and MainState() is shown until
     * then. MainState is rebuilt field by field, so a field added to MainState must also be copied
     * here or it stays at its default.
     */
    override val state: StateFlow<MainState> =
        combine(
            this.pager.state.map { pagingData ->
                pagingData.map { ShortDocumentModel(config.screenWidth, res, it) }
            },
            mutableState
        ) { feed, state ->
            MainState(
                mainLoadingState = state.mainLoadingState,
                tabState = state.tabState,
                isMainRefreshing = state.isMainRefreshing,
                mainPageData = state.mainPageData,
                feedPageData = feed
            )
        }.stateIn(
            scope = scope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = MainState()
        )


    internal fun getMainDocuments() {
        jobs.add(scope.launch {
            loadMainDocuments()
        })
    }

    /**
     * On success, the loading state becomes Success. On failure, only the loading state becomes
     * Error, so any previously loaded mainPageData stays visible.
     */
    private suspend fun loadMainDocuments() {
            exceptionHandleable({
                val mainPageData = MainPageResponseModel(
                    width = config.screenWidth,
                    res = res,
                    mainPageResponse = documentsService.getMain()
                )
                mutableState.update {
                    it.copy(
                        mainPageData = mainPageData,
                        mainLoadingState = LoadingState.Success
                    )
                }
            }, { e ->
                mutableState.update {
                    it.copy(
                        mainLoadingState = LoadingState.Error(e)
                    )
                }
            })
    }


    /**
     * Passes whether a webview URL exists as the third argument. The CommonNews overload below
     * omits it.
     */
    override fun onDocumentClick(document: ShortDocument) =
        navigator.navigateToDocument(document.id, document.documentType, document.webviewUrl != null)

    override fun onDocumentClick(news: CommonNews) =
        navigator.navigateToDocument(news.id, news.documentType)

    override fun onSectionTitleClick(node: Node?) {
        node?.let {
            navigator.navigateToNode(node.id, node.type)
        }
    }

    override fun onTabClick(tab: MainTabItem): Boolean {
        // Compared before the update, so selecting the current tab again returns false and leaves
        // the state unchanged.
        val changed = tab != mutableState.value.tabState
        mutableState.update {
            it.copy(
                tabState = tab
            )
        }
        return changed
    }

    override fun onAnonsContinueClick(anons: Anons) {
        if (anons.type == AnonsType.Doc) {
            // The id is the last path segment of the link, for example ".../123" gives 123. A
            // missing link or a non-numeric tail gives 0, and a link containing "gallery" opens as
            // a gallery.
            val id = anons.link?.substringAfterLast("/")?.toIntOrNull() ?: 0
            val documentType =
                if (anons.link?.contains("gallery") == true) DocumentType.Gallery else DocumentType.Document
            navigator.navigateToDocument(id, documentType)
        } else if (anons.tag != null) {
            navigator.navigateToNode(
                nodeId = anons.tag!!.id,
                nodeType = anons.tag!!.type
            )
        } else {
            // The last two segments of the link are read as node id and type, for example "x/5/42"
            // gives id 42 and type 5. A single segment gives type 0, and a null link gives id 0
            // and type 0.
            val breadcrumbsIds = anons.link?.split("/")
            val id = breadcrumbsIds?.last()?.toIntOrNull() ?: 0
            val type = breadcrumbsIds?.getOrNull(breadcrumbsIds.size - 2)?.toIntOrNull() ?: 0
            navigator.navigateToNode(id, type)
        }
    }

    override fun onTagClick(type: Int, id: Int) {
        navigator.navigateToNode(
            nodeId = id,
            nodeType = type
        )
    }

    override fun onShareClick(document: ShortDocument) {
        scope.launch {
            // The text is the title and a newline followed by the link, for example "T\nL". A null
            // title leaves only the link.
            mutableShareText.emit(ShareInfo(document.title, "${document.title?.let { "$it\n" } ?: ""}${document.sharingLink}"))
        }
    }

    /**
     * Awaits loadMainDocuments directly instead of launching it, so the finally block clears
     * isMainRefreshing only after the load has finished, whether it succeeded or failed.
     */
    override fun onMainRefresh() {
        scope.launch {
            exceptionHandleable({
                mutableState.update {
                    it.copy(
                        isMainRefreshing = true
                    )
                }
                loadMainDocuments()
            }, finally = {
                mutableState.update {
                    it.copy(
                        isMainRefreshing = false
                    )
                }
            })
        }
    }

    override fun onFeedRefresh() {
        pager.onRefresh()
    }

    override fun onFeedAppend() {
        pager.onAppend()
    }

    /**
     * Sets Loading and then hands off to getMainDocuments. That call launches a separate job, so
     * this coroutine ends before the load completes.
     */
    override fun onMainRefreshClick() {
        jobs.add(scope.launch {
            exceptionHandleable({
                mutableState.update {
                    it.copy(
                        mainLoadingState = LoadingState.Loading
                    )
                }
                getMainDocuments()
            })
        })
    }

    override fun onFeedRefreshClick() {
        // Unlike onFeedRefresh, this refresh passes showRefresh = false.
        pager.onRefresh(showRefresh = false)
    }
}
