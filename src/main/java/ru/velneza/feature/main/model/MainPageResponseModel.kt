/*
 * Wraps a decoded main page response and eagerly converts its document and announcement lists into
 * display models that share one width and one resources service.
 */
package ru.velneza.feature.main.model

import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.model.ShortDocumentModel

data class MainPageResponseModel(
    private val width: Int,
    private val res: ResourcesService,
    val mainPageResponse: MainPageResponse,
) {
    /**
     * Each list is mapped once at construction, while topNews, puids and actual stay reachable
     * only through mainPageResponse.
     */
    val mainModel = mainPageResponse.main.docs.map { ShortDocumentModel(width, res, it) }
    val opinionsModel = mainPageResponse.opinions.map { ShortDocumentModel(width, res, it) }
    val multimediaModel = mainPageResponse.multimedia.docs.map { ShortDocumentModel(width, res, it) }
    val ratingModel = mainPageResponse.rating.map { ShortDocumentModel(width, res, it) }
    val superAnonsModel = mainPageResponse.superanonses.map { AnonsModel(width, res, it) }
}
