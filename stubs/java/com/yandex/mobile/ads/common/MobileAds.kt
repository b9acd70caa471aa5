// Stand-in for the Yandex Mobile Ads SDK (not served here): the SDK entry point, ad requests and
// their errors. No ad is ever fetched; every load answers "no ad" (see BannerAdView and
// NativeAdLoader).
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    /** There is nothing to set up; the listener is told so on the main thread. */
    fun initialize(context: Context, listener: InitializationListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationCompleted() }
    }
}

fun interface InitializationListener {
    fun onInitializationCompleted()
}

class AdRequest private constructor(val parameters: Map<String, String>) {

    class Builder {
        private var parameters: Map<String, String> = emptyMap()

        fun setParameters(parameters: Map<String, String>): Builder {
            this.parameters = parameters
            return this
        }

        fun build(): AdRequest = AdRequest(parameters)
    }
}

class AdRequestError(val code: Int, val description: String) {

    override fun toString(): String = "AdRequestError(code=$code, description=$description)"

    companion object {
        /** The stand-in's only error: no ad to show. */
        const val NO_FILL = 4
    }
}

/** Details of a shown ad; the stand-in shows none. */
interface ImpressionData
