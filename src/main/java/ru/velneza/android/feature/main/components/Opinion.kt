/*
 * Renders a vertical list of opinion documents as flat, full-width buttons. Their colors, spacing,
 * text styles and sizes are all read from a ResourcesService by dotted keys under one prefix.
 * Opinion walks the supplied models and hands each one to OpinionItem, turning the item's
 * argument-free click into a callback that carries that model's document. OpinionItem places type,
 * title and optional subtitle text beside a round image, with a divider below. A remembered
 * loading flag, cleared by the Coil request listener, decides whether a placeholder logo is drawn
 * beneath the image.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel

/**
 * Emits one OpinionItem per model inside a top-aligned Column, and a null list yields an empty
 * Column just as an empty list does. OpinionItem is called without the service argument, so each
 * item resolves its own ResourcesService through Koin's get() default.
 */
@Composable
fun Opinion(
    service: ResourcesService = get(),
    list: List<ShortDocumentModel>?,
    onItemClick: (ShortDocument) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        list?.forEach {
            // The click lambda captures the current model, so clicking the third item reports the
            // third model's document.
            OpinionItem(documentModel = it) {
                onItemClick(it.document)
            }
        }
    }
}

/**
 * Lays out one list entry as a clickable button containing text and a circular image, with a
 * divider at its bottom edge.
 */
@Composable
fun OpinionItem(
    service: ResourcesService = get(),
    documentModel: ShortDocumentModel,
    onDocumentClick: () -> Unit
) {
    // The placeholder logo stays visible until the image has loaded successfully
    var loading by remember(documentModel.imageUrl) {
        // Because remember is keyed on imageUrl, the flag resets to true when the model's URL
        // changes, so the new image shows the placeholder again instead of inheriting an earlier
        // success.
        mutableStateOf(true)
    }
    // Prefix for every resource key below; for example, the title style is read from
    // "main_screen.column.opinion.row.column.title".
    val path = "main_screen.column.opinion"

    val colors = ButtonDefaults.buttonColors(
        backgroundColor = service.getColor(path)
    )
    val shape = RectangleShape

    // Both elevations are zero and the shape is rectangular, so the button reads as a flat list
    // row rather than a raised card.
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp
    )

    // No bottom value is given, so bottom padding is 0 and the closing divider sits on the
    // button's lower edge; start and end read the same horizontal key.
    val padding = PaddingValues(
        start = service.getDimen("$path.modifier.padding_horizontal"),
        top = service.getDimen("$path.modifier.padding_top"),
        end = service.getDimen("$path.modifier.padding_horizontal"),
    )

    Button(
        modifier = Modifier.fillMaxWidth(),
        onClick = onDocumentClick,
        elevation = elevation,
        shape = shape,
        colors = colors,
        contentPadding = padding
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(
                    end = service.getDimen("$path.row.modifier.padding_end")
                ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the text column all the width left over after the fixed-size
                // image, so long titles wrap instead of pushing the image out of the row.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            end = service.getDimen("$path.row.column.modifier.padding_end"),
                            bottom = service.getDimen("$path.row.column.modifier.padding_bottom"),
                        ),
                    verticalArrangement = Arrangement.spacedBy(
                        service.getDimen("$path.row.column.modifier.inset")
                    ),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The type Text is emitted even when typeString is null, showing an empty
                    // string that still takes its top padding and a spacedBy gap; the subtitle, by
                    // contrast, is skipped entirely when null.
                    documentModel.document.typeString.let {
                        Text(
                            modifier = Modifier.padding(
                                top = service.getDimen("$path.row.column.type.modifier.padding_top")
                            ),
                            text = it ?: "",
                            style = service.getTextStyle("$path.row.column.type"),
                        )
                    }
                    Text(
                        text = documentModel.document.title ?: "",
                        style = service.getTextStyle("$path.row.column.title")
                    )
                    documentModel.document.subTitle?.let {
                        Text(
                            text = it,
                            style = service.getTextStyle("$path.row.column.subtitle")
                        )
                    }
                }
                // Padding comes before size, so the vertical padding adds to the circle's outer
                // bounds. The background paints a white disc, and clip then crops the border and
                // the children, including the AsyncImage, to the circle.
                Box(
                    modifier = Modifier
                        .padding(
                            vertical = service.getDimen("$path.row.image.modifier.padding_vertical")
                        )
                        .align(Alignment.CenterVertically)
                        .size(service.getDimen("$path.row.image.modifier.size"))
                        .background(color = Color.White, shape = CircleShape)
                        .clip(CircleShape)
                        .border(
                            width = 1.dp,
                            color = service.getColor("$path.row.image"),
                            shape = CircleShape
                        )
                ) {
                    // The placeholder is emitted before the AsyncImage, so the image draws over it
                    // while both are present; once loading turns false, the icon leaves
                    // composition.
                    if (loading) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_placeholder_logo),
                            contentDescription = "ic_placeholder_logo",
                            modifier = Modifier
                                .size(
                                    width = service.getDimen("$path.row.placeholder.modifier.width"),
                                    height = service.getDimen("$path.row.placeholder.modifier.height")
                                )
                                .align(Alignment.Center),
                            tint = service.getColor("$path.row.placeholder")
                        )
                    }
                    // Coil's ImageRequest.Builder needs an Android Context, which is taken from
                    // the current composition.
                    val context = LocalContext.current

                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(documentModel.imageUrl)
                            .listener(object : ImageRequest.Listener {
                                override fun onStart(request: ImageRequest) {}

                                override fun onSuccess(
                                    request: ImageRequest,
                                    result: SuccessResult
                                ) {
                                    // Writing the remembered state recomposes the item, which
                                    // drops the placeholder.
                                    loading = false
                                }

                                // onError leaves loading true, so a failed image keeps the
                                // placeholder logo visible; onStart and onCancel likewise change
                                // nothing.
                                override fun onError(
                                    request: ImageRequest,
                                    result: ErrorResult
                                ) {
                                }

                                override fun onCancel(request: ImageRequest) {}
                            }).build(),
                        contentDescription = "opinion_image",
                        modifier = Modifier
                            .fillMaxSize()
                            .border(
                                width = 1.dp,
                                color = service.getColor("$path.row.image"),
                                shape = CircleShape
                            ),
                    )
                }
            }
            // Last child of the inner column: a full-width line with height and color taken from
            // resources, separating this entry from the next.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = service.getDimen("$path.divider.modifier.height")),
                color = service.getColor("$path.divider")
            )
        }
    }
}
