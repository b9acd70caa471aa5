package com.dorsatix.velneria

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * v1's start (README): Launcher on Robolectric against the stand-in server, then Main with its
 * news tab and its list banner. Prints the texts of the news tab and writes target/v1-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RealTabHost::class, RealTabSpec::class, RealActivityGroup::class, V1LocalActivityManager::class, V1WebView::class])
class V1AppStart {
    @get:Rule
    val v1 = V1Rule()

    @Test
    fun start() {
        val launcher = v1.start(Launcher::class.java)
        v1.await { launcher.isFinishing }
        val main = v1.follow(launcher)
        val screen = main.window.decorView
        v1.await { screen.texts().size > 8 }
        Thread.sleep(1000) // the list's pictures
        v1.await { true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the list banner's turn
        println(screen.texts().joinToString("\n"))
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/v1-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
