// Stand-in for the Yandex Mobile Ads SDK's banners (not served here): an empty banner view that
// always answers "no ad". loadAd reports onAdFailedToLoad to the listener set at delivery time,
// posted on the main looper like the real, asynchronous SDK.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError

class BannerAdView(context: Context) : FrameLayout(context) {
    private var listener: BannerAdEventListener? = null

    // No ad is fetched, so the unit and size are not needed.
    fun setAdUnitId(adUnitId: String) {}

    fun setAdSize(adSize: AdSize) {}

    fun setBannerAdEventListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdFailedToLoad(AdRequestError(AdRequestError.NO_FILL, "no ad"))
        }
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        fun flexibleSize(width: Int, height: Int): AdSize = AdSize(width, height)
    }
}
