/*
 * Shows one document or news page and keeps its menu, favorites, font size, banners and slide
 * animations in step with the loaded DocumentItem. onCreate builds a FragmentConnectivityManager
 * that loads the document and keeps it, its last change id and an ordered list of load handlers
 * across view recreation. onCreateView builds the action bar controller and the view controllers,
 * whose connectors register handlers on that manager. onResume starts loading, images and banners,
 * onPause stops them, and onDestroyView drops the handlers. The saved state carries the document,
 * so a recreated fragment can fill its views before a new request returns.
 */
package velneria.android.ui.templates.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IFragmentPopAnimationProvider;
import velneria.android.ui.modelmanagers.IFragmentPushAnimationProvider;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.images.MainThreadImageManager;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.modelmanagers.init.SettingsReceiver;
import velneria.android.ui.modelmanagers.links.ILinksManager;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.IKomFragment;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.BannerInfo;
import velneria.android.ui.templates.ads.BannerViewController;
import velneria.android.ui.templates.ads.DocumentBannerController;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.ads.InnerBannerController;
import velneria.android.ui.templates.ads.PopupBannerConnector;
import velneria.android.ui.templates.ads.SendAdStatEventReceiver;
import velneria.android.ui.templates.context.IKomContextManager;
import velneria.android.ui.templates.context.IKomContextProvider;
import velneria.android.ui.templates.documents.DocumentsActionbarControllerItem;
import velneria.android.ui.templates.favorites.FavoritesAddDelReceiver;
import velneria.android.ui.templates.favorites.FavoritesData;
import velneria.android.ui.templates.purchase.IPurchaseWaitCallback;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.templates.purchase.PurchaseWaitDialog;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.utils.view.PagingHorizontalScrollView;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.IListenerInt;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

/**
 * Implements the pop and push animation providers, so callers can get the view to slide and the
 * animation to use when this page leaves or enters. getNextTemplateTypes names DOCUMENT and NEWS
 * as the types that may follow it.
 */
@SuppressWarnings("CanBeFinal")
public class DocumentFragment extends KomFragment implements IKomFragment, IFragmentPopAnimationProvider, IFragmentPushAnimationProvider {

        private static final String LOG_TAG = "velneria.android.ui";
        private static final String TAG = "DocumentFragment";

        /**
         * Duration in milliseconds (the unit setDuration takes) applied to every translate
         * animation built below.
         */
        private static final int TRANSLATE_ANIMATION_DURATION = 200;
        /**
         * Instance-state keys. The action bar item and the manager's bundle are restored together
         * in onCreate, and only when the action bar key is present. The scroll offset is read back
         * separately in onCreateView.
         */
        @Nonnull private static final String BF_DOCUMENTS_ACTIONBAR_ITEM = "DocumentFragment.BF_DOCUMENTS_ACTIONBAR_ITEM";
        @Nonnull private static final String BF_DOCUMENT_DATA = "DocumentFragment.BF_DOCUMENT_DATA";
        @Nonnull private static final String BF_DOCUMENT_SHOWN = "DocumentFragment.documentShown";
        @Nonnull private static final String BF_DOCUMENT_SCROLLPOSITION_Y = "DocumentFragment.scrollPositionY";
    

    @Nullable private PagingHorizontalScrollView mPagingHorizontalScrollView;
    /**
     * Container of the support page, found in the inflated layout; it may be absent.
     */
    @Nullable private View mSupportView;
    @Nullable private MenuItem mSupportViewMenuButton;
    /**
     * Wanted visibility of the support menu button. The MenuItem is looked up again on every
     * onPrepareOptionsMenu, which reapplies this value, so it must be kept apart from the item.
     */
    private boolean mShowSupportMenuButton = true;
    /**
     * True when the loaded document has videos, audios or theme news. The paging turn listener
     * only toggles the support button while this is set.
     */
    private boolean mIsAttachDocuments;
    @Nullable private DocumentsActionbarControllerItem mDocumentsActionbarControllerItem;
    /**
     * Assigned in onCreateView. The document load handler calls it, so no such handler may run
     * before the view exists.
     */
    @Nonnull private IDocumentActionBarController mDocumentActionBarController;

    /**
     * Rebuilt in each onCreateView through initManagerAddDel. It is stopped in onPause.
     */
    private FavoritesAddDelConnectivityManager mFavoritesAddDelConnectivityManager;
    private FragmentConnectivityManager mFragmentConnectivityManager;

    /**
     * Only the most recent doc-shown request is kept, so onPause can stop it.
     */
    @Nullable private SendDocShownReceiver mSendDocShownReceiver;
    @Nullable private SendAdStatEventReceiver mSendAdStatEventReceiver;
    
    /**
     * Latest loaded document, set by the load handlers and by the fave button callback. It is null
     * until a load or a restore delivers one. Progress view, banner reload, share and favorites
     * all check it.
     */
    @Nullable private DocumentItem mDocumentItem;

    @Nullable private MenuItem mFaveMenuButton;
    @Nullable private MenuItem mShareMenuButton;
    @Nullable private MenuItem mIncreaseFontButton;
    @Nullable private MenuItem mDecreaseFontButton;

    @Nullable private View mContentView;

    /**
     * Supplied by the document view controller through setFontConfigurator. The font menu actions
     * do nothing while it is null.
     */
    @Nullable private DocumentViewController.IFontConfigurator mFontConfigurator;
    @Nullable private SettingsReceiver mSettingsReceiver;

    /**
     * mContentLoaded and mImageLoaded together gate setVisibleOpenPage, so the progress view is
     * hidden once both have arrived, in either order.
     */
    private boolean mContentLoaded;
    private boolean mImageLoaded;
    /**
     * Survives recreation through BF_DOCUMENT_SHOWN and is copied onto each newly loaded
     * DocumentItem.
     */
    private boolean mIsDocumentShown;

    @Inject Config mConfig;
    @Inject AppDataManager mAppDataManager;
    

    /**
     * Keyed by this page's unique id. It is started in onResume and stopped in onPause, and both
     * connectors route image loads through it.
     */
    private MainThreadImageManager mImageManager;

    /**
     * Phone-only container around the inline banner. It is shown or hidden as banners arrive or
     * run out.
     */
    @Nullable private View mDocumentBannerContainer;
    @Nullable private DocumentBannerController mDocumentBannerController;
    @Nullable private BannerViewController mBannerViewController;
    /**
     * Set by the banner view controller through subscribeForBanner. mBannerConnector forwards new
     * banners only while it is set.
     */
    @Nullable private INistener<BannerInfo> mBannerListener;

    @Inject IErrorManager mErrorManager;

    @Inject ILinksManager mLinksManager;

    /**
     * Gives access to the shared context panel. Tablets show it in onResume and hide it in onStop,
     * and link clicks move it offscreen.
     */
    @Inject IKomContextProvider mKomContextProvider;

    // common rolling banner
    @Inject IRollBannerControllerProvider mRollProvider;

    @Inject MainThreadImageLoader mImageLoader;

    /**
     * Vertical scroll offset of the document. The view controller stores and reads it through the
     * connector, and it is kept across recreation under BF_DOCUMENT_SCROLLPOSITION_Y.
     */
    private int mDocumentsScrollPosition;



    /**
     * Receives events from the inline banner controller. That controller is created in onCreate on
     * phones only, so on tablets these callbacks have no source here.
     */
    private InnerBannerController.IInnerBannerConnector mBannerConnector = new InnerBannerController.IInnerBannerConnector() {

        @Override
        public void onBannerEmpty() {
            // The container is hidden only once a banner view controller exists, that is after
            // onCreateView on a phone.
            if (mBannerViewController != null) {
                mBannerViewController.hideBanner();
                if (mDocumentBannerContainer != null) {
                    mDocumentBannerContainer.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void handleNewBanner(@Nonnull BannerInfo banner) {
            // A banner that arrives before the banner view has subscribed is not shown. The
            // container becomes visible only together with a delivered banner.
            if (mBannerListener != null) {
                mBannerListener.handle(banner);
                if (mDocumentBannerContainer != null) {
                    mDocumentBannerContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void sendStatEvent(@Nonnull SendAdStatEventReceiver.StatEventData data) {
            // Each stat event builds a new receiver tagged with this view's incremental id; the
            // field holds the latest one.
            mSendAdStatEventReceiver = new SendAdStatEventReceiver(getPageConnectivity(), data);
            mSendAdStatEventReceiver.loadData(getIncrementalId());
        }

        // Hands the popup connector to the links manager, which uses it when handling later links.
        @Override
        public void setPopupBannerConnector(@Nonnull PopupBannerConnector connector) {
            mLinksManager.setPopupBannerConnector(connector);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // StartPageData carries this page's pageId, uniquePageId and templateType. The loader, the
        // image manager and the page manager queries are all keyed by it.
        PageManager.StartPageData startPageData = getStartPageData();

        Log.d(TAG, "DocumentFragment.onCeate(), pageId: " + startPageData.pageId);


        // Stays true when there is no page manager.
        boolean fromStartNode = true;
        IPageManager pageManager = getPageManager();
        if(pageManager != null) {
            fromStartNode = pageManager.isOpenedFromStartNode(getStartPageData().uniquePageId);
        }

        // The error listener offers a retry. Accepting restarts loading with a new receiver if
        // none is active, and declining forces back navigation.
        mFragmentConnectivityManager = new FragmentConnectivityManager(
                startPageData.uniquePageId,
                startPageData.pageId,
                fromStartNode,
                getPageConnectivity(),
                getPageManager(),
                new INistener<String>() {
                    @Override
                    public void handle(@Nonnull String s) {
                        mErrorManager.showErrorDialog(s, new IListenerBoolean() {
                            @Override
                            public void handle(boolean b) {
                                if (b) {
                                    mFragmentConnectivityManager.start();
                                } else {
                                    onForceBackPressed();
                                }
                            }
                        });
                    }
                }
        );

        // Image loads for this page go through this manager, keyed by the unique page id, and use
        // the injected loader.
        mImageManager = new MainThreadImageManager(startPageData.uniquePageId, getPageManager(), mImageLoader);

        // On recreation the action bar item and the loaded document come from the bundle, so
        // hasData() may already be true before any request. Without saved state, the action bar
        // item is built from the current publishing with no extra fields, and it stays null if
        // there is none.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BF_DOCUMENTS_ACTIONBAR_ITEM)) {
                mDocumentsActionbarControllerItem = savedInstanceState.getParcelable(BF_DOCUMENTS_ACTIONBAR_ITEM);
                //noinspection ConstantConditions
                mFragmentConnectivityManager.restoreState(savedInstanceState.getBundle(BF_DOCUMENT_DATA));

            }

            // Reads false when the key is absent.
            mIsDocumentShown = savedInstanceState.getBoolean(BF_DOCUMENT_SHOWN);

        } else {
            Settings.KomPublishing komPublishing = getKomPublishing();
            if (komPublishing != null) {
                mDocumentsActionbarControllerItem = new DocumentsActionbarControllerItem(
                        getPublishingId(),
                        getIncrementalId(),
                        komPublishing.name,
                        komPublishing.color,
                        komPublishing.isPeriodical,
                        komPublishing.imageUrlPath,
                        null,
                        null);
            }
        }

        // Inline document banners exist only on phones; tablets use the rolling banner from
        // requestRollBanner. rc is whether the page was opened from the start node, and it is
        // false without a page manager.
        if (!mConfig.isTabletView()) {
            boolean rc = false;
            if(getPageManager() != null) {
                rc = getPageManager().isOpenedFromStartNode(getStartPageData().uniquePageId);
            }
            mDocumentBannerController = new DocumentBannerController(getPageConnectivity(), InnerBannerController.BannerPosition.FIRST, mBannerConnector, rc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView (inflater,container,savedInstanceState);
        // Restores the scroll offset before the view controller can ask for it through
        // getScrollPositionY.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BF_DOCUMENT_SCROLLPOSITION_Y)) {
                mDocumentsScrollPosition = savedInstanceState.getInt(DocumentFragment.BF_DOCUMENT_SCROLLPOSITION_Y);
            }
        }

        // The load handler in mDocumentConnector calls canUpdateConnector and updateControllerItem
        // on this controller. addOnDocumentsLoaded runs a new handler at once when a document is
        // present, so this controller is built before the view controllers get their connectors.
        // Its listener restores the default action bar.
        mDocumentActionBarController = new DocumentActionBarController(
                getActivity(),
                mDocumentsActionbarControllerItem,
                getPageConnectivity(),
                new DocumentActionBarController.IDocumentActionBarConnector() {
                    @Override
                    public void subscribeDocumentsChanging(@Nonnull IDocumentLoadedHandler handler) {
                        mFragmentConnectivityManager.addOnDocumentsLoaded(handler);
                    }
                },
                new IListenerVoid() {
                    @Override
                    public void handle() {
                        setDefaultActionBar();
                    }
                }
        );

        if(getPageManager() != null) {
            getPageManager().checkHomeAsUp ();
        }

        // Rebuilt with the current activity on every view creation.
        initManagerAddDel();

        int layoutResource = getLayoutResource(mConfig);
        View fView = inflater.inflate(layoutResource, container, false);

        // On phones the progress view covers the page until a document exists. Tablets skip it,
        // and so does a fragment that restored a document.
        if (!mFragmentConnectivityManager.hasData() && !mConfig.isTabletView()) {
            mErrorManager.showProgressView();
        }

        // Present only in layouts with a support page: page 0 is the document and page 1 the
        // support view.
        mPagingHorizontalScrollView = (PagingHorizontalScrollView)fView.findViewById(R.id.document_paging_view);
        if (mPagingHorizontalScrollView != null) {
            mPagingHorizontalScrollView.setOnTurnListener(new IListenerInt() {
                @Override
                public void handle(int i) {
                    // the support button is shown only on the first page
                    if ((mSupportViewMenuButton != null) && mIsAttachDocuments) {
                        // Example: turning to page 1 hides the button and records false, so the
                        // next menu preparation keeps it hidden; returning to page 0 shows it
                        // again.
                        mSupportViewMenuButton.setVisible(i == 0);
                        mShowSupportMenuButton = (i == 0);
                    }
                }
            });
        }
        mSupportView = fView.findViewById(R.id.kom_document_tablet_support_container);

        // The root view is kept as the content to slide in the pop and push animations.
        mContentView = fView;

        // On every load it stores the document and rebuilds the options menu, which refreshes the
        // fave icon through onPrepareOptionsMenu. If a document is already held, it runs
        // immediately.
        mFragmentConnectivityManager.addOnDocumentsLoaded(new IDocumentLoadedHandler() {
            @Override
            public void handle(@Nonnull DocumentItem documentItem) {
                mDocumentItem = documentItem;
                @SuppressWarnings("deprecation")
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        });

        Settings.KomPublishing komPublishing = getKomPublishing();
        DocumentViewController.init(getActivity(), fView, mDocumentConnector, 0, mConfig, komPublishing);

        // The support view controller gets its own connector, which can hide page 1 when the
        // document has no attachments.
        DocumentSupportViewController.initDocumentsViewController(getActivity(), fView, mDocumentSupportConnector);

        // Builds the phone banner view and asks the banner controller, which was created in
        // onCreate and outlives the view, to apply its last banner to the new view.
        if (!mConfig.isTabletView()) {
            mDocumentBannerContainer = fView.findViewById(R.id.kom_document_banner_container);
            mBannerViewController = new BannerViewController(getActivity(), fView, mBannerViewConnector, BannerViewController.TYPE_INNER, mConfig.isTabletView(), false);

            if (mDocumentBannerController != null) {
                mDocumentBannerController.applyLastBanner();
            }
        }

        return fView;
    }

    /**
     * The error listener offers a retry of the favorite toggle for the current document, or forces
     * back navigation.
     */
    private void initManagerAddDel(){
        mFavoritesAddDelConnectivityManager =
                new FavoritesAddDelConnectivityManager(getActivity(), getPageConnectivity(), new INistener<String>() {
                    @Override
                    public void handle(@Nonnull String s) {
                        mErrorManager.showErrorDialog(s, new IListenerBoolean() {
                            @Override
                            public void handle(boolean b) {
                                if (b) {
                                    mFavoritesAddDelConnectivityManager.start(mDocumentItem);
                                } else {
                                    onForceBackPressed();
                                }
                            }
                        });
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();
        // On tablets with the bottom banner enabled, the shared rolling banner is shown at start.
        // The per-document request follows once the document loads.
        if (mConfig.isTabletView() && isShowBottomBanner()) {
            IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
            rollBannerController.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a Flurry event with the page id. DOCUMENT pages use the document event, and every
        // other template type uses the news event.
        Map<String, String> flurryArgument = new HashMap<String, String>();
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), getStartPageData().pageId);

        if (getTemplateType() == ETemplateType.DOCUMENT) {
            FlurryAgent.logEvent(getResources().getString(R.string.event_document), flurryArgument);
        }
        else {
            FlurryAgent.logEvent(getResources().getString(R.string.event_news), flurryArgument);
        }

        Timber.d("DocumentFragment.onResume() " + getIncrementalId());

        // Only a page that already holds a document asks the page manager to update its
        // incremental id here.
        if(mDocumentItem != null) {
            getPageManager().updatePageIncrementalId(getStartPageData().uniquePageId);
        }

        // On tablets the shared context panel is tied to this view id and shown. On phones the
        // progress view returns while no document is loaded.
        if (mConfig.isTabletView()) {
            mKomContextProvider.getKomContextManager().updateViewId(getStartPageData().uniquePageId, getIncrementalId());
            mKomContextProvider.getKomContextManager().showContext(getStartPageData().uniquePageId);
        } else {
            if (mDocumentItem == null) {
                mErrorManager.showProgressView();
            }
        }

        // start() does nothing while a receiver is active, so repeated resumes do not stack
        // requests.
        mFragmentConnectivityManager.start();

        // Reloads the inline banner for a document loaded earlier, because onPause cleared it.
        // First loads get their banner from the load handler instead.
        if (mDocumentBannerController != null && mDocumentItem!= null) {
            mDocumentBannerController.setIncrementalId(getIncrementalId());
            int statPage = mDocumentItem.getStatPage();
            mDocumentBannerController.loadBanner(statPage, true);
        }

        mImageManager.start();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPause() {
        super.onPause();
        Timber.d("DocumentFragment.onPause() ");
        // Mirrors onResume: loading, the inline banner, images and favorites requests all stop.
        // The progress view is hidden only on phones that already have a document.
        mFragmentConnectivityManager.stop();
        if (mDocumentBannerController != null) {
            mDocumentBannerController.clear();
        }

        mImageManager.stop();

        mFavoritesAddDelConnectivityManager.stop();
        if (!mConfig.isTabletView() && mDocumentItem != null) {
            mErrorManager.hideProgressView();
        }

        // Pending doc-shown and settings requests are cancelled, but their fields stay set.
        if (mSendDocShownReceiver != null) {
            mSendDocShownReceiver.stopLoading();
        }

        if (mSettingsReceiver != null) {
            mSettingsReceiver.stopLoading();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the context panel that was shown in onResume, unless another document page that
        // replaces this one has already shown it (the replacing page is resumed first).
        final android.app.Fragment next = getFragmentManager().findFragmentById(getId());
        if (mConfig.isTabletView() && (next == this || !(next instanceof DocumentFragment))) {
            mKomContextProvider.getKomContextManager().hideContext();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every load handler, so controllers of the destroyed view stop receiving documents.
        // New ones subscribe in the next onCreateView and get the retained document at once.
        mFragmentConnectivityManager.clearOnDocumentsLoaded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Tablet and phone menus differ. Every lookup in onPrepareOptionsMenu tolerates items
        // missing from either menu.
        if (mConfig.isTabletView()) {
            inflater.inflate(R.menu.kom_one_document_menu_tablet, menu);
        } else {
            inflater.inflate(R.menu.kom_one_document_menu_phone, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Fave and share are visible, and enabled, only on tablets.
        boolean shareFaveVisible = mConfig.isTabletView();

        // MenuItems are looked up again on each preparation, because invalidateOptionsMenu
        // rebuilds the menu. Click and load handlers use these fields in between.
        mFaveMenuButton = menu.findItem(R.id.kom_document_action_add_fave);
        mShareMenuButton = menu.findItem(R.id.kom_document_action_share);

        if (mFaveMenuButton != null) {
            mFaveMenuButton.setEnabled(true);
            mFaveMenuButton.setVisible(shareFaveVisible);
        }

        if (mShareMenuButton != null) {
            mShareMenuButton.setEnabled(true);
            mShareMenuButton.setVisible(shareFaveVisible);
        }
        // Sets the fave icon from the document's favorite flag once both exist.
        changeIconMenuFavorites();

        mIncreaseFontButton = menu.findItem(R.id.kom_document_action_increase_font);
        mDecreaseFontButton = menu.findItem(R.id.kom_document_action_decrease_font);

        // Disables a font button that has reached its size limit.
        refreshFontButtonsState();

        // Reapplies the remembered support button visibility to the fresh item.
        mSupportViewMenuButton = menu.findItem(R.id.kom_document_menu_support_button);
        if (mSupportViewMenuButton != null) {
            mSupportViewMenuButton.setVisible(mShowSupportMenuButton);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int itemId = item.getItemId();
        // The inner handler stores the new favorite flag and rebuilds the menu when the request
        // succeeds. While a request is running, start does nothing.
        if (itemId == R.id.kom_document_action_add_fave) {
            mFavoritesAddDelConnectivityManager.setInnerSuccesHandler(new IListener<Boolean>() {
                @Override
                public void handle(@Nullable Boolean aBoolean) {
                    mDocumentItem.setInFavorites(aBoolean);
                    getActivity().invalidateOptionsMenu();
                }
            });
            mFavoritesAddDelConnectivityManager.start(mDocumentItem);

            handled = true;
        } else if (itemId == R.id.kom_document_action_share && mDocumentItem != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Example: title "Tax", subtitle "Law", description "D" and URL "u" give
            // "Tax/Law\nD\nu". An empty subtitle drops the slash and gives "Tax\nD\nu".
            shareIntent.putExtra(Intent.EXTRA_TEXT, 
                        mDocumentItem.getTitle()
                        + ((("").equals(mDocumentItem.getSubtitle())) ? "" : "/")
                        + mDocumentItem.getSubtitle() 
                        + "\n" + mDocumentItem.getDescription() 
                        +  "\n" + mDocumentItem.getSharingUrl()
            );
            //noinspection deprecation
            getActivity().startActivity(Intent.createChooser(shareIntent, "Поделиться"));
            handled = true;
        } else if (itemId == R.id.kom_document_action_increase_font 
                && mFontConfigurator != null 
                && mIncreaseFontButton != null 
                && mDecreaseFontButton != null) {
            // increaseFont returns true when it reaches the largest size, which disables the
            // increase button. Either change re-enables the opposite button and saves the size to
            // settings.
            boolean isLast = mFontConfigurator.increaseFont();
            if (isLast) {
                mIncreaseFontButton.setEnabled(false);
            }
            mDecreaseFontButton.setEnabled(true);
            saveFontSize();

            handled = true;
        } else if (itemId == R.id.kom_document_action_decrease_font
                && mFontConfigurator != null
                && mIncreaseFontButton != null
                && mDecreaseFontButton != null) {
            // Mirror of the increase case: true means the smallest size was reached.
            boolean isLast = mFontConfigurator.decreaseFont();
            if (isLast) {
                mDecreaseFontButton.setEnabled(false);
            }
            mIncreaseFontButton.setEnabled(true);
            saveFontSize();

            handled = true;
        } else if (itemId == R.id.kom_document_menu_support_button) {
            if (mPagingHorizontalScrollView != null) {
                mPagingHorizontalScrollView.switchToNextPage();
                if(mSupportViewMenuButton != null) {
                    mSupportViewMenuButton.setVisible(false);
                }
            }
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onUpPressed() {
        // Stays true when this page navigated itself. Otherwise the base class decides.
        boolean handled = true;

        // News pages go up to the first rubricator entry. On phones the bundle tells the next page
        // which template came before it.
        if (getTemplateType() == ETemplateType.NEWS && mAppDataManager != null) {
            RubricatorItem rubricatorItem = mAppDataManager.getRubricatorList().get(0);


            Bundle navigationSupportParams = null;
            if (!mConfig.isTabletView()) {
                navigationSupportParams = new Bundle();
                navigationSupportParams.putString("DocumentsFragment.beforeTemplateFragment", ETemplateType.DOCUMENT.toString());
            }

            getPageManager().handleLinkClick(rubricatorItem, navigationSupportParams, PageManager.REJECT_STACK_NONE, true, false, false);
        } else {

            // Documents with an issue node go up to that issue's DOCUMENTS page, titled with the
            // document title. Documents without one fall back to the base class.
            if (mDocumentItem != null
                    && mDocumentItem.getIssueNodeId() != null
                    && !mDocumentItem.getIssueNodeId().isEmpty()) {

                // go up to the document's issue
                PageManager.NodeLink tmpNodeLink = new PageManager.NodeLink(ETemplateType.DOCUMENTS, mDocumentItem.getIssueNodeId(), mDocumentItem.getTitle(), mDocumentItem.getPublishingId());
                getPageManager().handleLinkClick(tmpNodeLink);
            } else {
                handled = super.onUpPressed();
            }
        }
        return handled;
    }

    private ETemplateType getTemplateType() {
        PageManager.StartPageData startPageData = this.getStartPageData();
        return startPageData.templateType;
    }

    /**
     * May run before the document loads. Nothing changes until both the document and the button
     * exist.
     */
    private void changeIconMenuFavorites() {
        if (mDocumentItem != null && mFaveMenuButton != null) {
            if (mDocumentItem.isInFavorites()) {
                mFaveMenuButton.setIcon(getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                mFaveMenuButton.setIcon(getResources().getDrawable(R.drawable.ic_action_not_important));
            }
        }
    }

    /**
     * Only disables: SuperBig turns off increase, and Standard or DocFontSizeUnknown turns off
     * decrease. Otherwise both buttons keep their current state.
     */
    private void refreshFontButtonsState() {
        if (mFontConfigurator != null
                && mDecreaseFontButton != null
                && mIncreaseFontButton != null) {

            Types.DocFontSize fontSize = mFontConfigurator.getCurrentFontSize();
            if (fontSize == Types.DocFontSize.SuperBig) {
                mIncreaseFontButton.setEnabled(false);
            }
            if ((fontSize == Types.DocFontSize.Standard) || (fontSize == Types.DocFontSize.DocFontSizeUnknown)) {
                mDecreaseFontButton.setEnabled(false);
            }
        }
    }

    /**
     * Writes the current size into the shared Settings object and sends it through a receiver
     * whose result handler does nothing. onPause stops only the latest such receiver.
     */
    private void saveFontSize() {
        if (mFontConfigurator != null) {
            Settings settings = getSettingsHolder().getSettings();
            Types.DocFontSize docFontSize = mFontConfigurator.getCurrentFontSize();
            settings.setDocFontSize(docFontSize);

            mSettingsReceiver = new SettingsReceiver(
                    settings,
                    getPageConnectivity(),
                    new INistener<Settings>() {
                        @Override
                        public void handle(@Nonnull Settings settings) {
                            // nothing
                        }
                    },
                    null,
                    getDefaultPublishingColor());
            mSettingsReceiver.loadData(getIncrementalId());
        }
    }

    /**
     * Returns 0 when detached, so the settings receiver always gets a color value.
     */
    private int getDefaultPublishingColor() {
        int response;

        @SuppressWarnings("deprecation")
        Context context = getActivity();

        if (context == null) {
            response = 0 ;
        } else {
            response = context.getResources().getColor(R.color.kom_documents_documentItem_publishing_default);
        }

        return response;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The manager's bundle holds the loaded document and the last change id, so a recreated
        // fragment shows the document without waiting for a reload.
        outState.putParcelable(BF_DOCUMENTS_ACTIONBAR_ITEM, mDocumentsActionbarControllerItem);
        outState.putBundle(BF_DOCUMENT_DATA, mFragmentConnectivityManager.createStateBundle());
        outState.putBoolean(BF_DOCUMENT_SHOWN, mIsDocumentShown);
        outState.putInt(BF_DOCUMENT_SCROLLPOSITION_Y, mDocumentsScrollPosition);
    }

    @Override
    public boolean onBackPressed() {
        // Back first steps the paging view back toward the document page. Only when there is no
        // earlier page, or no paging view, does it take a new unique page id and return false.
        boolean response;

        if (mPagingHorizontalScrollView != null) {
            response = mPagingHorizontalScrollView.switchToPreviousPage();
        } else {
            response = false;
        }

        if (!response) {
            getPageManager().generateNextUniquePageId();
        }

        return response;
    }



    @Override
    @Nullable
    public View getPopAnimationView(ETemplateType currentViewType) {
        // DOCUMENT and NEWS slide this page's content. DOCUMENTS_WITH_NEWS slides the context
        // panel unless it is showing documents, and any other type yields null.
        View view = null;
        if (currentViewType == ETemplateType.DOCUMENT || currentViewType == ETemplateType.NEWS) {
            view = mContentView;
        } else if (currentViewType == ETemplateType.DOCUMENTS_WITH_NEWS) {
            if (mKomContextProvider.getKomContextManager().getContextType() != IKomContextManager.KomContextType.DOCUMENTS) {
                view = mKomContextProvider.getKomContextManager().getKomContextView();
            }
        }
        return view;
    }

    @Nonnull
    @Override
    public Animation getPopAnimation(ETemplateType currentViewType) {
        Animation translateAnimation;
        // Example: a 400 px context panel on a 1280 px wide display moves to x = 400 - 1280 =
        // -880. With no panel the width is 0 and it moves a full display width left.
        if (currentViewType == ETemplateType.DOCUMENTS_WITH_NEWS) {
            int contentWidth;
            View contextView = getPopAnimationView(currentViewType);
            if(contextView != null) {
                contentWidth = contextView.getMeasuredWidth();
            } else {
                contentWidth = 0;
            }

            Point size = DimenTools.displaySize(getActivity());

            int finishX = (contentWidth - size.x);
            translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, finishX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

        } else {
            int contentWidth;
            if (mContentView != null) {
                contentWidth = mContentView.getMeasuredWidth();
            } else  {
                contentWidth = 0;
            }
            // Other types slide the content right by twice its width; a 720 px view ends at x =
            // 1440, and an unmeasured view does not move.
            translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, contentWidth * 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        }

        translateAnimation.setDuration(TRANSLATE_ANIMATION_DURATION);
        return translateAnimation;
    }

    @Nullable
    @Override
    public View getPushAnimationView() {
        return mContentView;
    }

    @Nonnull
    @Override
    public Animation getPushAnimation() {
        int contentWidth;
        // Example: a 720 px wide view slides to x = -720, fully off to the left. A missing or
        // unmeasured view gives 0 and does not move.
        contentWidth = mContentView != null ? mContentView.getMeasuredWidth() : 0;

        int finishX = -contentWidth;
        Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, finishX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

        translateAnimation.setDuration(TRANSLATE_ANIMATION_DURATION);
        return translateAnimation;
    }

    @Nonnull
    @Override
    public ETemplateType[] getNextTemplateTypes() {
        return new ETemplateType[]{ ETemplateType.DOCUMENT, ETemplateType.NEWS };
    }

    private int getLayoutResource(@Nonnull Config config) {
        int layoutResource;
        if (config.isTabletView()) {
            layoutResource = R.layout.kom_tablet_document_fragment;
        } else {
            layoutResource = R.layout.kom_phone_document_fragment;
        }
        return layoutResource;
    }

    /**
     * Reports the shown document with its id parsed as an int, its payment status, its issue and
     * whether the page came from the start node. It relies on a loaded document. It then sets
     * mIsDocumentShown, so later loads and recreation keep the shown flag.
     */
    private void sendDocShown() {
        int documentId = Integer.parseInt(mDocumentItem.getId());
        boolean fromStartNode = getPageManager().isOpenedFromStartNode(getStartPageData().uniquePageId);
        String paymentStatus = mDocumentItem.getPaymentStatus();
        int issueId = mDocumentItem.getIssueId();

        mSendDocShownReceiver = new SendDocShownReceiver(getPageConnectivity(), documentId, fromStartNode, paymentStatus, issueId);

        mSendDocShownReceiver.loadData(getIncrementalId());
        mIsDocumentShown = true;
        Timber.d("DocumentShown");
    }

    private void requestRollBanner() {

        // Only tablets with the bottom banner enabled and a loaded document request a rolling
        // banner, passing the page ids and the document's stat page.
        if((mDocumentItem != null) && mConfig.isTabletView() && isShowBottomBanner()) {
            IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
            int uniqueId = getStartPageData().uniquePageId;

            rollBannerController.requestBannerForView(uniqueId, getIncrementalId(), getPageManager().isOpenedFromStartNode(uniqueId),  mDocumentItem.getStatPage());
        }
    }

    // called once both the content and the image are loaded
    private void setVisibleOpenPage() {
        // Also marks the inline banner as visible on the page, when one exists.
        mErrorManager.hideProgressView();
        if (mDocumentBannerController != null) {
            mDocumentBannerController.setVisibleOnPage(true);
        }
    }


    /**
     * Connector through which DocumentViewController reaches loads, navigation, images, fonts,
     * favorites, purchases and scroll state.
     */
    private DocumentViewController.IDocumentConnector mDocumentConnector = new DocumentViewController.IDocumentConnector() {

        @Override
        public void subscribeDocumentsChanging(@Nonnull final DocumentViewController.IDocumentWithKomPublishingLoadedHandler handler) {
            // On each load the handler stores the document with the shown flag, reloads the phone
            // banner and requests the tablet one. It then passes the document with its publishing
            // to the view handler, refreshes the action bar item and keeps the support button
            // hidden on page 1. The view handler is skipped when the publishing id is unknown.
            mFragmentConnectivityManager.addOnDocumentsLoaded(new IDocumentLoadedHandler() {
                @Override
                public void handle(@Nonnull DocumentItem documentItem) {
                    mDocumentItem = documentItem;
                    mDocumentItem.setShown(mIsDocumentShown);

                    if (mDocumentBannerController != null) {
                        mDocumentBannerController.setIncrementalId(getIncrementalId());
                        int statPage = documentItem.getStatPage();
                        mDocumentBannerController.loadBanner(statPage, true);
                    }

                    requestRollBanner();

                    int pubId = documentItem.getPublishingId();
                    Settings.KomPublishing komPublishing = getKomPublishing(pubId);
                    if (komPublishing != null) {
                        handler.onDocumentLoaded(documentItem, komPublishing);
                    }

                    // update documentsActionbarControllerItem
                    if (komPublishing != null && mDocumentActionBarController.canUpdateConnector()) {
                        mDocumentsActionbarControllerItem = new DocumentsActionbarControllerItem(
                            pubId,
                            getIncrementalId(),
                            komPublishing.name,
                            komPublishing.color,
                            komPublishing.isPeriodical,
                            komPublishing.imageUrlPath,
                            null,
                            null);
                        mDocumentActionBarController.updateControllerItem(mDocumentsActionbarControllerItem);
                    }

                    // hide the support button while the support page is shown
                    if (mPagingHorizontalScrollView != null && mSupportViewMenuButton != null) {
                        if (mPagingHorizontalScrollView.getCurrentPage() == 1) {
                            mSupportViewMenuButton.setVisible(false);
                            mShowSupportMenuButton = false;
                        }
                    }
                }
            });
        }

        @Override
        public void setFontConfigurator(@Nonnull DocumentViewController.IFontConfigurator fontConfigurator) {
            // Refreshing here covers a menu that was prepared before the configurator arrived.
            mFontConfigurator = fontConfigurator;
            refreshFontButtonsState();
        }

        @Nonnull
        @Override
        public PageManager.StartPageData getStartPageData() {
            return DocumentFragment.this.getStartPageData();
        }

        @Override
        public void handleLinkClick(@Nonnull PageManager.INodeLink nodeLink) {
            // Moves the context panel offscreen before navigating. Gallery links also log a Flurry
            // event with the link id.
            mKomContextProvider.getKomContextManager().setContextOffscreen();

            getPageManager().handleLinkClick(nodeLink);

            Map<String, String> flurryArgument = new HashMap<String, String>();
            flurryArgument.put(getResources().getString(R.string.flurry_argument_id), nodeLink.getId());

            if (nodeLink.getTemplateType() == ETemplateType.GALLERY) {
                FlurryAgent.logEvent(getResources().getString(R.string.event_photogallery_document), flurryArgument);
            }
        }

        @Override
        public void handleUrlClick(@Nonnull String url) {
            // The popup connector reports this view's incremental id and zero for every other id
            // before the link is handled.
            mLinksManager.setPopupBannerConnector(new PopupBannerConnector() {
                @Override
                public int getBannerId() {
                    return 0;
                }

                @Override
                public int getPlatformId() {
                    return 0;
                }

                @Override
                public int getViewId() {
                    return getIncrementalId();
                }

                @Override
                public int getTargetId() {
                    return 0;
                }
            });
            mLinksManager.handleLink(url);
        }

        @Nonnull
        @Override
        public Settings getSettings() {
            return getSettingsHolder().getSettings();
        }

        @Override
        public void imageLoaded() {
            // Example: if the image arrives first, only its flag is set, and the later
            // contentLoaded call reveals the page. If the content arrives first, this call reveals
            // it.
            mImageLoaded = true;

            if (mContentLoaded) {
                setVisibleOpenPage();
            }
        }

        @Override
        public void contentLoaded() {
            
            // Only the first content load can reveal the page; repeats are ignored.
            if (!mContentLoaded) {
                mContentLoaded = true;
                if (mImageLoaded) {
                    setVisibleOpenPage();
                }
            }
        }

        @Override
        public void documentShown() {
            sendDocShown();
        }

        @Override
        public void loadImage(@Nonnull String url, @Nonnull MainThreadImageLoader.IMtImageLoadingListener handler) {
            mImageManager.loadImage(url, handler);
        }

        @Override
        public void handleClickFaveButton(DocumentItem document) {
            // Replaces the current document with the given one before toggling its favorite state.
            mDocumentItem = document;
            mFavoritesAddDelConnectivityManager.start(mDocumentItem);
        }

        @Override
        public void changeStatusFaveButton(@Nullable IListener<Boolean> handler) {
            // This outer success handler runs alongside the inner one set by the fave menu item;
            // both receive the request's add flag.
            mFavoritesAddDelConnectivityManager.setSuccesHandler(handler);
        }

        @Override
        public int generateNextUniquePageId() {
            return getPageManager().generateNextUniquePageId();
        }

        @Override
        public int getPageIncrementalId(int uniquePageId) {
            return getPageManager().getPageIncrementalId(uniquePageId);
        }

        @Override
        public void onBannerShown() {
            if(mDocumentBannerController != null) {
                mDocumentBannerController.setVisibleOnToUser(true);
            }
        }

        @Override
        public void purchaseIssue(@Nonnull PurchaseRequestData item) {
            Log.d("DocumentFragment 1061", "item.purchaseID: " + item.purchaseID);
            // The wait dialog is tied to this view's incremental id. On success the document is
            // reloaded, but start() sends a new request only when no receiver is active.
            PurchaseWaitDialog.initClass(getIncrementalId(), getActivity().getFragmentManager(), item, new IPurchaseWaitCallback(){

                @Override
                public void sucess() {
                    mFragmentConnectivityManager.start(); // reload the document
                }

                @Override
                public void failure() {
                }
            });
        }

        @Override
        public void saveFontSize() {
            DocumentFragment.this.saveFontSize();
        }

        @Override
        public boolean hasData() {
            return mFragmentConnectivityManager.hasData();
        }

        @Override
        public int getScrollPositionY() {
            return mDocumentsScrollPosition;
        }

        @Override
        public void setScrollPositionY(int scrollPositionY) {
            mDocumentsScrollPosition = scrollPositionY;
        }

        @Override
        public void sendCancelForView() {
            // Removes every connectivity listener registered under this view's incremental id.
            getPageConnectivity().removeListenersOfPage(getIncrementalId());
        }
    };


    /**
     * Connector for DocumentSupportViewController. Its load handler decides whether the support
     * page is offered at all.
     */
    private DocumentSupportViewController.IDocumentSupportConnector mDocumentSupportConnector = new DocumentSupportViewController.IDocumentSupportConnector() {
        @Override
        public void subscribeDocumentsChanging(@Nonnull final IDocumentLoadedHandler handler) {
            mFragmentConnectivityManager.addOnDocumentsLoaded(new IDocumentLoadedHandler() {
                @Override
                public void handle(@Nonnull DocumentItem documentItem) {

                    // Example: 0 videos (or a null list), 0 audios and 0 theme news mean no
                    // attachments. Page 1 is then hidden, the support button kept hidden and the
                    // menu rebuilt. Any nonzero count forwards the document to the support view.
                    int videosCount;
                    if (documentItem.getVideosList() != null) {
                        videosCount = documentItem.getVideosList().size();
                    } else {
                        videosCount = 0;
                    }

                    int audiosCount;
                    audiosCount = documentItem.getAudiosCount();

                    int newsCount;
                    newsCount = documentItem.getThemeNewsList().size();


                    mIsAttachDocuments = (videosCount != 0) || (audiosCount != 0) || (newsCount != 0);
                    if (mIsAttachDocuments) {
                        handler.handle(documentItem);
                    } else {
                        if (mPagingHorizontalScrollView != null) {
                            mPagingHorizontalScrollView.setPageVisible(1, false);
                        }
                        mShowSupportMenuButton = false;
                        @SuppressWarnings("deprecation")
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.invalidateOptionsMenu();
                        }
                    }
                }
            });
        }

        @Override
        public void handleLinkClick(@Nonnull PageManager.INodeLink nodeLink) {
            getPageManager().handleLinkClick(nodeLink);
            // Unlike the document connector, this one navigates before moving the context panel
            // offscreen.
            mKomContextProvider.getKomContextManager().setContextOffscreen();
        }

        @Override
        public void loadImage(@Nonnull String url, @Nonnull MainThreadImageLoader.IMtImageLoadingListener handler) {
            mImageManager.loadImage(url, handler);
        }

        @Nonnull
        @Override
        public Settings.KomPublishing getPublishingById(int publishingId) {
            return getKomPublishing(publishingId);
        }
    };

    /**
     * Connects the phone banner view. It registers the listener that mBannerConnector feeds, and
     * clicks are reported to the banner controller before the URL is handled.
     */
    private BannerViewController.IInnerBannerConnector mBannerViewConnector = new BannerViewController.IInnerBannerConnector() {
        @Override
        public void subscribeForBanner(@Nonnull INistener<BannerInfo> handler) {
            mBannerListener = handler;
        }

        @Override
        public void handleUrlClick(@Nonnull String url) {
            if(mDocumentBannerController != null) {
                mDocumentBannerController.onBannerClick();
            }
            mLinksManager.handleLink(url);
        }

        @Override
        public void onCloseBanner() {

        }
    };

    /**
     * Loads one document for a fixed id, view id and last change id. A valid response becomes a
     * DocumentItem with its favorite flag and stat page, and goes to the internal handler together
     * with the new last change id.
     */
    private static class Receiver extends CleverReceiver<Types.ModelDocument> {
        @Nonnull private String mLastChangeId;
        @Nonnull private final IInternalReceiverHandler mHandler;
        @Nonnull private final IUpdateLastChangeIdHandler mIUpdateLastChangeIdHandler;

        private final int mDocumentId;
        private final int mIncrementalId;
        private final boolean mFromStartNode;

        public Receiver(@Nonnull IPageConnectivity pageConnectivity,
                        @Nonnull SourceParam sourceParam,
                        @Nonnull IInternalReceiverHandler handler,
                        @Nonnull IUpdateLastChangeIdHandler iUpdateLastChangeIdHandler) {
            super(pageConnectivity, false);

            // The numeric id is the leading, optionally signed, run of digits in pageId.
            mDocumentId = extractDocumentIdFromPageId(sourceParam.pageId);
            mIncrementalId = sourceParam.incrementalId;
            mFromStartNode = sourceParam.fromStartNode;
            mLastChangeId = sourceParam.lastChangeId;

            mHandler = handler;
            mIUpdateLastChangeIdHandler = iUpdateLastChangeIdHandler;
        }

        /**
         * Always loads under the incremental id captured at construction.
         */
        public void loadData() {
            super.loadData(mIncrementalId);
        }

        @Override
        protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
            Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");
            // The fromCache flag chooses between cache and network, and the last change id travels
            // with the request.
            connectivity.sendRequestGetDocument(mDocumentId, mFromStartNode, mIncrementalId, mLastChangeId, fromCache);    
        }

        @Nonnull
        @Override
        protected Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelDocument;
        }

        /**
         * A response counts as loaded only when its header has no error, the document is present,
         * its id matches the requested one and it has a paid status.
         */
        @Override
        public boolean isDataLoaded(@Nonnull Types.ModelDocument response) {
            Types.Document document = response.getDocument();

            Types.DocumentItem documentItem = (document == null) ? null : document.getDocument();
            return ResponseHeaderHelper.noErrorHeader(response.getResponseHeader())
                    && documentItem != null
                    && documentItem.getId() == mDocumentId
                    && document.hasPaidStatus();
        }

        @Override
        protected void handleData(@Nonnull Types.ModelDocument response) {
            Types.Document document = response.getDocument();

            // The last change id is kept here and reported upward, so the manager sends it with
            // the next receiver's request.
            String lastChangeId = document.getTechnik().getServerInfo().getLastChangeId();
            mLastChangeId = lastChangeId;

            DocumentItem documentItem = DocumentsToDocumentItemTranslator.create(document);
            documentItem.setInFavorites(response.getInFavorites());
            int statPage = response.getDocument().getTechnik().getServerInfo().getStatPage();
            documentItem.setStatPage(statPage);
            mHandler.handleData(documentItem);

            mIUpdateLastChangeIdHandler.handle(lastChangeId);
        }

        @Override
        protected void handleError(@Nullable Types.ModelDocument response) {
            // A null response counts as not from cache and reports "NULL". A response with a clean
            // header is not reported here.
            boolean fromCache = (response != null) && response.getRequestHeader().getFromCache();
            boolean isNoError = (response != null) && ResponseHeaderHelper.noErrorHeader(response.getResponseHeader());
            if (!isNoError) {
                String errorMessage = (response == null) ? "NULL" : response.getResponseHeader().getErrorDescription();
                mHandler.handleError(errorMessage, fromCache);
            }
        }

        @Override
        protected void handleUnsubscribed() {
            // The manager then drops its receiver, so the next start() creates a new one.
            mHandler.handleUnsubscribedFromBl();
        }

        /**
         * Example: "123abc" stops at index 3 and returns 123, and "-45/x" returns -45. Parsing
         * fails when no digit leads the string.
         */
        private int extractDocumentIdFromPageId(@Nonnull String pageId) {
            int strLength = pageId.length();

            int i;
            if (pageId.length() >= 1 && (pageId.charAt(0) == '+' || pageId.charAt(0) == '-')) {
                i = 1;
            } else {
                i = 0;
            }

            while (i < strLength) {
                if (Character.isDigit(pageId.charAt(i))) {
                    i += 1;
                } else {
                    break;
                }
            }

            return Integer.parseInt(pageId.substring(0, i));
        }
    }

    private interface IUpdateLastChangeIdHandler extends INistener<String> {   }

    private interface IInternalReceiverHandler {
        void handleData(@Nonnull DocumentItem documentItem);
        void handleError(@Nullable String errorMessage, boolean fromCache);
        void handleUnsubscribedFromBl();
    }

    /**
     * Fixed request parameters handed to Receiver.
     */
    public static final class SourceParam {
        @Nonnull public final String pageId;
        
        public final boolean fromStartNode;
        public final int incrementalId;
        
        @Nonnull public final String lastChangeId;

        public SourceParam(@Nonnull String pageId, boolean fromStartNode, int incrementalId, @Nonnull String lastChangeId) {
            this.pageId = pageId;
            this.fromStartNode = fromStartNode;
            this.incrementalId = incrementalId;
            this.lastChangeId = lastChangeId;
        }
    }

    /**
     * Holds at most one active Receiver for the page, the last loaded document, the last change id
     * and the load handlers. It lives as long as the fragment instance, not its view.
     */
    public static class FragmentConnectivityManager {
        @Nonnull private static final String BF_DOCUMENT = "FragmentConnectivityManager.documentData";
        @Nonnull private static final String BF_LASTCHANGEID = "FragmentConnectivityManager.lastChangeId";

        @Nonnull
        private final List<IDocumentLoadedHandler> mDocumentsLoadedHandlerList;

        @Nonnull
        private final INistener<String> mErrorHandler;

        @Nullable
        private DocumentItem mDocumentItem;

        private final int mUniquePageId;
        private final String mPageId;
        
        private final boolean mFromStartNode;
        private final IPageConnectivity mPageConnectivity;
        private final IPageManager mPageManager;

        @Nullable private Receiver mActiveReceiver;

        /**
         * Starts empty and is replaced after each accepted response.
         */
        @Nonnull private String mLastChangeId = "";

        public FragmentConnectivityManager(int uniquePageId,
                                           @Nonnull String pageId,
                                           boolean fromStartNode,
                                           @Nonnull IPageConnectivity pageConnectivity,
                                           @Nonnull IPageManager pageManager,
                                           @Nonnull INistener<String> errorHandler
                                           ) {
            mUniquePageId = uniquePageId;
            mPageId = pageId;
            mPageConnectivity = pageConnectivity;
            mPageManager = pageManager;

            mDocumentsLoadedHandlerList = new ArrayList<IDocumentLoadedHandler>();
            mErrorHandler = errorHandler;

            mFromStartNode = fromStartNode;

        }

        public boolean hasData() {
            return mDocumentItem != null;
        }

        /**
         * Each new receiver reads the page's current incremental id from the page manager.
         */
        public void start() {
            if (mActiveReceiver == null) {
                mActiveReceiver = new Receiver(
                            mPageConnectivity, 
                            new SourceParam(
                                    mPageId, 
                                    mFromStartNode,
                                    mPageManager.getPageIncrementalId(mUniquePageId),
                                    mLastChangeId),
                            new IInternalReceiverHandler() {
                                @Override
                                public void handleError(@Nullable String errorMessage, boolean fromCache) {
                                    // Errors are shown when served from cache or when nothing is
                                    // loaded yet. A failed network refresh while a document is on
                                    // screen stays silent.
                                    if (errorMessage != null && (fromCache || mDocumentItem == null)) {
                                        mErrorHandler.handle(errorMessage);
                                    }
                                }

                                @Override
                                public void handleData(@Nonnull DocumentItem documentItem) {
                                    mDocumentItem = documentItem;

                                    // Handlers run in subscription order, all with the same item.
                                    for (int i = 0; i < mDocumentsLoadedHandlerList.size(); ++i) {
                                        IDocumentLoadedHandler handler = mDocumentsLoadedHandlerList.get(i);
                                        handler.handle(mDocumentItem);
                                    }
                                }

                                @Override
                                public void handleUnsubscribedFromBl() {
                                    mActiveReceiver = null;
                                }
                            },
                            new IUpdateLastChangeIdHandler() {
                                @Override
                                public void handle(@Nonnull String lastChangeId) {
                                    mLastChangeId = lastChangeId;
                                }
                            }
                    );
                mActiveReceiver.loadData();
            }
        }

        /**
         * Cancels and forgets the receiver, so the next start sends a fresh request.
         */
        public void stop() {
            if (mActiveReceiver != null) {
                mActiveReceiver.stopLoading();
                mActiveReceiver = null;
            }
        }

        /**
         * Handlers are kept until clearOnDocumentsLoaded() and called in subscription order. A late
         * subscriber is called immediately with the current document, for example one put back by
         * restoreState.
         */
        public void clearOnDocumentsLoaded() {
            // Only the handlers go. The document and last change id stay for the next view.
            mDocumentsLoadedHandlerList.clear();
        }

        public void addOnDocumentsLoaded(@Nullable IDocumentLoadedHandler handler) {
            if (handler != null) {
                mDocumentsLoadedHandlerList.add(handler);
                if (mDocumentItem != null) {
                    handler.handle(mDocumentItem);
                }
            }
        }

        @Nonnull
        public Bundle createStateBundle() {
            Bundle state = new Bundle();
            // The document may be null. Restoring such a bundle leaves hasData() false.
            state.putParcelable(BF_DOCUMENT, mDocumentItem);
            state.putString(BF_LASTCHANGEID, mLastChangeId);
            return state;
        }

        @SuppressWarnings("ConstantConditions")
        public void restoreState(@Nullable Bundle state) {
            if (state != null) {
                // Both fields are overwritten only when a bundle is given.
                mDocumentItem = state.getParcelable(BF_DOCUMENT);
                mLastChangeId = state.getString(BF_LASTCHANGEID);
            }
        }
    }


    public interface IDocumentLoadedHandler extends INistener<DocumentItem> {}

    public interface IDocumentSupportLoadedHandler extends INistener<Types.DocumentItem> {}

    /**
     * Sends favorite add or remove requests for a document, one at a time. Success goes to two
     * optional listeners and errors to the error listener.
     */
    public static class FavoritesAddDelConnectivityManager {

        @Nonnull private final Activity mActivity;
        private IPageConnectivity mPageConnectivity;
        private final INistener<String> mErrorListener;

        @Nullable private FavoritesAddDelReceiver mFavoritesReceiver;

        @Nullable private IListener<Boolean> mSuccesHandler;

        private IListener<Boolean> mInnerSuccesHandler;

        public FavoritesAddDelConnectivityManager(
                                @Nonnull Activity activity,
                                @Nonnull IPageConnectivity pageConnectivity,
                                @Nullable INistener<String> errorListener
                                ) {
            mActivity = activity;
            mPageConnectivity = pageConnectivity;
            mErrorListener = errorListener;
        }


        public void reloadFavorites(final DocumentItem mDocumentItem) {
            Activity activty = mActivity;
            if (mDocumentItem != null) {
                // The busy check and the receiver creation run on the UI thread. A null document
                // does nothing.
                activty.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFavoritesReceiver == null) {
                            // The add flag is !isInFavorites(), so a document already in favorites
                            // is removed. A "news" type selects NewsFavoriteType, and any other
                            // type selects DocumentFavoriteType.
                            final FavoritesData favoritesData = new FavoritesData(
                                    mDocumentItem.getId(),
                                    0,
                                    ("news".equals(mDocumentItem.getType())) ? Types.FavoriteType.NewsFavoriteType : Types.FavoriteType.DocumentFavoriteType,
                                    !mDocumentItem.isInFavorites());
                            mFavoritesReceiver = new FavoritesAddDelReceiver(   
                                                        mPageConnectivity, 
                                                        new IListenerBoolean() {
                                                            @Override
                                                            public void handle(boolean aBoolean) {
                                                                // Both handlers get the request's add flag, not the
                                                                // callback's boolean. The receiver is then cleared
                                                                // so the next toggle can start.
                                                                if(mSuccesHandler != null) {
                                                                    mSuccesHandler.handle(favoritesData.isAddWithTrue());
                                                                }

                                                                if (mInnerSuccesHandler != null) {
                                                                    mInnerSuccesHandler.handle(favoritesData.isAddWithTrue());
                                                                }

                                                                mFavoritesReceiver = null;
                                                            }
                                                        },
                                                        new IListener<String>() {
                                                            @Override
                                                            public void handle(@Nullable String s) {
                                                                // Clears the receiver before reporting, so a retry
                                                                // from the error dialog can start a new request.
                                                                mFavoritesReceiver = null;
                                                                if (mErrorListener != null) {
                                                                    mErrorListener.handle(s);
                                                                }
                                                            }
                                                        },
                                                        favoritesData
                            );
                            mFavoritesReceiver.loadData();
                        }
                    }
                });
            }
        }

        public void setSuccesHandler(@Nullable IListener<Boolean> handler) {
            mSuccesHandler = handler;
        }

        public void setInnerSuccesHandler(@Nullable IListener<Boolean> handler) {
            mInnerSuccesHandler = handler;
        }

        public void start(DocumentItem documentItem) {
            reloadFavorites(documentItem);
        }

        /**
         * Cancels a running request and frees the slot for the next start.
         */
        public void stop() {
            if (mFavoritesReceiver != null) {
                mFavoritesReceiver.stopLoading();
                mFavoritesReceiver = null;
            }
        }
        
    }
}
