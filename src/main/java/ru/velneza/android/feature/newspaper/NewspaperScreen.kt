/*
 * Compose screen for a single newspaper, chosen by id. It gets a state-holding view model wrapper
 * from Koin, tells the view model when the screen enters and leaves composition, and observes its
 * state. It draws a top bar with a back button, then a body picked by the loading state of the
 * paging data. Text, text styles and colors are looked up by string key in ResourcesService.
 */
package ru.velneza.android.feature.newspaper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.newspaper.layout.NewspapersLayout
import ru.velneza.android.feature.view.TextParams
import ru.velneza.android.feature.view.bars.LargeTopBar
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.newspaper.state.NewspaperState
import ru.velneza.feature.newspaper.viewModel.NewspaperViewModel

/**
 * The id reaches the view model only through the Koin parameters of the default wrapper, so a
 * caller that passes its own wrapper leaves id unused here.
 */
@Composable
fun NewspaperScreen(
    id: Int,
    viewModelWrapper: StatefulViewModelWrapper<NewspaperViewModel, NewspaperState> = koinViewModel(qualifier = named("NewspaperViewModel")) { parametersOf(id) },
    res: ResourcesService = get()
) {
    // Keyed on the wrapper: onViewShown runs on entering composition or when a new wrapper
    // arrives, and onDispose calls onViewHidden before that re-run or on leaving, so the two calls
    // stay paired.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()
        onDispose { viewModelWrapper.viewModel.onViewHidden() }
    }

    // The delegated read subscribes this composable to the state, so each new state recomposes the
    // screen.
    val state by viewModelWrapper.state

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LargeTopBar(
            title = TextParams(
                text = res.getString("newspaper_screen.top_bar.title"),
                style = res.getTextStyle("newspaper_screen.top_bar.title")
            ),
            color = res.getColor("newspaper_screen.top_bar"),
            leadingButtonParams = IconButtonParam(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = "ic_back",
                color = res.getColor("newspaper_screen.top_bar.back_icon"),
                onClick = { viewModelWrapper.viewModel.onBackButtonClick() },
            ),
        )

        val loadingState = state.pagingData.loadingState

        // A LoadingState that matches none of the four cases leaves the area below the top bar
        // empty.
        when (loadingState) {
            is LoadingState.Error -> ErrorLayout(onRefreshClick = { viewModelWrapper.viewModel.onRefreshClick() })
            is LoadingState.Empty -> EmptyLayout()
            is LoadingState.Loading -> LoadingLayout()
            is LoadingState.Success -> NewspapersLayout(viewModelWrapper)
            else -> Unit
        }
    }
}
