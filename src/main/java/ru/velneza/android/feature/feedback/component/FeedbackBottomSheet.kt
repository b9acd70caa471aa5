/*
 * Builds two bottom sheets for the feedback screen in Compose. The first is a rating picker whose
 * follow-up text and button depend on the chosen score and the store flavor. The second is a grid
 * of device photos and videos that the user can attach. FeedbackMediaFiles only reads the
 * MutableState<FeedbackState> it is given; it sends clicks and the freshly loaded media list to
 * FeedbackViewModel. Loading happens when the sheet becomes visible: getContent queries MediaStore
 * once for images and once for videos, and the merged list is ordered newest first. Every size,
 * colour, text and style is looked up from ResourcesService by key.
 */
package ru.velneza.android.feature.feedback.component

import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.provider.MediaStore

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.VideoFrameDecoder

import org.koin.androidx.compose.get

import ru.velneza.android.R
import ru.velneza.android.extensions.clickWithoutIndication
import ru.velneza.common.config.model.Flavor
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.state.Media
import ru.velneza.feature.feedback.state.Rating
import ru.velneza.feature.feedback.viewModel.FeedbackViewModel

/**
 * Emits a header Column and a LazyVerticalGrid as siblings, so how they are stacked depends on the
 * caller's layout. Selection rules live in the view model; this composable only redraws from
 * state.value.selectedMedia.
 */
@Composable
fun FeedbackMediaFiles(
    res: ResourcesService = get(),
    isSheetVisible: Boolean,
    state: MutableState<FeedbackState>,
    viewModel: FeedbackViewModel
) {
    val context = LocalContext.current
    // The same value is the grid's column count and the divisor in getImageSize, so it must be
    // positive; zero makes that integer division throw ArithmeticException.
    val gridItemCount = res.getInt("feedback_screen.bottom_sheet.media.grid.columns_count")
    // Square cell size from screen width, e.g. 392dp across 4 columns gives 98dp per cell.
    val itemSize = getImageSize(gridItemCount)
    // Halves the alpha of media that can no longer be selected
    val matrix = floatArrayOf(
        1.0F, 0.0F, 0.0F, 0.0F, 0.0F,
        0.0F, 1.0F, 0.0F, 0.0F, 0.0F,
        0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
        0.0F, 0.0F, 0.0F, 0.5F, 0.0F
    )
    // Images use the ambient LocalImageLoader. This loader adds Coil's VideoFrameDecoder so that
    // video content URIs render as a still frame instead of failing to decode.
    val imageLoader = ImageLoader.Builder(context)
        .components {
            add(VideoFrameDecoder.Factory())
        }
        .build()

    // Header: a drag handle followed by the centred section title.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .padding(res.getDimen("feedback_screen.bottom_sheet.handle.modifier.padding"))
                .size(
                    width = res.getDimen("feedback_screen.bottom_sheet.handle.modifier.width"),
                    height = res.getDimen("feedback_screen.bottom_sheet.handle.modifier.height")
                )
                .background(
                    color = res.getColor("feedback_screen.dialog.bottom_sheet.handle"),
                    shape = RoundedCornerShape(res.getDimen("feedback_screen.bottom_sheet.handle.modifier.radius"))
                )
        )
        Text(
            text = res.getString("feedback_screen.bottom_sheet.media"),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = res.getDimen("feedback_screen.bottom_sheet.media.modifier.padding_horizontal")),
            textAlign = TextAlign.Center,
            style = res.getTextStyle("feedback_screen.bottom_sheet.media")
        )
    }

    // Fixed column count plus square cells of itemSize make the rows span roughly the full screen
    // width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(gridItemCount),
        modifier = Modifier
            .fillMaxSize()
            .padding(top = res.getDimen("feedback_screen.bottom_sheet.media.grid.modifier.padding_top"))
    ) {
        // One cell per entry of state.value.media. The isImage flag chooses which loader the
        // painter uses.
        items(state.value.media) { item ->
            val painter = rememberAsyncImagePainter(
                model = item.uri,
                imageLoader = if (item.isImage) LocalImageLoader.current else imageLoader
            )

            Box {
                Image(
                    painter = painter,
                    contentDescription = "",
                    modifier = Modifier
                        .size(itemSize)
                        .clickWithoutIndication {
                            // Clicks go through even on dimmed items; whether a sixth item is
                            // refused is up to onMediaClick.
                            viewModel.onMediaClick(media = item)
                        },
                    contentScale = ContentScale.Crop,
                    colorFilter = if (state.value.selectedMedia.size >= 5 && item !in state.value.selectedMedia) {
                        ColorFilter.colorMatrix(ColorMatrix(matrix))
                    } else null
                )

                // The badge is drawn over the top-end corner of selected items. Membership uses
                // Media equality, so it relies on the view model keeping the same Media values in
                // both lists.
                if (item in state.value.selectedMedia) {
                    Box(
                        modifier = Modifier
                            .padding(res.getDimen("feedback_screen.bottom_sheet.media.grid.checkbox.modifier.padding"))
                            .size(res.getDimen("feedback_screen.bottom_sheet.media.grid.checkbox.modifier.size"))
                            .background(
                                color = res.getColor("feedback_screen.dialog.bottom_sheet.media.grid.checkbox"),
                                shape = RoundedCornerShape(res.getDimen("feedback_screen.bottom_sheet.media.grid.checkbox.modifier.radius"))
                            )
                            .padding(res.getDimen("feedback_screen.bottom_sheet.media.grid.checkbox.icon.modifier.padding"))
                            .align(Alignment.TopEnd)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_check),
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }

    // Keyed on isSheetVisible, the effect restarts whenever the flag flips. It loads only on true;
    // hiding the sheet leaves the list untouched. getContent runs synchronously inside the
    // effect's coroutine.
    LaunchedEffect(isSheetVisible) {
        if (isSheetVisible) {
            // Images are listed first, then videos. sortedBy is stable and reversed flips the
            // whole list, so dates 100, 300, 200 become 300, 200, 100. On equal dates the video
            // ends up ahead of the image.
            val mediaList = getContent(context, true).plus(
                getContent(context, false)
            )
            viewModel.onBottomSheetIsVisible(mediaList.sortedBy { it.date }.reversed())
        }
    }
}

/**
 * Declared on ColumnScope so that children can call align inside the caller's Column. A null
 * ratingState means nothing is picked yet: the prompt and a spacer are shown. Otherwise the answer
 * text and the action button are shown.
 */
@Composable
fun ColumnScope.FeedbackBottomSheet(
    res: ResourcesService = get(),
    ratingState: Rating? = null,
    market: Flavor,
    onRatingClick: (Rating) -> Unit,
    onFeedbackClick: () -> Unit,
    onOpenMarketClick: () -> Unit
) {
    // Needed to turn the 4dp circle inset into pixels inside drawBehind.
    val density = LocalDensity.current

    // Same handle keys as the media sheet, so both sheets show an identical grip.
    Box(
        modifier = Modifier
            .padding(res.getDimen("feedback_screen.bottom_sheet.handle.modifier.padding"))
            .size(
                width = res.getDimen("feedback_screen.bottom_sheet.handle.modifier.width"),
                height = res.getDimen("feedback_screen.bottom_sheet.handle.modifier.height")
            )
            .background(
                color = res.getColor("feedback_screen.dialog.bottom_sheet.handle"),
                shape = RoundedCornerShape(res.getDimen("feedback_screen.bottom_sheet.handle.modifier.radius"))
            )
            .align(Alignment.CenterHorizontally)
    )

    // The prompt disappears once a rating is chosen, and the row's top padding drops to 0dp to
    // match.
    if (ratingState == null) {
        Text(
            text = res.getString("feedback_screen.bottom_sheet.rating") + ":",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = res.getDimen("feedback_screen.bottom_sheet.rating.modifier.padding_horizontal")),
            textAlign = TextAlign.Center,
            style = res.getTextStyle("feedback_screen.bottom_sheet.rating")
        )
    }

    Row(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(
                top = if (ratingState == null) res.getDimen("feedback_screen.bottom_sheet.rating.row.modifier.padding_top")
                else 0.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(res.getDimen("feedback_screen.bottom_sheet.rating.row.modifier.inset")),
        verticalAlignment = Alignment.Top
    ) {
        // Draws one icon per Rating constant, in declaration order. The when is exhaustive, so a
        // new constant needs its own drawable here before this compiles.
        Rating.values().forEach { item ->
            Icon(
                painter = painterResource(
                    id = when (item) {
                        Rating.ONE -> R.drawable.ic_rating_1
                        Rating.TWO -> R.drawable.ic_rating_2
                        Rating.THREE -> R.drawable.ic_rating_3
                        Rating.FOUR -> R.drawable.ic_rating_4
                        Rating.FIVE -> R.drawable.ic_rating_5
                    }
                ),
                contentDescription = "",
                modifier = Modifier
                    .size(res.getDimen("feedback_screen.bottom_sheet.rating.row.icon.modifier.size"))
                    .clickWithoutIndication { onRatingClick(item) }
                    .drawBehind {
                        // The radius is half the icon height minus 4dp. For a 48px icon at density
                        // 2 that is 24 − 8 = 16px, leaving a ring of icon around the circle. Only
                        // the selected item gets the enabled background and tint.
                        drawCircle(
                            color = if (item == ratingState) res.getColor("feedback_screen.dialog.bottom_sheet.rating.row.icon.background.enabled")
                            else res.getColor("feedback_screen.dialog.bottom_sheet.rating.row.icon.background.disabled"),
                            radius = (size.height / 2) - with(density) { 4.dp.toPx() }
                        )
                    },
                tint = if (ratingState == item) res.getColor("feedback_screen.dialog.bottom_sheet.rating.row.icon.enabled")
                else res.getColor("feedback_screen.dialog.bottom_sheet.rating.row.icon.disabled")
            )
        }
    }

    if (ratingState != null) {
        Text(
            text = res.getString("feedback_screen.bottom_sheet.answer.title"),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = res.getDimen("feedback_screen.bottom_sheet.answer.title.modifier.padding_top"))
                .padding(horizontal = res.getDimen("feedback_screen.bottom_sheet.answer.title.modifier.padding_horizontal")),
            textAlign = TextAlign.Center,
            style = res.getTextStyle("feedback_screen.bottom_sheet.answer.title")
        )
        // A score below 4 asks for written feedback; 4 and above points to the store. The store
        // name is added only for the RuStore and AppGallery flavors. Any other flavor appends an
        // empty string after the space.
        Text(
            text = if (ratingState.num < 4) res.getString("feedback_screen.bottom_sheet.answer.feedback")
            else res.getString("feedback_screen.bottom_sheet.answer.store") + " " + when (market) {
                Flavor.releaseRuStore -> res.getString("feedback_screen.bottom_sheet.answer.ru_store")
                Flavor.releaseAppGallery -> res.getString("feedback_screen.bottom_sheet.answer.app_gallery")
                else -> ""
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = res.getDimen("feedback_screen.bottom_sheet.answer.feedback.modifier.padding_top"))
                .padding(horizontal = res.getDimen("feedback_screen.bottom_sheet.answer.feedback.modifier.padding_horizontal")),
            textAlign = TextAlign.Center,
            style = res.getTextStyle("feedback_screen.bottom_sheet.answer.feedback")
        )
        // For integer scores, num > 3 is the same as num >= 4, so the button's action and label
        // match the text above. For example, 3 opens feedback and 4 opens the market.
        Button(
            onClick = { if (ratingState.num > 3) onOpenMarketClick() else onFeedbackClick() },
            modifier = Modifier
                .padding(
                    top = res.getDimen("feedback_screen.bottom_sheet.answer.button.modifier.padding_top"),
                    bottom = res.getDimen("feedback_screen.bottom_sheet.answer.button.modifier.padding_bottom")
                )
                .height(res.getDimen("feedback_screen.bottom_sheet.answer.button.modifier.height"))
                .align(Alignment.CenterHorizontally),
            shape = RoundedCornerShape(res.getDimen("feedback_screen.bottom_sheet.answer.button.modifier.radius")),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = res.getColor("feedback_screen.dialog.bottom_sheet.answer.button")
            ),
            contentPadding = PaddingValues(
                horizontal = res.getDimen("feedback_screen.bottom_sheet.answer.button.content.modifier.padding_horizontal"),
                vertical = res.getDimen("feedback_screen.bottom_sheet.answer.button.content.modifier.padding_vertical")
            )
        ) {
            Text(
                text = if (ratingState.num > 3) res.getString("feedback_screen.bottom_sheet.answer.button.content.store_btn")
                else res.getString("feedback_screen.bottom_sheet.answer.button.content.feedback_btn"),
                textAlign = TextAlign.Center,
                style = res.getTextStyle("feedback_screen.bottom_sheet.answer.button.content")
            )
        }
    } else {
        // Stands in for the answer block while no rating is chosen, giving the sheet a fixed
        // bottom gap.
        Spacer(modifier = Modifier.height(res.getDimen("feedback_screen.bottom_sheet.answer.spacer.modifier.height")))
    }
}

/**
 * Integer division truncates before conversion. For example, 393 / 4 = 98, which gives 98dp, so
 * the cells can fall up to columns − 1 dp short of the screen width.
 */
@Composable
fun getImageSize(columns: Int = 4): Dp {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    return Dp((screenWidth / columns).toFloat())
}

/**
 * Runs a blocking ContentResolver query and returns one Media per row. It returns an empty list
 * when the query gives back a null cursor.
 */
fun getContent(context: Context, isImages: Boolean): List<Media> {
    // From Android Q the collection URI is taken for VOLUME_EXTERNAL. Older versions use the
    // EXTERNAL_CONTENT_URI constant.
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (isImages) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        if (isImages) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    // Only these four columns are read, and they are the only ones Media is built from.
    val projection = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_ADDED
    )
    // There is no selection, so every row in the collection is returned, ordered by DATE_ADDED
    // ascending. DATE_ADDED is in seconds since the epoch, which is the unit later stored in
    // Media.date.
    val cursor = context.applicationContext.contentResolver.query(
        uri,
        projection,
        null,
        null,
        MediaStore.MediaColumns.DATE_ADDED
    )
    val media: MutableList<Media> = mutableListOf()
    // use closes the cursor even if reading a row throws.
    cursor?.use {
        // getColumnIndex returns -1 for a missing column. Each field then falls back to 0, 0L or
        // "Unnamed" instead of throwing.
        val idCol = it.getColumnIndex(MediaStore.MediaColumns._ID)
        val nameCol = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
        val sizeCol = it.getColumnIndex(MediaStore.MediaColumns.SIZE)
        val dateCol = it.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
        while (it.moveToNext()) {
            val date = if (dateCol < 0) 0L else it.getLong(dateCol)
            val id = if (idCol < 0) 0L else it.getLong(idCol)
            val name = if (nameCol < 0) "Unnamed" else it.getString(nameCol)
            val size = if (sizeCol < 0) 0 else it.getInt(sizeCol)
            // The item URI is always built from EXTERNAL_CONTENT_URI plus the row id, even on Q+
            // where the query used the VOLUME_EXTERNAL URI.
            val contextUri = ContentUris.withAppendedId(
                if (isImages) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                id
            )

            // The URI is stored as a string; the grid passes it back to Coil as the image model.
            media.add(
                Media(
                    uri = contextUri.toString(),
                    isImage = isImages,
                    size = size,
                    name = name,
                    date = date
                )
            )
        }
    }
    // The list stays in ascending date order; callers re-sort after merging images and videos.
    return media
}
