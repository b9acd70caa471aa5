/*
 * Renders one attachment row on the feedback screen: a thumbnail, the file name and a readable
 * size on the left, and on the right an optional error label and a remove button. Every dimension,
 * text style, string and color is looked up by key in ResourcesService, which defaults to an
 * instance resolved from Koin. The size label comes from convertToSizeString, an Int extension
 * that turns a byte count into a KB, MB or GB string.
 */
package ru.velneza.android.feature.feedback.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow

import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.VideoFrameDecoder

import org.koin.androidx.compose.get

import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.feedback.state.Media

@Composable
fun ImageItem(
    service: ResourcesService = get(),
    media: Media,
    onRemoveItem: () -> Unit,
) {
    // Attachments larger than 5 MB are marked as erroneous
    val isError = media.size > 5 * 1024 * 1024

    val context = LocalContext.current
    // This loader registers VideoFrameDecoder, so a video URI yields a single frame that can be
    // drawn as the thumbnail.
    val imageLoader =
        ImageLoader.Builder(context).components { add(VideoFrameDecoder.Factory()) }.build()

    // Non-image media go through the video-capable loader; images use the loader provided by the
    // composition through LocalImageLoader.
    val imagePainter = rememberAsyncImagePainter(media.uri, if (!media.isImage) imageLoader else LocalImageLoader.current)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = service.getDimen("feedback_screen.images.row.modifier.padding_start"),
                end = service.getDimen("feedback_screen.images.row.modifier.padding_end")
            )
            .padding(
                vertical = service.getDimen("feedback_screen.images.row.modifier.padding_vertical")
            ),

        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        // Weight 1f gives this inner row only the width left after the right-hand row is measured,
        // so the error label and remove button keep their space.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = service.getDimen("feedback_screen.images.row.row.modifier.padding_end")),
            horizontalArrangement = Arrangement.spacedBy(
                service.getDimen("feedback_screen.images.row.row.modifier.size")
            ),
            verticalAlignment = Alignment.Top
        ) {
            // The image is cropped to a fixed square size and then clipped to rounded corners, so
            // thumbnails of any aspect ratio take the same footprint.
            Image(
                painter = imagePainter,
                contentDescription = "",
                modifier = Modifier
                    .size(service.getDimen("feedback_screen.images.row.row.image.modifier.size"))
                    .clip(RoundedCornerShape(service.getDimen("feedback_screen.images.row.row.image.modifier.radius"))),
                contentScale = ContentScale.Crop
            )

            Column(
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = media.name,
                    style = service.getTextStyle(
                        "feedback_screen.images.row.row.name"
                    ),
                    overflow = TextOverflow.Ellipsis
                )

                // Unit suffixes come from the resource service, which replaces the Cyrillic
                // defaults of convertToSizeString.
                Text(
                    text = media.size.convertToSizeString(
                        kbStr = service.getString("feedback_screen.images.row.row.size.in_kilobytes"),
                        mbStr = service.getString("feedback_screen.images.row.row.size.in_megabytes"),
                        gbStr = service.getString("feedback_screen.images.row.row.size.in_gigabytes")
                    ),
                    style = service.getTextStyle(
                        "feedback_screen.images.row.row.size"
                    )
                )
            }
        }

        Row(
            modifier = Modifier.align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.spacedBy(
                service.getDimen("feedback_screen.images.row.second_row.modifier.inset")
            ),
            verticalAlignment = Alignment.Top
        ) {
            // The error label appears only for attachments over the 5 MB limit computed in
            // isError.
            if (isError)
                Text(
                    text = service.getString("feedback_screen.images.row.second_row.error"),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = service.getTextStyle(
                        "feedback_screen.images.row.second_row.error"
                    )
                )

            // The remove button is shown for every attachment; only its tint key changes when the
            // attachment is in error.
            IconButton(onClick = onRemoveItem) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_cancel),
                    contentDescription = "",
                    tint = service.getColor(
                        if (isError)
                            "feedback_screen.images.row.second_row.remove_btn.is_error"
                        else
                            "feedback_screen.images.row.second_row.remove_btn"
                    )
                )
            }
        }
    }
}

/**
 * Reads the receiver as a byte count and divides it by 1024 in floating point once per unit step.
 */
fun Int.convertToSizeString(
    kbStr: String = "Кб",
    mbStr: String = "Мб",
    gbStr: String = "Гб"
): String {
    val convertTo1024 = 1024f
    val sizeInKb = this / convertTo1024
    val sizeInMb = sizeInKb / convertTo1024
    val sizeInGb = sizeInMb / convertTo1024

    // The first unit whose value is below 1024 is used. For example, 1536 gives sizeInKb 1.5, so
    // the result is "1.5" plus kbStr. 5242880 gives sizeInKb 5120, which is not below 1024, so the
    // next branch yields "5.0" plus mbStr. Values under 1024 bytes still show as fractional KB,
    // for example 512 gives "0.5". Negative values also land in the KB branch.
    return if (sizeInKb < convertTo1024) {
        // String.format uses the default locale, so the decimal separator can be a comma instead
        // of a dot.
        String.format("%.1f", sizeInKb) + kbStr
    } else if (sizeInMb < convertTo1024) {
        String.format("%.1f", sizeInMb) + mbStr
    } else {
        // This branch has no upper bound, so sizes of 1024 GB and more are still shown in GB.
        String.format("%.1f", sizeInGb) + gbStr
    }
}
