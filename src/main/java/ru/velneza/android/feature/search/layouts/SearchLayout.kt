/*
 * Renders search results as a lazily scrolled list: a header with the total count, one large item
 * per result, and a loader row while more results are appending. The scroll position feeds a
 * derived flag that asks the view model to load the next page when the end of the list is near. A
 * second effect collects share requests from the view model and opens a system chooser with a
 * plain-text send intent. Colors, dimensions and text styles are looked up by string key from a
 * resources service, which by default is resolved from the global Koin context.
 */
package ru.velneza.android.feature.search.layouts

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.nodes.components.LargeNodeItem
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.search.service.SEARCH_PREFETCH
import ru.velneza.feature.search.state.SearchState
import ru.velneza.feature.search.viewModel.SearchViewModel

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SearchLayout(
    viewModelWrapper: StatefulViewModelWrapper<SearchViewModel, SearchState>,
    state: MutableState<SearchState>,
    service: ResourcesService = remember { GlobalContext.get().get() }
) {
    val listState = rememberLazyListState()


    // True once the last visible item is within 3 items of the end of a non-empty list
    val needAppend = remember {
        derivedStateOf {
            // When nothing is visible yet, Int.MIN_VALUE makes the comparison fail, so no append
            // is requested. totalItemsCount counts the header and loader rows too: with a header
            // plus 20 results it is 21, and the flag turns true once the last visible index
            // reaches 21 minus SEARCH_PREFETCH.
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: Int.MIN_VALUE
            state.value.pagingData.data.isNotEmpty() && lastVisibleItem >= listState.layoutInfo.totalItemsCount - SEARCH_PREFETCH
        }
    }

    val context = LocalContext.current

    // Keyed on the flag's value, so the effect restarts only when the flag flips. onAppend
    // therefore runs once per false-to-true change, not on every scroll frame while the flag stays
    // true.
    LaunchedEffect(needAppend.value) {
        if (needAppend.value) viewModelWrapper.viewModel.onAppend()
    }

    // The Unit key starts collection once for as long as this layout stays composed. collectLatest
    // cancels an unfinished handler when a newer share request arrives.
    LaunchedEffect(Unit) {
        viewModelWrapper.viewModel.shareText.collectLatest {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, it.text)
            shareIntent.type = "text/plain"
            // The chooser uses the request's title as its heading.
            context.startActivity(Intent.createChooser(shareIntent, it.title))
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        item {
            val text =
                if (state.value.countNews >= 1000) {
                    pluralStringResource(
                        R.plurals.search_total_more,
                        state.value.countNews,
                        state.value.countNews
                    )
                } else {
                    pluralStringResource(
                        R.plurals.search_total,
                        state.value.countNews,
                        state.value.countNews
                    )
                }

            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(service.getColor("search_layout"))
                    .padding(
                        start = service.getDimen("search_layout.result_find.modifier.padding_start"),
                        top = service.getDimen("search_layout.result_find.modifier.padding_top")
                    ),
                textAlign = TextAlign.Left,
                style = service.getTextStyle("search_layout.result_find")
            )
        }

        // No keys are given, so rows are identified by their position in the data list.
        items(state.value.pagingData.data) { item ->
            LargeNodeItem(
                documentModel = item,
                onDocumentClick = { viewModelWrapper.viewModel.onDocumentClick(item.document) },
                onTagClick = { type, id ->
                    CoroutineScope(Dispatchers.Main).launch {
                        viewModelWrapper.viewModel.onTagClick(type, id)
                    }
                },
                onShareClick = { },
                showFooter = false
            )
        }

        // This extra row raises totalItemsCount by one while appending, which moves the needAppend
        // threshold.
        if (state.value.pagingData.isAppending) {
            item {
                val progressBarColor = service.getColor("loader")

                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(vertical = service.getDimen("search_layout.loader.modifier.padding_vertical"))
                            .size(service.getDimen("search_layout.loader.modifier.size")),
                        color = progressBarColor
                    )
                }
            }
        }
    }
}
