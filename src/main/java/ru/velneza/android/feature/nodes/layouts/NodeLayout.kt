/*
 * Shows a node's paged list of documents in a LazyColumn, with an optional subscribe switch at the
 * top and a spinner at the bottom while the next page loads. Everything drawn is read from
 * state.value, and every user action goes to viewModelWrapper.viewModel. The scroll position feeds
 * a derived flag that asks the view model for the next page. Share events the view model emits are
 * turned into an Android share chooser.
 */
package ru.velneza.android.feature.nodes.layouts

import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.nodes.components.LargeNodeItem
import ru.velneza.android.feature.view.switchs.SwitchWithTitle
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.service.NEWS_PREFETCH
import ru.velneza.feature.nodes.state.NodeState
import ru.velneza.feature.nodes.viewModel.NodeViewModel

/**
 * Centred 24dp spinner, shown as the list's last item only while pagingData.isAppending is true.
 */
private val appendingIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .padding(top = 8.dp)
                .size(24.dp),
            color = Color(0xFF002C42)
        )
    }
}

/**
 * If no res is passed, it is fetched from the Koin root scope, and remember keeps that lookup to
 * the first composition.
 */
@Composable
fun NodeLayout(
    nodeId: Int,
    nodeType: Int,
    viewModelWrapper: StatefulViewModelWrapper<NodeViewModel, NodeState>,
    state: MutableState<NodeState>,
    res: ResourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get<ResourcesService>() }
) {
    // Kept so the share collector below can start the chooser activity.
    val context = LocalContext.current

    // The same list state drives both the LazyColumn and the append check, so the check sees the
    // real scroll position.
    val lazyListState = rememberLazyListState()

    // Request the next page once the last visible item is within three items of the end
    val needAppend by remember { derivedStateOf {
        // With no loaded documents the flag stays false, so scrolling never requests a page from
        // an empty list.
        if (state.value.pagingData.data.isNotEmpty()) {
            val visibleItemsInfo = lazyListState.layoutInfo.visibleItemsInfo
            // If nothing is visible, Int.MIN_VALUE keeps the comparison false. totalItemsCount
            // also counts the switch and spinner items, so with 20 items the flag turns true once
            // the last visible index reaches 20 - NEWS_PREFETCH.
            val lastVisibleElement = visibleItemsInfo.lastOrNull()
            (lastVisibleElement?.index ?: Int.MIN_VALUE) >= lazyListState.layoutInfo.totalItemsCount - NEWS_PREFETCH
        } else {
            false
        }
    }}

    // The effect is keyed on the flag, so it restarts only when the flag changes value. onAppend
    // therefore runs once per false-to-true change, not on every scroll frame.
    LaunchedEffect(needAppend) {
        if (needAppend) {
            viewModelWrapper.viewModel.onAppend()
        }
    }

    // The Unit key starts this collector once, and it is cancelled when the composable leaves
    // composition.
    LaunchedEffect(Unit) {
        viewModelWrapper.viewModel.shareText.collectLatest { shareTextInfo ->
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareTextInfo.text)
                type = "text/plain"
            }
            // The chooser wraps the send intent, so the system shows its app picker with the given
            // title.
            val shareIntent = Intent.createChooser(sendIntent, shareTextInfo.title)
            context.startActivity(shareIntent)
        }

    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = lazyListState,
        contentPadding = PaddingValues(
            top = res.getDimen("node_screen.modifier.padding_top"),
            bottom = res.getDimen("node_screen.modifier.padding_bottom")
        )
    ) {
        // When shown, the switch takes index 0 and shifts every document's index by one.
        if (state.value.canSubscribe) {
            item {
                SwitchWithTitle(
                    title = res.getString("node_screen.switch.title"),
                    checked = state.value.isSubscribed,
                    modifier = Modifier.padding(
                        start = res.getDimen("node_screen.switch.modifier.padding_horizontal"),
                        end = res.getDimen("node_screen.switch.modifier.padding_horizontal"),
                        bottom = res.getDimen("node_screen.switch.modifier.padding_bottom")
                    ),
                    onCheckedChange = { checked ->
                        viewModelWrapper.viewModel.onSubscribeClick(checked)
                    }
                )
            }
        }
        itemsIndexed(
            state.value.pagingData.data
        ) { _, nodeDocumentModel ->
            LargeNodeItem(
                nodeId = nodeId,
                nodeType = nodeType,
                documentModel = nodeDocumentModel,
                onDocumentClick = { viewModelWrapper.viewModel.onDocumentClick(it.document) },
                onTagClick = { type, id ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // Runs onTagClick in a coroutine on the main dispatcher, in a new scope
                        // for each click that is not tied to this composable.
                        viewModelWrapper.viewModel.onTagClick(type, id)
                    }
                },
                onShareClick = { viewModelWrapper.viewModel.onShareClick(it.document) })
        }
        // The spinner follows the last document, so it is the final item while a page is loading.
        if (state.value.pagingData.isAppending) {
            item {
                appendingIndicator()
            }
        }
    }
}
