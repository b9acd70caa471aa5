/*
 * Adapts InnerBannerController to document pages. It supplies DocumentData as the request type,
 * DocumentAd as the stat-event banner type, and the start-node flag given at construction. It
 * accepts a banner only if the banner has at least one inner item.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public class DocumentBannerController extends InnerBannerController {

    private final boolean mFromStartNode;

    public DocumentBannerController(@Nonnull IPageConnectivity pageConnectivity,
                                    @Nonnull BannerPosition bannerPosition,
                                    @Nonnull IInnerBannerConnector listBannerConnector,
                                    final boolean fromStartNode) {
        super(pageConnectivity, bannerPosition, listBannerConnector);
        this.mFromStartNode = fromStartNode;
    }

    protected boolean bannerIsValid(@Nonnull final AdForViewModel banner) {
        int minItemsCount = 1;
        // Example: a model with zero inner items is rejected; one with one or more is accepted.
        return banner.innerItems.size() >= minItemsCount;
    }

    protected boolean isFromStartNode() {
        return mFromStartNode;
    }

    protected AdForViewModel.RequestType getRequestType() {
        return AdForViewModel.RequestType.DocumentData;
    }

    protected BannerType getStatEventBannerType() {
        return BannerType.DocumentAd;
    }
}
