/*
 * Builds the screen for one node, identified by a node id and node type, on top of a stateful view
 * model wrapper that Koin resolves under the "NodeViewModel" qualifier. The view model is told
 * when the screen enters and leaves composition. Below a back-only top bar and an optional title,
 * a pull-to-refresh area picks a loading, content, error or empty layout from the paging loading
 * state. All colours, dimensions and text styles are looked up by string key in the resources
 * service.
 */
package ru.velneza.android.feature.nodes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.nodes.layouts.NodeLayout
import ru.velneza.android.feature.view.Refreshable
import ru.velneza.android.feature.view.bars.ShortTopBar
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.nodes.state.NodeState
import ru.velneza.feature.nodes.viewModel.NodeViewModel

@Composable
fun NodeScreen(
    nodeId: Int, nodeType: Int,
    viewModelWrapper: StatefulViewModelWrapper<NodeViewModel, NodeState> = koinViewModel(
        qualifier = named("NodeViewModel")
    ) {
        // Koin passes these parameters in this order, nodeId then nodeType, to the qualified
        // factory; this block only runs when the caller does not supply its own wrapper.
        parametersOf(nodeId, nodeType)
    }, res: ResourcesService = get(),
) {
    val state = viewModelWrapper.state


    // Keyed on the wrapper, so swapping in a different wrapper calls onViewHidden on the old view
    // model before onViewShown on the new one; leaving composition also calls onViewHidden.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()

        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(res.getColor("node_screen")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ShortTopBar(
            res.getColor("node_screen.top_bar"),
            IconButtonParam(
                painterResource(R.drawable.ic_back),
                "ic_back",
                res.getColor("node_screen.top_bar.back"),
                onClick = {
                    viewModelWrapper.viewModel.navigator.navigateBack()
                },
            )
        )
        // A null or blank title draws no Text at all, so its padding takes no space either.
        state.value.title?.let {
            if (it.isNotBlank()) {
                Text(
                    it,
                    modifier = Modifier.padding(
                        start = res.getDimen(
                            "node_screen.title.modifier.padding_horizontal"
                        ),
                        end = res.getDimen(
                            "node_screen.title.modifier.padding_horizontal"
                        ),
                        bottom = res.getDimen(
                            "node_screen.title.modifier.padding_bottom"
                        )
                    ),
                    style = res.getTextStyle(
                        "node_screen.title"
                    ),
                )
            }
        }

        // The pull gesture calls onRefresh, while the error layout's button calls onRefreshClick,
        // so each path reaches the view model separately.
        Refreshable(
            isRefreshing = state.value.pagingData.isRefreshing,
            onRefresh = { viewModelWrapper.viewModel.onRefresh() }) {

            // Any LoadingState subtype not listed here falls to the empty else branch and draws
            // nothing inside the refresh area.
            when (state.value.pagingData.loadingState) {
                is LoadingState.Loading -> {
                    LoadingLayout()
                }

                is LoadingState.Success -> {
                    // NodeLayout gets the same wrapper and state holder, so it reads and drives
                    // the same view model as this screen.
                    NodeLayout(nodeId, nodeType, viewModelWrapper = viewModelWrapper, state = state)
                }

                is LoadingState.Error -> {
                    ErrorLayout(onRefreshClick = {
                        viewModelWrapper.viewModel.onRefreshClick()
                    })
                }

                is LoadingState.Empty -> {
                    EmptyLayout()
                }

                else -> {}
            }
        }
    }
}
