/*
 * Renders the rubrics screen from a Koin-provided view model wrapper, choosing a layout by the
 * current loading state. It tells the view model when it enters and leaves composition, and sends
 * refresh and rubric clicks back to it.
 */
package ru.velneza.android.feature.rubrics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.rubrics.layouts.RubricLayout
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.rubrics.state.RubricsState
import ru.velneza.feature.rubrics.viewModel.RubricsViewModel

@Composable
fun RubricsScreen(
    wrapper: StatefulViewModelWrapper<RubricsViewModel, RubricsState> = koinViewModel(qualifier = named("RubricsViewModel")),
    service: ResourcesService = get()
) {
    // Reading the state through delegation makes each new state recompose this screen.
    val state by wrapper.state

    // Keyed on the wrapper, so onViewShown runs on entering composition and again only if a
    // different wrapper arrives, with onViewHidden running first.
    DisposableEffect(wrapper) {
        wrapper.viewModel.onViewShown()

        onDispose {
            wrapper.viewModel.onViewHidden()
        }
    }

    val modifier = Modifier
        .fillMaxSize()
        .background(service.getColor("rubrics_screen"))

    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Error is matched by type, while the other states are matched by equality; any other
        // state draws nothing.
        when (state.loadingState) {
            is LoadingState.Error -> ErrorLayout { wrapper.viewModel.onRefreshClick() }
            LoadingState.Empty -> EmptyLayout()
            LoadingState.Loading -> LoadingLayout()
            LoadingState.Success -> RubricLayout(rubrics = state.rubricsList, viewModelWrapper = wrapper) { rubric ->
                 wrapper.viewModel.onRubricClick(rubric)
            }
            else -> Unit
        }
    }
}
