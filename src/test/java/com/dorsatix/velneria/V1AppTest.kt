/*
 * Robolectric tests that run the app's screens, services, widget and parsers against the server
 * held by the V1Rule field. Screens are started through the rule, lists are read as the texts of
 * their rows, and taps go through the rule or straight to views and dialogs. The rule's follow
 * gives the activity that a screen started next. Results are checked in the articles database, in
 * preferences, in the names and counts of server requests the rule records, and in toasts,
 * dialogs, started intents and scheduled alarms. The private helpers cover steps that several
 * tests repeat: reading the visible page of a ViewSwitcher, reading the HTML last loaded into a
 * WebView, picking share items, logging in and swiping.
 */
package com.dorsatix.velneria

import android.app.AlarmManager
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.preference.Preference
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ViewSwitcher
import com.dorsatix.velneria.adv.NSAActivity
import com.dorsatix.velneria.helper.Help
import com.dorsatix.velneria.helper.UpdateAvdService
import com.dorsatix.velneria.helper.UpdateHashService
import com.dorsatix.velneria.helper.UpdateStatisticService
import com.dorsatix.velneria.parser.GetAdvUrls
import com.dorsatix.velneria.widget.VelneriaWidget
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** v1's jobs, each from Launcher or from the screen or component that starts it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RealTabHost::class, RealTabSpec::class, RealActivityGroup::class, V1LocalActivityManager::class, V1WebView::class, V1SurfaceView::class])
class V1AppTest {
    @get:Rule
    val v1 = V1Rule()

    /**
     * The article and gallery screens keep their pages in the ViewSwitcher with id switcher.
     * currentView is the page on screen, and a swipe replaces it.
     */
    private fun page(a: android.app.Activity) = a.view<ViewSwitcher>(R.id.switcher).currentView
    /**
     * Reads, through the WebView's shadow, the data last passed to loadDataWithBaseURL. It yields
     * an empty string while nothing has been loaded, so contains() checks can run inside waits
     * without a null check.
     */
    private fun html(view: android.view.View, id: Int) = shadowOf(view.findViewById<WebView>(id)).lastLoadDataWithBaseURL?.data.orEmpty()
    /**
     * A getter, so each use reads the default preferences of the rule's context.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(v1.context)

    private fun openArticle(title: String): ArticleView {
        val news = v1.start(NewsView::class.java)
        // At least three rows means the news list has loaded before a title is tapped.
        v1.await { v1.rows(news).size >= 3 }
        v1.click(news, title)
        // Returns only after the article page's WebView holds HTML containing the title, so
        // callers work on a loaded page.
        return (v1.follow(news) as ArticleView).also { a -> v1.await { html(page(a), R.id.news_item_container).contains(title) } }
    }

    /** Picks item [n] of the article's share dialog. */
    private fun share(article: ArticleView, n: Int) {
        // The title bar's share button opens an AlertDialog with a list. The latest dialog shown
        // is taken to be that one.
        article.view<View>(R.id.title_share).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // performItemClick needs a row view, so one is built from the list's adapter for position
        // n. The id passed is n as well.
        list.performItemClick(list.adapter.getView(n, null, list), n, n.toLong())
        v1.await { true }
    }

    /** Fills a sharing screen's login form and sends it; then waits for its post form. */
    private fun logIn(screen: android.app.Activity, login: String, password: String) {
        screen.view<EditText>(R.id.login_edit).setText(login)
        screen.view<EditText>(R.id.pass_edit).setText(password)
        screen.view<View>(R.id.btn_login).performClick()
        // The wait ends once a view with id evernote_share exists on the screen. The tests take
        // that view as the post form that follows a login.
        v1.await { screen.findViewById<View>(R.id.evernote_share) != null }
    }

    /** A swipe from right to left over the view. */
    private fun swipe(view: android.view.View) {
        // Four events 20 ms apart at y 200, with x going 300, 200, 100 and 40. That is a 260-pixel
        // drag to the left within 60 ms, which moves the switcher to the next page.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 40f)
            .forEachIndexed { n, (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(0, n * 20L, action, x, 200f, 0)) }
    }

    @Test
    fun startOpensTheNewsTab() {
        val launcher = v1.start(Launcher::class.java)
        v1.await { launcher.isFinishing }
        // The launcher's first five server requests, checked in this exact order before it
        // finishes.
        assertEquals(listOf("Version", "GetCss", "GetHelp", "GetCurrentHashes", "GetAdvUrls"), v1.calls().take(5))
        val main = v1.follow(launcher)
        v1.await { main.window.decorView.texts().any { it.contains("По новому мосту пустят трамвай") } }
        // All five tab labels of the main screen must be on screen.
        assertTrue(main.window.decorView.texts().containsAll(listOf("Новости", "Рубрики", "Издания", "Сюжеты", "Фото")))
        assertTrue(Help(main).help.contains("Новости за сутки")) // the server's help, which GetHelp stored
    }

    @Test
    fun versionKillSwitchStopsTheApp() {
        // With the command signal at 2, the test expects a new-version dialog. After its negative
        // button, the launcher finishes without starting any activity and has made no request
        // besides Version.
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
        // AllNews holds the number of days as a string. After a refresh, 3 days give 7 rows and 7
        // days give 11, up from the 3 rows at the start.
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
        // A swipe on the current page brings up the next article of the list.
        swipe(page(article))
        v1.await { html(page(article), R.id.news_item_container).contains("Рынок зерна ждёт большого урожая") }
        // title_aux adds the article shown now, so the favourite stored is 1002, the one reached
        // by the swipe.
        article.view<android.view.View>(R.id.title_aux).performClick()
        assertEquals("Статья добавлена в избранное", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1002"), v1.query("select _id from articles where is_favourites_item = 1"))
    }

    @Test
    fun topicOpensItsNews() {
        val topics = v1.start(TopicsView::class.java)
        // All eight topic rows have loaded before a topic is tapped.
        v1.await { v1.rows(topics).size == 8 }
        v1.click(topics, "Экономика")
        val news = v1.follow(topics)
        v1.await { v1.rows(news).size == 3 }
        assertTrue(v1.rows(news)[0].contains("Рынок зерна"))
    }

    @Test
    fun topicTappedAfterTheListIsDrawnOpensUnderItsOwnName() {
        val topics = v1.start(TopicsView::class.java)
        v1.await { v1.rows(topics).size == 8 }
        val list = topics.view<ListView>(android.R.id.list)
        val n = v1.rows(topics).indexOfFirst { it.contains("Экономика") }
        // The row's id is taken before the rows are built again on the next line.
        val id = list.adapter.getItemId(n)
        v1.rows(topics) // every row drawn: the adapter's cursor is on the last
        // The click passes a null view, the row's position and its id. The assertion checks that
        // topic_name comes from the tapped row, not from the row the cursor was left on.
        list.performItemClick(null, n, id)
        assertEquals("Экономика", shadowOf(topics).nextStartedActivity.getStringExtra("topic_name"))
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
    fun issueTappedAfterTheListIsDrawnOpensItsOwnArticles() {
        val issues = v1.start(IssuesView::class.java)
        v1.await { v1.rows(issues).size == 3 }
        val n = v1.rows(issues).indexOfFirst { it.contains("№\u00a048") } // every row drawn: the adapter's cursor is on the last
        // Id 0 is passed instead of the row's id, and the two expected articles of that issue are
        // still listed.
        issues.view<ListView>(android.R.id.list).performItemClick(null, n, 0)
        val articles = v1.follow(issues)
        v1.await { v1.rows(articles).size == 2 }
        assertTrue(v1.rows(articles).joinToString().contains("Элеваторы строят с запасом"))
    }

    @Test
    fun articleWithoutThemesShowsNoThemeLinks() {
        val issues = v1.start(IssuesView::class.java)
        v1.await { v1.rows(issues).size == 3 }
        v1.click(issues, "№\u00a048")
        val articles = v1.follow(issues)
        v1.await { v1.rows(articles).size == 2 }
        v1.click(articles, "Театр открывает сезон")
        val article = v1.follow(articles) as ArticleView
        v1.await { html(page(article), R.id.news_item_container).contains("Театр открывает сезон") }
        // The article reached from the issue list has no themes, and its HTML must not carry the
        // heading of theme links.
        assertTrue(!html(page(article), R.id.news_item_container).contains("Ссылки по теме"))
    }

    @Test
    fun anIssueArticleWithAnEmptyRubricListIsKept() {
        // Parses inline plist XML with the app's PList reader and casts the answer to a
        // dictionary. The parser below is fed this directly, with no request to the server.
        fun plist(xml: String) = com.dorsatix.velneria.plist.PList(v1.context, xml.byteInputStream()).answerInPlist as com.dorsatix.velneria.plist.PListDictionary
        // Server info with an empty Errors array, wrapped in a ServiceMessage for the parser.
        val info = plist("<plist version=\"1.0\"><dict><key>ServerInfo</key><dict><key>SessionID</key><string>s</string><key>Version</key><string>1</string>" +
            "<key>LastChangeID</key><string>7</string><key>StatPage</key><integer>1</integer></dict><key>Errors</key><array/></dict></plist>")
        // One document of issue 9999 whose Rubrics array is empty.
        val body = plist("<plist version=\"1.0\"><dict><key>Document</key><array><dict><key>ID</key><integer>9001</integer><key>PublishingID</key><integer>1</integer>" +
            "<key>IssueID</key><integer>9999</integer><key>Title</key><string>No rubric</string><key>SubTitle</key><string>-</string>" +
            "<key>PubDate</key><date>2024-05-01T12:00:00Z</date><key>Rubrics</key><array/><key>TimeStamp</key><integer>1</integer></dict></array></dict></plist>")
        // Constructing the parser is the whole step; the query then finds the document stored as
        // an issue item under 9999.
        com.dorsatix.velneria.parser.GetDocsByIssue(body, v1.context, com.dorsatix.velneria.core.ServiceMessage(info))
        assertEquals(listOf("No rubric"), v1.query("select title from articles where is_issue_item = 1 and issue_id = 9999"))
    }

    @Test
    fun articlesWithoutRubricsAreKeptAndAThemeTakesAnArticleOfAnother() {
        // Wraps each fragment in a plist root before parsing, so the fragments below hold only the
        // inner dict or array.
        fun plist(xml: String) = com.dorsatix.velneria.plist.PList(v1.context, "<plist version=\"1.0\">$xml</plist>".byteInputStream()).answerInPlist
        val info = com.dorsatix.velneria.core.ServiceMessage(plist("<dict><key>ServerInfo</key><dict><key>SessionID</key><string>s</string><key>Version</key><string>1</string>" +
            "<key>LastChangeID</key><string>7</string><key>StatPage</key><integer>1</integer></dict><key>Errors</key><array/></dict>") as com.dorsatix.velneria.plist.PListDictionary)
        // A short document with no Rubrics key at all; its id sets both the ID and the title.
        fun doc(id: Int) = "<array><dict><key>ID</key><integer>$id</integer><key>PublishingID</key><integer>1</integer><key>IssueID</key><integer>1</integer>" +
            "<key>Title</key><string>Doc $id</string><key>SubTitle</key><string>-</string><key>PubDate</key><date>2024-05-01T12:00:00Z</date><key>TimeStamp</key><integer>1</integer></dict></array>"
        // Stored through the rubric parser even though the document names no rubric.
        com.dorsatix.velneria.parser.GetDocsByRubric(plist("<dict><key>Document</key>${doc(9002)}</dict>"), v1.context, info)
        // A fuller document, made by inserting the publishing, issue, page, text, author and order
        // keys before TimeStamp, for the news and favourites parsers.
        fun full(id: Int) = doc(id).replace("<key>TimeStamp</key>", "<key>Publishing</key><dict><key>ID</key><integer>1</integer></dict><key>Issues</key><dict><key>ID</key><integer>1</integer></dict>" +
            "<key>Page</key><integer>1</integer><key>Description</key><string>-</string><key>FullText</key><string>-</string><key>Authors</key><string>-</string>" +
            "<key>Order</key><integer>1</integer><key>StatPage</key><integer>1</integer><key>TimeStamp</key>")
        com.dorsatix.velneria.parser.GetNewsAll(plist("<dict><key>Document</key>${full(9004)}</dict>"), v1.context) // the news list
        com.dorsatix.velneria.parser.GetDocsByDocIDList(plist("<dict><key>Document</key>${full(9005)}</dict>"), v1.context) // favourites
        // All three documents are kept, one through each parser, ordered by id.
        assertEquals(listOf("Doc 9002", "Doc 9004", "Doc 9005"), v1.query("select title from articles where _id in (9002, 9004, 9005) order by _id"))
        for (theme in listOf(8801, 8802)) // the same article, unchanged, in a second theme's list
            // Document 9003 is parsed first for theme 8801 and then, unchanged, for 8802.
            com.dorsatix.velneria.parser.GetDocForThemeById(plist("<dict><key>Theme</key><dict><key>ID</key><integer>$theme</integer></dict><key>Documents</key>${doc(9003)}</dict>"), v1.context, info)
        // The row ends up listed under the second theme, 8802.
        assertEquals(listOf("Doc 9003"), v1.query("select title from articles where is_themes_item = 1 and theme_id = 8802"))
    }

    @Test
    fun themeOpensItsArticles() {
        val themes = v1.start(ThemesViewActivity::class.java)
        v1.await { v1.rows(themes).size == 3 }
        v1.click(themes, "Новый мост")
        val articles = v1.follow(themes)
        // Two articles for the tapped theme; the check is on the second row.
        v1.await { v1.rows(articles).size == 2 }
        assertTrue(v1.rows(articles)[1].contains("Старую переправу закроют"))
    }

    @Test
    fun themeLinkWithPlusAndPercentOpensItsTheme() {
        val article = openArticle("По новому мосту")
        val text = page(article).findViewById<WebView>(R.id.news_item_container)
        // URLEncoder turns the space into +, and the literal + and % into %2B and %25. The name
        // extra must come back exactly, so the link handler has to undo all three.
        shadowOf(text).webViewClient.shouldOverrideUrlLoading(text, "themes://301/" + java.net.URLEncoder.encode("Ставки +1%", "UTF-8"))
        assertEquals("Ставки +1%", shadowOf(article).nextStartedActivity.getStringExtra("name"))
    }

    @Test
    fun photosOpenAGalleryThatSwipes() {
        val photos = v1.start(PhotosView::class.java)
        v1.await { v1.rows(photos).size == 3 }
        v1.click(photos, "Жатва")
        val gallery = v1.follow(photos) as GalleryView
        // The gallery's title is position/total, here the first of three photos, and it reads 2/3
        // after the swipe.
        v1.await { gallery.title == "1/3" }
        swipe(page(gallery))
        v1.await { gallery.title == "2/3" && page(gallery).texts().contains("Элеватор") }
        // RoboMenu builds a bare item with id 1, which is handed straight to the context-menu
        // handler.
        gallery.onContextItemSelected(RoboMenu(gallery).add(0, 1, 0, "")) // add to favourites
        assertEquals("Галерея добавлена в избранное", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favouritesOpenAndRemove() {
        val news = v1.start(NewsView::class.java)
        v1.await { v1.rows(news).size == 3 }
        // Marks article 1003 as a favourite by a direct provider update, after the news list has
        // stored it.
        v1.context.contentResolver.update(android.net.Uri.parse("content://com.ipspirates.velneria.articles/raw"),
            android.content.ContentValues().apply { put("is_favourites_item", 1) }, "_id = 1003", null)
        val favourites = v1.start(FavouritesView::class.java)
        // Only article 1003 is marked, so the favourites list has one row, read at once with no
        // wait.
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
        // The screen title reports the number of hits: three for this query over the seven-day
        // range.
        v1.await { search.title == "Найдено: 3" }
        assertTrue(v1.rows(search).joinToString().contains("Театр открывает сезон"))
    }

    @Test
    fun searchSettingsOfflineListTheDefaultRubricsAndPublishings() {
        // With the server stopped, the settings screen gets no lists from it and shows the
        // defaults asserted below.
        v1.server.stop()
        val settings = v1.start(SearchSettingsView::class.java)
        v1.await { settings.preferenceScreen != null }
        // Preferences 1 and 2 are groups; preference 0 is the days-back list set in the previous
        // test.
        val groups = (1..2).map { settings.preferenceScreen.getPreference(it) as android.preference.PreferenceGroup }
        assertEquals(listOf("Рубрики", "Издания"), groups.map { it.title })
        assertEquals(listOf("Политика", "Велнерия"), groups.map { it.getPreference(0).title })
    }

    @Test
    fun settingsSetTheFontSizeAndUpdateAll() {
        val settings = v1.start(SettingsView::class.java)
        // Finds the preference by title among the adapter's items and clicks its row, which opens
        // what a tap would.
        fun open(title: String) = settings.listView.let { list ->
            val n = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.title == title }
            list.performItemClick(list.adapter.getView(n, null, list), n, list.adapter.getItemId(n))
        }
        open("Размер шрифта")
        val font = ShadowDialog.getLatestDialog() as AlertDialog
        // A seek bar progress of 55, confirmed with the positive button, is stored as font size
        // 120.
        font.findViewById<SeekBar>(R.id.seekbar)!!.progress = 55
        font.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        v1.await { true } // the dialog closes
        assertEquals(120, ClientState.getFontSize(settings))
        open("Обновить всё")
        v1.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message } == "Все материалы обновлены" }
        // Update all makes three issue requests, eight rubric requests and three theme requests,
        // as counted by the rule.
        assertEquals(listOf(3, 8, 3), listOf("GetDocsByIssue", "GetDocsByRubric", "GetDocsForTheme").map { v1.calls(it) })
    }

    @Test
    fun helpAndAboutPages() {
        val help = v1.start(HelpView::class.java)
        // The help page is loaded as data: the stored help HTML along with a style block.
        v1.await { html(help.window.decorView, R.id.help_content).isNotEmpty() }
        assertTrue(html(help.window.decorView, R.id.help_content).let { it.contains("<h1>Помощь</h1>") && it.contains("<style") })
        val about = v1.start(DeveloperActivity::class.java)
        // The about page is a bundled asset, loaded by URL instead of as data.
        assertEquals("file:///android_asset/about.html", shadowOf(about.view<WebView>(R.id.developer)).lastLoadedUrl)
    }

    @Test
    fun adServiceLoadsTheListBannerWhichOpensTheFullScreenAdAndStatisticsGoOut() {
        // Starts the ad service directly with start id 1. The list-banner hash in preferences
        // shows that its answer has been stored.
        Robolectric.buildService(UpdateAvdService::class.java).create().startCommand(0, 1)
        v1.await { prefs.contains(GetAdvUrls.PARAM_ADV_LIST_HASH) }
        val news = v1.start(NewsView::class.java)
        val list = news.view<ListView>(android.R.id.list)
        // Three news rows plus the banner.
        v1.await(clockRuns = true) { list.adapter.count == 4 }
        assertEquals(-1L, list.adapter.getItemId(1)) // the second row, as the server says
        // Clicked with id -1, the id the banner row reports, which starts the full-screen ad
        // activity.
        list.performItemClick(list.adapter.getView(1, null, list), 1, -1)
        val full = v1.follow(news) as NSAActivity
        val ad = full.view<ViewGroup>(android.R.id.content).getChildAt(0)
        // Each tap is a lone ACTION_DOWN offset from the ad's centre: 200 px below opens the ad's
        // link, and 200 px above closes the ad.
        fun tap(x: Int, y: Int) = ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ad.width / 2f + x, ad.height / 2f + y, 0))
        tap(0, 200)
        assertEquals("https://ads.example/offer", shadowOf(full).nextStartedActivity.dataString)
        tap(0, -200) // close
        v1.await { full.isFinishing }
        // The statistics service sends the stored events, and the server records each one as a map
        // of fields.
        Robolectric.buildService(UpdateStatisticService::class.java).create().startCommand(0, 1)
        v1.await { v1.server.v1AdEvents.isNotEmpty() }
        // shown in the list, opened full-screen, its link followed
        assertEquals(setOf("0", "10", "1"), v1.server.v1AdEvents.filter { it["BannerID"] == "701" }.map { it["EventID"] }.toSet())
    }

    @Test
    fun articleShowsTheAdToastThenTheBannerInItsText() {
        Robolectric.buildService(UpdateAvdService::class.java).create().startCommand(0, 1)
        // PARAM_ADV_HASH, not the list hash, marks the ad used inside articles as loaded.
        v1.await { prefs.contains(GetAdvUrls.PARAM_ADV_HASH) }
        val article = openArticle("По новому мосту")
        val text = shadowOf(page(article).findViewById<WebView>(R.id.news_item_container))
        // The toast slides in and out (3 s), then the banner shows at the end of the text.
        v1.await(clockRuns = true) { text.lastLoadedUrl.orEmpty().startsWith("javascript:showAd('file://") }
        // The toast image is hidden again but keeps its drawable, and a tap on it still opens the
        // ad's link.
        val toast = article.view<ImageView>(R.id.ad_toast)
        assertTrue(toast.drawable != null && !toast.isShown)
        toast.performClick()
        assertEquals("https://ads.example/autumn", shadowOf(article).nextStartedActivity.dataString)
    }

    @Test
    fun widgetShowsANewsItemRefreshesAndOpensIt() {
        val news = v1.start(NewsView::class.java)
        v1.await { v1.rows(news).size == 3 }
        // The request count before the widget exists, so a later rise shows that the widget asked
        // for hashes itself.
        val hashes = v1.calls("GetCurrentHashes")
        val widgets = shadowOf(AppWidgetManager.getInstance(v1.context))
        // Binds a new VelneriaWidget with the widget layout; the returned id addresses its views
        // below.
        val id = widgets.createWidget(VelneriaWidget::class.java, R.layout.widget)
        val title = { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_title)!!.text.toString() }
        // The widget's title must match one of the stored news titles; which one is not fixed.
        v1.await { title() in v1.query("select title from articles where is_news_item = 1") }
        v1.await { v1.calls("GetCurrentHashes") > hashes } // the widget's own hash check
        widgets.getViewFor(id).findViewById<View>(R.id.widget_container)!!.performClick()
        // The click starts Launcher from the context, with the article's id as a string extra.
        val open = shadowOf(v1.context).nextStartedActivity
        assertEquals(Launcher::class.java.name, open.component!!.className)
        // The id extra leads back to the same title the widget shows.
        assertEquals(listOf(title()), v1.query("select title from articles where _id = ${open.getStringExtra("id")!!.toInt()}"))
        v1.context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(v1.context, VelneriaWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)) // its timers stop
        v1.await { true }
    }

    @Test
    fun mainArmsItsAlarmsPausesThemWhileTheScreenIsOffAndTheHashServiceAsks() {
        // An update period of 30 minutes, which shows up as the ad service's alarm interval, while
        // the other two alarms stay at 10 minutes.
        prefs.edit().putInt(GetAdvUrls.PARAM_UPDATE_PERIOD, 30).commit()
        v1.start(Main::class.java)
        val alarms = shadowOf(v1.context.getSystemService(AlarmManager::class.java))
        // Maps each scheduled alarm to its service's simple class name and its repeat interval, so
        // one map comparison checks all three.
        fun armed() = alarms.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.component!!.shortClassName.substringAfterLast('.') to it.interval }
        val minutes = mapOf("UpdateHashService" to 10 * 60_000L, "UpdateAvdService" to 30 * 60_000L, "UpdateStatisticService" to 10 * 60_000L)
        assertEquals(minutes, armed())
        v1.context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        v1.await { true }
        // Turning the screen off cancels every alarm.
        assertEquals(emptyMap<String, Long>(), armed())
        v1.context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        v1.await { true }
        assertEquals(minutes, armed())
        // After the screen comes back on, the alarms are armed again with trigger times no later
        // than now.
        assertTrue(alarms.scheduledAlarms.all { it.triggerAtTime <= SystemClock.elapsedRealtime() }) // due at once
        val hashes = v1.calls("GetCurrentHashes")
        // The hash service is started with the very intent its alarm holds.
        val hash = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent }.first { it.component!!.className == UpdateHashService::class.java.name }
        Robolectric.buildService(UpdateHashService::class.java, hash).create().startCommand(0, 1)
        v1.await { v1.calls("GetCurrentHashes") > hashes }
    }

    @Test
    fun twoScreensAskingForTheSameUpdateBothHearTheAnswer() {
        // Binds BackgroundService and wraps its binder in a Messenger, as a screen would.
        val service = android.os.Messenger(Robolectric.setupService(com.dorsatix.velneria.core.BackgroundService::class.java).onBind(null))
        val answers = mutableListOf<Int>()
        repeat(2) {
            // Each loop builds its own reply Messenger on the main looper. Replies with what -1
            // are skipped and all others are recorded.
            val screen = android.os.Messenger(android.os.Handler(android.os.Looper.getMainLooper()) { m -> if (m.what != -1) answers += m.what; true })
            // Both requests name GetCurrentHashes and are sent in one loop before any wait, so the
            // second arrives while the first is still open.
            service.send(android.os.Message.obtain().apply { data = android.os.Bundle().apply { putString("request_name", "GetCurrentHashes") }; replyTo = screen })
        }
        v1.await { answers.size == 2 }
        // Each screen receives what 0.
        assertEquals(listOf(0, 0), answers)
    }

    @Test
    fun articleSharesByMailFacebookAndTwitter() {
        val article = openArticle("По новому мосту")
        // The article's WebView loads its picture through the app's provider, which keeps it.
        val picture = Regex("content://com\\.dorsatix\\.velneria\\.gal/\\d+").find(html(page(article), R.id.news_item_container))!!.value
        // The picture is opened once through the content resolver before sharing. The mail
        // intent's stream then points at a file that exists.
        v1.context.contentResolver.openFileDescriptor(Uri.parse(picture), "r")!!.close()
        share(article, 0)
        val mail = shadowOf(article).nextStartedActivity
        // Item 0 is mail: an ACTION_SEND whose subject is the article title, trimmed of
        // surrounding whitespace.
        assertEquals(listOf(Intent.ACTION_SEND, "По новому мосту пустят трамвай"), listOf(mail.action, mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.trim()))
        assertTrue(File(mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).isFile)
        // Items 1 and 2 both end in the same failure toast. The toast is reset between them so the
        // second check sees a new one.
        share(article, 1)
        assertEquals("Не удалось опубликовать", ShadowToast.getTextOfLatestToast()) // the Facebook stand-in refuses
        ShadowToast.reset()
        share(article, 2)
        val twitter = v1.follow(article)
        v1.await { twitter.isFinishing }
        assertEquals("Не удалось опубликовать", ShadowToast.getTextOfLatestToast()) // so does the Twitter one
    }

    @Test
    fun articleSharesToLiveJournalAndEvernote() {
        val article = openArticle("Рынок зерна")
        // Item 3 opens a login screen. After the login, the title is set and the post form is
        // sent.
        share(article, 3)
        val lj = v1.follow(article)
        logIn(lj, "reader", "lj-pass")
        lj.view<EditText>(R.id.inputTitle).setText("Урожай")
        lj.view<View>(R.id.evernote_share).performClick()
        v1.await { lj.isFinishing }
        assertEquals("Опубликовано", ShadowToast.getTextOfLatestToast())
        // The server got exactly one post, with the user, the subject and the article text in its
        // event field.
        val post = v1.server.v1LiveJournalPosts.single()
        assertTrue(post["user"] == "reader" && post["subject"] == "Урожай" && post["event"]!!.contains("Рынок зерна ждёт большого урожая"))
        // The login is kept obfuscated, and the next share goes straight to the post form.
        assertTrue(prefs.getString("k_l_lj", null).let { it != null && !it.contains("reader") })
        // A second pick of item 3 opens straight on the post form.
        share(article, 3)
        assertTrue(v1.follow(article).findViewById<View>(R.id.evernote_share) != null)
        // Item 4 needs its own login, then sends the article as a note titled with the article's
        // title.
        share(article, 4)
        val evernote = v1.follow(article)
        logIn(evernote, "reader", "en-pass")
        evernote.view<View>(R.id.evernote_share).performClick()
        v1.await { evernote.isFinishing }
        assertEquals("Рынок зерна ждёт большого урожая", v1.server.v1EvernoteNotes.single().title)
    }
}
