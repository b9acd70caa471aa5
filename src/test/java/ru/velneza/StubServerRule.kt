package ru.velneza

import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.CompositionLocal
import org.junit.rules.ExternalResource
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import ru.velneza.common.di.initKoin
import stubserver.StubServer

/**
 * Starts the stand-in server, points the app at it and makes sure the app's Koin graph runs, for
 * one test; afterwards stops both.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        server.pointAtThis()
        // Robolectric's device has no ANDROID_ID, which every real device has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The app's own Application has started Koin already; a plain one leaves it to the test.
        if (GlobalContext.getOrNull() == null) initKoin { androidContext(RuntimeEnvironment.getApplication()) }
        // koin-compose keeps the first Koin it meets as the default of its composition locals for
        // good; each test starts a new Koin, so the defaults read the current one again.
        val default = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }
        val holder = Class.forName("androidx.compose.runtime.LazyValueHolder").getConstructor(Function0::class.java)
        default.set(LocalKoinApplication, holder.newInstance({ GlobalContext.get() }))
        default.set(LocalKoinScope, holder.newInstance({ GlobalContext.get().scopeRegistry.rootScope }))
    }

    override fun after() {
        stopKoin()
        server.stop()
    }

    inline fun <reified T : Any> get(vararg parameters: Any): T = GlobalContext.get().get { parametersOf(*parameters) }

    /** Waits for work on other threads, letting the main looper run meanwhile. */
    fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
