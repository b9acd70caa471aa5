/*
 * Draws the main screen, a top tab bar over the content of the selected tab, with every part
 * reading one shared view model wrapper and its mutable state. MainScreen tells the view model
 * when the screen is shown and hidden, keeps the scroll state of both tabs, and picks the tab body
 * from tabState. Each stateful layout wraps its body in pull-to-refresh, picks the loading, empty,
 * success or error layout from its own loading state, and sends refresh actions back to the view
 * model.
 */
package ru.velneza.android.feature.main

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.main.components.MainTopBar
import ru.velneza.android.feature.main.layouts.FeedLayout
import ru.velneza.android.feature.main.layouts.MainLayout
import ru.velneza.android.feature.view.Refreshable
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.main.state.MainState
import ru.velneza.feature.main.state.MainTabItem
import ru.velneza.feature.main.viewModel.MainViewModel

@Composable
fun MainScreen(
    viewModelWrapper: StatefulViewModelWrapper<MainViewModel, MainState> = koinViewModel(
        qualifier = named("MainViewModel")
    ),
    res: ResourcesService = get()
) {

    val state = viewModelWrapper.state

    // The effect is keyed on the wrapper, so onViewShown and onViewHidden come in pairs; if a
    // different wrapper is passed, the old one gets onViewHidden before the new one gets
    // onViewShown.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()
        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    // Both scroll states are created here, above the tab switch, so each tab keeps its position
    // while the other tab is shown, and the top bar can scroll either one.
    val mainLazyState = rememberScrollState()
    val feedLazyState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(res.getColor("main_screen")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        MainTopBar(
            currentTab = state.value.tabState,
            onTabClick = {
                val click = viewModelWrapper.viewModel.onTabClick(it)
                // A click the view model doesn't handle scrolls the tab back to the top
                if(!click && it == MainTabItem.Main) {
                    // scrollTo suspends, so it runs in the composition's coroutine scope, which is
                    // cancelled when MainScreen leaves composition.
                    scope.launch {
                        mainLazyState.scrollTo(0)
                    }
                }
                else if(!click && it == MainTabItem.Feed) {
                    scope.launch {
                        feedLazyState.scrollToItem(0)
                    }
                }
            }
        )

        // Any other tab value shows only the top bar, with nothing below it.
        when(state.value.tabState) {
            MainTabItem.Main -> StatefulMainLayout(mainLazyState, viewModelWrapper, state)
            MainTabItem.Feed -> StatefulFeedLayout(feedLazyState, viewModelWrapper, state)
            else -> {}
        }
    }
}

@Composable
fun StatefulMainLayout(
    lazyColumnState: ScrollState = rememberScrollState(),
    viewModelWrapper: StatefulViewModelWrapper<MainViewModel, MainState> = koinViewModel(
        qualifier = named("MainViewModel")
    ),
    state: MutableState<MainState>,
    res: ResourcesService = get()
) {
    // isMainRefreshing drives only the pull indicator over content already shown, while
    // mainLoadingState picks which layout fills the body.
    Refreshable(
        isRefreshing = state.value.isMainRefreshing,
        onRefresh = {viewModelWrapper.viewModel.onMainRefresh()}
    ) {
        when(state.value.mainLoadingState) {
            LoadingState.Loading -> LoadingLayout()
            LoadingState.Empty -> EmptyLayout()
            // The default scroll state is remembered only inside this call and is lost when the
            // tab leaves composition, so MainScreen passes in the state it keeps.
            LoadingState.Success -> MainLayout(lazyColumnState, viewModelWrapper, state)
            is LoadingState.Error -> ErrorLayout(
                onRefreshClick = {viewModelWrapper.viewModel.onMainRefreshClick()}
            )
            else -> {}
        }
    }
}

/**
 * Works like StatefulMainLayout, but reads refresh and loading flags from feedPageData and scrolls
 * a lazy list instead of a plain column.
 */
@Composable
fun StatefulFeedLayout(
    lazyColumnState: LazyListState = rememberLazyListState(),
    viewModelWrapper: StatefulViewModelWrapper<MainViewModel, MainState> = koinViewModel(
        qualifier = named("MainViewModel")
    ),
    state: MutableState<MainState>,
    res: ResourcesService = get()
) {
    Refreshable(
        isRefreshing = state.value.feedPageData.isRefreshing,
        onRefresh = {viewModelWrapper.viewModel.onFeedRefresh()}
    ) {
        when(state.value.feedPageData.loadingState) {
            LoadingState.Loading -> LoadingLayout()
            LoadingState.Empty -> EmptyLayout()
            // In the error case the refresh button calls onFeedRefreshClick, not onFeedRefresh, so
            // the view model can handle a retry from the error layout apart from a pull refresh.
            LoadingState.Success -> FeedLayout(lazyColumnState, viewModelWrapper, state)
            is LoadingState.Error -> ErrorLayout(
                onRefreshClick = {viewModelWrapper.viewModel.onFeedRefreshClick()}
            )
            else -> {}
        }
    }
}
