// Stand-in for the Yandex Mobile Ads SDK's native ad listener (not served here). The loader
// stand-in only ever calls onAdFailedToLoad. Written in Java so that overrides in Kotlin may name
// the parameters freely.
package com.yandex.mobile.ads.nativeads;

import com.yandex.mobile.ads.common.AdRequestError;

public interface NativeAdLoadListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailedToLoad(AdRequestError error);
}
