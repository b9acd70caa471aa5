/*
 * Rubric is a serializable tree node whose optional fields default to null, with child rubrics
 * nested in items and a display date string derived from date.
 */
package ru.velneza.feature.nodes.model

import com.soywiz.klock.DateTimeTz
import kotlinx.serialization.Serializable
import ru.velneza.common.utils.DateTimeSerializer

@Serializable
data class Rubric(
    val id: Int,
    val name: String? = null,
    val ord: Int? = null,
    val url: String? = null,
    val tagType: Int? = null,
    val isLink: Boolean? = null,
    val type: String? = null,
    val img: String? = null,
    @Serializable(with = DateTimeSerializer::class)
    val date: DateTimeTz? = null,
    val number: String? = null,
    val items: List<Rubric>? = null,
) {
    /**
     * Computed once at construction as day.month.year, for example "05.03.2021", and null whenever
     * date is null.
     */
    val dateTime: String? = date?.format("dd.MM.yyyy")
}
