/*
 * Declares the paging data source contract for Newspaper items.
 */
package ru.velneza.feature.newspaper.service

import ru.velneza.common.pagination.PagingDataSource
import ru.velneza.feature.newspaper.model.Newspaper

interface PagingNewspaperDataSource: PagingDataSource<Newspaper>
