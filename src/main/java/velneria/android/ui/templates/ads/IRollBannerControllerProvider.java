/*
 * Returns a roll banner controller, which is declared non-null.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nonnull;

public interface IRollBannerControllerProvider {
    @Nonnull
    public IRollBannerController provideRollBannerController();
}
