package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSource
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSourceImpl

/**
 * Callers must pass exactly one Int, the newspaper id, or resolution fails.
 */
val PagingNewspaperDataSourceFactory: Definition<PagingNewspaperDataSource> = { holder ->
    val newspaperId: Int = holder.elementAt(0, Int::class)
    PagingNewspaperDataSourceImpl(newspaperId)
}
