package ru.velneza.feature.mainNavigation.viewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.feature.feedback.state.Rating
import ru.velneza.feature.mainNavigation.state.MainNavigationState

/**
 * Вью модель главной навигации
 *
 */
interface MainNavigationViewModel : StatefulKmpViewModel<MainNavigationState> {
    val startDestination: ScreenRoute
    override val state: StateFlow<MainNavigationState>
    /**
     * Emits a market link string for the UI to open; it is emitted only for flavors that have a
     * store page.
     */
    val openMarketState: SharedFlow<String>

    /**
     * Событие сдвига bottom сheet с оценкой
     *
     */
    fun onBottomSheetOpened()

    /**
     * Событие закрытия bottom sheet с отзывом
     *
     */
    fun onBottomSheetHidden()

    /**
     * Событие отказа в оценке
     *
     */
    fun onBottomSheetRejected()

    /**
     * Событие клика на кнопку нижнего бара с иконками
     *
     * @param route enum текущей страницы
     */
    fun onBottomBarButtonClick(route: ScreenRoute)

    /**
     * Reports a route change made outside the bottom bar, such as back navigation.
     */
    fun onRouteChange(route: ScreenRoute)
    /**
     * Remembers the rating chosen in the feedback sheet until the sheet is hidden.
     */
    fun onRatingClick(rating: Rating)
    fun onFeedbackClick()
    fun onOpenMarketClick()
}
