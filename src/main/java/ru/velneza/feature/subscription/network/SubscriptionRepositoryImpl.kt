/*
 * Implements the subscription repository over HTTP through the inherited executeCall, with every
 * request going to API version 2. The three subscribe and tag requests send the device id, app
 * version and platform code from the injected config. Unsubscribe sends only the token and
 * platform, as parameters. Request bodies are JSON text built with string templates, and the tag
 * list response is decoded into Node objects.
 */
package ru.velneza.feature.subscription.network

import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.ListSerializer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.config.ConfigService
import ru.velneza.common.config.model.Platform
import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.feature.nodes.model.Node

class SubscriptionRepositoryImpl: BaseRepository(), KoinComponent,
    SubscriptionRepository {
    private val config: ConfigService by inject()

    // Numeric platform code sent to the push subscription API
    val platform = when (config.platform) {
        Platform.Android -> "1"
        Platform.iOS -> "2"
    }

    override suspend fun getSubscriptions(): List<Node> {
        // executeCall's string result is parsed as a JSON array of Node, and decodeFromString
        // throws if the text does not match that shape.
        return json.decodeFromString(ListSerializer(Node.serializer()),
            executeCall(
                APIVersion.V2,
                HttpMethod.Get,
                path = "PushSubscription/TagByDeviceId",
                parameters = mapOf("deviceId" to config.deviceId)
            )
        )
    }

    override suspend fun subscribeOnTag(
        token: String,
        id: Int,
        type: Int
    ) {

        // type and id are written as bare numbers, so type 3 and id 42 give "tag": {"type": 3,
        // "id": 42}.
        val body = """{
                      "token": "$token",
                      "platform": $platform,
                      "clientVersion": "${config.versionName}",
                      "deviceId": "${config.deviceId}",
                      "tag": {
                        "type": $type,
                        "id": $id
                      }
                    }""".trimIndent()

        // The result of executeCall is discarded, so the server's reply is not read here.
        executeCall(
            apiVersion = APIVersion.V2,
            type = HttpMethod.Post,
            path = "PushSubscription/Tag",
            headers = mapOf("Content-Type" to "application/json"),
            body = body
        )
    }

    override suspend fun unsubscribeOnTag(
        token: String,
        id: Int,
        type: Int
    ) {

        // The body is identical to the one in subscribeOnTag, which posts to the same path, so
        // only the HTTP method differs.
        val body = """{
                      "token": "$token",
                      "platform": $platform,
                      "clientVersion": "${config.versionName}",
                      "deviceId": "${config.deviceId}",
                      "tag": {
                        "type": $type,
                        "id": $id
                      }
                    }""".trimIndent()

        // This is a DELETE that carries a JSON body.
        executeCall(
            apiVersion = APIVersion.V2,
            type = HttpMethod.Delete,
            path = "PushSubscription/Tag",
            headers = mapOf("Content-Type" to "application/json"),
            body = body
        )
    }

    override suspend fun subscribe(token: String) {
        // It has the same fields as the tag requests, but no tag object.
        val body = """{
                      "token": "$token",
                      "platform": $platform,
                      "clientVersion": "${config.versionName}",
                      "deviceId": "${config.deviceId}"
                    }""".trimIndent()

        executeCall(
            apiVersion = APIVersion.V2,
            type = HttpMethod.Post,
            path = "pushsubscription",
            headers = mapOf("Content-Type" to "application/json"),
            body = body
        )
    }

    override suspend fun unsubscribe(token: String) {
        // Token and platform travel as parameters rather than a JSON body, with no Content-Type
        // header, device id or version.
        executeCall(
            apiVersion = APIVersion.V2,
            type = HttpMethod.Post,
            path = "PushSubscription/Unsubscribe",
            parameters = mapOf(
                "token" to token,
                "platform" to platform
            ),
        )
    }
}
