/*
 * Route and selected rating live in a private mutable state, and the public state merges it with
 * the sheet flag from the review service and the flavor from config. Bottom bar clicks record the
 * route and then call the navigator. Review counters rise when the view is shown and reset when
 * the sheet opens. Market clicks either emit a store link for the UI or open feedback, depending
 * on flavor.
 */
package ru.velneza.feature.mainNavigation.viewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velneza.common.config.ConfigService
import ru.velneza.common.config.model.Flavor
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.feedback.state.Rating
import ru.velneza.feature.mainNavigation.service.ReviewService
import ru.velneza.feature.mainNavigation.state.MainNavigationState

/**
 * Имплементация вью модели главной навигации
 */
internal class MainNavigationViewModelImpl(
    override val startDestination: ScreenRoute,
    private val navigator: Navigator,
) : StatefulKmpViewModelImpl<MainNavigationState>(),
    KoinComponent,
    MainNavigationViewModel {

    /**
     * These are resolved lazily through Koin, but reviewService is first touched while state is
     * built, so it must be registered before this view model is created.
     */
    private val config: ConfigService by inject()
    private val reviewService: ReviewService by inject()

    /**
     * It has no replay, so a link emitted while nothing collects is lost, and emit suspends until
     * collectors take it, which is why onOpenMarketClick launches a coroutine.
     */
    private val mutableOpenMarketState = MutableSharedFlow<String>()
    override val openMarketState: SharedFlow<String> = mutableOpenMarketState.asSharedFlow()
    /**
     * Starts on startDestination with no rating, and the same value seeds stateIn so collectors
     * see it before combine first emits.
     */
    private val mutableState: MutableStateFlow<MainNavigationState> =
        MutableStateFlow(MainNavigationState(startDestination))

    /**
     * The combined flow is built once in scope and shared by every read. The
     * sheet flag and flavor always come from reviewService.state and config, overriding whatever
     * mutableState holds.
     */
    override val state: StateFlow<MainNavigationState> =
        combine(
            mutableState,
            reviewService.state,
        ) { state, isOpen ->
            state.copy(
                isFeedbackBottomSheetOpen = isOpen,
                flavor = config.flavor
            )
        }.stateIn(scope, SharingStarted.WhileSubscribed(), MainNavigationState(startDestination))

    /**
     * Lifecycle: В случае открытия страницы поднимаем счетчик.
     *
     */
    override fun onViewShown() {
        super.onViewShown()
        reviewService.addInAppCounter()
    }


    override fun onBottomSheetOpened() {
        // Only the counters are reset here; the sheet flag itself reaches state through
        // reviewService.state.
        reviewService.resetCounters()
    }

    override fun onBottomSheetRejected() {
        reviewService.isBottomSheetRejected()
    }

    override fun onBottomSheetHidden() {
        // Only the rating is cleared, and visibility is left to reviewService.
        mutableState.update {
            it.copy(
                selectRating = null
            )
        }
    }

    /**
     * Событие смены страницы в экране
     *
     * @param route текущий роут в случае смены страницы
     */
    override fun onRouteChange(route: ScreenRoute) {
        // Routes whose isMain is false are ignored, so the last main route stays selected.
        if (route.isMain) {
            mutableState.update {
                it.copy(
                    screenRoute = route,
                )
            }
        }
    }

    /**
     * Событие клика на кнопку нижнего бара с иконками
     *
     * @param route enum текущей страницы
     */
    override fun onBottomBarButtonClick(route: ScreenRoute) {
        // The route is stored before navigating, so even a route that falls into the else branch
        // is recorded without any navigation.
        mutableState.update {
            it.copy(
                screenRoute = route,
            )
        }
        when (route) {
            ScreenRoute.Main -> navigator.navigateToMain()
            ScreenRoute.Rubrics -> navigator.navigateToRubrics()
            ScreenRoute.Search -> navigator.navigateToSearch()
            ScreenRoute.Profile -> navigator.navigateToProfile()
            else -> Unit
        }
    }

    override fun onRatingClick(rating: Rating) {
        mutableState.update {
            it.copy(
                selectRating = rating
            )
        }
    }

    override fun onFeedbackClick() {
        navigator.navigateToFeedback()
    }

    override fun onOpenMarketClick() {
        // Flavor is read at click time and marketLink inside the coroutine; RuStore and AppGallery
        // both emit the link, Apk opens feedback instead, and any other flavor does nothing.
        val flavor = config.flavor
        scope.launch {
            when (flavor) {
                Flavor.releaseRuStore -> mutableOpenMarketState.emit(config.marketLink)
                Flavor.releaseAppGallery -> mutableOpenMarketState.emit(config.marketLink)
                Flavor.releaseApk -> navigator.navigateToFeedback()
                else -> Unit
            }
        }
    }
}
