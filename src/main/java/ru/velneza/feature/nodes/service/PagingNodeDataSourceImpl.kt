/*
 * Pages documents for one node, identified by nodeId and nodeType, from DocumentsRepository. Each
 * page is changed in place before it is returned.
 */
package ru.velneza.feature.nodes.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.pagination.PaginatedResult
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.network.DocumentsRepository

class PagingNodeDataSourceImpl(private val nodeId: Int, private val nodeType: Int) :
    KoinComponent, PagingNodeDataSource {
    private val documentsRepo: DocumentsRepository by inject()

    override suspend fun getPage(lastId: Int?): PaginatedResult<ShortDocument> {
        // The fourth argument is true exactly when lastId is non-null, which is every page after
        // the first.
        val pageRes = documentsRepo.getShortDocuments(
            nodeId,
            nodeType,
            lastId,
            lastId != null
        ).apply {
            // Move this data source's own node to the front of each document's tags
            list.forEach {
                // Only the first tag matching both id and type is moved. For example, tags A, N, B
                // become N, A, B.
                it.tags.firstOrNull { tag -> tag.id == nodeId && tag.type == nodeType }?.let { tag ->
                    it.tags.remove(tag)
                    it.tags.add(0, tag)
                }
            }
        }
        return pageRes
    }
}
