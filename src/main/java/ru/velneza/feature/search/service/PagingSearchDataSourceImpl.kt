package ru.velneza.feature.search.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.network.DocumentsRepository
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.Period

class PagingSearchDataSourceImpl : KoinComponent, PagingSearchDataSource {

    /**
     * inject() resolves lazily, so Koin must be started before the first getPage call.
     */
    private val documentsRepo: DocumentsRepository by inject()
    private val nodesService: NodesService by inject()

    /**
     * The arguments pass to the repository; a null query, sort or period becomes an empty query,
     * the date order or the default period.
     */
    override suspend fun getPage(
        query: String?,
        offset: Int?,
        sort: Order?,
        period: Period?
    ): PaginatedSearchResult<ShortDocument> = documentsRepo.getSearchResult(query.orEmpty(), offset, sort ?: Order.Date, period ?: Period())
}
