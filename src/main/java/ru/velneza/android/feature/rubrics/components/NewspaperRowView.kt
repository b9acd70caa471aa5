/*
 * Draws a horizontal strip of newspaper issues: an optional divider, a title, then a lazy row
 * holding a leading spacer, one tappable card per Rubric and a trailing archive tile. Every
 * dimension, colour, text style and string comes from ResourcesService through dotted string keys,
 * and by default Koin's get() supplies that service. Each card and the archive tile size
 * themselves in two passes. They start with zero height, measure their own width, store it in
 * state, and recompose with a height 1.57 times that width.
 */
package ru.velneza.android.feature.rubrics.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Rubric

/**
 * Taps on a card pass its Rubric to onRubricClick. A tap on the archive tile calls
 * onArchiveNewspapersClick with no arguments. An empty newspapers list still shows the title, the
 * spacer and the archive tile.
 */
@Composable
fun NewspaperRowView(
    title: String,
    newspapers: List<Rubric>,
    isDivider: Boolean,
    onRubricClick: (Rubric) -> Unit,
    onArchiveNewspapersClick: () -> Unit,
    res: ResourcesService = get()
) {

    // Shared key prefix, so "$assets.modifier.padding_bottom" resolves to
    // "rubrics_screen.newspaper.modifier.padding_bottom".
    val assets = "rubrics_screen.newspaper"

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = res.getDimen("$assets.modifier.padding_bottom"))
    ) {
        // The divider is drawn above the title, so a caller can pass true for every row except the
        // first to separate stacked rows.
        if (isDivider) {
            Divider(
                modifier = Modifier.padding(
                    horizontal = res.getDimen("rubrics_screen.divider.modifier.padding_horizontal")
                ),
                color = res.getColor("rubrics_screen.divider")
            )
        }

        val titlePaddingStart = res.getDimen("rubrics_screen.title.modifier.padding_start")
        val titlePaddingTop = res.getDimen("rubrics_screen.title.modifier.padding_top")
        val titlePaddingBottom = res.getDimen("rubrics_screen.title.modifier.padding_bottom")

        Text(
            text = title,
            modifier = Modifier.padding(
                start = titlePaddingStart,
                top = titlePaddingTop,
                bottom = titlePaddingBottom
            ),
            style = res.getTextStyle("rubrics_screen.title")
        )

        // The row holds three kinds of item. Only the rubric cards are keyed by list position, and
        // the spacer and archive tile are single fixed items.
        LazyRow(
            verticalAlignment = Alignment.Top
        ) {
            // The empty Spacer takes its width from start padding alone, which insets the first
            // card from the screen edge.
            item {
                Spacer(
                    modifier = Modifier.padding(
                        start = res.getDimen("$assets.row.spacer.modifier.padding_start")
                    )
                )
            }

            items(newspapers) { newspaper ->
                NewspaperItem(
                    newspaper = newspaper,
                    onRubricClick = onRubricClick
                )
            }

            // The archive tile keeps its own width state, separate from every card, so its height
            // follows only its own measurement.
            item {
                val density = LocalDensity.current
                var width by remember { mutableStateOf(0.dp) }
                // height follows the measured width at a fixed aspect ratio
                val imageHeight = width * 1.57f
                // fillParentMaxWidth(.25f) caps the tile at a quarter of the LazyRow's width,
                // which matches a card's cap.
                Column(
                    modifier = Modifier
                        .padding(
                            start = res.getDimen("$assets.row.column.modifier.padding_start"),
                            end = res.getDimen("$assets.row.column.modifier.padding_end")
                        )
                        .clip(RoundedCornerShape(res.getDimen("$assets.row.column.column2.modifier.shape")))
                        .fillParentMaxWidth(.25f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This is the visible tile. Its fixed width comes from resources, and its
                    // height is derived from that width once measured. Clicks are handled here,
                    // inside the clipped outer column.
                    Column(
                        modifier = Modifier
                            .width(res.getDimen("$assets.row.column.column2.modifier.width"))
                            .height(imageHeight)
                            .background(
                                color = res.getColor("$assets.row.column.column2"),
                                shape = RoundedCornerShape(res.getDimen("$assets.row.column.column2.modifier.shape"))
                            )
                            .clickable {
                                onArchiveNewspapersClick()
                            }
                            .onGloballyPositioned {
                                // The measured size is in pixels, so it is converted to dp. For
                                // example, 240 px at density 3 gives 80.dp, and the next
                                // recomposition gives a height of 125.6.dp.
                                width = density.run { it.size.width.toDp() }
                            },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_menu_book),
                            contentDescription = "ic_menu_book",
                            modifier = Modifier.size(
                                size = res.getDimen("$assets.row.column.column2.image.modifier.size")
                            ),
                            colorFilter = ColorFilter.tint(
                                color = res.getColor("$assets.row.column.column2.image")
                            )
                        )
                        Text(
                            text = res.getString("$assets.row.column.column2.archive"),
                            style = res.getTextStyle("$assets.row.column.column2.archive")
                        )
                    }

                }
            }
        }
    }
}

/**
 * Declared on LazyItemScope because fillParentMaxWidth is only available there, so the card can be
 * used only inside a lazy list item. The image height follows the image's measured width, and the
 * date and issue number are stacked below the image.
 */
@Composable
fun LazyItemScope.NewspaperItem(
    newspaper: Rubric,
    res: ResourcesService = get(),
    onRubricClick: (Rubric) -> Unit
) {
    val density = LocalDensity.current
    // Starts at 0.dp, so on the first frame the image has zero height until onGloballyPositioned
    // reports a width.
    var width by remember { mutableStateOf(0.dp) }
    // height follows the measured width at a fixed aspect ratio
    val imageHeight = width * 1.57f

    // Padding is applied before the width cap, so the quarter-of-parent limit covers the
    // padding-inset content area.
    Column(
        modifier = Modifier
            .padding(
                horizontal = res.getDimen("rubrics_screen.newspaper_item.column.modifier.padding_horizontal")
            )
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null
            ) {
                // With indication = null the whole card reacts to taps without any visual press
                // feedback.
                onRubricClick(newspaper)
            }
            .fillParentMaxWidth(0.25f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Coil loads newspaper.img asynchronously. ContentScale.Fit keeps the whole cover visible
        // within the width-derived box.
        AsyncImage(
            model = newspaper.img,
            contentDescription = "newspaper_image",
            modifier = Modifier
                .height(imageHeight)
                .width(res.getDimen("rubrics_screen.newspaper_item.column.image.modifier.width"))
                .shadow(
                    elevation = res.getDimen("rubrics_screen.newspaper_item.column.image.modifier.elevation"),
                    ambientColor = Color.Black,
                    spotColor = Color.Black
                )
                .onGloballyPositioned {
                    // Writing the state here triggers the recomposition that gives the image its
                    // real height. For example, a 100.dp width yields 157.dp.
                    width = density.run { it.size.width.toDp() }
                },
            contentScale = ContentScale.Fit
        )

        // The date is shown through toString() of dateTime, so its format is whatever that type
        // produces.
        Text(
            text = newspaper.dateTime.toString(),
            modifier = Modifier.padding(
                top = res.getDimen("rubrics_screen.newspaper_item.column.date.modifier.padding_top"),
                bottom = res.getDimen("rubrics_screen.newspaper_item.column.date.modifier.padding_bottom")
            ),
            style = res.getTextStyle("rubrics_screen.newspaper_item.column.date")
        )

        // The issue number is prefixed with "№ ", so number 12 is shown as "№ 12".
        Text(
            text = "№ ${newspaper.number}",
            style = res.getTextStyle("rubrics_screen.newspaper_item.column.number")
        )
    }
}
