/*
 * Renders a horizontally scrolling strip of document photos above a footer that shows the photo
 * count and an expand button. Gallery lays out a snapping LazyRow of PhotoItem cards and then the
 * footer row. Every size, color, string and text style is looked up in ResourcesService by a
 * string key. Both the cards and the footer button report taps through onExpandClick with a photo
 * index. PhotoItem passes its interaction source and enabled flag to a Tooltip built from the
 * photo's comment, so the card's presses and clickability are shared with that tooltip.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat

import coil.compose.AsyncImage
import coil.request.ImageRequest

import org.koin.androidx.compose.get

import ru.velneza.android.R
import ru.velneza.android.extensions.toAnnotatedString
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

/**
 * The service defaults to an instance resolved from Koin, so callers can pass their own. The
 * photos list decides both the number of cards and the count shown in the footer.
 */
@Composable
fun Gallery(
    modifier: Modifier = Modifier,
    service: ResourcesService = get(),
    photos: List<Photo>,
    onExpandClick: (index: Int) -> Unit,
) {
    // The column has a fixed height taken from resources. The LazyRow inside it takes weight 1f,
    // so it fills whatever height the footer row leaves.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(
                height = service.getDimen("document_screen.column.gallery.modifier.height")
            )
            .background(color = service.getColor("document_screen.column.gallery")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The same list state instance drives both the LazyRow and its snap fling behavior. This
        // lets a fling settle with an item aligned to the snap position.
        val lazyListState = rememberLazyListState()
        LazyRow(
            modifier = Modifier
                .padding(
                    top = service.getDimen("document_screen.column.gallery.photos_row.modifier.padding_top"),
                )
                .weight(weight = 1f),
            state = lazyListState,
            contentPadding = PaddingValues(
                horizontal = service.getDimen("document_screen.column.gallery.photos_row.modifier.padding_horizontal"),
            ),
            horizontalArrangement = Arrangement.spacedBy(
                space = service.getDimen("document_screen.column.gallery.photos_row.modifier.inset")
            ),
            flingBehavior = rememberSnapFlingBehavior(lazyListState = lazyListState)
        ) {
            // The index is the item's position in photos. For example, tapping the third card
            // calls onExpandClick(2).
            itemsIndexed(photos) { index, photo ->
                PhotoItem(
                    photo = photo,
                    onExpandClick = {
                        onExpandClick(index)
                    }
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = service.getDimen("document_screen.column.gallery.row.modifier.padding_start"),
                    bottom = service.getDimen("document_screen.column.gallery.row.modifier.padding_bottom")
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count is the list size joined to the resource string with one space between
            // them. With 5 photos and a string "photos", this gives "5 photos". No plural form is
            // chosen; the string is appended unchanged.
            Text(
                text = photos.size.toString() + " " + service.getString("document_screen.column.gallery.row.count"),
                style = service.getTextStyle("document_screen.column.gallery.row.count")
            )
            // The footer button always passes index 0, whatever the row's scroll position. Its
            // elevation is zero and its background transparent, so only the label and icon are
            // visible.
            Button(
                onClick = {
                    onExpandClick(0)
                },
                elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
            ) {
                Text(
                    modifier = Modifier.padding(
                        end = service.getDimen("document_screen.column.gallery.row.expand_button.modifier.padding_end")
                    ),
                    text = service.getString("document_screen.column.gallery.row.expand_button"),
                    style = service.getTextStyle("document_screen.column.gallery.row.expand_button")
                )
                // The icon's tint comes from resources, while its drawable is a fixed app
                // resource.
                Icon(
                    painter = painterResource(id = R.drawable.ic_expand),
                    contentDescription = "ic_expand",
                    tint = service.getColor("document_screen.column.gallery.row.expand_button.icon")
                )
            }
        }
    }
}

@Composable
fun PhotoItem(
    photo: Photo,
    service: ResourcesService = get(),
    onExpandClick: () -> Unit,
) {
    // This single interaction source goes to both the Tooltip and the card Button. Presses on the
    // button are therefore emitted into the same source the Tooltip receives.
    val interactionSource = remember { MutableInteractionSource() }
    // Visibility of the comment tooltip
    val showTooltip = remember { mutableStateOf(false) }
    // Whether the photo button reacts to clicks; shared with the tooltip
    val isButtonEnabled = remember { mutableStateOf(true) }
    // The Tooltip is composed only when the comment is non-null, and this includes a blank
    // comment. Its text is the HTML converted to a plain string. The card text below keeps the
    // HTML styling through toAnnotatedString.
    photo.comment?.let { comment ->
        Tooltip(
            showTooltip,
            isEnabledButton = isButtonEnabled,
            text = HtmlCompat.fromHtml(comment, HtmlCompat.FROM_HTML_MODE_COMPACT).toString(),
            interaction = interactionSource
        )
    }
    // enabled reads isButtonEnabled.value, so the card recomposes whenever that shared flag
    // changes. The disabled background is also transparent, so a disabled card looks the same as
    // an enabled one. The empty PaddingValues removes the button's default inner padding, letting
    // the image span the full card width.
    Button(
        onClick = onExpandClick,
        modifier = Modifier.width(
            service.getDimen("document_screen.column.gallery.photos_row.photo_item.modifier.width")
        ),
        enabled = isButtonEnabled.value,
        interactionSource = interactionSource,
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent,
            disabledBackgroundColor = Color.Transparent
        ),
        contentPadding = PaddingValues()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Coil loads photo.url asynchronously. Because padding is applied after the fixed
            // height, the bottom padding is taken from inside that height rather than added to it.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(photo.url)
                    .build(),
                contentDescription = "document_image",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(service.getDimen("document_screen.column.gallery.photos_row.photo_item.photo.height"))
                    .padding(
                        bottom = service.getDimen("document_screen.column.gallery.photos_row.photo_item.photo.padding_bottom")
                    )
            )
            // The blank check above guarantees the value is non-null here. The HTML comment is cut
            // to three lines with an ellipsis.
            if (!photo.comment.isNullOrBlank()) {
                Text(
                    text = HtmlCompat.fromHtml(photo.comment!!, HtmlCompat.FROM_HTML_MODE_COMPACT).toAnnotatedString(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = service.getTextStyle("document_screen.column.gallery.photos_row.photo_item.comment")
                )
            }
            // The owner text is the resource label, then ": ", then ownerAndAuthor, shown on one
            // line and ellipsized when too long.
            if (photo.ownerAndAuthor.isNotBlank()) {
                Text(
                    text = service.getString("document_screen.column.gallery.photos_row.photo_item.owner") + ": " + photo.ownerAndAuthor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = service.getTextStyle("document_screen.column.gallery.photos_row.photo_item.owner")
                )
            }
        }
    }
}
