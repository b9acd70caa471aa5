/*
 * Walks through the current app's tabs (main, feed, rubrics, search and profile) and through deep
 * links. Each test launches MainActivity through CurrentAppRule and checks screen texts and the
 * requests StubServer counted. Lists are paged by scrolling to an index, then waiting on the row
 * count from CollectionInfo or on a new request. The theme test draws the window to a bitmap
 * before and after switching and compares one pixel.
 */
package ru.velneza.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.velneza.common.storage.PrefService

/** The current app's start and its five tabs, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class CurrentAppTest {
    @get:Rule
    val app = CurrentAppRule()
    private val compose get() = app.compose

    /**
     * Requires exactly one scrollable list; its row count grows as the app appends pages.
     */
    private fun rows() = compose.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount

    @Test
    fun startShowsTheMainTabAndDeepLinksOpenDocuments() {
        app.launch()
        app.waitForText("Почему городу нужен ночной транспорт")
        // Closing the activity lets the next launch start a new scenario for the deep link.
        app.activity.close()

        app.launch("velneria://Document/107/doc")
        app.waitForText("Мост через Велну закроют на ремонт")
        assertEquals(1, app.calls("doc/107"))
        app.activity.close()

        // A web link to the site is expected to open the same document screen as the app's own
        // scheme.
        app.launch("https://velneria.ru/doc/105")
        app.await { app.calls("doc/105") == 1 }
    }

    @Test
    fun mainTabRefreshesAndOpensADocument() {
        app.launch()
        app.waitForText("Набережная меняется")
        val loads = app.calls("mainpage")
        // A pull-to-refresh drag: press at y = 120 px, move down 30 × 10 = 300 px, release. A
        // further mainpage request shows that the refresh ran.
        compose.onRoot().performTouchInput { down(Offset(centerX, 120f)); repeat(30) { moveBy(Offset(0f, 10f)) }; up() }
        app.await { app.calls("mainpage") > loads }

        compose.onAllNodesWithText("Как изменится набережная к лету").onFirst().performClick()
        app.await { app.calls("doc/105") == 1 }
    }

    @Test
    fun feedShowsAPageAndLoadsTheNextOnScroll() {
        app.launch()
        app.waitForText("Лента")
        compose.onNodeWithText("Лента").performClick()
        app.waitForText("В городе запустят новый трамвайный маршрут")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        // Reaching index 4 loads the next page, and CollectionInfo then reports 10 rows; the next
        // page is requested exactly once.
        app.await { rows() == 10 }
        assertEquals(1, app.calls("newsline/104"))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        // This item is only on the second page.
        app.waitForText("Фестиваль как повод выйти из дома")
    }

    @Test
    fun rubricsListSectionsAndOpenANode() {
        app.launch()
        compose.onNodeWithText("Рубрики").performClick()
        app.waitForText("Общество")
        compose.onAllNodesWithText("Общество").onFirst().performClick()
        app.waitForText("В городе запустят новый трамвайный маршрут")
        assertEquals(1, app.calls("listpage/1/1"))
    }

    @Test
    fun searchCountsResultsAndPagesOn() {
        app.launch()
        compose.onNodeWithText("Поиск").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("мост")
        compose.onNode(hasSetTextAction()).performImeAction()
        app.waitForText("Найдено 6")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(5)
        // With 6 results, scrolling to index 5 is expected to request the next results with
        // offset=5. query!! assumes every search request has a query string.
        app.await { app.app.server.requests.any { it.path == "/mobileapi/search" && it.query!!.contains("offset=5") } }
    }

    @Test
    fun profileSwitchesToTheDarkThemeAndKeepsIt() {
        app.launch()
        compose.onNodeWithText("Настройки").performClick()
        app.waitForText("Тёмная")
        val before = pixel()
        compose.onNodeWithText("Тёмная").performClick()
        compose.waitForIdle()

        // The choice is stored in PrefService under this value, so it lasts past this screen.
        assertEquals("dark_theme_ANDROID", app.app.get<PrefService>().theme)
        assertNotEquals(before, pixel())
    }

    /** A pixel of the screen's background, below the top bar. */
    private fun pixel(): Int {
        var color = 0
        app.activity.onActivity {
            val screen = it.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            // The pixel is 2 px in from the right edge, at half the height.
            color = bitmap.getPixel(screen.width - 2, screen.height / 2)
        }
        return color
    }
}
