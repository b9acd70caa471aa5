/*
 * Fetches the main page, news, document lists, single documents, galleries and search results from
 * the V2 API and decodes each JSON reply into a model. Each method builds a relative path, sends
 * it with GET through the inherited executeCall, then decodes the returned string with the
 * inherited json instance and the model's serializer. Paging works either by adding lastId to the
 * path or by sending offset as a query parameter.
 */
package ru.velneza.feature.document.network

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTimeTz

import io.ktor.http.HttpMethod

import kotlinx.serialization.builtins.ListSerializer

import ru.velneza.common.network.APIVersion
import ru.velneza.common.network.BaseRepository
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.Document
import ru.velneza.feature.document.model.response.ShortDocumentListResponse
import ru.velneza.feature.main.model.MainPageResponse
import ru.velneza.feature.search.model.SearchResponse
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.Period

class DocumentsRepositoryImpl() : BaseRepository(), DocumentsRepository {
    override suspend fun getMain(): MainPageResponse {
        val response = executeCall(APIVersion.V2, HttpMethod.Get, "mainpage")
        return json.decodeFromString(MainPageResponse.serializer(), response)
    }

    override suspend fun getCommonNews(): List<CommonNews> {
        val response = executeCall(APIVersion.V2, HttpMethod.Get, "common/newsfordoc")
        return json.decodeFromString(ListSerializer(CommonNews.serializer()), response)
    }

    override suspend fun getShortDocuments(
        url: String,
        lastId: Int?,
        parentCall: String?
    ): ShortDocumentListResponse {
        // A null lastId requests the first page; otherwise the id becomes an extra path segment,
        // e.g. url "news" and lastId 42 give "news/42".
        val fullUrl = if (lastId == null) url else "$url/${lastId}"
        val response = executeCall(APIVersion.V2, HttpMethod.Get, fullUrl, parentCall = parentCall)
        return json.decodeFromString(ShortDocumentListResponse.serializer(), response)
    }

    override suspend fun getShortDocuments(
        nodeId: Int,
        nodeType: Int,
        lastId: Int?,
        needParentCall: Boolean
    ): ShortDocumentListResponse {
        val url = if (lastId == null) {
            "listpage/${nodeType}/${nodeId}"
        } else {
            "listpage/${nodeType}/${nodeId}/${lastId}"
        }
        // The parent path is always the first-page path without lastId, e.g. nodeType 3 and nodeId
        // 10 give "listpage/3/10", whatever lastId is.
        val parentUrl = if (needParentCall) "listpage/${nodeType}/${nodeId}" else null
        val response = executeCall(APIVersion.V2, HttpMethod.Get, url, parentCall = parentUrl)
        return json.decodeFromString(ShortDocumentListResponse.serializer(), response)
    }

    override suspend fun getDocument(id: String): Document {
        val response = executeCall(APIVersion.V2, HttpMethod.Get, "doc/$id")
        return json.decodeFromString(Document.serializer(), response)
    }

    /**
     * Gallery replies decode into the same Document model as "doc/$id".
     */
    override suspend fun getGallery(id: String): Document {
        val response = executeCall(APIVersion.V2, HttpMethod.Get, "gallery/$id")
        return json.decodeFromString(Document.serializer(), response)
    }

    override suspend fun getSearchResult(
        query: String,
        offset: Int?,
        sort: Order,
        period: Period
    ): SearchResponse {
        var parameters = mutableMapOf(
            "query" to query,
            "sortType" to sort.id.toString(),
            "startDate" to DateTimeTz.fromUnix(period.from).toString(DateFormat.FORMAT_DATE),
            "endDate" to DateTimeTz.fromUnix(period.to).toString(DateFormat.FORMAT_DATE)
        )
        // The offset key is only added when offset is non-null; for a first request it is left out
        // entirely.
        offset?.let { p ->
            parameters["offset"] = p.toString()
        }
        val response = executeCall(APIVersion.V2, HttpMethod.Get, "search", parameters = parameters)
        return json.decodeFromString(SearchResponse.serializer(), response)
    }

}
