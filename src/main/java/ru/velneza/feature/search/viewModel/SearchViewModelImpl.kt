/*
 * Drives a paged search screen by keeping the query, the filters and the dialog flags in a local
 * MutableStateFlow and handing them to SearchPager on search, refresh and append. The public state
 * merges the pager's paging data with that local flow, so a change in either one emits a new
 * SearchState. Choosing a filter closes the dialog, stores the choice and runs the search again.
 * Share texts go out through a SharedFlow, while document and tag clicks go to the Navigator.
 */
package ru.velneza.feature.search.viewModel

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
import ru.velneza.common.pagination.PagingData
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel
import ru.velneza.feature.search.service.PagingSearchDataSource
import ru.velneza.feature.search.service.SearchPager
import ru.velneza.feature.search.state.Filter
import ru.velneza.feature.search.state.SearchState

class SearchViewModelImpl(
    private val navigator: Navigator,
) : StatefulKmpViewModelImpl<SearchState>(), KoinComponent, SearchViewModel {

    /**
     * These Koin injections are lazy, so each one is resolved the first time it is read.
     */
    private val searchDS: PagingSearchDataSource by inject()
    internal val res: ResourcesService by inject()
    internal val config: ConfigService by inject()
    private val analytics: AnalyticsService by inject()

    /**
     * Building the pager reads searchDS, so that injection is resolved as soon as the view model
     * is constructed.
     */
    private val pager = SearchPager(searchDS)
    /**
     * Only the fields that the user edits are taken from this flow; its pagingData and countNews
     * are replaced inside combine below.
     */
    private val mutableState = MutableStateFlow(SearchState())

    /**
     * Every emission copies the pager's items into new ShortDocumentModel objects sized to the
     * screen width. countNews is read from the pager only when one of the two flows emits. With
     * WhileSubscribed, the upstream flows are collected only while the UI is subscribed, and the
     * state starts as an empty SearchState.
     */
    override val state: StateFlow<SearchState> =
        combine(pager.state.map {
            PagingData(
                loadingState = it.loadingState,
                isRefreshing = it.isRefreshing,
                isAppending = it.isAppending,
                data = it.data.toList().map { item ->
                    ShortDocumentModel(config.screenWidth, res, item)
                }.toMutableList()
            )
        }, mutableState) { pager, state ->
            SearchState(
                pagingData = pager,
                searchString = state.searchString,
                showAlertDialog = state.showAlertDialog,
                typeOfAlertDialog = state.typeOfAlertDialog,
                orderFilter = state.orderFilter,
                periodFilter = state.periodFilter,
                countNews = this@SearchViewModelImpl.pager.getCountNews(),
                isEmptyLayoutTextHidden = state.isEmptyLayoutTextHidden
            )
        }.stateIn(scope, SharingStarted.WhileSubscribed(), SearchState())

    /**
     * There is no replay, so a share event emitted while no collector is active is lost.
     */
    internal val mutableShareText = MutableSharedFlow<ShareInfo>()
    override val shareText: SharedFlow<ShareInfo>
        get() = mutableShareText

    override fun onViewShown() {
        super.onViewShown()
        analytics.sendEvent(
            LogEvent.OPEN_SCREEN, mapOf(
                LogEventParam.SCREEN_NAME to "Поиск",
                LogEventParam.SCREEN_CLASS to "MainActivity",
            ),
        )
    }

    override fun onShareClick(document: ShortDocument) {
        scope.launch {
            // Strips the "[[[" and "]]]" markers from the title. A null title stays null here and
            // is left out of the shared text.
            val title =
                document.title?.replace("[[[", "")?.replace("]]]", "")
            // For example, the title "[[[Law]]] 5" becomes "Law 5" and the text becomes "Law 5"
            // plus a newline and the link; with a null title the text is only the link.
            mutableShareText.emit(
                ShareInfo(
                    title,
                    "${title?.let { "$it\n" } ?: ""}${document.sharingLink}"
                )
            )
        }
    }

    override fun onSearchChange(newString: String) {
        mutableState.update {
            it.copy(searchString = newString)
        }
    }

    override fun onSearchClick() {
        // An empty query does nothing: no request is made and the empty-layout flag stays
        // unchanged.
        if (mutableState.value.searchString.isNotEmpty()) {
            pager.onSearch(
                query = mutableState.value.searchString,
                sort = mutableState.value.orderFilter,
                period = mutableState.value.periodFilter
            )
            // The empty-layout text is hidden once a search has been started.
            onShowEmptyLayoutText()
        }
    }

    override fun onDeleteSearchClick() {
        // The text is cleared first, then the pager's results are cleared.
        onSearchChange("")
        pager.onClear()
    }

    /**
     * Unlike onSearchClick, this passes the current query and filters without checking whether the
     * query is empty.
     */
    override fun onRefresh() {
        pager.onRefresh(
            query = mutableState.value.searchString,
            sort = mutableState.value.orderFilter,
            period = mutableState.value.periodFilter
        )
    }

    /**
     * Loads the next page using the same query and filters as the current results.
     */
    override fun onAppend() {
        pager.onAppend(
            query = mutableState.value.searchString,
            sort = mutableState.value.orderFilter,
            period = mutableState.value.periodFilter
        )
    }

    override fun onDocumentClick(document: ShortDocument) {
        navigator.navigateToDocument(
            documentId = document.id,
            type = document.documentType,
            isWebView = document.webviewUrl != null
        )
    }

    override fun onTagClick(type: Int, id: Int) {
        navigator.navigateToNode(
            nodeId = id,
            nodeType = type
        )
    }

    override fun onOrderFilterClick() {
        // The dialog opens preset to the order that is currently chosen.
        mutableState.update {
            it.copy(
                showAlertDialog = true,
                typeOfAlertDialog = Filter.OrderFilter(order = mutableState.value.orderFilter)
            )
        }
    }

    /**
     * The dialog opens preset to the period that is currently chosen.
     */
    override fun onPeriodFilterClick() {
        mutableState.update {
            it.copy(
                showAlertDialog = true,
                typeOfAlertDialog = Filter.PeriodFilter(period = mutableState.value.periodFilter)
            )
        }
    }

    /**
     * The dialog is closed before the new filter is stored. The search then reruns with it, but
     * only if the query is not empty; otherwise the filter is just saved for later.
     */
    override fun onFilterChange(filter: Filter) {
        mutableState.update {
            it.copy(showAlertDialog = false, typeOfAlertDialog = null)
        }
        when(filter){
            is Filter.OrderFilter -> mutableState.update {
                it.copy(orderFilter = filter.order)
            }
            is Filter.PeriodFilter -> mutableState.update {
                it.copy(periodFilter = filter.period)
            }
        }
        onSearchClick()
    }

    override fun onDismissDialog() {
        mutableState.update {
            it.copy(showAlertDialog = false, typeOfAlertDialog = null)
        }
    }

    override fun onRefreshClick() {
        // Retrying runs the search again with the current query and filters.
        onSearchClick()
    }

    /**
     * Nothing in this class sets the flag back to false.
     */
    override fun onShowEmptyLayoutText() {
        mutableState.update {
            it.copy(isEmptyLayoutTextHidden = true)
        }
    }
}
