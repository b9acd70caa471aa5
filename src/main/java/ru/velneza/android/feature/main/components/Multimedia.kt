/*
 * Draws a multimedia section of the main screen: a full-width header button that calls
 * onTitleClick, then a horizontally scrolling row of document cards, one per model in the list.
 * Every color, dimension, string and text style comes from ResourcesService through dotted keys
 * under "main_screen.column.multimedia", so the look is set by that service rather than by
 * constants here. Multimedia builds the section and passes each model, together with
 * onDocumentClick, to MultimediaItem. When a card is pressed, it sends its ShortDocument back
 * through that callback.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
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

/**
 * The service defaults to a Koin lookup during composition. If list is null or empty, the header
 * is still drawn and the row has no cards.
 */
@Composable
fun Multimedia(
    service: ResourcesService = get(),
    list: List<ShortDocumentModel>?,
    onTitleClick: () -> Unit,
    onDocumentClick: (ShortDocument) -> Unit
) {
    Column(
        modifier = Modifier.background(color = service.getColor("main_screen" + ".column.multimedia")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A transparent background, a rectangular shape and zero elevation make the Button look
        // like plain content while it keeps its click handling and ripple.
        val buttonColors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent
        )
        val shape = RectangleShape
        val elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp
        )
        // One dimension is used for all four sides of the header content.
        val contentPadding =
            PaddingValues(service.getDimen("main_screen" + ".column.multimedia.column.header.modifier.padding"))
        Button(
            onTitleClick, Modifier.fillMaxWidth(),
            elevation = elevation,
            shape = shape,
            colors = buttonColors,
            contentPadding = contentPadding,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    service.getString("main_screen.column.multimedia" + ".column.header"),
                    Modifier.padding(end = 10.dp),
                    style = service.getTextStyle("main_screen.column.multimedia" + ".column.header")
                )
                // The Row centers the icon vertically, and the offset then moves it a further 2dp
                // down from that position.
                Icon(
                    painterResource(R.drawable.ic_next),
                    "ic_next",
                    Modifier.offset(y = 2.dp),
                    tint = service.getColor("main_screen" + ".column.multimedia.column.icon")
                )
            }
        }


        // The scroll position is remembered, so it survives recomposition of this section.
        val rowState = rememberScrollState()

        // The padding comes after horizontalScroll, so it belongs to the scrolled content. The
        // start and end padding therefore scroll with the cards instead of staying fixed at the
        // viewport edges.
        Row(
            modifier = Modifier
                .horizontalScroll(rowState)
                .padding(
                    start = service.getDimen("main_screen" + ".column.multimedia.column.row.modifier.padding_start"),
                    end = service.getDimen("main_screen" + ".column.multimedia.column.row.modifier.padding_end"),
                    bottom = service.getDimen("main_screen" + ".column.multimedia.column.row.modifier.padding_bottom"),
                ),
            horizontalArrangement = Arrangement.spacedBy(service.getDimen("main_screen" + ".column.multimedia.column.row.modifier.inset")),
            verticalAlignment = Alignment.Top
        ) {
            // Cards are emitted in list order with no per-item key.
            list?.forEach {
                MultimediaItem(it, onDocumentClick)
            }
        }
    }
}

/**
 * Renders one fixed-width card: the image with optional overlays, then the title and subtitle. A
 * press reports documentModel.document, not the whole model.
 */
@Composable
fun MultimediaItem(
    documentModel: ShortDocumentModel,
    onClick: (ShortDocument) -> Unit,
    service: ResourcesService = get()
) {
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = Color.Transparent
    )
    val shape = RectangleShape
    // Zero content padding lets the image span the full card width.
    val contentPadding = PaddingValues(0.dp)
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp
    )
    Button(
        onClick = { onClick(documentModel.document) },
        modifier = Modifier.width(service.getDimen("main_screen" + ".column.multimedia.column.row.item.modifier.width")),
        elevation = elevation,
        shape = shape,
        colors = buttonColors,
        contentPadding = contentPadding
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The Box stacks the tag chip and play icon over the image. The bottom padding is
            // applied inside the fixed height, so the image area shrinks: a height of 120dp with
            // padding_bottom of 8dp leaves 112dp.
            Box(
                modifier = Modifier
                    .height(
                        service.getDimen(
                            "main_screen" + ".column.multimedia.column.row.item" + ".image.modifier.height",
                        ),
                    )
                    .fillMaxWidth()
                    .padding(
                        bottom = service.getDimen(
                            "main_screen" + ".column.multimedia.column.row.item" + ".image.modifier.padding_bottom",
                        ),
                    ),
            ) {
                AsyncImage(
                    ImageRequest.Builder(LocalContext.current)
                        .data(documentModel.imageUrl)
                        .build(),
                    "document_image",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
                // The let call has no safe-call operator, so the block runs even when the tag or
                // its name is null. Each check below handles null on its own.
                documentModel.document.tag?.name.let { tag ->
                    if (!tag.isNullOrBlank()) {
                        // The modifier order sets outer padding first, then the rounded
                        // background, then inner padding. The chip is therefore inset from the
                        // image's top-start corner, and its text is inset inside the chip.
                        Text(
                            text = tag,
                            modifier = Modifier
                                .padding(service.getDimen("main_screen.column.multimedia.column.row.item" + ".tag" + ".modifier" + ".padding_out"))
                                .background(
                                    service.getColor("main_screen.column.multimedia.column.row.item" + ".tag"),
                                    RoundedCornerShape(4.dp),
                                )
                                .padding(
                                    horizontal = service.getDimen("main_screen.column.multimedia.column.row.item" + ".tag" + ".modifier" + ".padding_horizontal"),
                                    vertical = service.getDimen("main_screen.column.multimedia.column.row.item" + ".tag" + ".modifier" + ".padding_vertical")
                                )
                                .align(Alignment.TopStart),
                            style = service.getTextStyle("main_screen.column.multimedia.column.row.item" + ".tag"),
                        )
                    }
                    // This check is separate from the blank check. The play icon appears whenever
                    // the tag name contains "Видео" (case-sensitive), and it is centered over the
                    // image with a partly transparent white tint.
                    if (tag?.contains("Видео") == true) Icon(
                        painterResource(R.drawable.ic_play),
                        "ic_play",
                        modifier = Modifier
                            .align(Alignment.Center),
                        tint = Color(0xBDFFFFFF)
                    )
                }
            }
            // A null title is left out entirely. Only the title gets bottom padding, which
            // separates it from the subtitle.
            documentModel.document.title?.let {
                Text(
                    it,
                    Modifier.padding(
                        bottom = service.getDimen(
                            "main_screen.column.multimedia.column.row.item" + ".title.modifier.padding_" + "bottom",
                        ),
                    ),
                    style = service.getTextStyle("main_screen.column.multimedia.column.row.item" + ".title")
                )
            }
            // A null subtitle is left out, so the card then ends at the title.
            documentModel.document.subTitle?.let {
                Text(
                    it,
                    style = service.getTextStyle("main_screen.column.multimedia.column.row.item" + ".subtitle")
                )
            }
        }
    }
}
