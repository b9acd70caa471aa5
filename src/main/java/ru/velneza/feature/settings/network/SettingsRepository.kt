/*
 * Abstracts suspending retrieval of Settings so callers need not know the transport.
 */
package ru.velneza.feature.settings.network

import ru.velneza.feature.settings.model.Settings

interface SettingsRepository {
    suspend fun getSettings(): Settings
}
