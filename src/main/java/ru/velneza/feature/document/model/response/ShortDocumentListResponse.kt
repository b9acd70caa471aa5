/*
 * Represents one serializable page of short documents that satisfies the shared PaginatedResult
 * contract.
 */
package ru.velneza.feature.document.model.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.velneza.common.pagination.PaginatedResult
import ru.velneza.feature.document.model.ShortDocument

/**
 * The list field maps to the serialized "items" key, while title and hasNextPage may be absent as
 * null.
 */
@Serializable
data class ShortDocumentListResponse(
    override val title: String?,
    @SerialName("items")
    override val list: List<ShortDocument>,
    override val hasNextPage: Boolean?,
) : PaginatedResult<ShortDocument>
