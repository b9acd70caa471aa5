/*
 * Starts MainActivity through createAndroidComposeRule. StubServerRule sits outside it in the
 * chain, so the server and Koin are up before the activity launches and are stopped after it. The
 * one test waits for the first screen, prints its texts and saves a PNG of the window. The two
 * extension functions collect the texts of a semantics subtree and of a rule's root.
 */
package ru.velneza.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.velneza.StubServerRule
import java.io.File

/**
 * The current app's start (README): MainActivity on Robolectric against the stand-in server. Prints
 * the texts of the first screen and writes target/current-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CurrentAppStart {
    val app = StubServerRule()
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule's before runs first, so swapping the order would launch the activity before
     * the server and Koin exist.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun start() {
        // More than five texts is taken as a sign that the first screen has loaded; the wait gives
        // up after 20 s.
        compose.waitUntil(20_000) { compose.texts().size > 5 }
        compose.waitForIdle()
        println(compose.texts().joinToString("\n"))
        val screen = compose.activity.window.decorView
        // The bitmap has the size of the decor view, so the PNG covers the whole window.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist there.
        File("target/current-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * Lists the node's own Text values, then its children's, depth-first; a node without Text adds
 * nothing.
 */
fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.texts(): List<String> =
    onRoot(useUnmergedTree = true).fetchSemanticsNode().texts()
