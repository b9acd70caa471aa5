/*
 * Drives the profile screen by combining the dark flag from PrefService with a local
 * MutableStateFlow that holds the selected theme variant. Theme handlers save the follow-system
 * flag and a platform-specific Theme to PrefService, then record the chosen variant locally. The
 * isDarkTheme shown in state comes from prefService.isDark(), not from the handlers.
 * enabledVariant stays null until onViewShown seeds it from the stored preferences. Navigation
 * clicks only forward to Navigator.
 */
package ru.velneza.feature.profile.viewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.config.ConfigService
import ru.velneza.common.config.model.Platform
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.storage.PrefService
import ru.velneza.common.storage.Theme
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.profile.state.ProfileState
import ru.velneza.feature.profile.state.ThemeVariant

internal class ProfileViewModelImpl(
    private val navigator: Navigator
) : ProfileViewModel, StatefulKmpViewModelImpl<ProfileState>(), KoinComponent {

    /**
     * These services are resolved lazily from Koin on first use, while the navigator comes through
     * the constructor.
     */
    private val prefService: PrefService by inject()
    private val analytics: AnalyticsService by inject()
    private val configService: ConfigService by inject()

    private val mutableState = MutableStateFlow(
        ProfileState.Instance
    )

    // The dark theme flag comes from preferences, the rest from the local state
    override val state: StateFlow<ProfileState> =
        prefService.isDark().combine(mutableState) { isDark, state ->
            state.copy(isDarkTheme = isDark)
        }.stateIn(scope, SharingStarted.WhileSubscribed(), ProfileState.Instance)

    override fun onViewShown() {
        super.onViewShown()
        // Logs a fixed screen-open analytics event before the theme variant is read.
        analytics.sendEvent(
            LogEvent.OPEN_SCREEN,
            mapOf(
                LogEventParam.SCREEN_NAME to "Настройки",
                LogEventParam.SCREEN_CLASS to "MainActivity"
            )
        )
        getThemeVariant()
    }

    override fun onNotificationClick(): Unit = navigator.navigateToSubscriptions()

    override fun onDarkThemeClick() {
        // Flips the theme stored right now, even if the follow-system flag was set. The flag is
        // then cleared, so a manual toggle always leaves system mode.
        val isDarkMode = !prefService.isDarkNow()
        prefService.systemDarkThemeToggle = false
        prefService.setTheme(getPlatformTheme(isDarkMode))
        mutableState.update {
            it.copy(enabledVariant = if (isDarkMode) ThemeVariant.DARK else ThemeVariant.LIGHT)
        }
    }


    /**
     * Picks SYSTEM when the follow-system flag is set, and otherwise DARK or LIGHT from the stored
     * theme. For example, a false flag with isDarkNow true gives DARK.
     */
    private fun getThemeVariant() {
        var variant =
            if (prefService.isDarkNow()) ThemeVariant.DARK
            else ThemeVariant.LIGHT
        if (prefService.systemDarkThemeToggle) {
            variant = ThemeVariant.SYSTEM
        }
        mutableState.update {
            it.copy(enabledVariant = variant)
        }
    }

    /**
     * Maps a dark or light choice to the Theme constant of the running platform. The when is used
     * as an expression, so it must cover every Platform value.
     */
    private fun getPlatformTheme(isDark: Boolean) =
        when (configService.platform) {
            Platform.iOS -> if (isDark) Theme.dark_theme_IOS else Theme.light_theme_IOS
            Platform.Android -> if (isDark) Theme.dark_theme_ANDROID else Theme.light_theme_ANDROID
        }


    override fun onFeedbackClick(): Unit = navigator.navigateToFeedback()
    override fun onLegalInfoClick(): Unit = navigator.navigateToLegalInfo()
    override fun onAboutAppClick(): Unit = navigator.navigateToAboutApp()
    override fun onThemeSelectorClick(variant: ThemeVariant, currentSystemTheme: Boolean?) {
        when (variant) {
            ThemeVariant.SYSTEM -> {
                prefService.systemDarkThemeToggle = true
                // With a null system theme, only the flag is saved and the stored Theme is left
                // unchanged.
                currentSystemTheme?.let { prefService.setTheme(getPlatformTheme(it)) }
            }

            ThemeVariant.LIGHT -> {
                prefService.systemDarkThemeToggle = false
                prefService.setTheme(getPlatformTheme(false))
            }

            ThemeVariant.DARK -> {
                prefService.systemDarkThemeToggle = false
                prefService.setTheme(getPlatformTheme(true))
            }
        }
        // The local variant is updated for every choice, including SYSTEM with no system theme
        // given.
        mutableState.update {
            it.copy(enabledVariant = variant)
        }
    }
}
