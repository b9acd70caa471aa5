package ru.velneza.feature.nodes.network

import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.ListSerializer
import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.feature.nodes.model.Rubric

class NodesRepositoryImpl : BaseRepository(), NodesRepository {
    override suspend fun getNodes(): List<Rubric> {
        // The cast throws ClassCastException if the call yields anything other than a String body.
        val res =
            executeCall(APIVersion.V2, HttpMethod.Get, "menu/version2") as String
        // The body must be a JSON array of rubrics.
        return json.decodeFromString(
            ListSerializer(Rubric.serializer()),
            res
        )
    }
}
