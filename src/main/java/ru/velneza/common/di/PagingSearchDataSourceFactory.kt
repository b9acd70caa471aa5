/*
 * Koin definition supplying PagingSearchDataSource as a new PagingSearchDataSourceImpl on each
 * call, needing no parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.search.service.PagingSearchDataSource
import ru.velneza.feature.search.service.PagingSearchDataSourceImpl

val PagingSearchDataSourceFactory: Definition<PagingSearchDataSource> = {
    PagingSearchDataSourceImpl()
}
