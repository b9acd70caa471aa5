package com.dorsatix.velneria

import android.app.AlertDialog
import android.content.DialogInterface
import android.preference.Preference
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.ViewSwitcher
import com.dorsatix.velneria.helper.Help
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** v1's jobs (PLAN.md V1-1 to V1-11), each from Launcher or from the screen that opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTabHost::class, RealTabSpec::class, RealActivityGroup::class, V1LocalActivityManager::class, V1WebView::class])
class V1AppTest {
    @get:Rule
    val v1 = V1Rule()

    private fun page(a: android.app.Activity) = a.view<ViewSwitcher>(R.id.switcher).currentView
    private fun html(view: android.view.View, id: Int) = shadowOf(view.findViewById<WebView>(id)).lastLoadDataWithBaseURL?.data.orEmpty()

    /** A swipe from right to left over the view. */
    private fun swipe(view: android.view.View) {
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 40f)
            .forEachIndexed { n, (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(0, n * 20L, action, x, 200f, 0)) }
    }

    @Test
    fun startOpensTheNewsTab() {
        val launcher = v1.start(Launcher::class.java)
        v1.await { launcher.isFinishing }
        assertEquals(listOf("Version", "GetCss", "GetHelp", "GetCurrentHashes", "GetAdvUrls"), v1.calls().take(5))
        val main = v1.follow(launcher)
        v1.await { main.window.decorView.texts().any { it.contains("По новому мосту пустят трамвай") } }
        assertTrue(main.window.decorView.texts().containsAll(listOf("Новости", "Рубрики", "Издания", "Сюжеты", "Фото")))
        assertTrue(Help(main).help.contains("Новости за сутки")) // the server's help, which GetHelp stored
    }

    @Test
    fun versionKillSwitchStopsTheApp() {
        v1.server.v1CmdSignal = 2
        val launcher = v1.start(Launcher::class.java)
        v1.await { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Вышла новая версия приложения", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        v1.await { launcher.isFinishing }
        assertNull(shadowOf(launcher).nextStartedActivity)
        assertEquals(listOf("Version"), v1.calls())
    }

    @Test
    fun newsListCoversOneThreeOrSevenDays() {
        val news = v1.start(NewsView::class.java)
        v1.await { v1.rows(news).size == 3 }
        for ((days, count) in listOf("3" to 7, "7" to 11)) {
            Launcher.getPreference(news).edit().putString("AllNews", days).commit()
            news.view<android.view.View>(R.id.title_refresh).performClick()
            v1.await { v1.rows(news).size == count }
        }
        assertTrue(v1.rows(news).last().contains("Соседний край открыл новый аэропорт"))
    }

    @Test
    fun articleSwipesToTheNextAndGoesToFavourites() {
        val news = v1.start(NewsView::class.java)
        v1.await { v1.rows(news).size == 3 }
        v1.click(news, "По новому мосту")
        val article = v1.follow(news) as ArticleView
        v1.await { html(page(article), R.id.news_item_container).contains("По новому мосту пустят трамвай") }
        swipe(page(article))
        v1.await { html(page(article), R.id.news_item_container).contains("Рынок зерна ждёт большого урожая") }
        article.view<android.view.View>(R.id.title_aux).performClick()
        assertEquals("Статья добавлена в избранное", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1002"), v1.query("select _id from articles where is_favourites_item = 1"))
    }

    @Test
    fun topicOpensItsNews() {
        val topics = v1.start(TopicsView::class.java)
        v1.await { v1.rows(topics).size == 8 }
        v1.click(topics, "Экономика")
        val news = v1.follow(topics)
        v1.await { v1.rows(news).size == 3 }
        assertTrue(v1.rows(news)[0].contains("Рынок зерна"))
    }

    @Test
    fun issueOpensItsArticles() {
        val issues = v1.start(IssuesView::class.java)
        v1.await { v1.rows(issues).size == 3 }
        v1.click(issues, "№\u00a048")
        val articles = v1.follow(issues)
        v1.await { v1.rows(articles).size == 2 }
        assertTrue(v1.rows(articles).joinToString().let { it.contains("Элеваторы строят с запасом") && it.contains("Театр открывает сезон") })
    }

    @Test
    fun themeOpensItsArticles() {
        val themes = v1.start(ThemesViewActivity::class.java)
        v1.await { v1.rows(themes).size == 3 }
        v1.click(themes, "Новый мост")
        val articles = v1.follow(themes)
        v1.await { v1.rows(articles).size == 2 }
        assertTrue(v1.rows(articles)[1].contains("Старую переправу закроют"))
    }

    @Test
    fun photosOpenAGalleryThatSwipes() {
        val photos = v1.start(PhotosView::class.java)
        v1.await { v1.rows(photos).size == 3 }
        v1.click(photos, "Жатва")
        val gallery = v1.follow(photos) as GalleryView
        v1.await { gallery.title == "1/3" }
        swipe(page(gallery))
        v1.await { gallery.title == "2/3" && page(gallery).texts().contains("Элеватор") }
        gallery.onContextItemSelected(RoboMenu(gallery).add(0, 1, 0, "")) // add to favourites
        assertEquals("Галерея добавлена в избранное", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favouritesOpenAndRemove() {
        val news = v1.start(NewsView::class.java)
        v1.await { v1.rows(news).size == 3 }
        v1.context.contentResolver.update(android.net.Uri.parse("content://com.ipspirates.velneria.articles/raw"),
            android.content.ContentValues().apply { put("is_favourites_item", 1) }, "_id = 1003", null)
        val favourites = v1.start(FavouritesView::class.java)
        assertEquals(1, v1.rows(favourites).size)
        v1.click(favourites, "Кубок области")
        assertTrue(v1.follow(favourites) is ArticleView)
        favourites.onContextItemSelected(RoboMenu(favourites).add(0, 1, 0, "")) // remove row 0
        assertEquals(0, v1.rows(favourites).size)
    }

    @Test
    fun searchFollowsItsSettings() {
        val settings = v1.start(SearchSettingsView::class.java)
        v1.await { settings.preferenceScreen != null }
        (settings.preferenceScreen.getPreference(0) as android.preference.ListPreference).value = "7" // days back
        val search = v1.start(SearchView::class.java)
        search.view<android.widget.EditText>(R.id.search_request).setText("мост")
        search.view<android.view.View>(R.id.search_button).performClick()
        v1.await { search.title == "Найдено: 3" }
        assertTrue(v1.rows(search).joinToString().contains("Театр открывает сезон"))
    }

    @Test
    fun searchSettingsOfflineListTheDefaultRubricsAndPublishings() {
        v1.server.stop()
        val settings = v1.start(SearchSettingsView::class.java)
        v1.await { settings.preferenceScreen != null }
        val groups = (1..2).map { settings.preferenceScreen.getPreference(it) as android.preference.PreferenceGroup }
        assertEquals(listOf("Рубрики", "Издания"), groups.map { it.title })
        assertEquals(listOf("Политика", "Велнерия"), groups.map { it.getPreference(0).title })
    }

    @Test
    fun settingsSetTheFontSizeAndUpdateAll() {
        val settings = v1.start(SettingsView::class.java)
        fun open(title: String) = settings.listView.let { list ->
            val n = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.title == title }
            list.performItemClick(list.adapter.getView(n, null, list), n, list.adapter.getItemId(n))
        }
        open("Размер шрифта")
        val font = ShadowDialog.getLatestDialog() as AlertDialog
        font.findViewById<SeekBar>(R.id.seekbar)!!.progress = 55
        font.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        v1.await { true } // the dialog closes
        assertEquals(120, ClientState.getFontSize(settings))
        open("Обновить всё")
        v1.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message } == "Все материалы обновлены" }
        assertEquals(listOf(3, 8, 3), listOf("GetDocsByIssue", "GetDocsByRubric", "GetDocsForTheme").map { v1.calls(it) })
    }

    @Test
    fun helpAndAboutPages() {
        val help = v1.start(HelpView::class.java)
        v1.await { html(help.window.decorView, R.id.help_content).isNotEmpty() }
        assertTrue(html(help.window.decorView, R.id.help_content).let { it.contains("<h1>Помощь</h1>") && it.contains("<style") })
        val about = v1.start(DeveloperActivity::class.java)
        assertEquals("file:///android_asset/about.html", shadowOf(about.view<WebView>(R.id.developer)).lastLoadedUrl)
    }
}
