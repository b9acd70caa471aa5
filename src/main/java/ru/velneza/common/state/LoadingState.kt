/*
 * Sealed loading outcomes; only Error carries data, namely its cause.
 */
package ru.velneza.common.state

sealed class LoadingState {

    object Loading : LoadingState()
    object Success : LoadingState()
    object Empty : LoadingState()
    data class Error(val error: Throwable) : LoadingState()

}
