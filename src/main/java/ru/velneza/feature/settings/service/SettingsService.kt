/*
 * Declares suspending accessors for the app settings object and for the links and tag types read
 * from it.
 */
package ru.velneza.feature.settings.service

import ru.velneza.feature.settings.model.Settings
import ru.velneza.feature.settings.model.TagType

interface SettingsService {
    suspend fun getSettings(): Settings

    suspend fun getFeedURL(): String

    suspend fun getTagsTypes(): List<TagType>?

    suspend fun getFeedback(): String

    suspend fun getLegalInfo(): String
}
