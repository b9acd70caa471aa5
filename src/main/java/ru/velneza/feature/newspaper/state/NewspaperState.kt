/*
 * Holds the newspaper screen state, wrapping PagingData of Newspaper items.
 */
package ru.velneza.feature.newspaper.state

import ru.velneza.common.pagination.PagingData
import ru.velneza.feature.newspaper.model.Newspaper

data class NewspaperState(
    val pagingData: PagingData<Newspaper> = PagingData()
)
