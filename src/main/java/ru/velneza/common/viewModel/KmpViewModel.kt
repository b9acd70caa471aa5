package ru.velneza.common.viewModel

/**
 * The UI calls onViewShown/onViewHidden as the screen appears and leaves, and onCleared once.
 */
interface KmpViewModel {
    fun onViewShown()
    fun onViewHidden()
    fun onCleared()
}
