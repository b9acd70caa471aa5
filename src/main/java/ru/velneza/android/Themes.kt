/*
 * Wraps app content in a Material theme whose light or dark palette follows a dark flag read from
 * PrefService and shared with descendants through LocalIsDark. When the service's system toggle is
 * on, each change of the system dark setting is saved as the stored theme, which then returns
 * through isDark().
 */
package ru.velneza.android

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import org.koin.core.context.GlobalContext
import ru.velneza.common.storage.PrefService
import ru.velneza.common.storage.Theme

/**
 * Defaults to false, so composables outside AppTheme read as light.
 */
val LocalIsDark = compositionLocalOf { false }

@Composable
fun AppTheme(
    service: PrefService = remember { GlobalContext.get().scopeRegistry.rootScope.get() },
    content: @Composable () -> Unit,
) {
    // The effect below captures this value but restarts only when systemDarkMode changes, so
    // flipping the toggle alone does not sync.
    val systemDarkThemeToggle = service.systemDarkThemeToggle
    val systemDarkMode = isSystemInDarkTheme()

    // Keep the stored theme in sync with the system setting when the toggle is on
    LaunchedEffect(systemDarkMode) {
        if (systemDarkThemeToggle) {
            service.setTheme(
                if (systemDarkMode) Theme.dark_theme_ANDROID
                else Theme.light_theme_ANDROID
            )
        }
    }

    // Starts as false, so the first frame is light until the flow emits.
    val isDark by service.isDark().collectAsState(false)
    CompositionLocalProvider(LocalIsDark provides isDark) {
        // Button text gets zero letter spacing; other text styles keep Material defaults.
        MaterialTheme(
            colors = if (LocalIsDark.current) darkColors() else lightColors(),
            content = { content() },
            shapes = MaterialTheme.shapes,
            typography = Typography(
                button = TextStyle(
                    letterSpacing = 0.sp
                )
            )
        )
    }
}
