/*
 * Loads a photo's URL with Coil at its original size. It draws nothing until the load succeeds,
 * then lays the image out at the image's own aspect ratio with bottom padding.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size
import ru.velneza.feature.document.model.Photo

@Composable
@Suppress("FunctionNaming")
internal fun GalleryPhotoImage(photo: Photo?) {
    // Size.ORIGINAL keeps the full decoded resolution rather than scaling to the layout. A null
    // photo passes null as the request data.
    val painter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(LocalContext.current)
            .data(photo?.url)
            .size(Size.ORIGINAL)
            .build()
    )

    // While loading, and after an error, this emits nothing, so the page stays empty.
    if (painter.state is AsyncImagePainter.State.Success) {
        // The intrinsic size is used only after success. For example, a 1200 by 800 image gives an
        // aspect ratio of 1.5.
        val painterSize = painter.intrinsicSize
        Image(
            painter = painter,
            contentDescription = "gallery_image",
            modifier = Modifier.aspectRatio(painterSize.width / painterSize.height)
                .padding(bottom = 16.dp)
        )
    }
}
