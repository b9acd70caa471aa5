/*
 * Koin definition supplying PagingFeedDataSource as a new PagingFeedDataSourceImpl on each call,
 * needing no parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.main.service.PagingFeedDataSource
import ru.velneza.feature.main.service.PagingFeedDataSourceImpl

val PagingFeedDataSourceFactory: Definition<PagingFeedDataSource> = {
    PagingFeedDataSourceImpl()
}
