/*
 * Forwards a selected rating to the main navigation view model. It only delegates the rating, and
 * unlike the sheet action handlers it does not hide any sheet.
 */
package ru.velneza.android.feature.mainNavigation

import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.feature.feedback.state.Rating
import ru.velneza.feature.mainNavigation.state.MainNavigationState
import ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModel

internal class RatingClickHandler(
    private val viewModelWrapper: StatefulViewModelWrapper<MainNavigationViewModel, MainNavigationState>
): (Rating) -> Unit {
    override fun invoke(rating: Rating) {
        // The view model is read from the wrapper on each call rather than being captured once.
        viewModelWrapper.viewModel.onRatingClick(rating)
    }
}
