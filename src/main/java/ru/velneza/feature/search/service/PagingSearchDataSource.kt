/*
 * Fixes the generic paging search source to ShortDocument items.
 */
package ru.velneza.feature.search.service

import ru.velneza.feature.document.model.ShortDocument

interface PagingSearchDataSource : BasePagingSearchDataSource<ShortDocument>
