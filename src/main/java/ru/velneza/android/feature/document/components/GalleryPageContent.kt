/*
 * Shows one photo inside a zoomable container that the user can also dismiss with a gesture. The
 * caller owns the zoom state, tooltip flag and description flag, so the container only reads and
 * writes them. A tap toggles the description only while tooltip is still false.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import com.mxalbert.zoomable.Zoomable
import com.mxalbert.zoomable.ZoomableState
import ru.velneza.feature.document.model.Photo

@Composable
@Suppress("StringLiteralDuplication")
internal fun GalleryPageContent(
    paddingValues: PaddingValues,
    state: ZoomableState,
    tooltip: MutableState<Boolean>,
    showDescription: MutableState<Boolean>,
    onDismiss: () -> Boolean,
    photo: Photo?
) {
    Box(modifier = Modifier) {
        // With clip set to false on the graphics layer, a zoomed image may draw outside this box.
        // The dismiss gesture calls the caller's onDismiss unchanged.
        Zoomable(
            modifier = Modifier.graphicsLayer { clip = false },
            state = state,
            onTap = remember(tooltip, showDescription) {
                { _: Offset ->
                    if (!tooltip.value) {
                        // Nothing in this function sets tooltip back to false. So only the first
                        // tap flips showDescription, and later taps do nothing until someone
                        // outside resets the flag.
                        tooltip.value = true
                        showDescription.value = !showDescription.value
                    }
                }
            },
            dismissGestureEnabled = true,
            onDismiss = onDismiss,
            content = { GalleryPhotoImage(photo) }
        )
    }
}
