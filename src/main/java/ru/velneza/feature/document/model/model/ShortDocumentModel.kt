/*
 * Wraps a short document as a list item, exposing its id, a start label combining time and day,
 * and an image URL picked for the given width.
 */
package ru.velneza.feature.document.model.model

import ru.velneza.common.pagination.Identifier
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.utils.isToday
import ru.velneza.common.utils.isYesterday
import ru.velneza.feature.document.model.ShortDocument

class ShortDocumentModel(
    private val width: Int,
    private val res: ResourcesService,
    val document: ShortDocument
) : Identifier {

    override val id: Int get() = document.id

    private val time = document.dateBegin?.format("HH:mm, ")
    /**
     * Today and yesterday are checked first, and only other days fall back to a numeric date.
     */
    private val date = when {
        document.dateBegin?.isToday() == true -> "Сегодня"
        document.dateBegin?.isYesterday() == true -> "Вчера"
        else -> document.dateBegin?.format("dd.MM.yyyy")
    }

    /**
     * Null when there is no start date, otherwise the time then the day, e.g. "09:15, Вчера".
     */
    val dateTime = if (time == null || date == null) null else time + date

    // Smallest image wider than the target width, else the widest one, else the plain image source
    val imageUrl = document.srcSet?.lastOrNull { width < it.width }?.url
        ?: document.srcSet.let { sets -> if (sets.isNullOrEmpty()) document.imgSrc else sets.maxBy { it.width }.url }

}
