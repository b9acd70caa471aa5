package com.dorsatix.velneria

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import ru.velneza.StubServerRule
import com.dorsatix.velneria.adv.NSADatabase
import com.dorsatix.velneria.core.BackgroundService

/**
 * v1 against the stand-in server, on a host like the phones it ran on: external storage is
 * mounted, and binding BackgroundService (as every v1 screen does) reaches a running instance.
 * Each test runs on a fresh phone (no ad pictures kept from another), lets the app's requests
 * settle and closes the screens it started.
 * Test classes also name V1Host's shadows, for Main's tabs.
 */
class V1Rule : TestRule {
    val app = StubServerRule()
    val server get() = app.server
    val context get() = RuntimeEnvironment.getApplication()

    private val host = object : ExternalResource() {
        override fun before() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            // What Launcher does first, for the screens a test starts itself.
            java.io.File(Environment.getExternalStorageDirectory(), "Velneria_cache").mkdirs()
            ClientState.loadSettings(Launcher.getPreference(context))
            val service = Robolectric.setupService(BackgroundService::class.java)
            shadowOf(context).setComponentNameAndServiceForBindService(
                ComponentName(context, BackgroundService::class.java), service.onBind(null))
            NSADatabase.getStorageDirectory().listFiles()?.forEach { it.delete() }
        }

        override fun after() {
            // The app's threads finish talking to this server before the next test's takes its place.
            do {
                val heard = server.requests.size
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(200)
            } while (server.requests.size != heard)
            started.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        }
    }
    private val started = mutableListOf<ActivityController<out Activity>>()

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(app).around(host).apply(base, description)

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

    /** The activity that [from] started last, as Android resolves its intent (an implicit one through the manifest). */
    fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: error("nothing started")
        val name = next.component?.className ?: context.packageManager.resolveActivity(next, 0)?.activityInfo?.name ?: error("no activity for $next")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(name) as Class<Activity>, next)
    }

    /**
     * Lets the main thread run until the condition holds while other threads talk to the server (at
     * most 20 s); with [clockRuns], the main thread's clock moves on 100 ms each round, for what it
     * has scheduled later.
     */
    fun await(clockRuns: Boolean = false, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; calls: ${calls()}" }
            if (clockRuns) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The requests that reached the plist API, as "Method/args". */
    fun calls() = server.requests.map { it.path }.filter { it.startsWith(API) }.map { it.removePrefix(API) }

    fun calls(method: String) = calls().count { it == method || it.startsWith("$method/") }

    /** The texts of each row of the activity's list. */
    fun rows(a: Activity): List<String> = a.view<ListView>(android.R.id.list).let { list ->
        (0 until (list.adapter?.count ?: 0)).map { list.adapter.getView(it, null, list).texts(false).joinToString(" | ") }
    }

    /** Clicks the list row that shows this text, the way a touch does (the adapter's cursor moves to it). */
    fun click(a: Activity, text: String) {
        val list = a.view<ListView>(android.R.id.list)
        val position = rows(a).indexOfFirst { it.contains(text) }
        check(position >= 0) { "no row with $text in ${rows(a)}" }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    fun query(sql: String): List<String> = context.contentResolver.query(Uri.parse("content://com.ipspirates.velneria.articles/raw"), null, sql, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

private const val API = "/services/android.svc/"

/** The texts of the TextViews under this view (only the shown ones, unless [shown] is false), in layout order. */
fun View.texts(shown: Boolean = true): List<String> = when {
    shown && !isShown -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(shown) }
    else -> emptyList()
}
