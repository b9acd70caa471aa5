package ru.velneza.feature.newspaper.model.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.velneza.common.pagination.PaginatedResult
import ru.velneza.feature.newspaper.model.Newspaper

/**
 * Paginated response containing newspapers
 *
 * @param list List of newspapers, serialized as "items"
 * @param hasNextPage Determines if should load more items
 */
@Serializable
data class NewspaperListResponse(
    override val title: String? = null,
    @SerialName("items")
    override val list: List<Newspaper>,
    override val hasNextPage: Boolean?,
) : PaginatedResult<Newspaper>
