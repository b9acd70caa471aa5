/*
 * Draws the Feed tab from state.feedPageData as a lazy list of LargeNodeItem cards, with a spinner
 * row while a page loads. Scroll position feeds a derived flag that calls onFeedAppend when the
 * end comes near. The shareText flow from the view model is turned into the system share chooser.
 * Each card callback is forwarded to the view model.
 */
package ru.velneza.android.feature.main.layouts

import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.nodes.components.LargeNodeItem
import ru.velneza.feature.main.service.FEED_PREFETCH
import ru.velneza.feature.main.state.MainState
import ru.velneza.feature.main.viewModel.MainViewModel

/**
 * The Feed tab: the paged news feed. The next page is asked for once the last visible item is
 * within three items of the end, as on a node's page.
 */
@Composable
fun FeedLayout(
    lazyColumnState: LazyListState,
    viewModelWrapper: StatefulViewModelWrapper<MainViewModel, MainState>,
    state: MutableState<MainState>
) {
    // The context is read during composition so the share effect below can start an activity from
    // its coroutine.
    val context = LocalContext.current
    val feed = state.value.feedPageData

    // derivedStateOf changes needAppend only when the threshold is crossed, not on every scroll
    // frame, so the effect keyed on it restarts only then.
    val needAppend by remember {
        derivedStateOf {
            // With nothing visible, Int.MIN_VALUE keeps the comparison false.
            val last = lazyColumnState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: Int.MIN_VALUE
            // totalItemsCount includes the spinner row. For example, with 20 rows and
            // FEED_PREFETCH 3, the flag turns true once index 17 is visible. The isNotEmpty check
            // stops an append while only the spinner is shown: that single row would otherwise
            // pass, since 0 >= 1 - FEED_PREFETCH.
            state.value.feedPageData.data.isNotEmpty() && last >= lazyColumnState.layoutInfo.totalItemsCount - FEED_PREFETCH
        }
    }
    // The effect runs on every change of needAppend but asks for more only on a change to true.
    // Staying at the bottom does not ask again until new rows push the flag false and a later
    // scroll makes it true again.
    LaunchedEffect(needAppend) {
        if (needAppend) viewModelWrapper.viewModel.onFeedAppend()
    }

    // Keyed on Unit, this collection lives as long as FeedLayout stays in composition. Each
    // emission opens a chooser for plain text, with share.title as the chooser's title.
    LaunchedEffect(Unit) {
        viewModelWrapper.viewModel.shareText.collectLatest { share ->
            val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, share.text).setType("text/plain")
            context.startActivity(Intent.createChooser(send, share.title))
        }
    }

    LazyColumn(modifier = Modifier.fillMaxSize(), state = lazyColumnState) {
        // Rows have no key, so they are identified by position in feed.data.
        items(feed.data) { model ->
            LargeNodeItem(
                documentModel = model,
                onDocumentClick = { viewModelWrapper.viewModel.onDocumentClick(it.document) },
                onTagClick = { type, id -> viewModelWrapper.viewModel.onTagClick(type, id) },
                onShareClick = { viewModelWrapper.viewModel.onShareClick(it.document) }
            )
        }
        // The spinner is a 24dp item centred at the end, shown only while isAppending is true.
        if (feed.isAppending) {
            item {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 8.dp).size(24.dp))
                }
            }
        }
    }
}
