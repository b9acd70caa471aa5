/*
 * Declares the search screen contract: a state flow of SearchState for the UI, a shared flow that
 * emits share info, and the event handlers the UI calls for filters, dialogs, paging, tags,
 * documents and the query.
 */
package ru.velneza.feature.search.viewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import ru.velneza.common.model.ShareInfo
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.search.state.Filter
import ru.velneza.feature.search.state.SearchState

interface SearchViewModel : StatefulKmpViewModel<SearchState> {
    override val state: StateFlow<SearchState>
    val shareText: SharedFlow<ShareInfo>
    fun onPeriodFilterClick()
    fun onOrderFilterClick()
    /**
     * Receives the Filter picked in a dialog, which holds either an order or a period.
     */
    fun onFilterChange(filter: Filter)
    fun onDismissDialog()
    fun onAppend()
    fun onRefresh()
    fun onTagClick(
        type: Int,
        id: Int
    )
    fun onDeleteSearchClick()
    fun onDocumentClick(document: ShortDocument)
    fun onShareClick(document: ShortDocument)
    fun onSearchClick()
    fun onSearchChange(newString: String)
    fun onRefreshClick()
    fun onShowEmptyLayoutText()
}
