/*
 * Drives the current app from the Rubrics tab with Compose test finders and Robolectric shadows,
 * and checks what reaches StubServer. Each test launches MainActivity through CurrentAppRule. The
 * author test registers a push token before launch, toggles the subscription, pages the node list
 * and shares an item. The archive test opens the newspaper archive from the issues carousel, pages
 * it and opens an issue. Progress waits on screen texts or on request counts, never on fixed
 * delays.
 */
package ru.velneza.android

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.velneza.feature.subscription.service.SubscriptionService

/** The current app's node page and newspaper archive, from the Rubrics tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CurrentAppNodesTest {
    @get:Rule
    val app = CurrentAppRule()
    private val compose get() = app.compose
    /**
     * A getter, so the list is looked up again on each use; onNode needs exactly one scrollable
     * list on screen and fails if there are none or several.
     */
    private val list get() = compose.onNode(hasScrollToIndexAction())

    @Test
    fun authorNodePagesSubscribesAndShares() {
        // Runs the token call to completion before the activity starts, so the app already has a
        // token when the subscription switch is used.
        runBlocking { app.app.get<SubscriptionService>().refreshPushToken("token-1") }
        app.launch()
        compose.onNodeWithText("Рубрики").performClick()
        app.waitForText("Илья Ковыльный")
        list.performScrollToNode(hasText("Илья Ковыльный"))
        compose.onNodeWithText("Илья Ковыльный").performClick()
        app.waitForText("Подписаться")

        compose.onNode(isToggleable()).performClick()
        app.await { app.calls("PushSubscription/Tag") == 1 }
        // single fails unless exactly one POST ending in /Tag arrived. Whitespace is stripped so
        // the JSON check does not depend on how the body is formatted.
        val sent = app.app.server.requests.single { it.method == "POST" && it.path.endsWith("/Tag") }.bodyText.filterNot { it.isWhitespace() }
        assertTrue(sent.contains("\"tag\":{\"type\":3,\"id\":12}"))

        // The test expects a scroll near the end of the first page to load the next one; the wait
        // holds once CollectionInfo reports 7 rows.
        list.performScrollToIndex(5)
        app.await { list.fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount == 7 }
        list.performScrollToIndex(6)
        app.waitForText("Малый бизнес и новые правила аренды")
        // Exactly one request for the next page shows that scrolling did not ask for it
        // repeatedly.
        assertEquals(1, app.calls("listpage/3/12/112"))

        // A lazy list composes only the rows in view, so it is scrolled until a share icon exists
        // before clicking it.
        list.performScrollToNode(hasContentDescription("ic_share"))
        compose.onAllNodesWithContentDescription("ic_share").onFirst().performClick()
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        // peekNextStartedActivity only looks, so the intent stays queued for nextStartedActivity
        // below.
        app.await { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun newspaperArchivePagesAndOpensAnIssue() {
        app.launch()
        compose.onNodeWithText("Рубрики").performClick()
        app.waitForText("Общество")
        list.performScrollToIndex(5)
        // Several nodes match both finders here, so the match with the "№ 47" descendant is
        // narrowed to the last one; scrolling that list to its index 5 brings "Архив" into view.
        compose.onAllNodes(hasScrollToIndexAction() and hasAnyDescendant(hasText("№ 47"))).onLast().performScrollToIndex(5)
        compose.onNodeWithText("Архив").performClick()
        app.waitForText("№48")

        list.performScrollToIndex(4)
        app.waitForText("№43")
        list.performScrollToIndex(7)
        app.waitForText("№41")
        // The second archive page is requested exactly once while scrolling from index 4 to 7.
        assertEquals(1, app.calls("publishing/21/204"))

        list.performScrollToIndex(0)
        compose.onNodeWithText("№48").performClick()
        app.waitForText("Как изменится набережная к лету")
        assertEquals(1, app.calls("listpage/5/208"))
        // An issue page offers no "Подписаться" button, unlike the author's node page.
        assertFalse(app.texts().contains("Подписаться"))
    }
}
