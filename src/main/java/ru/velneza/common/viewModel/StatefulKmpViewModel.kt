/*
 * A view model whose screen state the UI reads from a StateFlow.
 */
package ru.velneza.common.viewModel

import kotlinx.coroutines.flow.StateFlow

interface StatefulKmpViewModel<S> : KmpViewModel {
    val state: StateFlow<S>
}
