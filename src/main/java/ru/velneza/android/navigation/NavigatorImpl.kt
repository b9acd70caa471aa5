/*
 * Turns navigation requests into route strings on the controller passed to init. Tab destinations
 * go through one helper that clears the stack and tracks the active tab, while detail screens are
 * pushed with their arguments in the route.
 */
package ru.velneza.android.navigation

import androidx.navigation.NavHostController
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.feature.document.model.DocumentType

class NavigatorImpl(startDestination: ScreenRoute) : AndroidNavigator {

    /**
     * Set only by init; any navigation call made before init throws, because the lateinit property
     * is still unset.
     */
    private lateinit var navController: NavHostController
    /**
     * Tab currently shown, starting at the constructor's destination and updated after each tab
     * switch.
     */
    var currentMainStack: ScreenRoute = startDestination

    override fun init(navHostController: NavHostController) {
        navController = navHostController
    }

    override fun navigateBack() {
        navController.navigateUp()
    }

    override fun navigateToMain() {
        navigateToNavBarDestination(ScreenRoute.Main)
    }

    override fun navigateToRubrics() {
        navigateToNavBarDestination(ScreenRoute.Rubrics)
    }

    override fun navigateToProfile() {
        navigateToNavBarDestination(ScreenRoute.Profile)
    }

    override fun navigateToNewspaper(id: Int) {
        navController.navigate("${ScreenRoute.Newspaper}/$id")
    }

    override fun navigateToSearch() {
        navigateToNavBarDestination(ScreenRoute.Search)
    }

    override fun navigateToNode(nodeId: Int, nodeType: Int) {
        navController.navigate("${ScreenRoute.Node.name}/$nodeId/$nodeType")
    }

    /**
     * For id 12 the route is the Document route name, then /12, the type's enum name, and
     * ?isWebView=true or false.
     */
    override fun navigateToDocument(documentId: Int, type: DocumentType, isWebView: Boolean) {
        navController.navigate("${ScreenRoute.Document.name}/$documentId/${type.name}/?isWebView=$isWebView")
    }

    override fun navigateToSubscriptions() {
        navController.navigate(ScreenRoute.Subscription.name)
    }

    override fun navigateToFeedback() {
        navController.navigate(ScreenRoute.Feedback.name)
    }

    override fun navigateToLegalInfo() {
        navController.navigate(ScreenRoute.LegalInfo.name)
    }
    override fun navigateToAboutApp() {
        navController.navigate(ScreenRoute.AboutApp.name)
    }

    private fun navigateToNavBarDestination(root: ScreenRoute) {
        navController.navigate(root.name) {
            // Pops everything above the graph's start, so tabs never pile up; reselecting the
            // current tab pops without saving its state.
            popUpTo(navController.graph.id) {
                // Keep the back stack of the tab being left so it can be restored later
                if (root != currentMainStack) {
                    saveState = true
                }
            }
            launchSingleTop = true
            // Brings back a tab's saved stack, so returning to Main restores the inner screens
            // that were open there.
            restoreState = true
        }
        currentMainStack = root
    }
}
