/*
 * Shows or hides the photo description inside a column as showDescription changes. Because the
 * state is read during composition, setting it anywhere starts the matching enter or exit
 * animation. The content itself is built by DescriptionCommentContent from the same photos, pager
 * state, resources and index.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

/**
 * Sheet content that fades and slides the photo description in and out
 * depending on [showDescription].
 */
internal class DescriptionColumnContent(
    private val showDescription: MutableState<Boolean>,
    private val animDuration: Int,
    private val photos: List<Photo>?,
    private val pagerState: PagerState,
    private val res: ResourcesService,
    private val index: Int
) {

    /**
     * Taking the ColumnScope as a plain parameter lets an instance serve as a column's content,
     * where it calls the ColumnScope overload of AnimatedVisibility.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Each tween has zero delay and linear easing, so the fade and the slide run side by side;
        // with animDuration 300 both end at 300 ms. The content lambda makes a new
        // DescriptionCommentContent each time it runs.
        columnScope.AnimatedVisibility(
            visible = showDescription.value,
            enter = fadeIn(tween(animDuration, 0, LinearEasing)) +
                    slideIn(tween(animDuration, 0, LinearEasing), ZoomableGalleryEnterOffset),
            exit = fadeOut(tween(animDuration, 0, LinearEasing)) +
                    slideOut(tween(animDuration, 0, LinearEasing), ZoomableGalleryExitOffset),
            content = { DescriptionCommentContent(photos, pagerState, res, index)(this) },
        )
    }
}
