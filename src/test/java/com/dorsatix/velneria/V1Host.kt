package com.dorsatix.velneria

import android.app.Activity
import android.app.ActivityGroup
import android.app.LocalActivityManager
import android.content.Intent
import android.graphics.Rect
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.TabHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.shadows.ShadowWebView

// The host for v1's tabs. Robolectric's own shadows of TabHost, TabSpec and ActivityGroup keep
// tabs in a list of their own and start no tab activity; these empty ones let Android's code run.
// Android's LocalActivityManager starts a tab's activity through parts of ActivityThread that
// Robolectric lacks, so V1LocalActivityManager starts it the way Robolectric starts any activity
// and embeds its window, as a device does. A device's WebView also hands out the zoom controls
// that v1's article view hides, and reports each page it loads as finished; a device's
// SurfaceView reports the frame of its surface (the full-screen ad's taps are placed by it).
// Tests and the start command of v1 name them in @Config(shadows = ...).

@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec

@Implements(ActivityGroup::class)
class RealActivityGroup : ShadowActivity()

@Implements(LocalActivityManager::class)
class V1LocalActivityManager {
    private val started = LinkedHashMap<String, ActivityController<out Activity>>()
    private var current: Activity? = null

    @Implementation
    fun startActivity(id: String, intent: Intent): Window {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        current = started.getOrPut(id) { Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume() }.get()
        return current!!.window
    }

    @Implementation
    fun getActivity(id: String): Activity? = started[id]?.get()

    @Implementation
    fun getCurrentActivity(): Activity? = current
}

@Implements(WebView::class)
class V1WebView : ShadowWebView() {
    init {
        performSuccessfulPageLoadClientCallbacks()
    }

    @Implementation
    fun getZoomControls(): View = View(RuntimeEnvironment.getApplication())
}

@Implements(SurfaceView::class)
class V1SurfaceView : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: SurfaceView
    private val holder = object : FakeSurfaceHolder() {
        override fun getSurfaceFrame() = Rect(0, 0, view.width, view.height)
    }

    @Implementation
    public override fun getHolder(): SurfaceHolder = holder
}
