/*
 * Drives a paged newspaper list for one id. A Koin-injected data source, resolved with that id,
 * feeds a Pager, and the Pager's state is copied into PagingData and exposed as NewspaperState.
 * Append and refresh calls go straight to the pager. A newspaper click parses the url path into a
 * node type and id and, if both are numeric, navigates to that node.
 */
package ru.velneza.feature.newspaper.viewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.pagination.Pager
import ru.velneza.common.pagination.PagingData
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.newspaper.model.Newspaper
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSource
import ru.velneza.feature.newspaper.state.NewspaperState

class NewspaperViewModelImpl(
    private val id: Int,
    override val navigator: Navigator
): StatefulKmpViewModelImpl<NewspaperState>(),
    KoinComponent, NewspaperViewModel
{
    // The parameter lambda passes id to the Koin definition. The delegate is lazy, so it resolves
    // when the next line builds the pager.
    private val newspaperDS: PagingNewspaperDataSource by inject(parameters = { parametersOf(id) })
    private val pager = Pager(newspaperDS)
    private val mutableState = MutableStateFlow(NewspaperState())

    // Combine re-emits whenever either flow changes, but only the pager data reaches the state.
    // StateIn keeps the flow active while it has collectors and starts from a default
    // NewspaperState.
    override val state: StateFlow<NewspaperState> =
        pager.state.map {
            val pd = PagingData(
                // TODO: packing LoadingState
                loadingState = it.loadingState,
                isRefreshing = it.isRefreshing,
                isAppending = it.isAppending,
                data = it.data
            )
            pd
        }
            .combine(mutableState) { data, _ ->
                NewspaperState(pagingData = data)
            }.stateIn(scope, SharingStarted.WhileSubscribed(), NewspaperState())

    override fun onRefresh() {
        pager.onRefresh()
    }

    override fun onAppend() {
        pager.onAppend()
    }

    override fun onRefreshClick() {
        // The button refresh passes showRefresh = false, while onRefresh uses the pager's default.
        pager.onRefresh(showRefresh = false)
    }

    override fun onNewspaperClick(newspaper: Newspaper) {
        // E.g. "/doc/12/345" splits to ["", "doc", "12", "345"], giving nodeType = 12 and nodeId
        // = 345.
        val list = newspaper.url?.split("/")

        // A null url, fewer than four segments, or a non-numeric segment 2 or 3 means no
        // navigation.
        val nodeId = list?.getOrNull(3)?.toIntOrNull()
        val nodeType = list?.getOrNull(2)?.toIntOrNull()
        if (nodeId != null && nodeType != null) {
            navigator.navigateToNode(
                nodeId = nodeId,
                nodeType = nodeType
            )
        }
    }
}
