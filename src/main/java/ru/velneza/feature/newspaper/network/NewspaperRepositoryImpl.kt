/*
 * Builds a version 2 GET request path for a newspaper page, with an optional parent path, and
 * decodes the response into NewspaperListResponse.
 */
package ru.velneza.feature.newspaper.network

import io.ktor.http.HttpMethod
import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.feature.newspaper.model.response.NewspaperListResponse

class NewspaperRepositoryImpl :  BaseRepository(), NewspaperRepository {

    override suspend fun getNewspapers(
        id: Int,
        lastId: Int?,
        needParentCall: Boolean
    ): NewspaperListResponse {
        // For example, id 5 with lastId 12 gives publishing/5/12, and a null lastId gives
        // publishing/5.
        val path = if (lastId != null) "publishing/$id/$lastId" else "publishing/$id"
        // The parent path never includes lastId, so it is always the first-page path.
        val pathParent = if (needParentCall) "publishing/$id" else null

        val response = executeCall(
            APIVersion.V2,
            HttpMethod.Get,
            path = path,
            parentCall = pathParent
        )

        return json.decodeFromString(NewspaperListResponse.serializer(), response)
    }
}
