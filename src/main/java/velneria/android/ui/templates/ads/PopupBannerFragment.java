/*
 * Shows one banner full screen in a frameless dialog. A factory stores the banner, platform, view
 * and target ids and two flags in the argument bundle, and onCreate reads them back. onCreateView
 * builds the BannerViewController and locks the screen orientation. Each onResume loads the banner
 * through BannerReceiver, hands it to the view controller and, if sendAd is set, sends a stat
 * event. The back key, a load or view error and a link click all end in onCloseBanner, which
 * notifies the close listener, restores the saved orientation and dismisses the dialog.
 */
package velneria.android.ui.templates.ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.links.ILinksManager;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

/**
 * Фрагмент с баннером на весь экран
 */
public class PopupBannerFragment extends DialogFragment implements BannerViewController.IInnerBannerConnector {
  private final @Nonnull ILinksManager mLinksManager;
  private final @Nonnull IPageConnectivity mPageConnectivity;
  private final @Nonnull IPageManager mPageManager;

  /**
   * Keys for the argument bundle; a key left unset reads back as 0 or false in onCreate.
   */
  private static final @Nonnull String BF_BANNER_ID = "PopupBannerFragment.bannerId";
  private static final @Nonnull String BF_PLATFORM_ID = "PopupBannerFragment.platformId";
  private static final @Nonnull String BF_TARGET_ID = "PopupBannerFragment.targetId";
  private static final @Nonnull String BF_VIEW_ID = "PopupBannerFragment.viewId";
  private static final @Nonnull String BF_SEND_AD = "PopupBannerFragment.sendAd";
  private static final @Nonnull String BF_IS_TABLET = "PopupBannerFragment.isTablet";

  /**
   * Фабрика конструктора контроллера баннера на весь экран
   */
  public static @Nonnull PopupBannerFragment instance(@Nonnull PopupBannerConnector bannerInfo,
                                                      @Nonnull ILinksManager linksManager,
                                                      @Nonnull IPageConnectivity pageConnectivity,
                                                      @Nonnull IPageManager pageManager,
                                                      boolean sendAd,
                                                      boolean isTablet) {
    // All four ids are copied from bannerInfo as ints at call time, so later changes behind the
    // connector do not reach the fragment.
    final PopupBannerFragment res = new PopupBannerFragment(linksManager, pageConnectivity, pageManager);
    final Bundle args = new Bundle();
    args.putInt(BF_BANNER_ID, bannerInfo.getBannerId());
    args.putInt(BF_PLATFORM_ID, bannerInfo.getPlatformId());
    args.putInt(BF_VIEW_ID, bannerInfo.getViewId());
    args.putInt(BF_TARGET_ID, bannerInfo.getTargetId());
    args.putBoolean(BF_SEND_AD, sendAd);
    args.putBoolean(BF_IS_TABLET, isTablet);
    res.setArguments(args);
    return res;
  }

  /**
   * Фабрика конструктора контроллера баннера на весь экран
   */
  public static @Nonnull PopupBannerFragment instance(int bannerId,
                                                      int platformId,
                                                      @Nonnull PopupBannerConnector viewInfo,
                                                      @Nonnull ILinksManager linksManager,
                                                      @Nonnull IPageConnectivity pageConnectivity,
                                                      @Nonnull IPageManager pageManager,
                                                      boolean sendAd,
                                                      boolean isTablet) {
    // Same as the other factory, except that the banner and platform ids come from the parameters
    // and only the view and target ids come from viewInfo.
    final PopupBannerFragment res = new PopupBannerFragment(linksManager, pageConnectivity, pageManager);
    final Bundle args = new Bundle();
    args.putInt(BF_BANNER_ID, bannerId);
    args.putInt(BF_PLATFORM_ID, platformId);
    args.putInt(BF_VIEW_ID, viewInfo.getViewId());
    args.putInt(BF_TARGET_ID, viewInfo.getTargetId());
    args.putBoolean(BF_SEND_AD, sendAd);
    args.putBoolean(BF_IS_TABLET, isTablet);
    res.setArguments(args);
    return res;
  }

  public PopupBannerFragment(@Nonnull ILinksManager linksManager,
                             @Nonnull IPageConnectivity pageConnectivity,
                             @Nonnull IPageManager pageManager) {
    mLinksManager = linksManager;
    mPageConnectivity = pageConnectivity;
    mPageManager = pageManager;
  }

  public static final @Nonnull String FRAGMENT_TAG = "PopupBannerFragment.tag";

  private @Nullable IListenerVoid mOnCloseBannerListener;

  public void setOnCloseBannerListener(@Nullable IListenerVoid listener) {
    mOnCloseBannerListener = listener;
  }

  private @Nullable IListenerVoid mOnShowBannerListener;

  public void setOnShowBannerListener(IListenerVoid onShowBannerListener) {
    mOnShowBannerListener = onShowBannerListener;
  }

  /**
   * Copies of the arguments, filled in onCreate; they stay 0 or false if the fragment has no
   * arguments.
   */
  private int mBannerId;
  private int mPlatfromId;
  private int mViewId;
  private int mTargetId;
  private boolean mSendAd;
  private boolean mIsTablet;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    final Bundle args = getArguments();
    if (args != null) {
      mBannerId = args.getInt(BF_BANNER_ID);
      mPlatfromId = args.getInt(BF_PLATFORM_ID);
      mViewId = args.getInt(BF_VIEW_ID);
      mTargetId = args.getInt(BF_TARGET_ID);
      mSendAd = args.getBoolean(BF_SEND_AD);
      mIsTablet = args.getBoolean(BF_IS_TABLET);
    }
    
    // setStyle has effect only before the dialog is created, which is why it is called here rather
    // than in onCreateView.
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo);
  }

  /**
   * Orientation the activity requested before the popup opened; onCloseBanner restores it.
   */
  private int mUserOrientation;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View layout = inflater.inflate(R.layout.kom_inner_banner_layout, null);
    // The controller gets this fragment as its connector, which implements onCloseBanner,
    // handleUrlClick and subscribeForBanner below.
    mBannerViewController =
        new BannerViewController(getActivity(), layout, this,
                                 BannerViewController.TYPE_POPUP, mIsTablet, true);
    final Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Reacts only to the release of an uncancelled back key. If the view controller allows
          // cancelling, the popup closes and false lets normal handling go on. Any other key, or
          // back while cancelling is not allowed, returns true and is consumed, so back cannot
          // close the popup then.
          if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
              && !event.isCanceled()) {
            if (mBannerViewController.isCanCancel()) {
              onCloseBanner();
              return false;
            }
          }
          return true;
        }
      });
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // A view error closes the popup the same way a back press does.
    mBannerViewController.setErrorListener(new IListener<String>() {

      @Override
      public void handle(@Nullable String value) {
        onCloseBanner();
      }
    });
    
    // Фиксируем текущую ориентацию экрана на время показа баннера
    mUserOrientation = getActivity().getRequestedOrientation();
    final int orientation = getActivity().getResources().getConfiguration().orientation;
    // The current orientation is locked to its sensor variant, so portrait may flip to reverse
    // portrait but not to landscape. Any other configuration value leaves the request unchanged.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    
    return layout;
  }

  public void show() {
    // Shown with the page manager's transaction under FRAGMENT_TAG, so the popup can be found by
    // that tag.
    final FragmentTransaction ft = mPageManager.createFragmentTransaction();
    show(ft, FRAGMENT_TAG);
  }

  private @Nullable BannerReceiver mBannerReceiver;
  private @Nonnull BannerViewController mBannerViewController;
  private @Nullable PromoBanner mBanner;

  @Override
  public void onResume() {
    super.onResume();
    // A new receiver is created on every resume, so coming back to the popup loads the banner
    // again and, after a success, can send another stat event.
    mBannerReceiver =
        new BannerReceiver(mPageConnectivity, BannerType.FullScreen, mBannerId, mPlatfromId, mViewId,
                           mTargetId, new BannerReceiver.IBannerReceiverHandler() {

      @Override
      public void handleData(@Nonnull PromoBanner banner) {
        // mBanner is set before sendAdStatEvent, which reads its ids.
        mBanner = banner;
        mBannerViewController.handleBanner(banner);
        sendAdStatEvent();
        if (mOnShowBannerListener != null) {
          mOnShowBannerListener.handle();
        }
      }

      @Override
      public void handleError(@Nonnull String errorMsg) {
        // This path closes through onCloseBanner, so the close listener runs and the orientation
        // set in onCreateView is restored.
        onCloseBanner();
      }
    });
    mBannerReceiver.loadData(mViewId);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Either receiver can still be null if the pause comes before a load starts or before a stat
    // event is sent.
    if (mBannerReceiver != null)
      mBannerReceiver.stopLoading();
    if (mSendAdStatEventReceiver != null)
      mSendAdStatEventReceiver.stopLoading();
  }

  private @Nullable SendAdStatEventReceiver mSendAdStatEventReceiver;

  private void sendAdStatEvent() {
    // Does nothing unless sendAd was passed to the factory. Each call replaces
    // mSendAdStatEventReceiver, so onPause stops only the latest one.
    if (!mSendAd)
      return;
    
    // Баннер может отсутствовать, тогда в счетчик передаем нулевые значения - это тоже показ
    final int bannerId = (mBanner == null) ? 0 : mBanner.id;
    final int platformId = (mBanner == null) ? 0 : mBanner.platformId;
    final SendAdStatEventReceiver.StatEventData data =
        new SendAdStatEventReceiver.StatEventData(10,
                                                  mViewId, bannerId, platformId,
                                                  BannerType.FullScreen, mTargetId);
    mSendAdStatEventReceiver = new SendAdStatEventReceiver(mPageConnectivity, data);
    mSendAdStatEventReceiver.loadData(mViewId);
  }

  @Override
  public void onCloseBanner() {
    // The listener runs first, then the orientation is restored if the activity is still attached,
    // then the dialog is dismissed.
    if (mOnCloseBannerListener != null)
      mOnCloseBannerListener.handle();
    final Activity activity = getActivity();
    
    // После закрытия баннера возвращаем ориентацию экрана пользователю
    if (activity != null) {
      activity.setRequestedOrientation(mUserOrientation);
    }
    
    dismiss();
  }

  @Override
  public void handleUrlClick(@Nonnull String url) {
    // Closes the popup before handing the link on. The connector reports the ids from the
    // arguments, not those of the loaded PromoBanner.
    onCloseBanner();
    mLinksManager.setPopupBannerConnector(new PopupBannerConnector() {
      
      @Override
      public int getViewId() {
        return mViewId;
      }
      
      @Override
      public int getTargetId() {
        return mTargetId;
      }
      
      @Override
      public int getPlatformId() {
        return mPlatfromId;
      }
      
      @Override
      public int getBannerId() {
        return mBannerId;
      }
    });
    mLinksManager.handleLink(url);
  }

  
  /**
   * Does nothing: the popup gets its banner from BannerReceiver in onResume.
   */
  @Override
  public void subscribeForBanner(@Nonnull INistener<BannerInfo> handler) {
  }
}
