/*
 * Renders one document photo as a card: a full-width image loaded from the photo's URL with Coil,
 * a placeholder box shown until the load succeeds, an expand button laid over the image's
 * top-right corner, and an optional caption block below. Colours, sizes and text styles all come
 * from ResourcesService by string key. The image request's success listener clears the remembered
 * placeholder flag, and that recomposition removes the placeholder box. Tapping the button only
 * forwards to the caller's onExpandClick.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.accompanist.placeholder.placeholder
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.android.extensions.toAnnotatedString
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

/**
 * When the caller passes no service, it is resolved from Koin during composition.
 */
@Composable
fun Photo(
    photo: Photo,
    onExpandClick: () -> Unit,
    service: ResourcesService = get()
) {
    // Placeholder height for a 16:10 image spanning the screen width
    val placeholderHeight = LocalConfiguration.current.screenWidthDp / 16 * 10
    // Starts true for each new composition and is not keyed on photo.url, so reusing this
    // composable for another photo keeps whatever value it already has. Only the image listener's
    // onSuccess sets it to false.
    var placeholder by remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .padding(top = 16.dp)
            .fillMaxWidth()
            .background(service.getColor("document_screen.column.photo")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Children are stacked in declaration order: the placeholder, then the image, then the
        // button, which is drawn on top of both.
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            if (placeholder) {
                // The height uses integer dp maths, so a 411dp-wide screen gives 411 / 16 = 25,
                // then 25 × 10 = 250dp, not 256.875dp. Visible is always true here because the box
                // is only composed while the flag is set.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(placeholderHeight.dp)
                        .placeholder(
                            visible = placeholder,
                            color = service.getColor("image_placeholder")
                        )
                )
            }
            // onError and onCancel do nothing, so a failed load leaves the placeholder on screen
            // indefinitely.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(photo.url)
                    .listener(
                        onSuccess = { _: ImageRequest, _: SuccessResult -> placeholder = false },
                        onCancel = { },
                        onError = { _: ImageRequest, _: ErrorResult -> },
                        onStart = {}
                    )
                    .build(),
                contentDescription = "document_image",
                modifier = Modifier
                    .fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            // align(TopEnd) comes from the enclosing Box scope. Zero elevation and zero content
            // padding leave the icon centred within the button's configured size.
            Button(
                onClick = onExpandClick,
                modifier = Modifier
                    .padding(service.getDimen("document_screen.column.photo.expand_button.modifier.padding"))
                    .align(Alignment.TopEnd)
                    .size(service.getDimen("document_screen.column.photo.expand_button.modifier.size")),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = service.getColor("document_screen.column.photo.expand_button")
                ),
                elevation = ButtonDefaults.elevation(0.dp, 0.dp),
                contentPadding = PaddingValues(0.dp, 0.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_expand),
                    contentDescription = "ic_expand",
                    tint = Color.White,
                    modifier = Modifier
                        .size(service.getDimen("document_screen.column.photo.expand_button.icon.modifier.size"))
                )
            }
        }
        // Shown when either text is non-empty. The inner checks use isBlank, so a whitespace-only
        // value still produces this padded column with no Text inside.
        if (photo.comment.isNullOrEmpty().not() || photo.ownerAndAuthor.isNotEmpty()) {
            Column(
                modifier = Modifier.padding(
                    service.getDimen("document_screen.column.photo.column.modifier.padding_horizontal"),
                    service.getDimen("document_screen.column.photo.column.modifier.padding_vertical")
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (photo.comment.isNullOrBlank().not()) {
                    // The isNullOrBlank check above guarantees a non-null value for the !! here.
                    // The comment is parsed as HTML in compact mode and converted to an
                    // AnnotatedString, so its markup renders as styling.
                    val commentText = HtmlCompat.fromHtml(photo.comment!!, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    Text(
                        text = commentText.toAnnotatedString(),
                        style = service.getTextStyle("document_screen.column.photo.column")
                    )
                }
                if (photo.ownerAndAuthor.isBlank().not()) {
                    // The label prefix is a hard-coded literal rather than a value taken from
                    // ResourcesService.
                    Text(
                        text = "Фото: " + photo.ownerAndAuthor,
                        style = service.getTextStyle("document_screen.column.photo.column")
                    )
                }
            }
        }
    }
}
