package ru.velneza.android

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import ru.velneza.StubServerRule

/**
 * The current app against the stand-in server: launches MainActivity (optionally with a deep
 * link) and waits for what it shows or asks the server for.
 */
class CurrentAppRule : TestRule {
    val app = StubServerRule()
    val compose = createEmptyComposeRule()
    lateinit var activity: ActivityScenario<MainActivity>

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(app).around(compose).apply(base, description)

    fun launch(uri: String? = null) {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        uri?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        activity = ActivityScenario.launch(intent)
    }

    /** The texts of every window the app shows (a bottom sheet or dialog has its own). */
    fun texts() = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { it.texts() }

    /** Lets the app's main thread run until the condition holds (at most 20 s). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            compose.waitForIdle()
            Thread.sleep(50)
        }
    }

    fun waitForText(text: String) = await { texts().any { it.contains(text) } }

    /** How many requests reached the stand-in API under this path. */
    fun calls(path: String) = app.server.requests.count { it.path == "/mobileapi/$path" }
}
