/*
 * Fetches the rubric menu through the shared base repository call and decodes it. The endpoint's
 * response text is parsed as a JSON array of Rubric using the inherited json instance.
 */
package ru.velneza.feature.nodes.network

import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.ListSerializer
import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.feature.nodes.model.Rubric

class NodesRepositoryImpl : BaseRepository(), NodesRepository {
    override suspend fun getNodes(): List<Rubric> {
        val res =
            executeCall(APIVersion.V2, HttpMethod.Get, "menu/version2")
        // Any decode failure from a body that is not a Rubric array propagates out of getNodes to
        // the caller.
        return json.decodeFromString(
            ListSerializer(Rubric.serializer()),
            res
        )
    }
}
