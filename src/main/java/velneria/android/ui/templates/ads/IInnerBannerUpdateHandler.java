/*
 * Receives an inner banner update as the new banner, which may be null, together with its id.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nullable;

public interface IInnerBannerUpdateHandler {
    void handle(@Nullable BannerInfo newBanner, final int newBannerId);
}
