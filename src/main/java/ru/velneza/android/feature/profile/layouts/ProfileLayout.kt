/*
 * Builds the profile screen as two columns of buttons, settings and then support. Each button's
 * text, colour and text style are looked up by key through ResourcesService, and its click is
 * forwarded to the ProfileViewModel held by the wrapper. Below Android 10 (API 29) the settings
 * column gains a dark-theme switch that calls themeChangeAction. From Android 10 on, a
 * ThemeChangeWidget is drawn instead, driven by enabledVariant from the shared state.
 */
package ru.velneza.android.feature.profile.layouts

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.profile.components.CategoryColumn
import ru.velneza.android.feature.profile.components.ThemeChangeWidget
import ru.velneza.android.feature.view.buttons.ButtonParams
import ru.velneza.android.LocalIsDark
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.profile.state.ProfileState
import ru.velneza.feature.profile.viewModel.ProfileViewModel

/**
 * The res parameter defaults to the instance Koin resolves, and themeChangeAction is only reached
 * from the switch added below API 29.
 */
@Composable
fun ProfileLayout(
    viewModelWrapper: StatefulViewModelWrapper<ProfileViewModel, ProfileState>,
    state: MutableState<ProfileState>,
    res: ResourcesService = get(),
    themeChangeAction: () -> Unit
) {
    // The dark-mode flag is read during composition, so the selector callback sends the system
    // setting as it was at the latest recomposition.
    val currentSystemTheme = isSystemInDarkTheme()
    // The list is mutable so the theme switch can be appended after the notification entry.
    val settingsList = mutableListOf(
        ButtonParams(
            title = res.getString("profile_screen.subcategory.settings.notification"),
            color = res.getColor("profile_screen.subcategory.button"),
            textStyle = res.getTextStyle("profile_screen.subcategory.button"),
            painter = painterResource(id = R.drawable.ic_notification),
            onClick = { viewModelWrapper.viewModel.onNotificationClick() }
        )
    )

    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // The switch state comes from LocalIsDark, not from the system flag, so it shows the theme
        // the app currently applies.
        settingsList.add(
            ButtonParams(
                title = res.getString("profile_screen.subcategory.settings.dark_theme"),
                color = res.getColor("profile_screen.subcategory.button"),
                textStyle = res.getTextStyle("profile_screen.subcategory.button"),
                painter = painterResource(id = R.drawable.ic_theme),
                isSwitching = if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) LocalIsDark.current else null ,
                onClick = {themeChangeAction()}
            )
        )
    }

    // The about-app entry has no painter and sets isPadding instead.
    val supportList = listOf(
        ButtonParams(
            title = res.getString("profile_screen.subcategory.support.feedback"),
            color = res.getColor("profile_screen.subcategory.button"),
            textStyle = res.getTextStyle("profile_screen.subcategory.button"),
            painter = painterResource(id = R.drawable.ic_feedback),
            onClick = { viewModelWrapper.viewModel.onFeedbackClick() }
        ),
        ButtonParams(
            title = res.getString("profile_screen.subcategory.support.legal_info"),
            color = res.getColor("profile_screen.subcategory.button"),
            textStyle = res.getTextStyle("profile_screen.subcategory.button"),
            painter = painterResource(id = R.drawable.ic_legal_information),
            onClick = { viewModelWrapper.viewModel.onLegalInfoClick() }
        ),
        ButtonParams(
            title = res.getString("profile_screen.subcategory.support.about_app"),
            color = res.getColor("profile_screen.subcategory.button"),
            textStyle = res.getTextStyle("profile_screen.subcategory.button"),
            isPadding = true,
            onClick = { viewModelWrapper.viewModel.onAboutAppClick() }
        )
    )

    // The settings column is drawn untitled, so the first group has no heading.
    CategoryColumn(title = null, subcategories = settingsList)

    // Add theme selector for Android 10+
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Reading state.value here makes the widget recompose whenever enabledVariant changes.
        ThemeChangeWidget(
            variant = state.value.enabledVariant,

            onThemeClick = { viewModelWrapper.viewModel.onThemeSelectorClick(it, currentSystemTheme) },
        )
    }

    // The support column is emitted last, after the theme selector when that is present.
    CategoryColumn(
        title = res.getString("profile_screen.subcategory.support"),
        subcategories = supportList
    )
}
