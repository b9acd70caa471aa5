/*
 * Renders a titled column of documents as numbered, clickable rows, with every color, size, text
 * style and string fetched from a ResourcesService by dotted keys. SpendTime draws the header and
 * hands each model to SpendTimeItem together with its one-based position and a click callback
 * bound to that model's document. SpendTimeItem lays out the number in a fixed-width box, then the
 * optional title, a view-count row and a divider. The key constants below only build those lookup
 * strings, so changing one changes which resource value is fetched.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel

/**
 * Every lookup key in this file starts with one of these two prefixes. The derived constants below
 * add suffixes to them; for example, ITEM_NUMBER becomes the ITEM prefix followed by ".number".
 */
private const val ITEM = "main_screen.column.spend_time.item"
private const val HEADER = "main_screen.column.spend_time.header"

private const val ITEM_DESCRIPTION_TITLE = "$ITEM.description.column.title"
private const val ITEM_DESCRIPTION_VIEWS = "$ITEM.description.column.views"
private const val ITEM_DESCRIPTION_VIEWS_ROW = "$ITEM.description.column.row.views"
private const val ITEM_DESCRIPTION_VIEWS_ROW_ICON = "$ITEM.description.column.row.icon"
private const val ITEM_DESCRIPTION_DIVIDER = "$ITEM.description.divider"
private const val ITEM_DESCRIPTION = "$ITEM.description"
private const val ITEM_NUMBER = "$ITEM.number"

/**
 * The header comes first, then one item per list element in list order. A null list draws only the
 * header because the safe call skips the loop, and an empty list gives the same result.
 */
@Composable
fun SpendTime(
    service: ResourcesService = get(),
    list: List<ShortDocumentModel>?,
    onItemClick: (document: ShortDocument) -> Unit,
) {
    Column(
        modifier = Modifier.background(
            service.getColor("main_screen.column.spend_time")
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = service.getString(HEADER),
            modifier = Modifier.padding(
                start = service.getDimen("$HEADER.modifier.padding_start"),
                top = service.getDimen("$HEADER.modifier.padding_top"),
                end = service.getDimen("$HEADER.modifier.padding_end"),
                bottom = service.getDimen("$HEADER.modifier.padding_bottom"),
            ),
            style = service.getTextStyle(HEADER),
        )
        // The index is shifted by one so the first row reads "1". Each click lambda captures its
        // own item, so every row reports its own document rather than the last one.
        list?.forEachIndexed { i, item ->
            SpendTimeItem(index = "${i + 1}", documentModel = item, onClick = { onItemClick(item.document) })
        }
    }
}

/**
 * Each lookup below is a constant plus a suffix such as ".modifier.width", so every size, color
 * and text style of a row has its own key.
 */
@Composable
fun SpendTimeItem(
    service: ResourcesService = get(),
    index: String,
    documentModel: ShortDocumentModel,
    onClick: () -> Unit,
    ) {

    // Zero elevation in both states, a rectangular shape and empty content padding make the button
    // draw as a flat full-width row. All spacing is left to the keyed paddings inside it.
    Button(
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = service.getColor(ITEM),
        ),
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp
        ),
        onClick = onClick,
        shape = RectangleShape,
        contentPadding = PaddingValues(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = service.getDimen("$ITEM_DESCRIPTION.column.modifier.padding_top")
                ),
        ) {
            // The number sits in a box with a fixed, keyed width. Numbers with different digit
            // counts therefore keep the text column aligned from row to row.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(service.getDimen("$ITEM_NUMBER.modifier.width")),
                contentAlignment = Alignment.TopCenter,
            ) {
                Text(
                    text = index,
                    style = service.getTextStyle(ITEM_NUMBER),
                )
            }

            // weight(1f) gives this column all the row width that is left after the number box.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(service.getDimen("$ITEM_DESCRIPTION.column.modifier.inset")),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(
                        end = service.getDimen("$ITEM_DESCRIPTION.column.modifier.padding_end"),
                        bottom = service.getDimen("$ITEM_DESCRIPTION.column.modifier.padding_bottom"),
                    )
                ) {
                    // The title is drawn only when it is non-null and not blank. Otherwise the
                    // view-count row moves up to the top of the column.
                    documentModel.document.title?.let {
                        if (it.isNotBlank()) {
                            Text(
                                text = it,
                                style = service.getTextStyle(ITEM_DESCRIPTION_TITLE),
                            )
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon is drawn even when the count next to it is null. Its tint and
                        // the count text both use the ITEM_DESCRIPTION_VIEWS_ROW color at 60
                        // percent alpha, so the two match.
                        Icon(
                            painter = painterResource(R.drawable.ic_views),
                            contentDescription = "",
                            modifier = Modifier
                                .width(service.getDimen("$ITEM_DESCRIPTION_VIEWS_ROW_ICON.modifier.width"))
                                .height(service.getDimen("$ITEM_DESCRIPTION_VIEWS_ROW_ICON.modifier.height"))
                                .padding(
                                    end = service.getDimen("$ITEM_DESCRIPTION_VIEWS_ROW_ICON.modifier.padding_end"),
                                ),
                            tint = service.getColor(ITEM_DESCRIPTION_VIEWS_ROW).copy(alpha = 0.6f)
                        )
                        documentModel.document.hitsCount?.let {
                            Text(
                                text = it.toString(),
                                color = service.getColor(ITEM_DESCRIPTION_VIEWS_ROW).copy(alpha = 0.6f),
                                style = service.getTextStyle(ITEM_DESCRIPTION_VIEWS),
                            )
                        }
                    }
                }
                // The divider is inside the weighted column, so fillMaxWidth spans only that
                // column and the line starts after the number box. Its padding key is written out
                // in full but is the same string as the ITEM_DESCRIPTION_DIVIDER prefix plus its
                // suffix.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(service.getDimen(ITEM_DESCRIPTION_DIVIDER + ".modifier.height"))
                        .padding(end = service.getDimen("$ITEM.description.divider.modifier.padding_end")),
                    color = service.getColor(ITEM_DESCRIPTION_DIVIDER),
                )
            }

        }
    }
}
