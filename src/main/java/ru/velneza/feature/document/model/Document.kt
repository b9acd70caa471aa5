/*
 * Holds one document decoded by kotlinx.serialization, with its date read through
 * DateTimeSerializer and its photos, short documents and nodes nested inside it.
 */
package ru.velneza.feature.document.model

import com.soywiz.klock.DateTimeTz
import kotlinx.serialization.Serializable
import ru.velneza.common.utils.DateTimeSerializer
import ru.velneza.feature.nodes.model.Node

/**
 * Properties with defaults may be left out of the input, but puids has no default and cannot be
 * null, so decoding fails without it; text alone is a var and can change after decoding.
 */
@Serializable
data class Document(
    val id: Int,
    @Serializable(with = DateTimeSerializer::class) val date: DateTimeTz?,
    var text: String? = null,
    val gallery: List<Photo>?,
    val title: String?,
    val hitsCount: Int? = null,
    val readTime: Int? = null,
    val subTitle: String?,
    val description: String?,
    val sharingLink: String?,
    val webviewUrl: String? = null,
    val redirectHref: String? = null,
    val lazyLoadDocs: List<ShortDocument>? = null,
    val rightNowDoc: Int? = null,
    val isPeriodical: Boolean?,
    val tags: List<Node>?,
    val crumb: Node?,
    val advToken: String? = null,
    val containsExtendedHtml: Boolean? = null,
    val puids: List<String>,
)
