/*
 * Declares the feed's paging source over short documents, plus a FEED_PREFETCH constant of 3.
 */
package ru.velneza.feature.main.service

import ru.velneza.common.pagination.PagingDataSource
import ru.velneza.feature.document.model.ShortDocument

const val FEED_PREFETCH = 3

interface PagingFeedDataSource : PagingDataSource<ShortDocument>
