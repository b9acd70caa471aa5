/*
 * Holds the immutable search screen state: paged documents, the query, dialog flags, and the
 * chosen order and period, which default to Date and Period().
 */
package ru.velneza.feature.search.state

import ru.velneza.common.pagination.PagingData
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.document.model.model.ShortDocumentModel

data class SearchState(
    val pagingData: PagingData<ShortDocumentModel> = PagingData(
        loadingState = LoadingState.Empty
    ),
    val searchString: String = "",
    val showAlertDialog: Boolean = false,
    val typeOfAlertDialog: Filter? = null,
    val orderFilter: Order = Order.Date,
    val periodFilter: Period = Period(),
    val countNews: Int = 0,
    val isEmptyLayoutTextHidden: Boolean = false
) {
    companion object {
        /**
         * Each read builds a new default state, so the Period bounds come from the clock at the
         * moment of that read.
         */
        val instance: SearchState
            get() = SearchState()
    }
}
