/*
 * Renders the about-app screen: a top bar with a back button above the about-app layout, colored
 * through the resources service, and reports visibility to the view model.
 */
package ru.velneza.android.feature.aboutApp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import org.koin.androidx.compose.getViewModel
import org.koin.core.qualifier.named
import ru.velneza.android.R
import ru.velneza.android.di.ViewModelWrapper
import ru.velneza.android.feature.aboutApp.layouts.AboutAppLayout
import ru.velneza.android.feature.view.bars.ShortTopBar
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.aboutApp.viewModel.AboutAppViewModel

/**
 * Both dependencies come from Koin by default; the qualifier must match the name the view model
 * was registered under.
 */
@Composable
fun AboutAppScreen(
    service: ResourcesService = get(),
    wrapper: ViewModelWrapper<AboutAppViewModel> = getViewModel(
        qualifier = named("AboutAppViewModel"),
    ),
) {


    // Keyed on the wrapper: onViewShown runs on entering composition and onViewHidden on leaving;
    // a new wrapper hides the old one before showing the new.
    DisposableEffect(wrapper) {
        wrapper.viewModel.onViewShown()
        onDispose {
            wrapper.viewModel.onViewHidden()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(service.getColor("about_app_screen")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Color keys are dotted strings under the screen key; the back tap is handed to the view
        // model, and the screen does no navigation itself.
        ShortTopBar(
            service.getColor("about_app_screen.top_bar"),
            IconButtonParam(
                painterResource(R.drawable.ic_back),
                "ic_back",
                service.getColor("about_app_screen.top_bar.back"),
                {
                    wrapper.viewModel.onBackButtonClick()
                }
            )
        );

        AboutAppLayout()
    }
}
