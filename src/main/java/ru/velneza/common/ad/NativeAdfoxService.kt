/*
 * Contract for starting the ad SDK and requesting flexible banners or native template ads; callers
 * receive only success or failure signals.
 */
package ru.velneza.common.ad

import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.nativeads.template.NativeBannerView

interface NativeAdfoxService {

    fun initialize()

    fun createAdFlexBanner(
        width: Int,
        height: Int,
        puids: List<String>,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit
    ): BannerAdView

    fun loadNativeAd(
        view: NativeBannerView,
        puids: List<String>,
        onLoaded: () -> Unit,
        onFailed: () -> Unit
    )
}
