/*
 * Fetches pages of short documents from the documents repository, reading the feed address from
 * settings on every request; Koin supplies both dependencies.
 */
package ru.velneza.feature.main.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.pagination.PaginatedResult
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.network.DocumentsRepository
import ru.velneza.feature.settings.service.SettingsService

class PagingFeedDataSourceImpl : KoinComponent, PagingFeedDataSource {
    /**
     * Koin resolves these lazily on first access, so both definitions must be registered before
     * getPage runs.
     */
    private val documentsRepo: DocumentsRepository by inject()
    private val settingsService: SettingsService by inject()

    /**
     * For example, getPage(null) calls getShortDocuments(url, null, null), while getPage(42) calls
     * getShortDocuments(url, 42, url).
     */
    override suspend fun getPage(lastId: Int?): PaginatedResult<ShortDocument> {
        val feedUrl = settingsService.getFeedURL()
        // Адрес ленты передаётся третьим аргументом только для последующих страниц
        return documentsRepo.getShortDocuments(feedUrl, lastId, lastId?.let { feedUrl })
    }
}
