/*
 * Specialises the generic paging source to pages of ShortDocument.
 */
package ru.velneza.feature.nodes.service

import ru.velneza.common.pagination.PagingDataSource
import ru.velneza.feature.document.model.ShortDocument

interface PagingNodeDataSource : PagingDataSource<ShortDocument>
