/*
 * Sends signed HTTP requests through a shared Ktor client to one of two configured base URLs and
 * turns failures into AppError. executeCall and sendFiles both run their work inside
 * handlingExceptions, which maps socket, server and API errors to AppError codes. execute adds
 * caller headers, the default device headers, an MD5 "hash" header and an If-Modified-Since time
 * taken from the database. On a 304 it answers from the cached body; otherwise it checks V1 bodies
 * for errors and may store the text under the request URL. sendFiles posts multipart form data and
 * never reads or writes the cache.
 */
package ru.velneza.common.network

import com.dorsatix.velneria.BuildKonfig
import com.soywiz.krypto.md5
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.isSuccess
import io.ktor.util.StringValuesBuilderImpl
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.config.ConfigService
import ru.velneza.common.errors.ApiError
import ru.velneza.common.errors.AppError
import ru.velneza.common.errors.Code
import ru.velneza.common.exception.ServerException
import ru.velneza.common.exception.SocketException
import ru.velneza.common.storage.DBDataSource
import ru.velneza.common.utils.PathUtil
import ru.velneza.common.utils.toHex
import ru.velneza.feature.feedback.state.Media

abstract class BaseRepository : KoinComponent {

    /**
     * Like json and dataBase, this is resolved lazily by Koin on first use, so a missing binding
     * fails at the first request rather than at construction.
     */
    private val httpClient: HttpClient by inject()
    protected val json: Json by inject()
    private val configService: ConfigService by inject()
    private val dataBase: DBDataSource by inject()

    /**
     * Reading configService here resolves it while the repository is being constructed, so Koin
     * must have it registered before any subclass is created. Both URLs stay fixed for the
     * object's lifetime.
     */
    private val endpoint: String = configService.apiEndpoint
    private val endpointV2: String = configService.baseURLV2

    /**
     * Built once per instance and appended after caller headers on every request. Header append
     * adds values rather than replacing them, so a caller header with one of these names is sent
     * twice.
     */
    private val defaultHeaders = StringValuesBuilderImpl().apply {
        append("deviceid", configService.deviceId)
        append("pversion", configService.versionName)
        append("osname", configService.OSName)
        append("osversion", configService.OSVersion)
        append("langv", configService.systemLanguage)
        append("dtype", configService.deviceType.name)
        append("screen", configService.screenResolution)
    }.build()

    /**
     * Returns the response body text; any mapped failure reaches the caller as AppError.
     * parentCall is only stored alongside the cached body when needCaching is true.
     */
    protected suspend fun executeCall(
        apiVersion: APIVersion = APIVersion.V1,
        type: HttpMethod,
        path: String,
        needCaching: Boolean = true,
        parentCall: String? = null,
        parameters: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        body: String? = null
    ): String = handlingExceptions {
        return@handlingExceptions execute(
            apiVersion = apiVersion,
            path = path,
            type = type,
            needCaching = needCaching,
            parentCall = parentCall,
            parameters = parameters,
            headers = headers,
            body = body
        )
    }

    /**
     * The response body is discarded. Because no cache is consulted here, a 304 is treated as a
     * failure.
     */
    protected suspend fun sendFiles(
        apiVersion: APIVersion = APIVersion.V1,
        path: String,
        parameters: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        data: List<Media>? = null
    ) {
        handlingExceptions {
            try {
                val formData = formData {
                    parameters?.forEach {
                        append(it.key, it.value)
                    }

                    // A media item whose uri PathUtil cannot open is skipped, so the request may
                    // carry fewer files than data lists. Each file is sent under the same part
                    // name "files".
                    data?.forEach { media ->
                        PathUtil.inputByFilepath(media.uri)?.let { source ->
                            append("files", source, Headers.build {
                                append(HttpHeaders.ContentType, media.contentType)
                                append(HttpHeaders.ContentDisposition, "filename=\"${media.name}\"")
                            })
                        }
                    }
                }
                val response = httpClient.request(
                    if (apiVersion == APIVersion.V2) endpointV2 else endpoint
                ) {
                    method = HttpMethod.Post
                    setBody(MultiPartFormDataContent(formData))
                    url {
                        appendPathSegments(path)
                    }
                    headers?.let {
                        it.forEach {
                            this.headers.append(it.key,it.value)
                        }
                    }
                    // Request signature: MD5 of the auth constant followed by the encoded path
                    val auth = "${BuildKonfig.AUTH_CONST}${this.url.encodedPath}"
                    // encodedPath is read after appendPathSegments, so the hash covers the base
                    // path plus the appended segments.
                    val hash = auth.encodeToByteArray().md5().toHex()
                    headers {
                        appendAll(defaultHeaders)
                        append("hash", hash)
                    }
                    contentType(ContentType.MultiPart.FormData)
                }
                if(response.status == HttpStatusCode.NotModified)
                    throw AppError(description = "Server returned error and no cached data was found")

                if (!response.status.isSuccess())
                    throw ServerException(response.status.value, response.status.description)

                ""
            } catch (e: SocketTimeoutException) {
                // Only a timeout is converted here; any other client exception passes through
                // handlingExceptions unchanged.
                throw SocketException()
            }
        }
    }

    private suspend fun execute(
        apiVersion: APIVersion,
        path: String,
        needCaching: Boolean,
        parentCall: String?,
        type: HttpMethod,
        parameters: Map<String, String>?,
        headers: Map<String, String>?,
        body: String?
    ): String {
        val response = try {
            httpClient.request(
                urlString = if (apiVersion == APIVersion.V2) endpointV2 else endpoint
            ) {
                url {
                    appendPathSegments(path)
                    // Parameters go into the query string, so they become part of the cache key.
                    // They do not enter the hash, because encodedPath excludes the query.
                    parameters?.let {
                        it.forEach {
                            this.parameters.append(it.key, it.value)
                        }
                    }
                }
                this.method = type
                headers?.let {
                    it.forEach {
                        this.headers.append(it.key, it.value)
                    }
                }
                // Request signature: MD5 of the auth constant followed by the encoded path
                val auth = "${BuildKonfig.AUTH_CONST}${this.url.encodedPath}"
                val hash = auth.encodeToByteArray().md5().toHex()
                headers {
                    appendAll(defaultHeaders)
                    append("hash", hash)
                }
                // The stored time and, on a 304, the cached data are looked up by the full URL
                // including query, the key that setData stores them under.
                dataBase.getTime(this.url.buildString())?.let {
                    // The stored time string is sent exactly as it was saved.
                    this.headers.append(HttpHeaders.IfModifiedSince, it)
                }
                // The body is set as a plain string, and no content type is set for it here.
                body?.let {
                    setBody(body)
                }
            }
        } catch (e: SocketTimeoutException) {
            throw SocketException()
        }

        // A 304 answers from the cache and returns early, skipping re-caching; the cache holds no
        // V1 body that carries errors.
        if(response.status == HttpStatusCode.NotModified) {
            // response.call.request.url is the same full URL, query included, that setData uses as
            // its key, so a 304 finds what an earlier 200 stored.
            dataBase.getData(response.call.request.url.toString())?.let {
                return it
            } ?: throw AppError(description = "Server returned error and no cached data was found")
        }

        if (!response.status.isSuccess())
            throw ServerException(response.status.value, response.status.description)

        // The text is read before the V1 check so that the same string can be both parsed and
        // cached.
        val bodyAsText = response.call.body<String>()
        if (apiVersion == APIVersion.V1) {
            // Throwing inside forEach stops at the first entry, so only the first listed error
            // reaches handlingExceptions as an ApiError. An empty list lets the body through.
            json.decodeFromString(ApiResponse.serializer(), bodyAsText).Technik.Errors.forEach {
                throw it
            }
        }
        // Caching happens after the V1 error check, so a body that carries errors is not stored.
        if (needCaching) {
            // Each successful, non-304 call with caching enabled replaces the stored body under
            // its URL key.
            dataBase.setData(
                response.call.request.url.toString(),
                parentCall,
                bodyAsText
            )
        }
        return bodyAsText
    }

    /**
     * AppError, including the 304 cases thrown above, is not listed here and passes through
     * unchanged, as does any other exception.
     */
    private suspend fun handlingExceptions(
        block: suspend () -> String
    ): String = try {
        block()
    } catch (e: SocketException) {
        throw  AppError(Code.TIMEOUT, e.message)
    }  catch (e: ServerException) {
        throw  AppError(Code.SERVER_ERROR, e.message)
    } catch (e: ApiError) {
        // The API error's Type decides the code, and its message is kept.
        throw  AppError(e.Type.toCode(), e.message)
    }
}
