/*
 * Loads newspaper pages for one id by delegating to a Koin-injected NewspaperRepository, with the
 * id fixed at construction and the paging cursor supplied per call.
 */
package ru.velneza.feature.newspaper.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.pagination.PaginatedResult
import ru.velneza.feature.newspaper.model.Newspaper
import ru.velneza.feature.newspaper.network.NewspaperRepository

class PagingNewspaperDataSourceImpl(private val id: Int):
    KoinComponent, PagingNewspaperDataSource
{
    private val newspaperRepo: NewspaperRepository by inject()

    override suspend fun getPage(lastId: Int?): PaginatedResult<Newspaper> {
        // A null lastId requests the first page, and the third argument is false only in that
        // case.
        return newspaperRepo.getNewspapers(id, lastId, lastId != null)
    }
}
