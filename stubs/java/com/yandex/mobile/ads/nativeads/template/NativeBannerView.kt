// Stand-in for the Yandex Mobile Ads SDK's native ad template view (not served here): an empty
// view. The native ad loader stand-in never delivers an ad, so it never gets one to show.
package com.yandex.mobile.ads.nativeads.template

import android.content.Context
import android.widget.FrameLayout
import com.yandex.mobile.ads.nativeads.NativeAd

class NativeBannerView(context: Context) : FrameLayout(context) {

    fun setAd(nativeAd: NativeAd) {
        // Nothing to draw: the stand-in has no ad content.
    }
}
