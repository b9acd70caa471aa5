package ru.velneza.common.pagination

import ru.velneza.common.state.LoadingState

/**
 * copy() shares the same data list, which is changed in place.
 */
data class PagingData<T : Identifier>(
    var loadingState: LoadingState = LoadingState.Loading,
    var isRefreshing: Boolean = false,
    var isAppending: Boolean = false,
    val title: String? = null,
    val data: MutableList<T> = mutableListOf()
)

/**
 * The same page with each item mapped; the flags and title are copied. The pager may be adding to
 * data meanwhile, so a snapshot of it is mapped.
 */
fun <T : Identifier, R : Identifier> PagingData<T>.map(transform: (T) -> R): PagingData<R> =
    PagingData(loadingState, isRefreshing, isAppending, title, data.toList().map(transform).toMutableList())
