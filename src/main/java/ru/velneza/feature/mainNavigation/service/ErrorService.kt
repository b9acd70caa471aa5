/*
 * Publishes error messages; showError suspends while emitting them to collectors of state.
 */
package ru.velneza.feature.mainNavigation.service

import kotlinx.coroutines.flow.SharedFlow

interface ErrorService {
    val state: SharedFlow<String>
    suspend fun showError(message: String)
}
