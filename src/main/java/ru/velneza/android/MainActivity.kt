/*
 * The entry activity. It applies the theme, starts the subscription service and rewrites the
 * launch link into the app's own scheme before it builds the Compose UI. The navigator is injected
 * with the Main start route and is bound to the NavController created in composition.
 */
package ru.velneza.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.velneza.android.feature.mainNavigation.MainNavigationScreen
import ru.velneza.android.navigation.AndroidNavigator
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.feature.subscription.service.SubscriptionService

class MainActivity : ComponentActivity() {
    val startDestination = ScreenRoute.Main

    private val rootNavigation: AndroidNavigator by inject { parametersOf(startDestination) }
    private val subscriptionService: SubscriptionService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is already in place when the window is created.
        setTheme(R.style.VelneriaTheme)
        super.onCreate(savedInstanceState)
        subscriptionService.init()
        // Runs before setContent, so the rewritten link is already on the intent when the content
        // is built.
        processIntent()
        setContent {
            val controller = rememberNavController()
            rootNavigation.init(controller)
            AppTheme {
                MainNavigationScreen(startDestination, controller)
            }
        }
    }

    // Rewrites web links into the app's own deep-link scheme
    private fun processIntent() {
        // A missing link becomes the text "null", which matches neither pattern, so the intent is
        // left unchanged.
        val str = intent.data.toString()
        val pattern = Regex("velneria[.]ru/[a-z]+/\\d+")
        if (pattern.containsMatchIn(str)) {
            val segments = intent.data?.pathSegments
            intent.data = Uri
                .parse("velneria://${ScreenRoute.Document.name}/${segments?.get(1)}/${segments?.get(0)}")
        } else if (Regex("velneria[.]ru").containsMatchIn(str)) {
            intent.data = Uri
                .parse("velneria://${ScreenRoute.Main.name}")
        }
    }
}
