/*
 * Holds a shared view model in an Android ViewModel so that clearing the holder also clears the
 * shared model.
 */
package ru.velneza.android.di

import androidx.lifecycle.ViewModel
import ru.velneza.common.viewModel.KmpViewModel

class ViewModelWrapper<T : KmpViewModel>(
    val viewModel: T,
) : ViewModel() {
    override fun onCleared() {
        super.onCleared()
        viewModel.onCleared()
    }
}
