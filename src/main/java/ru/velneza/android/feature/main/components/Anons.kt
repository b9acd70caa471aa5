/*
 * Renders a main-screen announcement card with a darkened background image that fades out toward
 * the bottom, optional caption, title and subtitle, an optional block of document rows and an
 * optional continue button. Anons builds the card and passes the model's document list to
 * AnonsItems, which chooses corner shapes and dividers per row; AnonsItem draws each row. Colors,
 * dimensions and text styles come from ResourcesService through dotted key strings built on a
 * shared prefix, so these keys must exist in the service. Clicks leave through two callbacks:
 * onContinueClick receives the announcement and onItemClick receives a row's document.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel
import ru.velneza.feature.main.model.Anons
import ru.velneza.feature.main.model.AnonsModel
import ru.velneza.feature.main.model.AnonsType

@Composable
fun Anons(
    modifier: Modifier = Modifier,
    service: ResourcesService = get(),
    anonsModel: AnonsModel,
    onItemClick: (ShortDocument) -> Unit,
    onContinueClick: (Anons) -> Unit,
) {
    // Prefix for every style key in this composable; for example "$path.column.caption" resolves
    // to "main_screen.column.anons.column.caption".
    val path = "main_screen.column.anons"

    // The disabled background uses the same color as the enabled one, so the card looks the same
    // when it is disabled because it has document rows.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = service.getColor(path),
        disabledBackgroundColor = service.getColor(path)
    )

    // The whole block is clickable only when it has no nested items of its own
    val enabled = anonsModel.docModel.isNullOrEmpty()

    // Zero elevation in both states keeps the card flat, with no shadow change when pressed.
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp
    )

    // No content padding lets the image reach the card's edges; the inner Column adds its own
    // padding for the text.
    val padding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)

    // When the card is enabled, a tap anywhere on it forwards anonsModel.anons. When it is
    // disabled, a tap on the bare background does nothing, and only the nested row and continue
    // buttons respond.
    Button(
        onClick = { onContinueClick(anonsModel.anons) },
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        elevation = elevation,
        contentPadding = padding
    ) {
        // BoxWithConstraints exposes the incoming minimum height, and heightIn passes it on to the
        // inner Box, so a minimum height set through the caller's modifier still applies inside
        // the button.
        BoxWithConstraints {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = this@BoxWithConstraints.minHeight),
                contentAlignment = Alignment.Center
            ) {
                val context = LocalContext.current
                // imageSrc goes to Coil unchanged; Coil handles loading, caching and failures.
                val imageRequest = ImageRequest.Builder(context)
                    .data(anonsModel.anons.imageSrc).build()

                val mat = ColorMatrix()
                // Scales red, green and blue by 0.5 and leaves alpha unchanged, so a pixel (200,
                // 100, 40) becomes (100, 50, 20). This darkens the image behind the text without
                // making it transparent.
                mat.setToScale(0.5f, 0.5f, 0.5f, 1f)
                val filter = ColorFilter.colorMatrix(mat)

                // The image is pinned to the top and fills the width, with its height following
                // the aspect ratio. The Column below is drawn over it because it comes later in
                // the Box.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = "anons_image",
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        // alpha below 1 forces an offscreen layer so the DstIn gradient fades the image out
                        .graphicsLayer { alpha = 0.99f }
                        .drawWithContent {
                            drawContent()
                            // With DstIn the drawn image survives only where the gradient is
                            // opaque: fully at the top edge, fading to nothing at the bottom,
                            // where the card's background color shows through.
                            drawRect(
                                brush = Brush.verticalGradient(listOf(Color.Black, Color.Transparent)),
                                blendMode = BlendMode.DstIn
                            )
                        },
                    contentScale = ContentScale.FillWidth,
                    colorFilter = filter
                )

                Column(
                    modifier = Modifier
                        .padding(
                            horizontal = service.getDimen("$path.column.modifier.padding_horizontal"),
                            vertical = service.getDimen("$path.column.modifier.padding_vertical")
                        )
                        .fillMaxWidth()
                ) {
                    // isNullOrBlank().not() ensures the caption is non-null before the !! below
                    // and also skips blank strings such as "  ". The title and subtitle checks
                    // follow the same pattern.
                    if (anonsModel.anons.caption.isNullOrBlank().not()) {
                        Text(
                            text = anonsModel.anons.caption!!,
                            style = service.getTextStyle("$path.column.caption"),
                            modifier = Modifier.padding(
                                bottom = service.getDimen("$path.column.caption.modifier.padding_bottom")
                            )
                        )
                    }

                    if (anonsModel.anons.title.isNullOrBlank().not()) {
                        Text(
                            text = anonsModel.anons.title!!,
                            style = service.getTextStyle("$path.column.title"),
                        )
                    }

                    if (anonsModel.anons.subTitle.isNullOrBlank().not()) {
                        Text(
                            text = anonsModel.anons.subTitle!!,
                            style = service.getTextStyle("$path.column.subtitle"),
                            modifier = Modifier.padding(
                                top = service.getDimen("$path.column.subtitle.modifier.padding_top"),
                                bottom = service.getDimen("$path.column.subtitle.modifier.padding_bottom")
                            )
                        )
                    }

                    // Rows appear only for a non-empty docModel, which also keeps the outer card
                    // disabled. Dates are requested only for the Story type.
                    if (anonsModel.docModel.isNullOrEmpty().not()) {
                        AnonsItems(
                            needDate = anonsModel.anons.type == AnonsType.Story,
                            items = anonsModel.docModel!!,
                            onItemClick = onItemClick
                        )
                    }

                    // Equivalent to type != Doc && link != null. A Story with a link shows the
                    // button, while a Doc with a link, or any type without a link, hides it.
                    if ((anonsModel.anons.type == AnonsType.Doc || anonsModel.anons.link == null).not()) {
                        val continueColors = ButtonDefaults.buttonColors(
                            backgroundColor = service.getColor("$path.column.continue_button")
                        )

                        val continueShape = RoundedCornerShape(8.dp)

                        val continueElevation = ButtonDefaults.elevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp
                        )

                        val continuePadding = PaddingValues(
                            horizontal = service.getDimen("$path.column.continue_button.modifier.padding_horizontal"),
                            vertical = service.getDimen("$path.column.continue_button.modifier.padding_vertical")
                        )

                        // Calls the same callback as the outer card, so when rows are present this
                        // button is the only way to reach onContinueClick.
                        Button(
                            onClick = { onContinueClick(anonsModel.anons) },
                            shape = continueShape,
                            colors = continueColors,
                            elevation = continueElevation,
                            contentPadding = continuePadding,
                            modifier = Modifier
                                .align(Alignment.End)
                        ) {

                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Only a null check is made here, unlike the blank checks above.
                                // When linkText is null only the arrow icon is shown.
                                if (anonsModel.anons.linkText != null)
                                    Text(
                                        text = anonsModel.anons.linkText!!,
                                        style = service.getTextStyle("$path.column.continue_button")
                                    )

                                Icon(
                                    painter = painterResource(R.drawable.ic_right),
                                    contentDescription = "ic_right",
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stacks rows into one visually joined block: the first row gets rounded top corners, the last
 * gets rounded bottom corners and no divider, and middle rows stay rectangular. With a single item
 * only the index-0 branch runs, so that row has rounded top corners, square bottom corners and a
 * divider.
 */
@Composable
fun AnonsItems(
    needDate: Boolean,
    items: List<ShortDocumentModel>,
    service: ResourcesService = get(),
    onItemClick: (ShortDocument) -> Unit
) {
    // An empty list renders nothing, not even the 14dp bottom padding.
    if (items.isNotEmpty()) {
        Column(
            modifier = Modifier.padding(bottom = 14.dp)
        ) {
            items.forEachIndexed { index, item ->
                if (index == 0)
                    AnonsItem(
                        shape = RoundedCornerShape(
                            topStart = service.getDimen("main_screen.column.anons.column.items.modifier.radius"),
                            topEnd = service.getDimen("main_screen.column.anons.column.items.modifier.radius")
                        ),
                        needDate = needDate,
                        item = item
                    ) {
                        onItemClick.invoke(item.document)
                    }
                else if (index == items.lastIndex)
                    AnonsItem(
                        shape = RoundedCornerShape(
                            bottomStart = service.getDimen("main_screen.column.anons.column.items.modifier.radius"),
                            bottomEnd = service.getDimen("main_screen.column.anons.column.items.modifier.radius")
                        ),
                        needDate = needDate,
                        hasDivider = false,
                        item = item
                    ) {
                        onItemClick.invoke(item.document)
                    }
                else
                    AnonsItem(needDate = needDate, item = item) {
                        onItemClick.invoke(item.document)
                    }
            }
        }
    }
}

/**
 * Draws one document row as a full-width flat button. It shows an optional date, the document
 * title and an optional divider, and reports taps through onClick.
 */
@Composable
fun AnonsItem(
    shape: Shape = RectangleShape,
    needDate: Boolean,
    hasDivider: Boolean = true,
    item: ShortDocumentModel,
    service: ResourcesService = get(),
    onClick: () -> Unit
) {
    val path = "main_screen.column.anons.column.items"

    val colors = ButtonDefaults.buttonColors(
        backgroundColor = service.getColor(path)
    )

    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp
    )

    // Only start and top are padded; the end and bottom spacing comes from each Text's own
    // padding. The divider therefore starts at the 16dp inset and runs to the row's right edge.
    val padding = PaddingValues(start = 16.dp, top = 16.dp)

    Button(
        onClick = onClick,
        shape = shape,
        colors = colors,
        elevation = elevation,
        contentPadding = padding,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The date is shown only when the caller asked for dates and the row has a dateTime
            // value.
            if (needDate && item.dateTime != null)
                Text(
                    text = item.dateTime!!,
                    style = service.getTextStyle("$path.date"),
                    modifier = Modifier.padding(
                        end = service.getDimen("$path.date.modifier.padding_end"),
                        bottom = service.getDimen("$path.date.modifier.padding_bottom")
                    )
                )

            if (item.document.title != null)
                Text(
                    text = item.document.title!!,
                    style = service.getTextStyle("$path.title"),
                    modifier = Modifier.padding(
                        end = service.getDimen("$path.title.modifier.padding_end"),
                        bottom = service.getDimen("$path.title.modifier.padding_bottom")
                    )
                )

            // AnonsItems turns this off for the last row so no line appears under the rounded
            // bottom edge.
            if (hasDivider)
                Divider(
                    color = service.getColor("$path.divider"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(service.getDimen("$path.divider.modifier.height"))
                )
        }
    }
}
