/*
 * Serves settings fetched from the injected repository. The first result is kept in memory, so
 * each later accessor reads that same object without fetching again. The string accessors turn a
 * missing link into an empty string.
 */
package ru.velneza.feature.settings.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.feature.settings.model.Settings
import ru.velneza.feature.settings.model.TagType
import ru.velneza.feature.settings.network.SettingsRepository

class SettingsServiceImpl : KoinComponent, SettingsService {

    private val settingsRepo: SettingsRepository by inject()

    // Loaded once from the repository, then served from memory
    private var settings: Settings? = null

    override suspend fun getSettings(): Settings {
        // The elvis operator skips the fetch once a value is stored; also stores the fresh result.
        return settings ?: settingsRepo.getSettings().also { settings = it }
    }

    /**
     * A null feedUrl yields an empty string, so callers never get null here.
     */
    override suspend fun getFeedURL() = getSettings().feedUrl ?: ""

    override suspend fun getTagsTypes() = getSettings().tagTypes

    override suspend fun getFeedback() = getSettings().feedbackUrl ?: ""

    override suspend fun getLegalInfo() = getSettings().legalInformationUrl ?: ""

}
