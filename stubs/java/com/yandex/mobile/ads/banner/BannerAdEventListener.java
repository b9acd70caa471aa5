// Stand-in for the Yandex Mobile Ads SDK's banner listener (not served here). The banner stand-in
// only ever calls onAdFailedToLoad. Written in Java so that overrides in Kotlin may name the
// parameters freely.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdClicked();

    void onLeftApplication();

    void onReturnedToApplication();

    void onImpression(ImpressionData impressionData);
}
