package ru.velneza.feature.mainNavigation.state

import ru.velneza.common.config.model.Flavor
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.feature.feedback.state.Rating

/**
 * Состояние главного роутвига
 *
 * @property screenRoute текущий роут
 * @property isFeedbackBottomSheetOpen is feedbackBottomSheet opened
 * @property selectRating bottomSheet with rating
 * @property flavor model flavors
 */
data class MainNavigationState(
    val screenRoute: ScreenRoute,
    val selectRating: Rating? = null,
    val isFeedbackBottomSheetOpen: Boolean = false,
    val flavor: Flavor? = null,
) {
    /**
     * Builds a state holding only the start route: no rating selected, the feedback sheet closed
     * and no flavor until the view model supplies one.
     */
    companion object {
        fun getInstance(
            startDestination: ScreenRoute,
        ) = MainNavigationState(
            screenRoute = startDestination,
        )
    }
}
