// Stand-in for the Yandex Mobile Ads SDK's native ads (not served here): a loader that always
// answers "no ad". loadAd reports onAdFailedToLoad to the listener set at delivery time, posted on
// the main looper like the real, asynchronous SDK.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequestError

class NativeAdLoader(context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener) {
        this.listener = listener
    }

    fun loadAd(configuration: NativeAdRequestConfiguration) {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdFailedToLoad(AdRequestError(AdRequestError.NO_FILL, "no ad"))
        }
    }
}

class NativeAdRequestConfiguration private constructor(
    val adUnitId: String,
    val parameters: Map<String, String>
) {
    class Builder(private val adUnitId: String) {
        private var parameters: Map<String, String> = emptyMap()

        fun setParameters(parameters: Map<String, String>): Builder {
            this.parameters = parameters
            return this
        }

        fun build(): NativeAdRequestConfiguration = NativeAdRequestConfiguration(adUnitId, parameters)
    }
}

/** A loaded native ad; the stand-in never loads one. */
interface NativeAd
