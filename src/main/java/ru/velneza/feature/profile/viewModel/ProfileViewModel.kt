/*
 * Declares the profile screen's contract: a StateFlow of ProfileState plus handlers for navigation
 * and theme clicks. The selector may also pass the current system darkness.
 */
package ru.velneza.feature.profile.viewModel

import kotlinx.coroutines.flow.StateFlow
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.feature.profile.state.ProfileState
import ru.velneza.feature.profile.state.ThemeVariant

interface ProfileViewModel : StatefulKmpViewModel<ProfileState> {
    override val state: StateFlow<ProfileState>

    fun onNotificationClick()
    fun onFeedbackClick()
    fun onLegalInfoClick()
    fun onAboutAppClick()
    fun onDarkThemeClick()
    fun onThemeSelectorClick(variant: ThemeVariant, currentSystemTheme: Boolean? = null)
}
