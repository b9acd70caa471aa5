/*
 * Holds one page of items together with an optional total count.
 */
package ru.velneza.feature.search.service

import ru.velneza.common.pagination.Identifier

interface PaginatedSearchResult<out T : Identifier> {

    val list: List<T>

    val totalCount: Int?
}
