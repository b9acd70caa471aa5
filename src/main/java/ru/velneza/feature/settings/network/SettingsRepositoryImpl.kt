/*
 * Fetches settings with a GET to the version-2 settings endpoint, then decodes the response text
 * into Settings.
 */
package ru.velneza.feature.settings.network

import io.ktor.http.HttpMethod
import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.feature.settings.model.Settings

class SettingsRepositoryImpl : BaseRepository(), SettingsRepository {
    override suspend fun getSettings(): Settings {
        val result = executeCall(APIVersion.V2, HttpMethod.Get, "settings")
        // Response text that does not match Settings makes decoding throw.
        return json.decodeFromString(Settings.serializer(), result)
    }
}
