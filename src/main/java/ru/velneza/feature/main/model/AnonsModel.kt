/*
 * Wraps an Anons with a width and a ResourcesService, and builds one ShortDocumentModel per entry
 * of anons.docs using those same two values.
 */
package ru.velneza.feature.main.model

import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.model.ShortDocumentModel

data class AnonsModel(
    private val width: Int,
    private val res: ResourcesService,
    val anons: Anons
) {

    /**
     * Null when anons.docs is null and empty when it is empty; as a body property, it is left out
     * of the data class equals, hashCode and toString.
     */
    val docModel: List<ShortDocumentModel>? = anons.docs?.map { shortDoc ->
        ShortDocumentModel(width, res, shortDoc)
    }
}
