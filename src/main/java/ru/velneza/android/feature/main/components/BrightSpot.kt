/*
 * Renders a vertical block of news entries. The first entry in the list gets a full-width card
 * with an optional image, a tinted icon and its title, and each later entry gets a compact row
 * with a bullet and its title. Every entry is a flat, rectangular Button whose click passes that
 * entry's CommonNews back to the caller. Sizes, colors and text styles are looked up by string key
 * from a ResourcesService, which Koin supplies through get() when the caller passes none. The
 * large card keeps a remembered flag that shows a placeholder over its image until Coil reports a
 * successful load.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.accompanist.placeholder.placeholder
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.CommonNews

@Composable
fun BrightSpot(
    res: ResourcesService = get(),
    documents: List<CommonNews>?,
    onItemClick: (CommonNews) -> Unit
) {
    // A null or empty documents list still produces this Column, with its bottom padding and no
    // children.
    Column(
        modifier = Modifier.padding(bottom = res.getDimen("main_screen.column.modifier.padding_bottom")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The first document is shown as the large item, the rest as small ones
        documents?.forEachIndexed { index, news ->

            when (index) {
                0 -> {
                    // Each lambda captures its own news, so a click reports the tapped item and
                    // not the last one iterated.
                    LargeBrightSpotItem(news = news, onClick = { onItemClick(news) })
                }
                else -> {
                    SmallBrightSpotItem(news = news, onClick = { onItemClick(news) })
                }
            }
        }
    }
}

/**
 * The 16:9 height uses integer division before multiplying, so it can come out a little short: a
 * 360 dp wide screen gives 360 / 16 = 22, then 22 * 9 = 198 dp instead of 202.5, and a 412 dp
 * screen gives 25 * 9 = 225 dp.
 */
@Composable
fun LargeBrightSpotItem(
    news: CommonNews,
    onClick: () -> Unit,
    res: ResourcesService = get()
) {
    // Minimum image height for a 16:9 image at full screen width
    val imageHeight = LocalConfiguration.current.screenWidthDp / 16 * 9

    // The small items read the same color key, so both kinds of item share one background.
    val colors = ButtonDefaults.buttonColors(backgroundColor = res.getColor("main_screen.column.brightspot"))

    // Zero elevation at rest and when pressed keeps the button flat, with no shadow or lift on
    // touch.
    val elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp)

    // Empty contentPadding lets the image reach the card's edges, so the text row below adds its
    // own padding.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth(),
        elevation = elevation,
        shape = RectangleShape,
        colors = colors,
        contentPadding = PaddingValues()
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // A null, empty or whitespace-only img skips the image, and the card holds only the
            // icon and title row.
            if (!news.img.isNullOrBlank()) {
                // True means the placeholder is shown. remember keeps the flag across
                // recompositions, and only onSuccess clears it, so after an error or cancel the
                // placeholder stays visible.
                val state = remember { mutableStateOf(true) }

                val context = LocalContext.current
                val imageRequest = ImageRequest.Builder(context)
                    .data(news.img)
                    .listener(object : ImageRequest.Listener {
                        override fun onCancel(request: ImageRequest) {

                        }

                        override fun onError(request: ImageRequest, result: ErrorResult) {

                        }

                        override fun onStart(request: ImageRequest) {

                        }

                        // Changing this state value triggers recomposition, and the placeholder
                        // modifier then receives visible = false.
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            state.value = false
                        }
                    })
                    .build()

                // The minimum height reserves 16:9 space before the image arrives, so the
                // placeholder has a size. FillWidth scales the image to the full width, and a
                // taller image may grow past that minimum.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = "document_image",
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = imageHeight.dp)
                        .placeholder(visible = state.value, color = res.getColor("image_placeholder")),
                    contentScale = ContentScale.FillWidth,
                )
            }



            Row(
                modifier = Modifier
                    .padding(
                        horizontal = res.getDimen("main_screen.column.brightspot.large_item.description.modifier.padding_horizontal"),
                        vertical = res.getDimen("main_screen.column.brightspot.large_item.description.modifier.padding_vertical")
                    )
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // The icon always appears, even when the title is null, and keeps its end padding
                // as the gap before the text.
                Icon(
                    painter = painterResource(id = R.drawable.ic_lightning),
                    contentDescription = "ic_lightning",
                    modifier = Modifier
                        .padding(end = res.getDimen("main_screen.column.brightspot.large_item.description.icon.modifier.padding_end")),
                    tint = res.getColor("main_screen.column.brightspot.large_item.icon")
                )

                // A null title leaves the row with only the icon. An empty string still creates a
                // Text.
                news.title?.let {
                    Text(
                        text = it,
                        style = res.getTextStyle("main_screen.column.brightspot.large_item.description")
                    )
                }


            }
        }
    }
}

/**
 * Unlike the large item, this one has no image, and its padding comes from the Button's
 * contentPadding, not from an inner modifier.
 */
@Composable
fun SmallBrightSpotItem(
    news: CommonNews,
    onClick: () -> Unit,
    res: ResourcesService = get()
) {
    val colors = ButtonDefaults.buttonColors(backgroundColor = res.getColor("main_screen.column.brightspot"))

    val elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp)

    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth(),
        elevation = elevation,
        shape = RectangleShape,
        colors = colors,
        contentPadding = PaddingValues(
            horizontal = res.getDimen("main_screen.column.brightspot.small_item.modifier.padding_horizontal"),
            vertical = res.getDimen("main_screen.column.brightspot.small_item.modifier.padding_vertical")
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                res.getDimen("main_screen.column.brightspot.small_item.modifier.inset"),
                Alignment.Start
            ),
            verticalAlignment = Alignment.Top
        ) {

            // The bullet uses the same text style as the title, so its size and color match the
            // text beside it.
            Text(
                text = "\u2022", modifier = Modifier.padding(
                    end = res.getDimen("main_screen.column.brightspot.small_item.round.modifier.padding_end")
                ), style = res.getTextStyle("main_screen.column.brightspot.small_item")
            )

            // When the title is null, the row shows just the bullet.
            news.title?.let {
                Text(
                    text = it,
                    style = res.getTextStyle("main_screen.column.brightspot.small_item")
                )
            }

        }
    }
}
