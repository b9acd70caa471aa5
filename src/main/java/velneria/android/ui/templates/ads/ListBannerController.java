/*
 * List variant of InnerBannerController: it requests ListData, reports stats as BannerType.List,
 * never marks requests as from the start node, and accepts an answer only if it has an item at the
 * controller's position.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * Контроллер баннеров для списков
 */
public class ListBannerController extends InnerBannerController {

  public ListBannerController(@Nonnull IPageConnectivity pageConnectivity,
                              @Nonnull BannerPosition bannerPosition,
                              @Nonnull IInnerBannerConnector listBannerConnector) {
    super(pageConnectivity, bannerPosition, listBannerConnector);
  }

  @Override
  protected boolean bannerIsValid(@Nonnull AdForViewModel adForViewModel) {
    final int position = getBannerPosition().getPosition();
    // position + 1 items are needed: FIRST (0) needs one and SECOND (1) needs two, which keeps the
    // base class's innerItems.get(position) in range.
    return adForViewModel.innerItems.size() >= position + 1;
  }

  @Override
  protected boolean isFromStartNode() {
    return false;
  }

  @Override
  protected AdForViewModel.RequestType getRequestType() {
    return AdForViewModel.RequestType.ListData;
  }

  @Override
  protected BannerType getStatEventBannerType() {
    return BannerType.List;
  }
}
