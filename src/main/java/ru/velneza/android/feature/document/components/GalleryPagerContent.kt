/*
 * Builds a single gallery page as a bottom sheet scaffold. The body holds the zoomable photo and
 * the sheet holds the description column for the same page index. Each call keeps its own tooltip
 * flag, zoom state and sheet state. The pager state and the showDescription flag come from the
 * caller and are shared across pages, so toggling the description on one page affects the others.
 * The sheet opens partly expanded and cannot be hidden.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.mxalbert.zoomable.OverZoomConfig
import com.mxalbert.zoomable.ZoomableState
import com.mxalbert.zoomable.rememberZoomableState
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

@Composable
@Suppress("FunctionNaming", "StringLiteralDuplication")
@OptIn(ExperimentalMaterial3Api::class)
internal fun GalleryPagerContent(
    photos: List<Photo>?,
    res: ResourcesService,
    showDescription: MutableState<Boolean>,
    animDuration: Int,
    pagerState: PagerState,
    onDismiss: () -> Boolean,
    page: Int
) {
    // A null photos list gives a null photo, which loads a null URL. A non-null list must hold an
    // element at index page, or get throws.
    val photo = photos?.get(page)
    // Starts false so that the first tap on this page can toggle the description.
    val tooltip = remember { mutableStateOf(false) }
    // Zoom stays between 1x and 4x and starts unzoomed. The over-zoom values are passed to the
    // library as they are.
    val state: ZoomableState = rememberZoomableState(
        minScale = 1f,
        maxScale = 4f,
        overZoomConfig = OverZoomConfig(1f, 3f),
        initialScale = 1f
    )
    // The sheet starts at its peek height. SheetNotHidden rejects any change to Hidden, so swiping
    // down stops at the partially expanded state.
    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberStandardBottomSheetState(
            initialValue = SheetValue.PartiallyExpanded,
            confirmValueChange = SheetNotHidden
        )
    )

    // The transparent container, square corners, zero elevation and empty drag handle make the
    // sheet overlay the photo with no visible chrome. DescriptionColumnContent returns content
    // that is invoked on the sheet's column scope.
    BottomSheetScaffold(
        modifier = Modifier.fillMaxSize(),
        sheetContent = { DescriptionColumnContent(showDescription, animDuration, photos, pagerState, res, page)(this) },
        scaffoldState = scaffoldState,
        sheetPeekHeight = res.getDimen("zoomable_gallery.description.modifier.peek_height"),
        sheetShape = RoundedCornerShape(0.dp),
        sheetContainerColor = Color.Transparent,
        sheetTonalElevation = 0.dp,
        sheetShadowElevation = 0.dp,
        sheetDragHandle = {},
        containerColor = Color.Unspecified
    ) {
        // The scaffold's inner padding is forwarded as paddingValues.
        GalleryPageContent(
            paddingValues = it,
            state = state,
            tooltip = tooltip,
            showDescription = showDescription,
            onDismiss = onDismiss,
            photo = photo
        )
    }
}
