/*
 * Pages search results from a data source into one state flow. onSearch and onRefresh cancel the
 * running job, reset the total and load the first page with no offset, replacing the list.
 * onAppend asks for the next page, using the current list size as the offset, and adds it to the
 * list. Each getPage call holds a mutex and stores the total from the response, which decides
 * whether later pages are requested.
 */
package ru.velneza.feature.search.service

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import ru.velneza.common.pagination.Identifier
import ru.velneza.common.pagination.PagingData
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.Period

class SearchPager<T: Identifier>(
    private val source: BasePagingSearchDataSource<T>
) {

    /**
     * The last launched load; each load method replaces it, and onClear and onDestroy cancel it.
     */
    private var job: Job? = null

    /**
     * The total reported by the last response, or zero if it gave none.
     */
    private var totalCount: Int = 0

    private val mutableState =
        MutableStateFlow(PagingData<T>(loadingState = LoadingState.Empty))

    val state: StateFlow<PagingData<T>> get() = mutableState

    private val mutex = Mutex()

    private val scope = CoroutineScope(Dispatchers.Default)

    // Loads a page only while the offset is below the total reported by the last response.
    private suspend fun getPage(query: String?, sort: Order?,
                                period: Period?, offset: Int? = null): List<T> {
        mutex.withLock {
            // A null offset becomes -1, so after a reset to zero the first page always loads; with
            // offset 20 and total 20 the source is not called and the result is empty.
            return if ((offset ?: -1) < totalCount) {
                val result = source.getPage(query, offset, sort, period)
                totalCount = result.totalCount ?: 0
                result.list
            } else {
                listOf()
            }
        }
    }

    fun onAppend(query: String, sort: Order, period: Period) {
        // Only one append runs at a time.
        if (state.value.isAppending) return
        mutableState.update { it.copy(isAppending = true) }

        job = scope.launch {
            runCatching {
                // An empty list asks for the first page; with 20 items the offset is 20.
                val offset = if (state.value.data.size == 0) { null } else { state.value.data.size }
                val list = getPage(query, sort, period, offset)
                // The list inside the current state is changed in place, under the same mutex.
                mutex.withLock { mutableState.value.data.addAll(list) }
            }
            // Runs whether or not the load succeeded, because runCatching holds the failure.
            mutableState.update { it.copy(isAppending = false) }
        }
    }

    fun onClear() {
        job?.cancel()
        // Resetting the total lets the next first-page request pass the offset check.
        totalCount = 0
        mutableState.update { it.copy(loadingState = LoadingState.Empty,
            isRefreshing = false, isAppending = false) }
    }

    fun onSearch(query: String, sort: Order, period: Period) {
        job?.cancel()
        totalCount = 0
        mutableState.update { it.copy(loadingState = LoadingState.Loading, isRefreshing = false, isAppending = false) }
        job = scope.launch {
            runCatching {
                val list: List<T> = getPage(query, sort, period)
                mutex.withLock {
                    mutableState.value.data.clear()
                    mutableState.value.data.addAll(list)
                }
                mutableState.update { it.copy(
                    loadingState = if(list.isEmpty()) { LoadingState.Empty } else { LoadingState.Success }
                ) }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                mutableState.update { it.copy(loadingState = LoadingState.Error(error)) }
            }
        }
    }

    fun getCountNews(): Int {
        return totalCount
    }

    /**
     * With showRefresh false, the list reloads without raising the refresh flag.
     */
    fun onRefresh(query: String, sort: Order, period: Period, showRefresh: Boolean = true) {
        job?.cancel()
        totalCount = 0
        mutableState.update { it.copy(isRefreshing = showRefresh, isAppending = false) }
        job = scope.launch {
            runCatching {
                val list = getPage(query, sort, period)
                mutex.withLock {
                    mutableState.value.data.clear()
                    mutableState.value.data.addAll(list)
                }
                mutableState.update { it.copy(
                    loadingState = if(list.isEmpty()) { LoadingState.Empty } else { LoadingState.Success }
                ) }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                mutableState.update { it.copy(loadingState = LoadingState.Error(error)) }
            }.also { _ ->
                mutableState.update { it.copy(isRefreshing = false) }
            }
        }
    }

    /**
     * Stops the current load; the scope itself stays usable.
     */
    fun onDestroy() {
        job?.cancel()
    }
}
