package ru.velneza.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import ru.velneza.StubServerRule
import ru.velneza.common.storage.PrefService

/** The current app's jobs C1-C6, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class CurrentAppTest {
    val app = StubServerRule()
    val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private lateinit var activity: ActivityScenario<MainActivity>

    private fun launch(uri: String? = null) {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        uri?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        activity = ActivityScenario.launch(intent)
    }

    private fun texts() = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts()

    /** Lets the app's main thread run until the condition holds (at most 20 s). */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            compose.waitForIdle()
            Thread.sleep(50)
        }
    }

    private fun waitForText(text: String) = await { texts().any { it.contains(text) } }

    private fun rows() = compose.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount

    private fun calls(path: String) = app.server.requests.count { it.path == "/mobileapi/$path" }

    @Test
    fun startShowsTheMainTabAndDeepLinksOpenDocuments() {
        launch()
        waitForText("Почему городу нужен ночной транспорт")
        activity.close()

        launch("velneria://Document/107/doc")
        waitForText("Мост через Велну закроют на ремонт")
        assertEquals(1, calls("doc/107"))
    }

    @Test
    fun mainTabRefreshesAndOpensADocument() {
        launch()
        waitForText("Набережная меняется")
        val loads = calls("mainpage")
        compose.onRoot().performTouchInput { down(Offset(centerX, 120f)); repeat(30) { moveBy(Offset(0f, 10f)) }; up() }
        await { calls("mainpage") > loads }

        compose.onAllNodesWithText("Как изменится набережная к лету").onFirst().performClick()
        await { calls("doc/105") == 1 }
    }

    @Test
    fun feedShowsAPageAndLoadsTheNextOnScroll() {
        launch()
        waitForText("Лента")
        compose.onNodeWithText("Лента").performClick()
        waitForText("В городе запустят новый трамвайный маршрут")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        await { rows() == 10 }
        assertEquals(1, calls("newsline/104"))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        waitForText("Фестиваль как повод выйти из дома")
    }

    @Test
    fun rubricsListSectionsAndOpenANode() {
        launch()
        compose.onNodeWithText("Рубрики").performClick()
        waitForText("Общество")
        compose.onAllNodesWithText("Общество").onFirst().performClick()
        waitForText("В городе запустят новый трамвайный маршрут")
        assertEquals(1, calls("listpage/1/1"))
    }

    @Test
    fun searchCountsResultsAndPagesOn() {
        launch()
        compose.onNodeWithText("Поиск").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("мост")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("Найдено 6")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(5)
        await { app.server.requests.any { it.path == "/mobileapi/search" && it.query!!.contains("offset=5") } }
    }

    @Test
    fun profileSwitchesToTheDarkThemeAndKeepsIt() {
        launch()
        compose.onNodeWithText("Настройки").performClick()
        waitForText("Тёмная")
        val before = pixel()
        compose.onNodeWithText("Тёмная").performClick()
        compose.waitForIdle()

        assertEquals("dark_theme_ANDROID", app.get<PrefService>().theme)
        assertNotEquals(before, pixel())
    }

    /** A pixel of the screen's background, below the top bar. */
    private fun pixel(): Int {
        var color = 0
        activity.onActivity {
            val screen = it.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            color = bitmap.getPixel(screen.width - 2, screen.height / 2)
        }
        return color
    }
}
