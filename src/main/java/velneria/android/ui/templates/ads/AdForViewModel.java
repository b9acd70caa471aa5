/*
 * Turns a Types.ModelAdForView response into an immutable UI model. It copies the header's view
 * id, the target id and the start-node flag, and maps the wire request type onto RequestType by
 * constant name. Each received item is wrapped as an InnerViewBanner in list order. The
 * full-screen banner becomes a BannerInfo when the response has one.
 */
package velneria.android.ui.templates.ads;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class AdForViewModel {

    @Nullable
    public final BannerInfo fullScreenBanner;
    public final int viewId;
    public final int targetId;
    @Nonnull
    public final RequestType requestType;
    public final boolean fromStartNode;
    @Nonnull
    public final List<InnerViewBanner> innerItems;

    /**
     * Conversions in both directions go through valueOf by name, so these constants must keep the
     * same names as Types.AdForViewRequestType, or valueOf throws IllegalArgumentException.
     */
    public enum RequestType {
        CacheData,
        ServerData,
        BottomData,
        ListData,
        DocumentData
    }

    public AdForViewModel(@Nonnull final Types.ModelAdForView model) {
        viewId = model.getRequestHeader().getViewID();
        targetId = model.getTargetId();
        requestType = RequestType.valueOf(model.getRequestType().toString());
        fromStartNode = model.getFromStartNode();

        // The list is presized to the response's item count; an empty response gives an empty
        // list, never null.
        innerItems = new ArrayList<InnerViewBanner>(model.getItemsCount());
        for (Types.BannerOrNews bannerOrNews : model.getItemsList()) {
            innerItems.add(new InnerViewBanner(bannerOrNews.getBanner(), bannerOrNews.getNews()));
        }

        // A missing full-screen banner stays null here, so readers must check for null or use
        // BannerInfo.isEmpty.
        if(model.getFullScreenBanner() != null) {
            fullScreenBanner  = new BannerInfo(model.getFullScreenBanner());
        } else {
            fullScreenBanner = null;
        }
    }
}
