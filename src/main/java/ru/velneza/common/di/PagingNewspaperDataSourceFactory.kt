package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSource
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSourceImpl

/**
 * Callers must pass exactly one Int, the initial page, or resolution fails.
 */
val PagingNewspaperDataSourceFactory: Definition<PagingNewspaperDataSource> = { holder ->
    val initialPage: Int = holder.elementAt(0, Int::class)
    PagingNewspaperDataSourceImpl(initialPage)
}
