/*
 * Holds two composables for the document photo gallery. ZoomableImage shows one page. It loads the
 * photo with Coil inside a Zoomable container that handles pinch zoom and the dismiss swipe.
 * PagerIndicator draws the page dots under the pager. The caller supplies the page count, and
 * PagerState supplies the current page.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size
import com.mxalbert.zoomable.OverZoomConfig
import com.mxalbert.zoomable.Zoomable
import com.mxalbert.zoomable.rememberZoomableState
import ru.velneza.common.resources.ResourcesService
import java.io.File

/**
 * One full-screen photo that zooms between 1x and 4x and is dismissed by a swipe. url is the
 * photo's address, or a file path when isLocalImage says so.
 */
@Composable
fun ZoomableImage(
    url: String,
    service: ResourcesService,
    onDismiss: () -> Boolean,
    isLocalImage: () -> Boolean,
    modifier: Modifier = Modifier
) {
    // Scale is held between 1x, where the whole photo fits, and 4x.
    val state = rememberZoomableState(minScale = 1f, maxScale = 4f, overZoomConfig = OverZoomConfig(1f, 3f))
    // The dismiss swipe is switched on here and reports through the caller's onDismiss.
    Zoomable(modifier = modifier, state = state, dismissGestureEnabled = true, onDismiss = onDismiss) {
        // Size.ORIGINAL loads the bitmap without downsampling, so zooming up to 4x shows real
        // detail. isLocalImage is read on each recomposition: when it is true, url is wrapped in a
        // File, otherwise it is loaded as a web address.
        val painter = rememberAsyncImagePainter(
            model = ImageRequest.Builder(LocalContext.current)
                .data(if (isLocalImage()) File(url) else url)
                .size(Size.ORIGINAL)
                .build()
        )
        // Nothing is drawn while the photo loads or when loading fails, so the zoom area stays
        // empty in those states.
        if (painter.state is AsyncImagePainter.State.Success) {
            // The aspect ratio comes from the bitmap's own size. For example, 1600 by 900 gives
            // about 1.78, so the image takes the available width at width/1.78 height, with the
            // "zoomable_gallery" colour behind it.
            val size = painter.intrinsicSize
            Image(
                painter = painter,
                contentDescription = "zoomable_image",
                modifier = Modifier
                    .aspectRatio(size.width / size.height)
                    .background(service.getColor("zoomable_gallery"))
            )
        }
    }
}

/**
 * A row of dots, one per page, the current page's in activeColor.
 */
@Composable
fun PagerIndicator(
    modifier: Modifier,
    pagerState: PagerState,
    pageCount: Int,
    activeColor: Color,
    inactiveColor: Color
) {
    // Dots are 8dp circles, 6dp apart, with 8dp of padding above them.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // There is one dot for each of pageCount; page i is coloured active when it equals
        // pagerState.currentPage. A pageCount of 0 draws no dots.
        repeat(pageCount) { page ->
            Box(
                Modifier
                    .padding(top = 8.dp)
                    .size(8.dp)
                    .background(if (page == pagerState.currentPage) activeColor else inactiveColor, CircleShape)
            )
        }
    }
}
