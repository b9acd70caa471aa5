/*
 * Renders one document entry of a list as a full-width clickable card, in a large variant with an
 * optional image and highlight and a compact small variant, both ending in a shared footer with
 * read time and a share button. Every color, dimension, text style and string is looked up in
 * ResourcesService by a dotted key built from a per-variant prefix, so renaming a prefix or a key
 * suffix changes which resource entries are read. Neither card keeps data of its own. Taps on the
 * card, a tag or the share icon go straight to the caller's lambdas, with the card's
 * ShortDocumentModel where the lambda takes one.
 */
package ru.velneza.android.feature.nodes.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.google.accompanist.placeholder.placeholder

import org.koin.androidx.compose.get

import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.model.ShortDocumentModel

/**
 * Large card that stacks, from top to bottom, a date, an image when the model has a non-blank URL,
 * the title, subtitle, an optional highlight, tags, an optional footer and a divider. nodeId and
 * nodeType are only handed on to TagsRow, so null values matter there and nowhere in this
 * function.
 */
@Composable
fun LargeNodeItem(
    resourcesService: ResourcesService = get(),
    nodeId: Int? = null,
    nodeType: Int? = null,
    documentModel: ShortDocumentModel,
    onDocumentClick: (ShortDocumentModel) -> Unit,
    onTagClick: (nodeType: Int, nodeId: Int) -> Unit,
    onShareClick: (ShortDocumentModel) -> Unit,
    showFooter: Boolean = true,
) {
    // Prefix for the resource keys below; a few keys repeat the literal "large_node_item" instead
    // of using it, so changing this value alone would leave those lookups on the old prefix.
    val path = "large_node_item"

    // Image height keeps a 16:10 ratio to the screen width
    val imageHeight = LocalConfiguration.current.screenWidthDp / 16 * 10

    // The whole card is a Button, so a tap anywhere outside the tag and share controls opens the
    // document; zero elevation, a rectangular shape and empty content padding make it look like a
    // flat list row, with all spacing coming from the keys instead.
    Button(
        onClick = {
            onDocumentClick(documentModel)
        },
        elevation = ButtonDefaults.elevation(0.dp, 0.dp),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = resourcesService.getColor(path)
        ),
        contentPadding = PaddingValues()
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = resourcesService.getDimen(path + ".column.modifier.padding_top"))
        ) {
            // The date line is left out entirely when dateTime is null, so no padding is reserved
            // for it.
            documentModel.dateTime?.let {
                Text(
                    modifier = Modifier.padding(
                        start = resourcesService.getDimen(path + ".date.modifier.padding_horizontal"),
                        top = resourcesService.getDimen(path + ".date.modifier.padding_top"),
                        end = resourcesService.getDimen(path + ".date.modifier.padding_horizontal"),
                        bottom = resourcesService.getDimen(path + ".date.modifier.padding_bottom")
                    ),
                    text = it,
                    style = resourcesService.getTextStyle(path + ".date")
                )
            }
            // A null or blank URL skips the image and its bottom padding, so the title moves up to
            // follow the date.
            documentModel.imageUrl?.let {
                if (!it.isBlank()) {
                    // Remembered at this position in the composition; it starts true so the
                    // placeholder shows while Coil loads the image.
                    val placeholderVisible = remember { mutableStateOf(true) }

                    // Only onSuccess changes state, so after an error or a cancel the placeholder
                    // color stays visible at the minimum height instead of leaving an empty gap.
                    // The minimum height reserves space before the image size is known, and
                    // FillWidth then scales the loaded image to the full width, so a tall image
                    // can exceed that height. For example, on a 360dp wide screen, 360 / 16 is 22
                    // in integer division, and 22 times 10 gives 220dp, a little under the exact
                    // 225dp. The loaded image fades in over 150 ms.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(documentModel.imageUrl)
                            .listener(
                                onStart = {
                                    /* No-op */
                                },
                                onCancel = {
                                    /* No-op */
                                },
                                onError = { _, _ ->
                                    /* No-op */
                                },
                                onSuccess = { _, _ ->
                                    placeholderVisible.value = false
                                }
                            )
                            .crossfade(150)
                            .build(),
                        contentDescription = "document_image",
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = imageHeight.dp)
                            .padding(bottom = resourcesService.getDimen(path + ".image.modifier.padding_bottom"))
                            .placeholder(
                                visible = placeholderVisible.value,
                                color = resourcesService.getColor("image_placeholder")
                            ),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
            // Holds the title, subtitle, highlight and tags, indented horizontally with a fixed
            // inset between each child that is present; absent children take no space.
            Column(
                modifier = Modifier.padding(
                    horizontal = resourcesService.getDimen(path + ".column.modifier.padding_horizontal")
                ),
                verticalArrangement = Arrangement.spacedBy(resourcesService.getDimen("large_node_item.column.modifier.inset"))
            ) {
                // The title and subtitle pass through buildString with the resources service
                // before display, unlike SmallNodeItem, which shows the raw strings.
                documentModel.document.title?.let {
                    Text(
                        text = buildString(resourcesService, it),
                        style = resourcesService.getTextStyle(path + ".column.title")
                    )
                }
                // Null and blank subtitles are both skipped; the non-null assertion below depends
                // on this check having excluded null.
                if (!documentModel.document.subTitle.isNullOrBlank()) {
                    Text(
                        text = buildString(resourcesService, documentModel.document.subTitle!!),
                        style = resourcesService.getTextStyle(path + ".column.description")
                    )
                }
                // The highlight box reuses the search screen's color, radius and padding keys, so
                // restyling those search result entries also changes this box; a blank highlight
                // draws nothing.
                documentModel.document.highlight?.let {
                    if (!it.isBlank()) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    color = resourcesService.getColor("search_screen.column.search_result.highlight_box"),
                                    shape = RoundedCornerShape(
                                        resourcesService.getDimen("search_screen.column.search_result.highlight_box.modifier.radius")
                                    )
                                )
                                .padding(resourcesService.getDimen("search_screen.column.search_result.highlight_box.modifier.padding"))
                        ) {
                            Text(
                                text = buildString(resourcesService, it),
                                style = resourcesService.getTextStyle(path + ".subtitle")
                            )
                        }
                    }
                }

                TagsRow(
                    tags = documentModel.document.tags,
                    onTagClick = onTagClick,
                    nodeId = nodeId,
                    nodeType = nodeType
                )
            }
            // With showFooter false, the footer row disappears and the divider below gains top
            // padding to keep a gap between the tags and the line.
            if (showFooter) {
                // The footer is indented only at the start, and its share button sits at the right
                // edge; the share callback is wrapped so that the card's model is passed on.
                FooterNodeView(
                    modifier = Modifier.padding(
                        start = resourcesService.getDimen(path + ".column.modifier.padding_horizontal")
                    ),
                    documentModel = documentModel,
                    path = path + ".column.footer",
                    onShareClick = {
                        onShareClick(documentModel)
                    }
                )
            }
            val paddingHorizontal = resourcesService.getDimen("large_node_item.divider.modifier.padding_horizontal")
            // Extra top space is added only when there is no footer; with a footer it is 0dp and
            // the divider keeps its base height.
            val paddingTop = if (showFooter) 0.dp else resourcesService.getDimen("large_node_item.divider.modifier.padding_top")
            // The height is raised by exactly the top padding, so the padding takes up the added
            // space and the area left for the line stays at the base height. For example, a base
            // of 1dp and a padding_top of 16dp give 17dp in total, 16dp of it empty above the
            // line.
            Divider(
                modifier = Modifier.fillMaxWidth()
                    .height(resourcesService.getDimen(path + ".divider.modifier.height") + paddingTop)
                    .padding(start = paddingHorizontal, end = paddingHorizontal, top = paddingTop),
                color = resourcesService.getColor(path + ".divider")
            )
        }
    }
}

/**
 * Compact card without image or highlight, showing the date, title, subtitle, tags, an
 * always-shown footer and a divider. Its start and top spacing come from the Button's content
 * padding rather than from the inner column.
 */
@Composable
fun SmallNodeItem(
    resourcesService: ResourcesService = get(),
    nodeId: Int? = null,
    nodeType: Int? = null,
    documentModel: ShortDocumentModel,
    onDocumentClick: (ShortDocumentModel) -> Unit,
    onTagClick: (nodeType: Int, nodeId: Int) -> Unit,
    onShareClick: (ShortDocumentModel) -> Unit,
) {
    val path = "small_node_item"
    // Unlike the large card, contentPadding is set here, so the footer and divider are also inset
    // at the start, while only the text column is padded at the end.
    Button(
        onClick = {
            onDocumentClick(documentModel)
        },
        elevation = ButtonDefaults.elevation(0.dp, 0.dp),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = resourcesService.getColor(path)
        ),
        contentPadding = PaddingValues(
            start = resourcesService.getDimen("small_node_item.modifier.padding_start"),
            top = resourcesService.getDimen("small_node_item.modifier.padding_top")
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Spacing between texts is the fixed 4dp from spacedBy plus each text's own bottom
            // padding key, so each visible gap is the sum of both.
            Column(
                modifier = Modifier.padding(end = resourcesService.getDimen(path + ".column.modifier.padding_end")),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                documentModel.dateTime?.let {
                    Text(
                        modifier = Modifier.padding(bottom = resourcesService.getDimen(path + ".column.date.modifier.padding_bottom")),
                        text = it,
                        style = resourcesService.getTextStyle(path + ".column.date")
                    )
                }
                documentModel.document.title?.let {
                    Text(
                        modifier = Modifier.padding(bottom = resourcesService.getDimen(path + ".column.title.modifier.padding_bottom")),
                        text = it,
                        style = resourcesService.getTextStyle(path + ".column.title")
                    )
                }
                // The subtitle is shown only when it is non-null and non-blank; the assertion
                // inside the Text relies on this check.
                if (!documentModel.document.subTitle.isNullOrBlank()) {
                    Text(
                        modifier = Modifier.padding(bottom = resourcesService.getDimen(path + ".column.description.modifier.padding_bottom")),
                        text = documentModel.document.subTitle!!,
                        style = resourcesService.getTextStyle(path + ".column.description")
                    )
                }
                TagsRow(
                    tags = documentModel.document.tags,
                    onTagClick = onTagClick,
                    nodeId = nodeId,
                    nodeType = nodeType
                )
            }
            // No modifier is passed, so the footer fills the full width inside the Button's
            // content padding.
            FooterNodeView(
                documentModel = documentModel,
                path = path + ".column.footer",
                onShareClick = {
                    onShareClick(documentModel)
                }
            )
            Divider(
                modifier = Modifier.fillMaxWidth()
                    .height(resourcesService.getDimen(path + ".divider.modifier.height")),
                color = resourcesService.getColor(path + ".divider")
            )
        }
    }
}

/**
 * Footer row with a clock icon and read time text on the left and a share icon button on the
 * right. path is the caller's key prefix for every lookup here, and each caller supplies its own,
 * so the two card sizes can style the footer separately.
 */
@Composable
fun FooterNodeView(
    modifier: Modifier = Modifier,
    documentModel: ShortDocumentModel,
    path: String = "",
    resourcesService: ResourcesService = get(),
    onShareClick: () -> Unit,
) {
    // SpaceBetween pushes the read-time group to the start and the share button to the end, and
    // both are centred vertically.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_read_time),
                contentDescription = "ic_read_time",
                modifier = Modifier
                    .padding(end = resourcesService.getDimen(path + ".read_time.clock_icon.modifier.padding_end"))
                    .size(
                        resourcesService
                            .getDimen(path + ".read_time.clock_icon.modifier.size")
                    ),
                tint = resourcesService.getColor(path + ".read_time.clock_icon")
            )
            // The text is the readTime value, a space, then the resource string stored under the
            // same key as the text style; for a readTime of 5 and a unit string of "min" it reads
            // "5 min".
            Text(
                text = "${documentModel.document.readTime} " + resourcesService
                    .getString(path + ".read_time.text"),
                style = resourcesService.getTextStyle(path + ".read_time.text")
            )
        }
        // The click carries no arguments, so the caller's lambda decides which model to share.
        IconButton(onClick = {
            onShareClick()
        }) {
            Icon(
                painter = painterResource(id = R.drawable.ic_share),
                contentDescription = "ic_share",
                modifier = Modifier
                    .size(
                        resourcesService
                            .getDimen(path + ".share_icon.modifier.size")
                    ),
                tint = resourcesService.getColor(path + ".share_icon")
            )
        }
    }
}
