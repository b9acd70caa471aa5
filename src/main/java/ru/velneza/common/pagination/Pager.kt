/*
 * Keeps a paged list from a PagingDataSource in a StateFlow of PagingData. Loads run one after
 * another in jobs: init loads the first page, onAppend chains the next page behind the current job
 * using the last item's id, and onRefresh cancels the job and reloads from a null cursor. A mutex
 * serializes source calls and list writes. Once the source reports no next page, fetches return an
 * empty list until a refresh.
 */
package ru.velneza.common.pagination

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.velneza.common.state.LoadingState

class Pager<T : Identifier>(private val source: PagingDataSource<T>) {

    private val mutableState = MutableStateFlow(PagingData<T>())

    val state: StateFlow<PagingData<T>> = mutableState

    private val mutex = Mutex()
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Reset to true only by onRefresh; once it is false, getPage skips the source.
     */
    private var hasNextPage = true
    private var job: Job? = null

    init {
        job = scope.launch {
            try {
                val list = getPage()
                mutableState.value.data.addAll(list)
                mutableState.update {
                    it.copy(
                        loadingState = if (list.isEmpty())
                            LoadingState.Empty
                            else
                                LoadingState.Success
                    )
                }
            } catch (e: Throwable) {
                mutableState.update {
                    it.copy(loadingState = LoadingState.Error(e))
                }
            }
        }
    }

    private suspend fun getPage(lastId: Int? = null): List<T> {
        return mutex.withLock {
            if (hasNextPage) {
                val result = source.getPage(lastId)
                mutableState.update { it.copy(title = result.title) }
                // A null hasNextPage counts as the last page.
                hasNextPage = result.hasNextPage ?: false
                result.list
            } else {
                emptyList()
            }
        }
    }

    fun onAppend() {
        // While an append is pending, further calls return here, so at most one append job is
        // queued.
        if (state.value.isAppending) {
            return
        }
        mutableState.update {
            it.copy(isAppending = true)
        }
        val previous = job
        job = scope.launch {
            try {
                // Waits for the init load or refresh first, so the cursor reads the list they
                // produced; join returns normally even if that job was cancelled.
                previous?.join()
                // An empty list gives null, which asks the source for the first page again.
                val lastId = state.value.data.lastOrNull()?.id
                val list = getPage(lastId)
                mutex.withLock {
                    // A new list: added in place, the state after the append would equal the one
                    // before it, and a collector that missed isAppending would never see the page.
                    mutableState.update { it.copy(data = (it.data + list).toMutableList()) }
                }
            } catch (e: Throwable) {
                // a failed append keeps the already loaded items
            } finally {
                // Runs on failure or cancellation too, so the next onAppend is not blocked.
                mutableState.update {
                    it.copy(isAppending = false)
                }
            }
        }
    }

    fun onRefresh(showRefresh: Boolean = true) {
        job?.cancel()
        hasNextPage = true
        mutableState.update {
            // With showRefresh false the reload runs without the indicator; isAppending is cleared
            // because a cancelled append is dropped.
            it.copy(isRefreshing = showRefresh, isAppending = false)
        }
        job = scope.launch {
            try {
                val list = getPage(null)
                mutex.withLock {
                    // Replacing the list under the same lock keeps an append's update from
                    // landing in the middle of it.
                    mutableState.update { it.copy(data = list.toMutableList()) }
                }
                mutableState.update {
                    it.copy(
                        loadingState = if (list.isEmpty()) {
                            LoadingState.Empty
                        } else {
                            LoadingState.Success
                        }
                    )
                }
            } catch (e: Throwable) {
                mutableState.update {
                    it.copy(loadingState = LoadingState.Error(e))
                }
            } finally {
                mutableState.update {
                    it.copy(isRefreshing = false)
                }
            }
        }
    }

    /**
     * Cancels only the current job; a previous job that it was chained behind keeps running.
     */
    fun onDestroy() {
        job?.cancel()
    }

}
