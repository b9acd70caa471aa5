/*
 * Builds the app's top-level navigation shell in Compose. It wraps a NavHost in a Scaffold with an
 * optional bottom bar, and also handles system bar colours, a feedback bottom sheet and a
 * press-back-twice-to-exit check. The current back stack route, cut to its first path segment,
 * sets the status bar colour and is sent to the view model each time it changes. The view model
 * gets calls when the screen is shown or hidden and when the sheet opens, hides or is rejected.
 * Its state decides whether the sheet is shown and which bottom bar item is selected.
 */
package ru.velneza.android.feature.mainNavigation

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import ru.velneza.android.LocalIsDark
import ru.velneza.android.R
import ru.velneza.android.feature.feedback.component.FeedbackBottomSheet
import ru.velneza.common.config.model.Flavor
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModel
import ru.velneza.feature.mainNavigation.state.MainNavigationState
import ru.velneza.android.di.StatefulViewModelWrapper
import androidx.navigation.NavHostController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainNavigationScreen(
    startDestination: ScreenRoute,
    navController: NavHostController = rememberNavController(),
    res: ResourcesService = get(),
    errorService: ErrorService = get(),
    viewModelWrapper: StatefulViewModelWrapper<MainNavigationViewModel, MainNavigationState> =
        koinViewModel(qualifier = named("MainNavigationViewModel")) {
            // startDestination is passed as a parameter to the Koin definition named
            // "MainNavigationViewModel", so the view model starts from the same route the NavHost
            // uses.
            parametersOf(startDestination)
        },
) {
    val state = viewModelWrapper.state
    // rememberSaveable keeps bottom bar visibility across configuration changes; the same state
    // object goes to getRouter, so destinations can switch the bar on or off.
    val bottomBarState = rememberSaveable { mutableStateOf(true) }
    // For example, route "Document/42" becomes "Document". Before any back stack entry exists, the
    // start destination name is used. The result must match a ScreenRoute name, because valueOf
    // below throws IllegalArgumentException for any other string.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route?.substringBefore("/") ?: startDestination.name

    val scaffoldState = rememberScaffoldState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val sheetState = rememberModalBottomSheetState()
    // Keyed on isVisible, so the effect runs again on each visibility change and tells the view
    // model whether the sheet opened or hid.
    LaunchedEffect(sheetState.isVisible) {
        if (sheetState.isVisible) {
            viewModelWrapper.viewModel.onBottomSheetOpened()
        } else {
            viewModelWrapper.viewModel.onBottomSheetHidden()
        }
    }

    val systemUiController = rememberSystemUiController()
    // This call is not inside an effect, so it runs on every recomposition.
    systemUiController.setNavigationBarColor(
        color = res.getColor("nav_panel"),
    )

    // Feedback and LegalInfo share the web page top bar colour, and any route not listed here
    // falls back to white.
    val statusBarColor = when (currentRoute) {
        ScreenRoute.Newspaper.name -> res.getColor("newspaper_screen.top_bar")
        ScreenRoute.Document.name -> res.getColor("document_screen.top_bar")
        ScreenRoute.Search.name -> res.getColor("search_screen")
        ScreenRoute.Main.name -> res.getColor("main_screen.top_bar")
        ScreenRoute.Rubrics.name -> res.getColor("rubrics_screen.top_bar")
        ScreenRoute.AboutApp.name -> res.getColor("about_app_screen.top_bar")
        ScreenRoute.Profile.name -> res.getColor("profile_screen.top_bar")
        ScreenRoute.Feedback.name -> res.getColor("web_page_screen.top_bar")
        ScreenRoute.Node.name -> res.getColor("node_screen.top_bar")
        ScreenRoute.LegalInfo.name -> res.getColor("web_page_screen.top_bar")
        ScreenRoute.Subscription.name -> res.getColor("subscriptions_screen.top_bar")
        else -> Color.White
    }
    val systemUIController = rememberSystemUiController()
    systemUIController.setStatusBarColor(statusBarColor)

    // Keyed on the wrapper: if a new wrapper arrives, onViewHidden runs for the old one before
    // onViewShown runs for the new one.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()
        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    LaunchedEffect(currentRoute) {
        viewModelWrapper.viewModel.onRouteChange(ScreenRoute.valueOf(currentRoute))
    }

    // Keyed on Unit, so collection starts once and lasts until the screen leaves composition;
    // collectLatest cancels handling of an earlier error when a newer one arrives.
    LaunchedEffect(key1 = Unit) {
        errorService.state.collectLatest { scaffoldErrorCollector(scaffoldState, it) }
    }

    LaunchedEffect(key1 = viewModelWrapper.viewModel.openMarketState) {
        viewModelWrapper.viewModel.openMarketState.collectLatest { openMarket(context, it) }
    }

    val isDark = LocalIsDark.current
    val activity = LocalContext.current as? Activity
    // Plain remember, not saveable, so the flag resets when the activity is recreated.
    val doubleBackPressed = remember { mutableStateOf(false) }
    // A second back press within the timeout closes the activity
    BackHandler(navController.previousBackStackEntry == null) {
        // A second press while the flag is still set finishes the activity; if the context is not
        // an Activity, nothing happens.
        if (doubleBackPressed.value) {
            activity?.finish()
            return@BackHandler
        }
        doubleBackPressed.value = true

        val toast = Toast.makeText(context, res.getString("exit_warning"), Toast.LENGTH_LONG)
        // The dark-theme restyle only applies when the toast exposes a view; if toast.view is
        // null, the default look is kept.
        if (isDark) {
            toast.view?.let { view ->
                view.background = AppCompatResources.getDrawable(context, R.drawable.toast)
                val text = view.findViewById<TextView>(android.R.id.message)
                text?.setTextColor(Color.White.toArgb())
            }
        }
        toast.show()


        // The flag clears after 3000 ms, so two presses more than three seconds apart each just
        // show the warning again.
        Handler(Looper.getMainLooper()).postDelayed({
            doubleBackPressed.value = false
        }, 3000)
    }

    // The sheet stays composed while the state asks for it or while it is still visible, so the
    // hide animation can finish after the state flag turns false.
    if (state.value.isFeedbackBottomSheetOpen || sheetState.isVisible) {
        ModalBottomSheet(
            onDismissRequest = {
                viewModelWrapper.viewModel.onBottomSheetRejected()
                scope.launch {
                    // On dismiss, rejection is reported first, then the hide animation runs.
                    sheetState.hide()
                }
            },
            sheetState = sheetState,
            containerColor = res.getColor("feedback_screen.dialog.bottom_sheet"),
            dragHandle = {},
        ) {
            // Back inside the sheet does the reverse order: it waits for hide to finish, then
            // reports rejection.
            BackHandler(sheetState.isVisible) {
                scope.launch {
                    sheetState.hide()
                    viewModelWrapper.viewModel.onBottomSheetRejected()
                }
            }
            // A null flavor falls back to Flavor.releaseApk when choosing the market to show.
            FeedbackBottomSheet(
                ratingState = state.value.selectRating,
                market = state.value.flavor ?: Flavor.releaseApk,
                onRatingClick = viewModelWrapper.viewModel::onRatingClick,
                onOpenMarketClick = {
                    scope.launch {
                        // The market path reports the sheet as hidden rather than rejected, and
                        // opens the market only after the hide animation ends.
                        sheetState.hide()
                        viewModelWrapper.viewModel.onBottomSheetHidden()
                        viewModelWrapper.viewModel.onOpenMarketClick()
                    }
                },
                onFeedbackClick = {
                    scope.launch {
                        // The feedback path reports rejection, then starts feedback, after the
                        // sheet has finished hiding.
                        sheetState.hide()
                        viewModelWrapper.viewModel.onBottomSheetRejected()
                        viewModelWrapper.viewModel.onFeedbackClick()
                    }
                },
            )
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        bottomBar = {
            if (bottomBarState.value) {
                // The selected item comes from the view model's screenRoute, not from
                // currentRoute. Clicks go to the view model instead of straight to navController.
                BottomBar(
                    currentRoute = state.value.screenRoute,
                    onButtonClick = {
                        viewModelWrapper.viewModel.onBottomBarButtonClick(it)
                    }
                )
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = startDestination.name,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            builder = getRouter(bottomBarState),
        )
    }
}
