/*
 * Shows the subscriptions screen: a top bar with a back button, then a body chosen by the view
 * model's loading state. Colors, text and text styles are looked up by string key from the
 * injected ResourcesService. Every user action is forwarded to the SubscriptionViewModel inside
 * the injected wrapper. The view model is told when the screen enters and leaves composition, so
 * it can react to visibility.
 */
package ru.velneza.android.feature.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.subscription.layouts.SubscriptionLayout
import ru.velneza.android.feature.view.TextParams
import ru.velneza.android.feature.view.bars.LargeTopBar
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.subscription.state.SubscriptionState
import ru.velneza.feature.subscription.viewModel.SubscriptionViewModel

@Composable
fun SubscriptionScreen(
    viewModelWrapper: StatefulViewModelWrapper<SubscriptionViewModel, SubscriptionState> = koinViewModel(named("SubscriptionViewModel")),
    res: ResourcesService = get()
) {
    val state = viewModelWrapper.state

    // Keyed on the wrapper, so onViewShown runs once when the screen enters composition and
    // onViewHidden runs when it leaves; if a different wrapper instance arrives, the old effect is
    // disposed (hidden) before the new one starts (shown).
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()

        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    // The column fills the screen, so the top bar stays pinned above whichever state layout is
    // shown below it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(res.getColor("subscriptions_screen")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LargeTopBar(
            TextParams(
                res.getString("subscriptions_screen.top_bar"),
                res.getTextStyle("subscriptions_screen.top_bar"),
            ),
            res.getColor("subscriptions_screen.top_bar"),
            IconButtonParam(
                painter = painterResource(R.drawable.ic_back),
                color = res.getColor("subscriptions_screen.top_bar.icons"),
                onClick = { viewModelWrapper.viewModel.onBackButtonClick() }
            )
        )

        // Only the Success branch reads mainSubscribe and data; Error is matched with is because
        // it is a type check, and any other state leaves the area under the bar empty.
        when (state.value.loadingState) {
            LoadingState.Loading -> {
                LoadingLayout()
            }
            LoadingState.Success -> {
                SubscriptionLayout(
                    isSubscribed = state.value.mainSubscribe,
                    categories = state.value.data,
                    onMainSubscribeClick = { subscribe -> viewModelWrapper.viewModel.onSubscribeClick(subscribe) },
                    onItemClick = { subscribe, id, type -> viewModelWrapper.viewModel.onSubscribeClick(subscribe, id, type) }
                )
            }
            LoadingState.Empty -> {
                EmptyLayout()
            }
            is LoadingState.Error -> {
                ErrorLayout(onRefreshClick = { viewModelWrapper.viewModel.onRefreshClick() })
            }
            else -> {}
        }
    }
}
