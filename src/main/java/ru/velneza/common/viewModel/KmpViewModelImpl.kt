package ru.velneza.common.viewModel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class KmpViewModelImpl : KmpViewModel {
    protected val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Work started while the view is shown; onViewHidden cancels it.
     */
    protected val jobs: MutableList<Job> = mutableListOf()

    override fun onViewShown() {}

    override fun onViewHidden() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    override fun onCleared() {
        scope.cancel()
    }

    /**
     * Runs block; a failure other than cancellation goes to onError, and finally runs either way.
     */
    protected suspend fun exceptionHandleable(
        block: suspend () -> Unit,
        onError: (suspend (Throwable) -> Unit)? = null,
        finally: (suspend () -> Unit)? = null
    ) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onError?.invoke(e)
        } finally {
            finally?.invoke()
        }
    }
}
