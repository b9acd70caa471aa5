/*
 * Shows newspapers from the view model's paging state as a two-column lazy grid of cover cards and
 * asks the view model for the next page when scrolling nears the end. NewspapersLayout reads
 * state.value for both the grid items and the append trigger, so any state change recomposes them.
 * Taps go back through onNewspaperClick. Colors, dimensions and text styles come from
 * ResourcesService by dotted key, and each card's keys are built from one shared prefix.
 */
package ru.velneza.android.feature.newspaper.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import org.koin.androidx.compose.get
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.newspaper.model.Newspaper
import ru.velneza.feature.newspaper.service.NEWSPAPER_PREFETCH
import ru.velneza.feature.newspaper.state.NewspaperState
import ru.velneza.feature.newspaper.viewModel.NewspaperViewModel

/**
 * Used both for the grid columns and for the spinner's span, so the spinner always fills a whole
 * row.
 */
const val COLUMN_COUNT = 2

@Composable
fun NewspapersLayout(
    viewModelWrapper: StatefulViewModelWrapper<NewspaperViewModel, NewspaperState>,
    service: ResourcesService = get()
) {
    val state = viewModelWrapper.state
    val lazyGridState = rememberLazyGridState()
    // Load the next page once the last visible item is within 4 items of the end
    val needAppend by remember {
        // derivedStateOf recomputes on every scroll or state change but only notifies readers when
        // the boolean flips. With an empty list it stays false, so no append is asked for from
        // here. With no visible items, Int.MIN_VALUE keeps the comparison false. Example: with 20
        // total items and a prefetch of P, the flag turns true once the last visible index reaches
        // 20 - P. totalItemsCount includes the spinner item while appending.
        derivedStateOf {
            state.value.pagingData.data.isNotEmpty() &&
                (lazyGridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
                    ?: Int.MIN_VALUE) >= lazyGridState.layoutInfo.totalItemsCount - NEWSPAPER_PREFETCH
        }
    }
    // The effect restarts only when needAppend changes. If the flag stays true after a page
    // arrives, onAppend is not called again until it goes false and then true.
    LaunchedEffect(needAppend) {
        if (needAppend) {
            viewModelWrapper.viewModel.onAppend()
        }
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(COLUMN_COUNT),
        modifier = Modifier.fillMaxSize().background(service.getColor("newspaper_screen")),
        state = lazyGridState,
        contentPadding = PaddingValues(service.getDimen("newspaper_screen.column.modifier.padding")),
        verticalArrangement = Arrangement.spacedBy(service.getDimen("newspaper_screen.column.modifier.inset")),
        horizontalArrangement = Arrangement.spacedBy(service.getDimen("newspaper_screen.column.modifier.inset"))
    ) {
        // The index is ignored and no key is given, so items are identified by position.
        itemsIndexed(state.value.pagingData.data) { _, item ->
            NewspaperItem(item) {
                viewModelWrapper.viewModel.onNewspaperClick(item)
            }
        }
        // Adds the spinner as one extra grid item after the data, spanning COLUMN_COUNT columns.
        if (state.value.pagingData.isAppending) {
            item(span = { GridItemSpan(COLUMN_COUNT) }) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

@Composable
fun LazyGridItemScope.NewspaperItem(
    newspaper: Newspaper,
    service: ResourcesService = get(),
    onClick: () -> Unit
) {
    // Needed to convert the measured pixel width into dp.
    val density = LocalDensity.current
    // Starts at 0.dp, so the first frame lays out the image with zero height until
    // onGloballyPositioned reports a real width.
    var width by remember {
        mutableStateOf(0.dp)
    }
    // Cover height follows the measured width with a fixed aspect ratio
    val height = width * 1.57f
    // Prefix shared by every resource key on the card, such as "$path.date.modifier.padding_top".
    val path = "newspaper_screen.column.newspaper"

    Button(
        onClick = { onClick() },
        modifier = Modifier.fillMaxWidth(),
        elevation = null,
        shape = RoundedCornerShape(service.getDimen("$path.modifier.radius")),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = service.getColor(path)
        ),
        contentPadding = PaddingValues(service.getDimen("$path.modifier.padding"))
    ) {
        Column(
            modifier = Modifier.align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AsyncImage(
                model = newspaper.coverURL,
                contentDescription = "newspaper_image",
                modifier = Modifier.height(height).fillMaxWidth()
                    .shadow(elevation = service.getDimen("$path.image.modifier.shadow"))
                    .onGloballyPositioned {
                        // Width comes from fillMaxWidth and does not depend on height. After one
                        // more pass the value stops changing, so recomposition settles. Example:
                        // 160 dp measured gives a height of 251.2 dp.
                        width = with(density) { it.size.width.toDp() }
                    },
                contentScale = ContentScale.FillHeight
            )
            // A null dateTime is shown as empty text, but the padded Text still takes up space.
            Text(
                text = newspaper.dateTime ?: "",
                modifier = Modifier.padding(top = service.getDimen("$path.date.modifier.padding_top")),
                style = service.getTextStyle("$path.date")
            )
            // Prefixes the number with the "№" sign.
            Text(
                text = "№${newspaper.number}",
                modifier = Modifier.padding(top = service.getDimen("$path.number.modifier.padding_top")),
                style = service.getTextStyle("$path.number")
            )
        }
    }
}
