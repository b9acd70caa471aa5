/*
 * Maps navigation destinations to composable lambdas that draw their screens for a given
 * NavBackStackEntry. Most lambdas ignore the entry; the newspaper and node screens read Int
 * arguments from its bundle and use defaults when the bundle is null. The object holds no state of
 * its own.
 */
package ru.velneza.android.feature.mainNavigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.velneza.android.feature.aboutApp.AboutAppScreen
import ru.velneza.android.feature.feedback.FeedbackScreen
import ru.velneza.android.feature.main.MainScreen
import ru.velneza.android.feature.newspaper.NewspaperScreen
import ru.velneza.android.feature.nodes.NodeScreen
import ru.velneza.android.feature.profile.ProfileScreen
import ru.velneza.android.feature.rubrics.RubricsScreen
import ru.velneza.android.feature.search.SearchScreen
import ru.velneza.android.feature.subscription.SubscriptionScreen
import ru.velneza.android.feature.webPage.WebPageScreen
import ru.velneza.feature.webPage.state.WebPageType

@Suppress("unused")
object MainNavigationDestinations {
    // Composable content that draws nothing
    internal val emptyContent: @Composable () -> Unit = {
    }

    internal val mainScreen: @Composable (NavBackStackEntry) -> Unit = {
        MainScreen()
    }

    internal val rubricsScreen: @Composable (NavBackStackEntry) -> Unit = {
        RubricsScreen()
    }

    internal val searchScreen: @Composable (NavBackStackEntry) -> Unit = {
        SearchScreen()
    }

    internal val newspaperScreen: @Composable (NavBackStackEntry) -> Unit = {
        NewspaperScreen(it.arguments?.getInt("id") ?: 2)
    }

    internal val profileScreen: @Composable (NavBackStackEntry) -> Unit = {
        ProfileScreen()
    }

    internal val nodeScreen: @Composable (NavBackStackEntry) -> Unit = {
        NodeScreen(
            nodeId = it.arguments?.getInt("id") ?: -1,
            nodeType = it.arguments?.getInt("type") ?: -1
        )
    }

    internal val subscriptionScreen: @Composable (NavBackStackEntry) -> Unit = {
        SubscriptionScreen()
    }

    internal val feedbackScreen: @Composable (NavBackStackEntry) -> Unit = {
        FeedbackScreen()
    }

    internal val legalInfoScreen: @Composable (NavBackStackEntry) -> Unit = {
        WebPageScreen(type = WebPageType.LEGAL_INFO)
    }

    internal val aboutAppScreen: @Composable (NavBackStackEntry) -> Unit = {
        AboutAppScreen()
    }
}
