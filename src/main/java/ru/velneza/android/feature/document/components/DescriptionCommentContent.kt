/*
 * Builds the description panel only from constructor data, reading the pager's current page during
 * composition so the visibility check runs again when the page changes. A full-width gradient
 * strip sits above a solid box whose text scrolls on its own. Every size, color and text style is
 * looked up in ResourcesService by a string key.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.core.text.HtmlCompat

import ru.velneza.android.extensions.toAnnotatedString
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

/**
 * Photo description panel: a gradient spacer followed by the scrollable HTML comment.
 * Shown only when the current page's photo has a non-blank comment.
 */
internal class DescriptionCommentContent(
    private val photos: List<Photo>?,
    private val pagerState: PagerState,
    private val res: ResourcesService,
    private val index: Int,
) {

    /**
     * The receiver scope of AnimatedVisibility's content arrives here as an ordinary parameter. It
     * goes unused, because all data comes from the constructor.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The get call needs currentPage to be a valid index into photos whenever photos is
        // non-null. A null list, a null comment or a blank comment makes the whole panel render
        // nothing.
        photos?.get(pagerState.currentPage)?.comment?.takeIf { it.isNotBlank() }?.run {
            Column {
                // Padding comes before background in the chain, so the gap of half the top bar
                // height stays unpainted. The strip's total height is that gap plus the spacer
                // height dimension.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = res.getDimen("zoomable_gallery.top_bar.modifier.height") / 2)
                        .height(res.getDimen("zoomable_gallery.description.spacer.modifier.height"))
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    res.getColor("zoomable_gallery.description.background.gradient.top"),
                                    res.getColor("zoomable_gallery.description.background.gradient.middle"),
                                    res.getColor("zoomable_gallery.description.background.gradient.middle2"),
                                )
                            )
                        )
                )

                // Background is applied before the horizontal padding, so the solid color covers
                // the full width. Scrolling is applied last, so only the padded text area scrolls,
                // and its position is remembered across recompositions.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(res.getColor("zoomable_gallery.description.background"))
                        .padding(horizontal = res.getDimen("zoomable_gallery.description.modifier.padding_horizontal"))
                        .verticalScroll(rememberScrollState())
                ) {
                    // The text comes from the photo at index, not the pager's current page. It is
                    // parsed as HTML in compact mode, and this inner check skips only a null
                    // comment.
                    photos?.get(index)?.comment?.run {
                        Text(
                            HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT).toAnnotatedString(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = res.getDimen("zoomable_gallery.description.comment.modifier.padding_bottom")),
                            textAlign = TextAlign.Center,
                            style = res.getTextStyle("zoomable_gallery.description.comment")
                        )
                    }
                }
            }
        }
    }
}
