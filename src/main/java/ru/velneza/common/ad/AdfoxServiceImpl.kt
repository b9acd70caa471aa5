/*
 * Builds and loads Yandex Mobile Ads units, with AdFox targeting parameters taken from the
 * injected ConfigService. Both the banner path and the native path put the owner id, p1, p2 and pt
 * values plus numbered puid entries into a parameter map. Each path reports the outcome only
 * through the caller's no-argument callbacks. Banners use adUnitId with adfP1 and adfP2, and
 * native ads use adUnitId2 with the v2 values.
 */
package ru.velneza.common.ad

import android.app.Application
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.config.ConfigService

class AdfoxServiceImpl: KoinComponent, AdfoxService {

    /**
     * Both dependencies are resolved lazily from Koin on first use, so they must be registered
     * before any method runs.
     */
    private val context: Application by inject()
    private val configService: ConfigService by inject()

    override fun initialize() {
        MobileAds.initialize(context) {}
    }

    override fun createAdFlexBanner(
        width: Int,
        height: Int,
        puids: List<String>,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit
    ): BannerAdView {
        // Each call creates a new view and returns it to the caller to host.
        val adView = BannerAdView(context)

        adView.setAdUnitId(configService.adUnitId)
        adView.setAdSize(AdSize.flexibleSize(width, height))
        val adRequest =
            AdRequest.Builder()
                .setParameters(
                    buildMap {
                        put("adf_ownerid", configService.adFoxOwnerId.toString())
                        put("adf_p1", configService.adfP1)
                        put("adf_p2", configService.adfP2)
                        put("adf_pt", configService.adfPt)
                        // Puids are numbered from 1 in list order: ["a","b"] adds adf_puid1=a and
                        // adf_puid2=b, and an empty list adds none.
                        puids.forEachIndexed { index, puid ->
                            put("adf_puid${index + 1}", puid)
                        }
                    }
                )
                .build()

        adView.loadAd(adRequest)

        // Only load success and failure reach the caller; the other banner events do nothing.
        adView.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                onAdLoaded.invoke()
                println("TAGTAG SUCCESS AD")
            }

            override fun onAdFailedToLoad(p0: AdRequestError) {
                onAdFailedToLoad.invoke()
                println("TAGTAG $p0")
            }

            override fun onAdClicked() {

            }

            override fun onLeftApplication() {

            }

            override fun onReturnedToApplication() {

            }

            override fun onImpression(p0: ImpressionData?) {

            }

        })
        return adView
    }

    override fun loadNativeAd(
        view: NativeBannerView,
        puids: List<String>,
        onLoaded: () -> Unit,
        onFailed: () -> Unit
    ) {
        // Native ads use the second ad unit and the v2 p1/p2 values, but share the owner id and pt
        // with banners.
        val adLoader = NativeAdLoader(context)
        val adRequestConfiguration =
            NativeAdRequestConfiguration.Builder(configService.adUnitId2)
                .setParameters(
                    buildMap {
                        put("adf_ownerid", configService.adFoxOwnerId.toString())
                        put("adf_p1", configService.adfP1v2)
                        put("adf_p2", configService.adfP2v2)
                        put("adf_pt", configService.adfPt)
                        puids.forEachIndexed { index, puid ->
                            put("adf_puid${index + 1}", puid)
                        }
                    }
                )
                .build()
        // The listener is attached before loadAd. On success the ad is bound to the given template
        // view before onLoaded fires, so the caller can show the view at once.
        adLoader.setNativeAdLoadListener(object : NativeAdLoadListener {
            override fun onAdLoaded(nativeAd: NativeAd) {
                view.setAd(nativeAd)
                onLoaded.invoke()
            }

            override fun onAdFailedToLoad(p0: AdRequestError) {
                onFailed.invoke()
            }
        })
        adLoader.loadAd(adRequestConfiguration)
    }
}
