/*
 * Tests the Profile items reached from the "Настройки" tab: feedback with attachments, the legal
 * and document web pages, link routing from a web document, and the About page. Each test except
 * the link test launches MainActivity and opens one item by its title through openProfileItem. The
 * feedback test supplies the attachment picker with MediaStoreRows and a byte stream for the
 * photo. It reads the letters StubServer recorded, then stops the server to see the failure path.
 * Web pages are checked through the last URL the WebView shadow loaded. The link test builds the
 * web page view model directly, with a Navigator proxy that records each call.
 */
package ru.velneza.android

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.velneza.common.navigation.Navigator
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.webPage.state.WebPageType
import ru.velneza.feature.webPage.viewModel.WebPageViewModelImpl
import stubserver.StubServer
import java.lang.reflect.Proxy

/** The current app's Profile pages (feedback, web pages, about), from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp") // a phone's height: the Profile tab does not scroll
class CurrentAppProfilePagesTest {
    @get:Rule
    val app = CurrentAppRule()
    private val compose get() = app.compose
    private val application get() = RuntimeEnvironment.getApplication()

    /** The device's media store: one photo and one video of 6 MB, newer. */
    class MediaStoreRows : ContentProvider() {
        override fun onCreate() = true
        // Values are positional: id, name, size in bytes, then a value that is larger for the
        // video, which the picker lists first. A path containing "images" gets the photo row; any
        // other path gets the video row.
        override fun query(uri: Uri, columns: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = MatrixCursor(columns).apply {
            if ("images" in uri.path!!) addRow(arrayOf(1L, "photo.jpg", 20_000, 100L)) else addRow(arrayOf(2L, "clip.mp4", 6_000_000, 200L))
        }
        // The picker only reads, so the other operations do nothing.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun openProfileItem(title: String) {
        app.launch()
        compose.onNodeWithText("Настройки").performClick()
        compose.onNodeWithText(title).performClick()
    }

    /** A dialog is a second root, which texts() does not take. */
    private fun awaitDialog(text: String) = app.await { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** What the WebView on screen was told to load, if there is one. */
    private fun loadedUrl(): String? {
        // Depth-first search of the view tree that returns the first WebView found, or null if
        // there is none.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var url: String? = null
        // onActivity runs the block on the main thread and returns nothing, so the URL leaves
        // through the captured variable.
        app.activity.onActivity { a -> url = find(a.window.decorView)?.let { shadowOf(it).lastLoadedUrl } }
        return url
    }

    @Test
    fun feedbackSendsALetterWithAPhotoAndKeepsItWhenSendingFails() {
        // Both media read permissions are granted up front, so the picker can query without a
        // permission dialog.
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        Robolectric.setupContentProvider(MediaStoreRows::class.java, "media")
        // The photo's content is 20_000 bytes, the same size its row reports.
        shadowOf(application.contentResolver).registerInputStreamSupplier(Uri.parse("content://media/external/images/media/1")) { ByteArray(20_000).inputStream() }
        openProfileItem("Обратная связь")
        fillIn("Не открывается галерея")
        compose.onNodeWithText("Прикрепить скриншоты").performClick()
        // The clickable children of the scrollable list are the picker's cells: index 0 is the
        // video and index 1 is the photo.
        val cells = compose.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))
        // 6_000_000 bytes is over the 5 MB limit, so the error shows and sending is disabled.
        cells[0].performClick() // the video, newest first: too big
        app.waitForText("Больше 5 Мб")
        compose.onNodeWithText("Отправить").assertIsNotEnabled()
        // After this second click on the video and a click on the photo, only the photo is
        // attached, as the assertion below shows.
        cells[0].performClick()
        cells[1].performClick()
        app.activity.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Отправить").performClick()
        awaitDialog("Сообщение отправлено")
        assertEquals(listOf(StubServer.Feedback("Анна", "anna@example.org", "Не открывается галерея", listOf(StubServer.FeedbackFile("photo.jpg", "jpg", 20_000)))), app.app.server.feedbacks)

        compose.onNodeWithText("Закрыть").performClick()
        // With the server stopped, the second letter cannot be sent.
        app.app.server.stop()
        fillIn("Второе письмо")
        compose.onNodeWithText("Отправить").performClick()
        awaitDialog("Не удалось отправить сообщение")
        compose.onNodeWithText("Закрыть").performClick()
        // "Второе письмо" has 13 characters, so the counter shows the text was kept after the
        // failed send and holds only the second letter.
        app.waitForText("13 из 1000")
    }

    /**
     * performTextInput adds to a field's text, so the second call expects the form to be empty
     * after the first letter was sent.
     */
    private fun fillIn(text: String) {
        compose.onNodeWithText("Имя").performTextInput("Анна")
        compose.onNodeWithText("Электронная почта").performTextInput("anna@example.org")
        compose.onNodeWithText("Опишите проблему или предложение").performTextInput(text)
    }

    @Test
    fun legalInfoAndWebDocumentsOpenTheirPages() {
        openProfileItem("Правовая информация")
        app.await { loadedUrl() != null }
        // The legal page is loaded from the server's base URL, not from local data.
        assertEquals("${app.app.server.baseUrl}pages/legal.html", loadedUrl())

        compose.onNodeWithText("Поиск").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("прогулка")
        compose.onNode(hasSetTextAction()).performImeAction()
        app.waitForText("Пешая прогулка")
        // Results are matched by substring and the first is opened, since more than one node can
        // contain the phrase.
        compose.onAllNodes(hasText("Пешая прогулка", substring = true)).onFirst().performClick()
        // The document is requested once and a WebView then loads its page.
        app.await { app.calls("doc/117") == 1 && loadedUrl() != null }
        assertEquals("${app.app.server.baseUrl}pages/walk.html", loadedUrl())
    }

    @Test
    fun linksInAWebDocumentOpenDocumentsAndTagsInTheApp() {
        val opened = mutableListOf<String>()
        // Each Navigator call is recorded as its method name plus its argument list, and the proxy
        // returns null for every method.
        val navigator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Navigator::class.java)) { _, m, a -> opened += "${m.name}${a.toList()}"; null } as Navigator
        // Built directly with type DOCUMENT and id "117", with no activity; StubServerRule already
        // has Koin running.
        val page = WebPageViewModelImpl(WebPageType.DOCUMENT, "117", DocumentType.Document, navigator)
        page.onLinkClick("https://velneria.ru/gallery/114")
        page.onLinkClick("https://velneria.ru/theme/7")
        // The test waits for the navigation calls instead of assuming they happen at once;
        // awaitUntil lets the main looper run while it waits.
        app.app.awaitUntil { opened.size == 2 }
        // A gallery link opens document 114 as a Gallery, and a theme link opens node 7.
        assertEquals(listOf("navigateToDocument[114, Gallery, false]", "navigateToNode[7, 2]"), opened)
    }

    @Test
    fun aboutShowsTheVersionAndCopiesTheDeviceId() {
        openProfileItem("О приложении")
        app.waitForText("Версия 5.1.0 (271)")
        // The version row is clicked first; the test then expects the device id to be on screen.
        // That id is the ANDROID_ID StubServerRule set.
        compose.onNodeWithText("Версия 5.1.0 (271)").performClick()
        compose.onNodeWithText("device-1").performClick()
        val clipboard = application.getSystemService(ClipboardManager::class.java)
        assertEquals("device-1", clipboard!!.primaryClip!!.getItemAt(0).text)
        // Copying the id also shows a "Скопировано" toast.
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast())
    }
}
