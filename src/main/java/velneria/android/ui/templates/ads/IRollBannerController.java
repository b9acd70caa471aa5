/*
 * Lets a roll banner controller request a banner for a view by banner id, roll flag and period
 * index, then show or close it.
 */
package velneria.android.ui.templates.ads;

public interface IRollBannerController {
    void requestBannerForView(int viewId, int bannerId, boolean isRoll, int periodIndex);
    void show();
    void close();
}
