/*
 * Defines how to fetch one page of search results from a query, an offset, a sort order and a
 * period, where every argument may be null.
 */
package ru.velneza.feature.search.service

import ru.velneza.common.pagination.Identifier
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.Period

interface BasePagingSearchDataSource<out T : Identifier> {

    suspend fun getPage(
        query: String?,
        offset: Int?,
        sort: Order?,
        period: Period?
    ): PaginatedSearchResult<T>
}
