/*
 * Builds the profile screen: a top bar, then ProfileLayout, on a background colour taken from
 * resources. The view model wrapper comes from Koin under the "ProfileViewModel" qualifier. The
 * view model is told when the screen appears and disappears. The theme toggle passed down does
 * something only on older Android versions.
 */
package ru.velneza.android.feature.profile

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.koin.androidx.compose.get
import org.koin.androidx.compose.getViewModel
import org.koin.core.qualifier.named
import ru.velneza.android.LocalIsDark
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.profile.layouts.ProfileLayout
import ru.velneza.android.feature.view.TextParams
import ru.velneza.android.feature.view.bars.LargeTopBar
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.profile.state.ProfileState
import ru.velneza.feature.profile.viewModel.ProfileViewModel

@Composable
fun ProfileScreen(
    viewModelWrapper: StatefulViewModelWrapper<ProfileViewModel, ProfileState> =
        getViewModel(qualifier = named("ProfileViewModel")),
    res: ResourcesService = get(),
) {
    // This is the wrapper's state, handed unchanged to ProfileLayout.
    val state = viewModelWrapper.state
    val isDark = LocalIsDark.current

    // Keyed on the wrapper, so onViewShown runs on entry and whenever the wrapper changes.
    // onDispose calls onViewHidden first, so the two calls always come in pairs.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()
        onDispose { viewModelWrapper.viewModel.onViewHidden() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(res.getColor("profile_screen")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LargeTopBar(
            TextParams(
                text = res.getString("profile_screen.top_bar.title"),
                style = res.getTextStyle("profile_screen.top_bar.title")
            ),
            res.getColor("profile_screen.top_bar")
        )

        // ProfileLayout gets the same wrapper and state and calls themeChangeAction when the user
        // asks for a theme change.
        ProfileLayout(
            viewModelWrapper = viewModelWrapper,
            state = state,
            themeChangeAction = {
                // The in-app theme toggle only applies below Android 10
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // On Android 10 and later the lambda does nothing, so the view model is never
                    // told of the click.
                    viewModelWrapper.viewModel.onDarkThemeClick()
                }
            }
        )
    }
}
