/*
 * Decides when to request a banner inside content, passes the answer to the view through
 * IInnerBannerConnector, and reports at most one shown statistic per page. The caller sets the id
 * and the visibility flags, then calls loadBanner or loadForced. request builds an
 * AdForViewReceiver whose handler sends each answer to onNewBanner, onSameBanner or onEmptyBanner,
 * and each of these marks the request as finished. sendStatEvent fires only once that mark and
 * both visibility flags are set. Subclasses choose the request type, the stat banner type, the
 * start-node flag and the validity test.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * Контроллер баннеров внутри контента
 */
public abstract class InnerBannerController {

  private final @Nonnull IPageConnectivity mPageConnectivity;
  private final @Nonnull BannerPosition mBannerPosition;
  private final @Nonnull IInnerBannerConnector mListBannerConnector;

  public InnerBannerController(@Nonnull IPageConnectivity pageConnectivity,
                               @Nonnull BannerPosition bannerPosition,
                               @Nonnull IInnerBannerConnector listBannerConnector) {
    mPageConnectivity = pageConnectivity;
    mBannerPosition = bannerPosition;
    mListBannerConnector = listBannerConnector;
  }

  protected @Nonnull BannerPosition getBannerPosition() {
    return mBannerPosition;
  }

  /**
   * View id sent with each request and stat event; it is read when each receiver or event is
   * built.
   */
  private int mIncrementalId;

  public void setIncrementalId(int incrementalId) {
    if (mIncrementalId != incrementalId) {
      mIncrementalId = incrementalId;
    }
  }

  /**
   * Banner last pushed to the connector. Only an empty answer clears it, not clear(), so
   * applyLastBanner can push it again after clear().
   */
  private @Nullable BannerInfo mLastBanner;

  public void applyLastBanner() {
    if (mLastBanner != null)
      mListBannerConnector.handleNewBanner(mLastBanner);
  }

  private boolean mVisibleOnPage;

  public boolean isVisibleOnPage() { return mVisibleOnPage; }

  public void setVisibleOnPage(boolean isVisiblePage) {
    mVisibleOnPage = isVisiblePage;
    sendStatEvent();
  }

  private boolean mVisibleOnToUser;

  public boolean isVisibleOnToUser() { return mVisibleOnToUser; }

  public void setVisibleOnToUser(boolean isVisibleToUser) {
    mVisibleOnToUser = isVisibleToUser;
    sendStatEvent();
  }

  /**
   * Page id of the last request. It starts at 0, so a first loadBanner(0, ...) takes the branch
   * that makes no request.
   */
  private int mStatPage;

  public void loadBanner(int statPage, boolean tabHasChanged) {
    // && binds tighter than ||, so no request is made if the page is unchanged, or if an answer
    // already came on this page and the tab did not change. With mStatPage 5: loadBanner(5, true)
    // skips, and loadBanner(7, true) requests. After an answer, loadBanner(7, false) skips. When
    // the skip finds no banner at all, the connector is told it is empty, and showCounted false
    // keeps an already sent shown event from being sent again.
    if (mStatPage == statPage || mOneRequestSentPerPage && !tabHasChanged) {
      mOneRequestSentPerPage = true;
      if (mBanner == null && mLastBanner == null) {
        onEmptyBanner(false);
      }
    } else {
      mStatPage = statPage;
      request();
    }
  }

  public void loadForced() {
    request();
  }

  private void request() {
    final AdForViewReceiver receiver =
        new AdForViewReceiver(mPageConnectivity, mIncrementalId, getRequestType(), isFromStartNode(), mStatPage,
                              new AdForViewReceiver.IAdForViewHandler() {

      @Override
      public void handleData(@Nonnull AdForViewModel data) {
        // bannerIsValid runs first so that innerItems.get(position) below stays in range.
        if (!bannerIsValid(data)) {
          onEmptyBanner(true);
        } else {
          final int position = mBannerPosition.getPosition();
          final BannerInfo newBanner = data.innerItems.get(position).banner;
          
          if (newBanner == null || BannerInfo.isEmpty(newBanner)) {
            onEmptyBanner(true);
          } else {
            // Если на данной странице уже выводился баннер, то его не нужно заменять
            if (mLastBanner != null) {
              // A banner already shown on this page keeps its place; only the request is marked as
              // finished, so the stat event can still fire.
              onSameBanner();
            } else {
              // Если баннер тот же, что и был ранее, то нет смысла повторно заполнять список
              if (mBanner == null || !mBanner.equals(newBanner)) {
                onNewBanner(newBanner);
              }
            }
          }
        }
      }

      @Override
      public void handleError(@Nonnull String errorMsg) {
        onEmptyBanner(true);
      }
    }, true);
    receiver.loadData(mIncrementalId);
  }

  protected abstract AdForViewModel.RequestType getRequestType();
  protected abstract BannerType getStatEventBannerType();
  protected abstract boolean isFromStartNode();

  protected abstract boolean bannerIsValid(@Nonnull AdForViewModel adForViewModel);

  /**
   * True once any answer (new, same or empty) has arrived for the current page; it both blocks
   * repeat requests in loadBanner and gates the stat event.
   */
  private boolean mOneRequestSentPerPage;
  private @Nullable BannerInfo mBanner;
  /**
   * Limits the shown event to one per page until clear(), a new banner or a counted empty answer
   * resets it.
   */
  private boolean mShownEventSent;

  /**
   * Resets the per-page state; mLastBanner, mStatPage and mIncrementalId are kept.
   */
  public final void clear() {
    mBanner = null;
    mVisibleOnToUser = false;
    mVisibleOnPage = false;
    mShownEventSent = false;
    mOneRequestSentPerPage = false;
  }

  public final void onBannerClick() {
    // The connector's getters read the fields each time they are called, so they report the ids
    // current at that moment, and 0 when no banner was shown.
    mListBannerConnector.setPopupBannerConnector(new PopupBannerConnector() {
      
      @Override
      public int getViewId() {
        return mIncrementalId;
      }
      
      @Override
      public int getTargetId() {
        return mStatPage;
      }
      
      @Override
      public int getPlatformId() {
        return mLastBanner != null ? mLastBanner.platformId : 0;
      }
      
      @Override
      public int getBannerId() {
        return mLastBanner != null ? mLastBanner.id : 0;
      }
    });
  }

  /**
   * The connector gets the banner before mLastBanner is updated, and the stat event goes last so
   * it carries the new banner's ids.
   */
  private void onNewBanner(@Nonnull BannerInfo newBanner) {
    mOneRequestSentPerPage = true;
    mBanner = newBanner;
    mShownEventSent = false;
    mListBannerConnector.handleNewBanner(mBanner);
    mLastBanner = mBanner;
    sendStatEvent();
  }

  private void onEmptyBanner(boolean showCounted) {
    mOneRequestSentPerPage = true;
    mBanner = null;
    if (showCounted) {
      mShownEventSent = false;
    }
    mListBannerConnector.onBannerEmpty();
    mLastBanner = null;
    sendStatEvent();
  }

  private void sendStatEvent() {
    // All four conditions must hold. If both visibility setters are called before any answer,
    // nothing is sent; the event goes out from onNewBanner or onEmptyBanner when the answer
    // arrives.
    if (!mVisibleOnPage || !mVisibleOnToUser || mShownEventSent || !mOneRequestSentPerPage)
      return;
    
    mShownEventSent = true;
    
    // Баннер может отсутствовать, тогда в счетчик передаем нулевые значения - это тоже показ
    final int bannerId = mLastBanner == null ? 0 : mLastBanner.id;
    final int platformId = mLastBanner == null ? 0 : mLastBanner.platformId;
      
    final SendAdStatEventReceiver.StatEventData data =
      new SendAdStatEventReceiver.StatEventData(
        0, mIncrementalId, bannerId, platformId, getStatEventBannerType(), mStatPage);
    mListBannerConnector.sendStatEvent(data);
  }

  private void onSameBanner() {
    mOneRequestSentPerPage = true;
  }

  //-----------------------------------------------------------------------------------------------

  public enum BannerPosition {
    /**
     * Index into AdForViewModel.innerItems from which this controller takes its banner.
     */
    FIRST(0), SECOND(1);

    private final int pos;

    private BannerPosition(int p_pos) {
      pos = p_pos;
    }

    public int getPosition() {
      return pos;
    }
  }

  /**
   * Implemented by the view side: it receives new banners, empty results, stat events to send, and
   * the popup connector created on a click.
   */
  static public interface IInnerBannerConnector {
    void handleNewBanner(@Nonnull BannerInfo newBanner);
    void onBannerEmpty();
    void sendStatEvent(@Nonnull SendAdStatEventReceiver.StatEventData data);
    void setPopupBannerConnector(@Nonnull PopupBannerConnector connector);
  }
}
