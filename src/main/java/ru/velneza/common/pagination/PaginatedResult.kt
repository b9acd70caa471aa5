/*
 * Holds one page from a PagingDataSource: its items, whether more follow, and a title.
 */
package ru.velneza.common.pagination

interface PaginatedResult<T : Identifier> {

    val list: List<T>

    val hasNextPage: Boolean?

    val title: String?

}
