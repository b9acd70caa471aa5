/*
 * Holds one newspaper issue decoded with kotlinx.serialization, where absent fields fall back to
 * null and the issue date also yields a display string.
 */
package ru.velneza.feature.newspaper.model

import com.soywiz.klock.DateTimeTz
import kotlinx.serialization.Serializable
import ru.velneza.common.pagination.Identifier
import ru.velneza.common.utils.DateTimeSerializer

/**
 * Only id lacks a default, so decoding fails on input without it.
 */
@Serializable
data class Newspaper(
    val coverURL: String? = null,
    val pdf: String? = null,
    override val id: Int,
    val named: String? = null,
    val number: Int? = null,
    val propValue: String? = null,
    @Serializable(with = DateTimeSerializer::class)
    val dateOut: DateTimeTz? = null,
    val url: String? = null,
    val publishingName: String? = null,
) : Identifier {
    /**
     * Computed once at construction as day.month.year with zero padding; null whenever dateOut is
     * null.
     */
    val dateTime: String? = dateOut?.format("dd.MM.yyyy")
}
