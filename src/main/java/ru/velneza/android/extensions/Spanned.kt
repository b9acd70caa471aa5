/*
 * Converts the text into a Compose string in two steps. First it copies the plain text. Then it
 * walks every span over the whole text and adds a matching style over the same start and end.
 * Spans of other types are skipped. A StyleSpan whose style is not bold, italic or bold-italic
 * adds nothing.
 */
package ru.velneza.android.extensions

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * The text of HtmlCompat.fromHtml with its bold, italic, underline, strike-through, colour and
 * link spans as Compose styles; a link also keeps its address as a "URL" annotation.
 */
fun Spanned.toAnnotatedString(): AnnotatedString = buildAnnotatedString {
    // The builder starts empty, so after this append its offsets match the Spanned's offsets and
    // each span's start and end can be reused unchanged.
    append(this@toAnnotatedString.toString())
    // Asking for Any returns spans of every type. Overlapping spans each add their own style, and
    // Compose combines them over the shared range.
    getSpans(0, length, Any::class.java).forEach { span ->
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        when (span) {
            is StyleSpan -> when (span.style) {
                Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                // Bold-italic becomes one SpanStyle that carries both the weight and the style.
                Typeface.BOLD_ITALIC -> addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
            }
            is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            is StrikethroughSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
            is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
            is URLSpan -> {
                // Links are underlined only; their colour stays whatever the surrounding text
                // uses.
                addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                // A click handler can find the address with getStringAnnotations("URL", offset,
                // offset). For example, "<a href=x>go</a> on" gives "go on" with the annotation on
                // 0..2.
                addStringAnnotation("URL", span.url, start, end)
            }
        }
    }
}
