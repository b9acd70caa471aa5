/*
 * Draws the gallery's top bar: a fixed-height, full-width row with a close button followed by a
 * page counter, both centered vertically. The counter reads the pager's current page, so it
 * updates as the user swipes. The button's click handler is built from onDismiss and kept across
 * recompositions. Colors, sizes and the text style come from ResourcesService keys.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.velneza.common.resources.ResourcesService

class ZoomableGalleryTopBar(
    private val res: ResourcesService,
    private val onDismiss: () -> Boolean,
    private val dirty: Int,
    private val pagerState: PagerState,
    private val pageCount: Int
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // Background comes before padding, so its color also fills the horizontal padding.
        // spacedBy puts the inset gap between the button and the counter.
        Row(
            modifier = Modifier
                .background(res.getColor("zoomable_gallery.top_bar"))
                .padding(horizontal = res.getDimen("zoomable_gallery.top_bar.modifier.padding_horizontal"))
                .height(res.getDimen("zoomable_gallery.top_bar.modifier.height"))
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(res.getDimen("zoomable_gallery.top_bar.modifier.inset")),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on onDismiss, so the same handler survives recomposition and a new one is
            // built only when a different onDismiss arrives.
            IconButton(
                onClick = remember(onDismiss) { OnDismissAction(onDismiss) },
                content = { CloseIconContent(res) },
            )
            // currentPage is zero-based, so adding one gives a human count: index 2 with seven
            // pages shows "3 из 7".
            Text(
                text = "${pagerState.currentPage + 1} из $pageCount",
                style = res.getTextStyle("zoomable_gallery.top_bar"),
            )
        }
    }
}
