/*
 * Robolectric tests for the app's own ad code. Each test puts rows into the ad database or values
 * into preferences, then drives NSADownloader, NSACursorAdapter, NSAUpdater or NSAStatistic and
 * checks what comes back or what stays stored. The banner helper writes a single banner, id 9,
 * whose dates run from a day before now to a day after, so in these tests its show caps decide
 * whether shows() gets content. Preference keys from GetAdvUrls choose the list banner's row and
 * the address that statistics go to.
 */
package com.dorsatix.velneria

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import com.dorsatix.velneria.adv.NSABannerView
import com.dorsatix.velneria.adv.NSACursorAdapter
import com.dorsatix.velneria.adv.NSADatabase
import com.dorsatix.velneria.adv.NSADownloader
import com.dorsatix.velneria.adv.NSAStatistic
import com.dorsatix.velneria.adv.NSAUpdater
import com.dorsatix.velneria.helper.DateTimeHelper
import com.dorsatix.velneria.parser.GetAdvUrls
import com.dorsatix.velneria.providers.NsaProvider
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules v1's own ads rest on: a banner's show caps, the list banner's place, statistics that wait for the server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class V1AdRulesTest {
    @get:Rule
    val v1 = V1Rule()

    /**
     * Lazy, so the database helper is built on first use inside a test, once the rule has prepared
     * the context. The same handle serves the inserts, the delete and the raw update.
     */
    private val db by lazy { NSADatabase(v1.context).writableDatabase }
    /**
     * A getter, so every use asks again for the default preferences of the rule's context.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(v1.context)

    /** A list banner whose campaign runs today, with the caps given. */
    private fun banner(shows: Int, period: Int, perPeriod: Int) {
        val now = System.currentTimeMillis()
        db.insert("banners", null, ContentValues().apply {
            put("banner_id", 9); put("platform_id", 1); put("banner_type", 1); put("image", 1); put("image_l", 2); put("user_targeting", "0")
            put("show_for_banner", shows); put("freq_targ_period", period); put("freq_targ_count", perPeriod)
            // The day offsets are multiplied by 86 400 000 ms. With -1 both begin dates fall a day
            // before now, and with 1 both end dates fall a day after, so the banner is running
            // while the test runs.
            for ((column, days) in listOf("campagin_begin_date" to -1, "banner_begin_date" to -1, "campagin_end_date" to 1, "banner_end_date" to 1))
                put(column, DateTimeHelper.getISOString(Date(now + days * 86_400_000L)))
        })
    }

    /** Whether the downloader gives a list banner its content now. */
    private fun shows() = NSABannerView(v1.context, null).also { NSADownloader(v1.context, it, 1).run() }.content != null

    @Test
    fun bannerShowsWithinItsTotalAndPerPeriodCaps() {
        // A total cap of 2 with no period cap: the first two downloads get content and the third
        // gets none.
        banner(shows = 2, period = 0, perPeriod = 0)
        assertEquals(listOf(true, true, false), List(3) { shows() })
        db.delete("banners", null, null)
        // A total cap of 10 but 2 per 60-minute period, so here the period cap is what stops the
        // third show.
        banner(shows = 10, period = 60, perPeriod = 2)
        assertEquals(listOf(true, true, false), List(3) { shows() })
        // Subtracts 61 × 60 000 ms from start_show, one minute more than the 60-minute period.
        db.execSQL("update banners set start_show = start_show - ?", arrayOf(61 * 60_000L)) // an hour on: a new period
        assertTrue(shows())
    }

    @Test
    fun listBannerTakesItsPlaceAndTheRowsAfterItMoveDown() {
        banner(shows = 10, period = 0, perPeriod = 0)
        // Place is a zero-based row index: 1 puts the banner in as the second row, where it has
        // item id -1.
        prefs.edit().putInt(GetAdvUrls.PARAM_ADV_LIST_PLACE, 1).commit()
        val rows = MatrixCursor(arrayOf("_id")).apply { listOf(11, 12, 13).forEach { addRow(arrayOf(it)) } }
        val adapter = object : NSACursorAdapter(v1.context, rows, false) {
            override fun newView(context: Context, cursor: Cursor, parent: ViewGroup) = View(context)
            override fun bindView(view: View, context: Context, cursor: Cursor) {}
        }
        // Reads the ids through the adapter on every call, so each call reflects the place stored
        // in preferences at that moment.
        fun ids() = (0 until adapter.count).map { adapter.getItemId(it) }
        assertEquals(listOf(11L, 12L, 13L), ids()) // until the banner has its picture
        // A count of 4 is the three cursor rows plus the banner.
        v1.await(clockRuns = true) { adapter.count == 4 }
        assertEquals(listOf(11L, -1L, 12L, 13L), ids())
        // Place 3 equals the number of cursor rows, so the banner goes after the last row. The
        // next step's place 4 is beyond that, and the banner is left out.
        prefs.edit().putInt(GetAdvUrls.PARAM_ADV_LIST_PLACE, 3).commit()
        assertEquals(listOf(11L, 12L, 13L, -1L), ids())
        prefs.edit().putInt(GetAdvUrls.PARAM_ADV_LIST_PLACE, 4).commit()
        assertEquals(listOf(11L, 12L, 13L), ids()) // past the end: no banner
    }

    @Test
    fun aHashAnswerWithoutItsTagsGivesNoHash() {
        // The updater is pointed at an ordinary HTML page. The answer has no hash tags, and
        // update() returns an empty string without throwing.
        assertEquals("", NSAUpdater("${v1.server.baseUrl}pages/legal.html", v1.context, true).update())
    }

    @Test
    fun statisticsStayUntilTheServerTakesThem() {
        // The provider is handed a whole SELECT statement as its selection argument. The count of
        // the returned cursor is the number of stored events.
        fun events() = v1.context.contentResolver.query(NsaProvider.CONTENT_URI, null, "select _id from events", null, null)!!.use { it.count }
        repeat(2) { NSAStatistic.putEvent(v1.context, "9", "1", "0") } // within the hour: one event, counted twice
        // The statistics address is set to a path the server does not answer, so after start() the
        // stored event row is still there.
        prefs.edit().putString(GetAdvUrls.PARAM_ADV_STATISTICS, "${v1.server.baseUrl}v1ads/nowhere").commit()
        NSAStatistic(v1.context).start()
        assertEquals(1, events())
        // With the real statistics path, start() sends the event and the row is removed from the
        // table.
        prefs.edit().putString(GetAdvUrls.PARAM_ADV_STATISTICS, "${v1.server.baseUrl}v1ads/stat").commit()
        NSAStatistic(v1.context).start()
        assertEquals(0, events())
        // The server takes a report only when every event's hash checks out.
        assertEquals(listOf(listOf("9", "0", "2")), v1.server.v1AdEvents.map { e -> listOf("BannerID", "EventID", "Count").map { e[it] } })
    }
}
