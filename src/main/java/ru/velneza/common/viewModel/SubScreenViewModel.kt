package ru.velneza.common.viewModel

import ru.velneza.common.navigation.Navigator

/**
 * A screen with a back button.
 */
interface SubScreenViewModel {
    val navigator: Navigator

    fun onBackButtonClick() = navigator.navigateBack()
}
