/*
 * Draws the gallery's bottom overlay inside a parent Box: a full-width gradient strip pinned to
 * the bottom center. From top to bottom it holds an optional owner caption for the photo on the
 * pager's current page, then a page indicator. Colors, sizes, strings and text styles are looked
 * up in ResourcesService by key. Because the caption reads pagerState.currentPage, the bar
 * recomposes to show the matching photo's caption as pages change.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

class ZoomableGalleryBottomBar(
    private val boxScope: BoxScope,
    private val res: ResourcesService,
    private val photos: List<Photo>?,
    private val pagerState: PagerState,
    private val pageCount: Int
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // align only exists inside BoxScope, so the parent Box's scope passed to the constructor
        // is what lets the bar stick to the bottom.
        val alignedModifier = with(boxScope) {
            Modifier.align(Alignment.BottomCenter)
        }
        // The bottom color is repeated so the gradient fades out only near the top edge
        val gradientBrush = Brush.verticalGradient(
            listOf(
                res.getColor("zoomable_gallery.bottom_bar.gradient_colors.top"),
                res.getColor("zoomable_gallery.bottom_bar.gradient_colors.middle"),
                res.getColor("zoomable_gallery.bottom_bar.gradient_colors.bottom"),
                res.getColor("zoomable_gallery.bottom_bar.gradient_colors.bottom"),
                res.getColor("zoomable_gallery.bottom_bar.gradient_colors.bottom"),
                res.getColor("zoomable_gallery.bottom_bar.gradient_colors.bottom"),
            )
        )
        // The six colors sit at even stops 0, 0.2, 0.4, 0.6, 0.8 and 1, so the solid bottom color
        // covers everything from 40% of the height down. Background comes before padding, so the
        // gradient also fills the padded area.
        val modifier = alignedModifier
            .fillMaxWidth()
            .background(brush = gradientBrush)
            .padding(vertical = res.getDimen("zoomable_gallery.pager_indicator.modifier.padding"))
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When photos is non-null it must have an entry at currentPage, since get throws for
            // an index past its end; a null list gives no caption.
            val ownerStr = photos?.get(pagerState.currentPage)?.ownerAndAuthor
            ownerStr?.let {
                // Null, empty or whitespace-only owner text draws no caption row. Otherwise the
                // row reads as the localized owner label, a colon, then the value.
                if (it.isNotBlank()) Text(
                    modifier = Modifier.padding(horizontal = res.getDimen("zoomable_gallery.description.modifier.padding_horizontal")),
                    text = "${res.getString("zoomable_gallery.description.owner")}: ${photos?.get(pagerState.currentPage)?.ownerAndAuthor}",
                    style = res.getTextStyle("zoomable_gallery.description.owner"),
                    textAlign = TextAlign.Center,
                )
            }
            // The indicator always sits below the caption, or alone when the caption is skipped.
            PagerIndicator(
                Modifier,
                pagerState,
                pageCount,
                activeColor = res.getColor("zoomable_gallery.pager_indicator.active"),
                inactiveColor = res.getColor("zoomable_gallery.pager_indicator.inactive"),
            )
        }
    }
}
