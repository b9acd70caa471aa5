/*
 * Renders the search screen from the state held in the injected view model wrapper, and sends
 * every user action back to that view model. The column stacks an order dialog, a date picker, the
 * top bar, the filter buttons and a refreshable result area. Both dialogs read the same
 * showAlertDialog flag, and the type of typeOfAlertDialog decides which one of them is shown. The
 * microphone button starts a speech recognition activity, and its first recognized phrase becomes
 * the query. While the screen is in the composition, the view model is told that the view is
 * visible.
 */
package ru.velneza.android.feature.search

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named

import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.search.components.CustomAlertDialog
import ru.velneza.android.feature.search.components.DatePicker
import ru.velneza.android.feature.search.components.FilterButtons
import ru.velneza.android.feature.search.components.SearchTopBar
import ru.velneza.android.feature.search.components.convertDate
import ru.velneza.android.feature.search.layouts.SearchEmptyLayout
import ru.velneza.android.feature.search.layouts.SearchLayout
import ru.velneza.android.feature.view.Refreshable
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.search.state.Filter
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.SearchState
import ru.velneza.feature.search.viewModel.SearchViewModel

@Composable
fun SearchScreen(
    viewModelWrapper: StatefulViewModelWrapper<SearchViewModel, SearchState> = koinViewModel(
        qualifier = named("SearchViewModel")
    ),
    res: ResourcesService = get(),
    errorService: ErrorService = get()
) {

    val state = viewModelWrapper.state

    // Calls onViewShown when the screen enters the composition and onViewHidden when it leaves.
    // Because the effect is keyed on the wrapper, a new wrapper instance makes the old one get
    // hidden before the new one is shown.
    DisposableEffect(key1 = viewModelWrapper ) {
        viewModelWrapper.viewModel.onViewShown()
        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        onResult = {
            if (it.resultCode == Activity.RESULT_OK) {
                // A missing data intent or a missing extra gives null here, and an empty list
                // gives null from firstOrNull, so the search is skipped in those cases.
                val results = it.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val query = results?.firstOrNull()
                if (query != null) {
                    // The query must be stored first, so that onSearchClick runs with the
                    // recognized text and not the previous one.
                    viewModelWrapper.viewModel.onSearchChange(query)
                    viewModelWrapper.viewModel.onSearchClick()
                }
            }
        }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(res.getColor("search_screen"))
    ) {
        // The dialog is visible only when the flag is set and the dialog type is an OrderFilter.
        // The DatePicker below needs a PeriodFilter instead, so the two can never be open
        // together.
        CustomAlertDialog(
            showDialog = (state.value.showAlertDialog && state.value.typeOfAlertDialog is Filter.OrderFilter),
            order = state.value.typeOfAlertDialog,
            onChangeClick = { viewModelWrapper.viewModel.onFilterChange(it) },
            onDismissClick = { viewModelWrapper.viewModel.onDismissDialog() }
        )

        DatePicker(
            showPicker = (state.value.showAlertDialog && state.value.typeOfAlertDialog is Filter.PeriodFilter),
            onChangeClick = { viewModelWrapper.viewModel.onFilterChange(it) },
            onDismissRequest = { viewModelWrapper.viewModel.onDismissDialog() },
            period = state.value.periodFilter
        )

        SearchTopBar(
            searchString = state.value.searchString,
            onSearchChange = { viewModelWrapper.viewModel.onSearchChange(it) },
            onClearText = { viewModelWrapper.viewModel.onDeleteSearchClick() },
            onMicClick = {
                try {
                    // Launching throws ActivityNotFoundException when no installed app handles the
                    // speech recognition intent.
                    launcher.launch(
                        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    )
                } catch (e: ActivityNotFoundException) {
                    // The error is shown from a new standalone scope on the main dispatcher. That
                    // scope is not tied to this composition, so leaving the screen does not cancel
                    // it.
                    CoroutineScope(Dispatchers.Main).launch {
                        errorService.showError("Нет сервиса распознавания речи")
                    }
                }
            },
            onSearchClick = { viewModelWrapper.viewModel.onSearchClick() }
        )

        FilterButtons(
            orderTitle = when (state.value.orderFilter) {
                Order.Relevance -> res.getString("custom_alert_dialog.column.column.order.relevance")
                Order.Date -> res.getString("custom_alert_dialog.column.column.order.date")
            },
            periodTitle = "${convertDate(state.value.periodFilter.from)} - ${convertDate(state.value.periodFilter.to)}",
            orderClick = { viewModelWrapper.viewModel.onOrderFilterClick() },
            periodCLick = { viewModelWrapper.viewModel.onPeriodFilterClick() }
        )

        // Pull to refresh calls onRefresh, while the button in the error layout calls the separate
        // onRefreshClick.
        Refreshable(
            isRefreshing = state.value.pagingData.isRefreshing,
            onRefresh = { viewModelWrapper.viewModel.onRefresh() },
            content = {
                Box(
                    content = {
                        when (state.value.pagingData.loadingState) {
                            LoadingState.Loading -> LoadingLayout()
                            // The success layout receives the whole wrapper and the state, so it
                            // can read paging data and send further events itself.
                            LoadingState.Success -> SearchLayout(viewModelWrapper, state)
                            LoadingState.Empty -> SearchEmptyLayout(state.value.isEmptyLayoutTextHidden)
                            is LoadingState.Error -> ErrorLayout(
                                onRefreshClick = { viewModelWrapper.viewModel.onRefreshClick() }
                            )
                        }
                    }
                )
            }
        )
    }
}
