/*
 * Carries one page of search results as a serializable PaginatedSearchResult, reading and writing
 * the list under the JSON key "documents".
 */
package ru.velneza.feature.search.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.search.service.PaginatedSearchResult

@Serializable
data class SearchResponse(
    @SerialName("documents") override val list: List<ShortDocument>,
    override val totalCount: Int?,
) : PaginatedSearchResult<ShortDocument>
