/*
 * Renders a main-screen feed: a full-width title button, then a list of documents where the first
 * is a large card with a wide image and the others are compact rows with a square thumbnail. Every
 * colour, dimension, string and text style is looked up by dotted key from a ResourcesService,
 * whose default instance comes from Koin through get(). Main picks which item composable each
 * document gets by its index and passes each click upward as that document's ShortDocument. Each
 * item keeps its own remembered placeholder flag, which the image request's success listener
 * clears.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.model.model.ShortDocumentModel

/**
 * Shows the title button, then one item per document, chosen by index. For a list of three, index
 * 0 is a LargeMainItem, index 1 a SmallMainItem with a divider and index 2 a SmallMainItem without
 * one. A null list shows only the title button.
 */
@Composable
fun Main(
    service: ResourcesService = get(),
    documents: List<ShortDocumentModel>?,
    onTitleClick: () -> Unit,
    onItemClick: (ShortDocument) -> Unit
) {
    // Padding comes before background in the chain, so the bottom inset is left unpainted and only
    // the inner area gets the column colour.
    Column(
        modifier = Modifier
            .padding(
                bottom = service.getDimen("main_screen.column.modifier.inset")
            )
            .background(
                service.getColor("main_screen.column.main")
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The button takes the same background colour as the column, so the title reads as plain
        // content and not as a raised button.
        val buttonColors = ButtonDefaults.buttonColors(
            backgroundColor = service.getColor("main_screen.column.main")
        )
        // Zero elevation in both the default and pressed states removes the shadow, so a press
        // shows no lift.
        val buttonElevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp
        )
        // The whole title row is a single button, so a tap on the text or the icon both reach
        // onTitleClick.
        Button(
            onClick = onTitleClick,
            modifier = Modifier
                .fillMaxWidth(),
            elevation = buttonElevation,
            shape = RectangleShape,
            colors = buttonColors,
            contentPadding = PaddingValues(
                horizontal = service.getDimen("main_screen.column.main.title.modifier.padding_horizontal"),
                vertical = service.getDimen("main_screen.column.main.title.modifier.padding_vertical")
            )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = service.getString("main_screen.column.main.title"),
                    modifier = Modifier.padding(
                        end = 10.dp
                    ),
                    style = service.getTextStyle("main_screen.column.main.title")
                )
                // The 2dp y offset moves only where the icon is drawn and leaves the row's layout
                // and measured height unchanged.
                Icon(
                    painter = painterResource(id = R.drawable.ic_next),
                    contentDescription = "ic_next",
                    modifier = Modifier
                        .offset(y = 2.dp),
                    tint = service.getColor("main_screen.column.main.icon")
                )
            }
        }
        // Inside the lambda, documents is already known to be non-null, so documents.size needs no
        // null check. With a one-element list, index 0 matches both the first branch and the
        // last-index branch, and when takes the first match, so the single item is a LargeMainItem
        // with its default divider.
        documents?.forEachIndexed { index, documentModel ->
            when (index) {
                0 -> LargeMainItem(
                    documentModel = documentModel,
                    onDocumentClick = {
                        onItemClick(documentModel.document)
                    }
                )
                // This branch compares index with the last index, so only the final element drops
                // its divider and the list ends without a trailing line.
                documents.size - 1 -> SmallMainItem(
                    documentModel = documentModel,
                    hasDivider = false,
                    onDocumentClick = {
                        onItemClick(documentModel.document)
                    }
                )
                else -> SmallMainItem(
                    documentModel = documentModel,
                    onDocumentClick = {
                        onItemClick(documentModel.document)
                    }
                )
            }
        }
    }
}

/**
 * Large card: a full-width image with a placeholder, then the optional tag, title and subtitle,
 * then an optional divider. Tapping anywhere on the card calls onDocumentClick.
 */
@Composable
fun LargeMainItem(
    service: ResourcesService = get(),
    documentModel: ShortDocumentModel,
    hasDivider: Boolean = true,
    onDocumentClick: () -> Unit
) {
    val baseName = "main_screen.column.main.large_document"
    // 16:9 image height derived from the screen width
    val imageHeight = LocalConfiguration.current.screenWidthDp / 16 * 9
    // remember keeps the flag across recompositions. It starts true, so the placeholder shows
    // until a load succeeds, and it stays visible if the load fails.
    var placeholderVisible by remember {
        mutableStateOf(true)
    }
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = service.getColor(
            "main_screen.column.main.large_document"
        )
    )
    val buttonElevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp
    )
    Button(
        onClick = onDocumentClick,
        modifier = Modifier
            .fillMaxWidth(),
        elevation = buttonElevation,
        shape = RectangleShape,
        colors = buttonColors,
        contentPadding = PaddingValues(
            horizontal = 0.dp,
            vertical = 0.dp
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The success listener sets the flag to false, which recomposes this item without the
            // placeholder overlay.
            val imageRequest = ImageRequest
                .Builder(LocalContext.current)
                .data(documentModel.imageUrl)
                .listener(onSuccess = { _, _ -> placeholderVisible = false }).build()
            // heightIn sets only a minimum, so the placeholder has room before the image arrives.
            // FillWidth then scales the loaded image to the full width, and its height may grow
            // past that minimum.
            AsyncImage(
                model = imageRequest,
                contentDescription = "document_image",
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = imageHeight.dp)
                    .placeholder(
                        visible = placeholderVisible,
                        color = service.getColor("image_placeholder")
                    ),
                contentScale = ContentScale.FillWidth
            )
            // Start and end padding read the same padding_horizontal key, so the text block is
            // inset equally on both sides.
            Column(
                modifier = Modifier.padding(
                    start = service.getDimen("$baseName.column.modifier.padding_horizontal"),
                    top = service.getDimen("$baseName.column.modifier.padding_top"),
                    end = service.getDimen("$baseName.column.modifier.padding_horizontal"),
                    bottom = service.getDimen("$baseName.column.modifier.padding_bottom")
                ),
                verticalArrangement = Arrangement.spacedBy(
                    space = service.getDimen("$baseName.column.modifier.inset")
                ),
                horizontalAlignment = Alignment.Start
            ) {
                // Each text is added only when its value is neither null nor blank, so an empty
                // field leaves no spacedBy gap. The !! depends on this check having just passed.
                if (!documentModel.document.tag?.name.isNullOrBlank()) {
                    Text(
                        text = documentModel.document.tag?.name!!,
                        style = service.getTextStyle("$baseName.column.tag")
                    )
                }
                if (!documentModel.document.title.isNullOrBlank()) {
                    Text(
                        text = documentModel.document.title!!,
                        style = service.getTextStyle("$baseName.column.title")
                    )
                }
                if (!documentModel.document.subTitle.isNullOrBlank()) {
                    Text(
                        text = documentModel.document.subTitle!!,
                        style = service.getTextStyle("$baseName.column.description")
                    )
                }
            }
            // fillMaxWidth comes before the horizontal padding, so the line spans the card minus
            // that inset on each side.
            if (hasDivider) {
                Divider(
                    color = service.getColor("$baseName.divider"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(service.getDimen("$baseName.divider.modifier.height"))
                        .padding(horizontal = service.getDimen("$baseName.divider.modifier.padding_horizontal"))
                )
            }
        }
    }
}

/**
 * Compact row: a rounded thumbnail on the left, with the optional tag, title and subtitle to its
 * right, and an optional divider below. The button's content padding sets only start and top, so
 * the end inset comes from the inner row and the bottom inset from the text column.
 */
@Composable
fun SmallMainItem(
    service: ResourcesService = get(),
    documentModel: ShortDocumentModel,
    hasDivider: Boolean = true,
    onDocumentClick: () -> Unit
) {
    val baseName = "main_screen.column.main.small_document"
    // This flag works the same way as in LargeMainItem. Here it controls whether the logo icon is
    // drawn, not a placeholder modifier.
    var placeholderVisible by remember {
        mutableStateOf(true)
    }
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = service.getColor(
            "main_screen.column.main.small_document"
        )
    )
    val buttonElevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp
    )
    Button(
        onClick = onDocumentClick,
        modifier = Modifier
            .fillMaxWidth(),
        elevation = buttonElevation,
        shape = RectangleShape,
        colors = buttonColors,
        contentPadding = PaddingValues(
            start = service.getDimen("$baseName.modifier.padding_start"),
            top = service.getDimen("$baseName.modifier.padding_top")
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        end = service.getDimen("$baseName.row.modifier.padding_end")
                    ),
                horizontalArrangement = Arrangement.spacedBy(
                    space = service.getDimen("$baseName.row.modifier.inset")
                ),
                verticalAlignment = Alignment.Top
            ) {
                // The fixed-size box paints the placeholder colour with rounded corners, so an
                // empty or failed thumbnail still shows a tinted square of the final size.
                Box(
                    modifier = Modifier
                        .size(service.getDimen("$baseName.row.image.modifier.size"))
                        .background(
                            color = service.getColor("image_placeholder"),
                            shape = RoundedCornerShape(
                                size = service.getDimen("$baseName.row.image.modifier.radius")
                            )
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The logo is centred with its own align, which overrides the box's TopStart
                    // alignment. It is removed once the image loads and stays if the load fails.
                    if (placeholderVisible) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_placeholder_logo),
                            contentDescription = "ic_placeholder_logo",
                            modifier = Modifier
                                .size(
                                    width = service.getDimen("$baseName.row.placeholder.modifier.width"),
                                    height = service.getDimen("$baseName.row.placeholder.modifier.height")
                                )
                                .align(Alignment.Center),
                            tint = service.getColor("$baseName.row.placeholder")
                        )
                    }
                    // Box draws its children in order, so the image built here is drawn over the
                    // logo. Its success listener also hides the logo.
                    val imageRequest = ImageRequest
                        .Builder(LocalContext.current)
                        .data(documentModel.imageUrl)
                        .listener(onSuccess = { _, _ -> placeholderVisible = false })
                        .build()
                    // The clip uses the same radius key as the box background, so the loaded
                    // image's corners match the placeholder square.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = "document_image",
                        modifier = Modifier.clip(
                            shape = RoundedCornerShape(
                                size = service.getDimen("$baseName.row.image.modifier.radius")
                            )
                        ),
                        contentScale = ContentScale.Crop
                    )
                }
                // The bottom padding on the text column sets the row's lower edge, because the
                // button adds no bottom content padding.
                Column(
                    modifier = Modifier.padding(
                        bottom = service.getDimen("$baseName.row.column.modifier.padding_bottom")
                    ),
                    verticalArrangement = Arrangement.spacedBy(
                        space = service.getDimen("$baseName.row.column.modifier.inset")
                    ),
                    horizontalAlignment = Alignment.Start
                ) {
                    // As in the large card, only non-blank fields are shown, and each !! depends
                    // on the check just above it.
                    if (!documentModel.document.tag?.name.isNullOrBlank()) {
                        Text(
                            text = documentModel.document.tag?.name!!,
                            style = service.getTextStyle("$baseName.row.column.tag")
                        )
                    }
                    if (!documentModel.document.title.isNullOrBlank()) {
                        Text(
                            text = documentModel.document.title!!,
                            style = service.getTextStyle("$baseName.row.column.title")
                        )
                    }
                    if (!documentModel.document.subTitle.isNullOrBlank()) {
                        Text(
                            text = documentModel.document.subTitle!!,
                            style = service.getTextStyle("$baseName.row.column.description")
                        )
                    }
                }
            }

            // The divider is inset only at the end. It starts at the button's start content
            // padding and stops short of the right edge by padding_end.
            if (hasDivider) {
                Divider(
                    color = service.getColor("$baseName.divider"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(service.getDimen("$baseName.divider.modifier.height"))
                        .padding(end = service.getDimen("main_screen.column.main.small_document.divider.modifier.padding_end"))
                )
            }
        }
    }
}
