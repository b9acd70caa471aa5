/*
 * Bridges a shared view model's state stream into Compose state held by an Android ViewModel, and
 * forwards clearing to the shared model.
 */
package ru.velneza.android.di

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.velneza.common.viewModel.StatefulKmpViewModel

class StatefulViewModelWrapper<T : StatefulKmpViewModel<S>, S>(
    val viewModel: T,
) :
    ViewModel() {
    /**
     * Seeded with the current value so the first composition has data before collection starts.
     */
    val state: MutableState<S> = mutableStateOf(viewModel.state.value)

    init {
        viewModelScope.launch {
            viewModel.state.collect {
                state.value = it
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModel.onCleared()
    }
}
