/*
 * Backs ErrorService with one shared flow exposed read-only.
 */
package ru.velneza.feature.mainNavigation.service

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ErrorServiceImpl : ErrorService {
    /**
     * With no replay or buffer, emit suspends until every collector takes the message, and the
     * message is lost when none is collecting.
     */
    private val _errorState = MutableSharedFlow<String>()
    override val state: SharedFlow<String> = _errorState.asSharedFlow()

    override suspend fun showError(message: String) {
        _errorState.emit(message)
    }
}
