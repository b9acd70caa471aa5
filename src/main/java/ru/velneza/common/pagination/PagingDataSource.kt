/*
 * Fetches the page after lastId; Pager passes null for the first page.
 */
package ru.velneza.common.pagination

interface PagingDataSource<T : Identifier> {

    suspend fun getPage(lastId: Int?): PaginatedResult<T>

}
