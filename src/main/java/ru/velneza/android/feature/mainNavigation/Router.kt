package ru.velneza.android.feature.mainNavigation

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import ru.velneza.android.feature.document.DocumentScreen
import ru.velneza.android.feature.webPage.WebPageScreen
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.feature.document.model.toDocumentType
import ru.velneza.feature.webPage.state.WebPageType

/**
 * The routes NavigatorImpl navigates to, each starting with its ScreenRoute name, and the deep
 * links MainActivity and the push service build. A document's type arrives as Document/Gallery
 * from the navigator and as doc/gallery from a deep link.
 */
fun getRouter(bottomBarState: MutableState<Boolean>): NavGraphBuilder.() -> Unit = {
    val screens = MainNavigationDestinations
    val id = navArgument("id") { type = NavType.IntType }
    composable(ScreenRoute.Main.name, deepLinks = listOf(navDeepLink { uriPattern = "velneria://Main" })) { screens.mainScreen(it) }
    composable(ScreenRoute.Rubrics.name) { screens.rubricsScreen(it) }
    composable(ScreenRoute.Search.name) { screens.searchScreen(it) }
    composable("${ScreenRoute.Newspaper.name}/{id}", listOf(id)) { screens.newspaperScreen(it) }
    composable(ScreenRoute.Profile.name) { screens.profileScreen(it) }
    composable("${ScreenRoute.Node.name}/{id}/{type}", listOf(id, navArgument("type") { type = NavType.IntType })) { screens.nodeScreen(it) }
    composable(
        "${ScreenRoute.Document.name}/{id}/{type}/?isWebView={isWebView}",
        listOf(navArgument("isWebView") { type = NavType.BoolType; defaultValue = false }),
        listOf(navDeepLink { uriPattern = "velneria://${ScreenRoute.Document.name}/{id}/{type}" })
    ) {
        // The Document route declares no type for id, so it arrives as a string. A missing id
        // becomes an empty string.
        val documentId = it.arguments?.getString("id").orEmpty()
        val type = it.arguments?.getString("type")?.lowercase().toDocumentType()
        // Deep links carry no isWebView, so the default of false sends them to DocumentScreen.
        if (it.arguments?.getBoolean("isWebView") == true)
            WebPageScreen(WebPageType.DOCUMENT, docId = documentId, docType = type)
        else
            DocumentScreen(documentId, type, showBottomBar = bottomBarState)
    }
    composable(ScreenRoute.Subscription.name) { screens.subscriptionScreen(it) }
    composable(ScreenRoute.Feedback.name) { screens.feedbackScreen(it) }
    composable(ScreenRoute.LegalInfo.name) { screens.legalInfoScreen(it) }
    composable(ScreenRoute.AboutApp.name) { screens.aboutAppScreen(it) }
}

/**
 * showSnackbar suspends until the snackbar is dismissed, so the caller waits that long.
 */
suspend fun scaffoldErrorCollector(scaffoldState: ScaffoldState, message: String) {
    scaffoldState.snackbarHostState.showSnackbar(message)
}

/**
 * Builds an OpenUrlChooser for the context and invokes it on url.
 */
suspend fun openMarket(context: Context, url: String) = OpenUrlChooser(context)(url)
