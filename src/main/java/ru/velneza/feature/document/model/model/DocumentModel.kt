/*
 * Wraps a document and builds its display date text, adding the time only when the document is not
 * periodical.
 */
package ru.velneza.feature.document.model.model

import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Document

class DocumentModel(
    private val res: ResourcesService,
    val document: Document
) {

    private val time = if (document.isPeriodical == true) "" else document.date?.format(", HH:mm")
    private val date = document.date?.format("dd.MM.yyyy")

    /**
     * Empty when the date is null, otherwise the dd.MM.yyyy text followed by ", HH:mm" or by
     * nothing.
     */
    val dateTime = date?.let { it + time.orEmpty() }.orEmpty()

}
