/*
 * Turns marker-delimited text into styled text: each part opened by "[[[" and closed by "]]]" is
 * drawn in the search-highlight colours from the resources service, and the rest is appended
 * plain.
 */
package ru.velneza.android.feature.nodes.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import ru.velneza.common.resources.ResourcesService

fun buildString(res: ResourcesService, text: String): AnnotatedString {
    val list = text.split("[[[")
    return buildAnnotatedString {
        list.forEach {
            // For "a[[[b]]]c" the pieces are "a" and "b]]]c"; the first has no closing marker and
            // stays plain, the second splits into a highlighted "b" and a plain "c".
            val pair = it.split("]]]")
            if (pair.size == 1) {
                append(pair[0])
            } else {
                withStyle(
                    SpanStyle(
                        color = res.getColor("search_screen.column.search_result.highlight.hightlight_text"),
                        background = res.getColor("search_screen.column.search_result.highlight")
                    )
                ) {
                    append(pair[0])
                }
                append(pair[1])
            }
        }
    }
}
