/*
 * Declares suspending operations for loading documents, galleries, the main page, common news and
 * search results, leaving how they are fetched to implementations. Short-document lists come from
 * either node identifiers or a URL, and both paths use a nullable lastId.
 */
package ru.velneza.feature.document.network

import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.Document
import ru.velneza.feature.document.model.response.ShortDocumentListResponse
import ru.velneza.feature.main.model.MainPageResponse
import ru.velneza.feature.search.model.SearchResponse
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.Period

interface DocumentsRepository {
    suspend fun getGallery(id: String): Document
    suspend fun getMain(): MainPageResponse
    suspend fun getCommonNews(): List<CommonNews>
    /**
     * Offset is nullable, so a search may be requested without a paging position.
     */
    suspend fun getSearchResult(
        query: String,
        offset: Int?,
        sort: Order,
        period: Period,
    ): SearchResponse

    suspend fun getDocument(
        id: String,
    ): Document

    /**
     * Both overloads return the same paged response type, so callers can swap node-based and
     * URL-based lookup freely.
     */
    suspend fun getShortDocuments(nodeId: Int, nodeType: Int, lastId: Int?, needParentCall: Boolean): ShortDocumentListResponse
    suspend fun getShortDocuments(url: String, lastId: Int?, parentCall: String? = null): ShortDocumentListResponse
}
