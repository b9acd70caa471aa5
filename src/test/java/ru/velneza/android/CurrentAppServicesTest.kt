/*
 * Tests the current app's services end to end: document and gallery pages opened by deep link,
 * push subscription switches, the rating prompt, push notifications, analytics events and ad
 * fallbacks. Each test launches MainActivity through CurrentAppRule and checks what reached
 * StubServer, a Robolectric shadow, or the event lists of the analytics classes. Some tests set up
 * state through Koin before launch: a stored visit count, a tag subscription, or a replacement
 * AdfoxService. The helpers at the end find the WebView in the activity's view tree.
 */
package ru.velneza.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.runBlocking
import net.dorrara.mediatagsdk.Mediatag
import net.dorrara.mediatagsdk.MediatagEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.velneza.common.ad.AdfoxService
import ru.velneza.common.ad.AdfoxServiceImpl
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.notification.FirebaseNotificationServiceImpl
import ru.velneza.common.storage.PrefService
import ru.velneza.feature.subscription.service.SubscriptionService

/**
 * The current app's document, push subscriptions, rating, push messages, analytics and ads,
 * through MainActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CurrentAppServicesTest {
    @get:Rule
    val app = CurrentAppRule()
    private val compose get() = app.compose
    private val server get() = app.app.server
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun documentPageShowsArticleRightNowCommonAndNextDocuments() {
        app.launch("velneria://Document/107/doc")
        app.waitForText("Мост через Велну закроют на ремонт")
        app.waitForText("В городе запустят новый трамвайный маршрут")
        // The related news for the document is requested exactly once.
        app.await { app.calls("common/newsfordoc") == 1 }
        // performScrollTo fails if no such node exists, so this also checks that the next
        // documents are shown.
        compose.onNodeWithText("Школьники построили модель моста").performScrollTo()

        // The article reaches the WebView as HTML data passed to loadDataWithBaseURL, not as a
        // URL. The check covers the doctype, an inline text color and the body text.
        val page = shadowOf(webView()).lastLoadDataWithBaseURL.data
        assertTrue(page.startsWith("<!DOCTYPE html>") && page.contains("<style>body { color: #") && page.contains("Пешеходы смогут пройти"))

        compose.onNodeWithContentDescription("ic_share_node").performClick()
        // nextStartedActivity removes the intent it returns, so each poll looks at the next
        // started activity.
        app.await { shadowOf(context).nextStartedActivity?.action == Intent.ACTION_CHOOSER }
    }

    @Test
    fun galleryOpensFullScreenAndCloses() {
        app.launch("velneria://Document/114/gallery")
        app.waitForText("Первые трамваи нового маршрута")
        // Opens the first image full screen; the viewer is present while a close icon exists.
        compose.onAllNodes(hasContentDescription("ic_expand")).onFirst().performScrollTo().performClick()
        app.await { compose.onAllNodes(hasContentDescription("ic_close")).fetchSemanticsNodes().isNotEmpty() }
        // The counter starts at the first of three images.
        app.waitForText("1 из 3")
        compose.onNodeWithContentDescription("ic_close").performClick()
        app.await { compose.onAllNodes(hasContentDescription("ic_close")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun pushSwitchesReachTheServerWithTheMessagingToken() {
        app.launch()
        // Creating the messaging service is expected to send the token to the server, which the
        // wait below checks.
        Robolectric.setupService(FirebaseNotificationServiceImpl::class.java)
        app.await { server.pushTokens.size == 1 }
        // Subscribes before the settings page opens; the page is then expected to list "Городской
        // транспорт".
        runBlocking { app.app.get<SubscriptionService>().subscribeOnTag(7, 2) }

        compose.onNodeWithText("Настройки").performClick()
        compose.onNodeWithText("Уведомления").performClick()
        app.waitForText("Городской транспорт")
        switchBeside("Городской транспорт").performClick()
        // Turning a tag's switch off sends a DELETE for that tag.
        app.await { server.requests.any { it.method == "DELETE" && it.path.endsWith("PushSubscription/Tag") } }
        switchBeside("Срочные новости").performClick()
        // Turning off the "Срочные новости" switch removes the device's token from the server.
        app.await { server.pushTokens.isEmpty() }
    }

    /**
     * The switch is found in the unmerged tree, where it and its title stay separate nodes;
     * hasAnySibling ties it to the title.
     */
    private fun switchBeside(title: String) = compose.onNode(isToggleable() and hasAnySibling(hasText(title)), useUnmergedTree = true)

    @Test
    fun ratingPromptOpensAtTheFifthVisit() {
        // With 4 visits stored, this launch is the fifth. After the prompt shows, the counter is
        // back at 0.
        app.app.get<PrefService>().countVisitApp = 4
        app.launch()
        app.waitForText("Оцените приложение")
        assertEquals(0, app.app.get<PrefService>().countVisitApp)
    }

    @Test
    fun pushMessageShowsANotificationThatOpensItsDocument() {
        val service = Robolectric.setupService(FirebaseNotificationServiceImpl::class.java)
        // The message's "url" is expected to become the notification's target.
        service.onMessageReceived(RemoteMessage(mapOf("url" to "doc://107", "text" to "Мост закроют", "content_text" to "На ремонт")))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        // The last intent saved in the notification's PendingIntent carries the link that is then
        // launched as a deep link.
        val opened = shadowOf(notification.contentIntent).savedIntents.last()
        app.launch(opened.dataString)
        app.waitForText("Мост через Велну закроют на ремонт")
    }

    @Test
    fun screenAndDocumentEventsReachTheAnalytics() {
        Mediatag.release()
        // The analytics service is initialised explicitly before launch.
        app.app.get<AnalyticsService>().init()
        app.launch("velneria://Document/107/doc")
        app.waitForText("Мост через Велну закроют на ремонт")

        app.await { FirebaseAnalytics.loggedEvents.any { it.first == "screen_view" && it.second.values.any { v -> v.contains("107") } } }
        app.await { AppMetrica.reportedEvents.any { it.second.values.any { v -> v.toString().contains("107") } } }
        // The Mediatag event for the document goes to StubServer with its type set to the ordinal
        // of the TEXT contact type.
        app.await { server.requests.any { it.path.startsWith("/e/msdkev&cid=") && it.path.contains("&type=${MediatagEvent.ContactTypes.TEXT.ordinal}&") } }
    }

    @Test
    fun adSlotsShowTheirFallbackWhenTheAdServiceHasNoAd() {
        var failed = 0
        // Loaded into the running Koin before launch, so the activity gets this AdfoxService. It
        // delegates everything to AdfoxServiceImpl but counts each load failure before passing it
        // on.
        loadKoinModules(module {
            single<AdfoxService> {
                object : AdfoxService by AdfoxServiceImpl() {
                    override fun createAdFlexBanner(width: Int, height: Int, puids: List<String>, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit) =
                        AdfoxServiceImpl().createAdFlexBanner(width, height, puids, onAdLoaded) { failed++; onAdFailedToLoad() }
                }
            }
        })
        app.launch()
        app.await { failed > 0 }
        // After a failed load, the slot shows its fallback text.
        app.waitForText("www.news.example/ad")
    }

    private fun webView(): android.webkit.WebView {
        var view: android.webkit.WebView? = null
        app.activity.onActivity { view = find(it.window.decorView) }
        // Fails with a NullPointerException if the activity shows no WebView.
        return view!!
    }

    /**
     * Depth-first: returns the first WebView in child order, or null.
     */
    private fun find(view: android.view.View): android.webkit.WebView? = when (view) {
        is android.webkit.WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
}
