/*
 * Android fragment that shows the list of issues of one publication and lets the user reload,
 * page, subscribe, buy and download. onCreate reads the start-page data, registers on the event
 * bus, restores saved state and builds an IssuesConnectivityManager that loads the data.
 * onCreateView wires IssuesActionbarController and IssuesViewController, which call back through
 * the two listener objects held in fields. onResume creates the image manager and the issue
 * progress manager, and onPause stops both and drops the image manager. A restore-purchases bus
 * event only sets a flag, and the next onStart turns it into one reload.
 */
package velneria.android.ui.templates.issues;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.images.MainThreadImageManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.IKomFragment;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.purchase.IPurchaseWaitCallback;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.templates.purchase.PurchaseWaitDialog;
import velneria.android.ui.templates.subscription.ISubscriptionCallback;
import velneria.android.ui.templates.subscription.SubscriptionDialogFragment;
import velneria.android.ui.viewcontrollers.settings.RestorePurchasesBusEvent;

import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Фрагмент вывода выпуска
 */
public class IssuesFragment extends KomFragment implements IKomFragment {

    /**
     * Used as the Timber tag in onCreate.
     */
    public static final String LOG_TAG = "velneria.cosic";
    /**
     * Bundle keys for the connectivity manager's state, the action bar item and the subscription
     * image path saved in onSaveInstanceState.
     */
    @Nonnull
    private static final String BF_FRAGMENT_MANAGER_BUNDLE = "IssuesFragment.BF_FRAGMENT_MANAGER_BUNDLE";
    @Nonnull
    private static final String BF_ISSUES_ACTIONBARITEM = "IssuesActionbarController.BF_ISSUES_ACTIONBARITEM";
    @Nonnull
    private static final String BF_SUBSCRIPTION_IMAGE_PATH = "IssuesFragment.BF_SUBSCRIPTION_IMAGE_PATH";

    /**
     * Created in onCreate and used by every callback below, so those callbacks need onCreate to
     * have run.
     */
    @Nonnull
    private IssuesConnectivityManager mFragmentConnectivityManager;
    /**
     * A new one is created in each onResume and closed in onPause.
     */
    @Nonnull
    private IssueProgressManager mIssueProgressManager;

    /**
     * Null between onPause and the next initImageManager call; loadImage skips requests while it
     * is null.
     */
    private MainThreadImageManager mImageManager;
    private String mPageId;
    private int mPublishingId;
    /**
     * Set by the bus event and cleared in onStart after it triggers a reload.
     */
    private boolean mIsRestorePurchases;

    /**
     * Package-private so IssuesFragment$$InjectAdapter can assign it before onCreate uses it.
     */
    @Inject
    Bus mBus;
    @Inject
    IErrorManager mErrorManager;
    @Inject
    KomFragment.IPullToRefreshAttacherHolder mPullToRefreshAttacherHolder;
    @Inject
    KomFragment.ISettingsHolder mSettingsHolder;
    @Inject
    IRollBannerControllerProvider mRollProvider;
    @Inject
    Config mConfig;
    @Inject
    MainThreadImageLoader mImageLoader;

    @Nullable
    private IssuesActionbarController.IssuesActionbarItem mIssuesActionbarItem;
    @Nullable
    private String mSubscriptioImagePath;
    /**
     * Kept so that each new IssueProgressManager created in onResume gets the listener the view
     * controller set earlier.
     */
    @Nullable
    private IssueProgressItem.IIssuesProgressItemListener mInquiryDownloadIssueProgressListener;

    @Nonnull
    private IPurchaseWaitCallback mIPurchaseWaitCallback = new IPurchaseWaitCallback() {
        @Override
        public void sucess() {
            mFragmentConnectivityManager.refreshData();
        }

        @Override
        public void failure() {
        }
    };

    @Nonnull
    private ISubscriptionCallback mISubscriptionCallback = new ISubscriptionCallback() {
        @Override
        public void success() {
            mFragmentConnectivityManager.refreshData();
        }

        @Override
        public void failure() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // получим данные
        mPublishingId = getStartPageData().publishingId;
        mPageId = getStartPageData().pageId;

        // Timber.tag applies only to the next log call, here the one below.
        Timber.tag(IssuesFragment.LOG_TAG);
        Timber.d("IssuesFragment.onCreate(), pageId: " + mPageId + " publishingId: " + mPublishingId);

        // Registered for the fragment's whole life and unregistered in onDestroy, so bus events
        // also arrive while the fragment is stopped.
        mBus.register(this);

        // Stays null on a fresh start; a saved bundle lets the connectivity manager restore its
        // earlier state.
        Bundle bundleFragmentManager = null;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BF_FRAGMENT_MANAGER_BUNDLE)) {
                bundleFragmentManager = savedInstanceState.getBundle(BF_FRAGMENT_MANAGER_BUNDLE);
            }
            if (savedInstanceState.containsKey(BF_SUBSCRIPTION_IMAGE_PATH)) {
                mSubscriptioImagePath = savedInstanceState.getString(BF_SUBSCRIPTION_IMAGE_PATH);
            }
        }

        mFragmentConnectivityManager = new IssuesConnectivityManager(getPageManager(),
                getStartPageData().uniquePageId, getPageConnectivity(), mPageId, bundleFragmentManager);

        // On a load error the pull-to-refresh spinner is stopped first, then a dialog is shown:
        // retry calls loadMoreData, and declining leaves the page through onForceBackPressed.
        mFragmentConnectivityManager.setErrorListener(new INistener<String>() {
            @Override
            public void handle(@Nonnull String error) {
                mPullToRefreshAttacherHolder.getPullToRefreshAttacher().setRefreshComplete();

                // при возникновении ошибки отобразим ее
                mErrorManager.showErrorDialog(error, new IListenerBoolean() {
                    @Override
                    public void handle(boolean isSuccess) {
                        if (isSuccess) {
                            mFragmentConnectivityManager.loadMoreData();
                        } else {
                            onForceBackPressed();
                        }
                    }
                });
            }
        });

        // Also called in onResume; the null check makes the second call on a fresh start do
        // nothing.
        initImageManager();
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // If the superclass already returns a view, it is reused as is and none of the setup below
        // runs.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getPageManager().setRequestDrawerMenuIcon(true);

        if (view == null) {
            view = inflater.inflate(R.layout.kom_issues_fragment, container, false);

            // Without a publishing entry the action bar setup and checkHomeAsUp are skipped, but
            // the issues view is still built.
            Settings.KomPublishing komPublishing = getKomPublishing();
            if (komPublishing != null) {
                // A saved action bar item takes precedence over one built from the start-page
                // data.
                if (savedInstanceState != null && savedInstanceState.containsKey(BF_ISSUES_ACTIONBARITEM)) {
                    mIssuesActionbarItem = savedInstanceState.getParcelable(BF_ISSUES_ACTIONBARITEM);
                } else {
                    mIssuesActionbarItem = new IssuesActionbarController.IssuesActionbarItem(getPublishingId(),
                            getIncrementalId(), getStartPageData().title, komPublishing.color, komPublishing.imageUrlPath, null);
                }

                // The controller reports later changes through mIIssuesActionbarController, which
                // keeps the current item for saving.
                IssuesActionbarController.initClass(getActivity(), mIssuesActionbarItem, getPageConnectivity(),
                        mIIssuesActionbarController, komPublishing);

                getPageManager().checkHomeAsUp();
            }

            // The subscription image path restored in onCreate is handed over here, or null on a
            // fresh start.
            IssuesViewController.initIssuesViewController(getActivity(), view, mSubscriptioImagePath, mIIssuesViewController);

            // The progress view stays up until the loaded-data handler hides it on the first
            // delivered batch.
            if (mFragmentConnectivityManager == null || !mFragmentConnectivityManager.hasData()) {
                mErrorManager.showProgressView();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@Nonnull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the same three values that onCreate and onCreateView read back under these keys.
        outState.putBundle(BF_FRAGMENT_MANAGER_BUNDLE, mFragmentConnectivityManager.createStateBundle());
        outState.putString(BF_SUBSCRIPTION_IMAGE_PATH, mSubscriptioImagePath);
        outState.putParcelable(BF_ISSUES_ACTIONBARITEM, mIssuesActionbarItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs an analytics event whose argument is the page id.
        Map<String, String> flurryArgument = new HashMap<String, String>();
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), getStartPageData().pageId);
        FlurryAgent.logEvent(getResources().getString(R.string.event_issues), flurryArgument);

        // Recreates the image manager that onPause dropped.
        initImageManager();

        // Each resume gets a new progress manager, and the listener saved earlier is attached to
        // it again.
        mIssueProgressManager = new IssueProgressManager(getIncrementalId(), getPageConnectivity());
        mIssueProgressManager.setInquiryDownloadIssueProgressListener(mInquiryDownloadIssueProgressListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared before reloading, so several restore events received while stopped
        // lead to a single reload.
        if (mIsRestorePurchases) {
            mIsRestorePurchases = false;

            mFragmentConnectivityManager.reloadData();
        }

        // The roll banner is shown only in tablet view when the page allows a bottom banner; the
        // same test guards requestRollBanner.
        if (mConfig.isTabletView() && isShowBottomBanner()) {
            IRollBannerController controller = mRollProvider.provideRollBannerController();
            controller.show();
        }
    }

    @Override
    public void onPause() {
        // Stops and releases loaders before the superclass pauses; nulling the image manager lets
        // initImageManager build a fresh one on resume.
        mImageManager.stop();
        mImageManager = null;
        mFragmentConnectivityManager.stop();
        mIssueProgressManager.close();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        mBus.unregister(this);

        super.onDestroy();
    }

    /**
     * Creates and starts the image manager only when none exists.
     */
    private void initImageManager() {
        if (mImageManager == null) {
            mImageManager = new MainThreadImageManager(getStartPageData().uniquePageId,
                    getPageManager(), mImageLoader);

            mImageManager.start();
        }
    }

//    baner

    private void requestRollBanner() {
        // Called after every delivered data batch and passes the page's unique id, whether it was
        // opened from the start node and the stat page of the last load.
        if (mConfig.isTabletView() && isShowBottomBanner()) {
            IRollBannerController controller = mRollProvider.provideRollBannerController();

            int uniqueId = getStartPageData().uniquePageId;
            controller.requestBannerForView(uniqueId, getIncrementalId(),
                    getPageManager().isOpenedFromStartNode(uniqueId),
                    mFragmentConnectivityManager.getStatPage());
        }
    }

//    settings

    private Settings getSettings() {
        return mSettingsHolder.getSettings();
    }

//    Action bar controller communication

    @Nonnull
    private IssuesActionbarController.IIssuesActionbarController mIIssuesActionbarController = new IssuesActionbarController.IIssuesActionbarController() {
        @Override
        public void sendDocumentsActionbarControllerItem(IssuesActionbarController.IssuesActionbarItem issuesActionbarItem) {
            // The stored item is saved in onSaveInstanceState, and its imageLocalPath is passed to
            // the subscription dialog.
            mIssuesActionbarItem = issuesActionbarItem;
        }
    };

//    issues view controller communication

    @Nonnull
    private IIssuesViewController mIIssuesViewController = new IIssuesViewController() {

        @Override
        public PullToRefreshAttacher getPullToRefreshAttacher() {
            return mPullToRefreshAttacherHolder.getPullToRefreshAttacher();
        }

        @Override
        public void setOnSubscribeIssuesChanging(@Nonnull final INistener<IssuesResponceItem> handler) {
            // Wraps the view controller's handler so each loaded batch first hides the progress
            // view, then reaches the view and finally requests a banner.
            mFragmentConnectivityManager.setOnLoadedDataHandler(new INistener<IssuesResponceItem>() {
                @Override
                public void handle(@Nonnull IssuesResponceItem event) {
                    mErrorManager.hideProgressView();

                    handler.handle(event);

                    requestRollBanner();
                }
            });
        }

        @Override
        public void triggerReloadingByPullDown() {
            // Pull-down reloads from the start, while pull-up in the next method asks for the next
            // page.
            mFragmentConnectivityManager.reloadData();
        }

        @Override
        public void triggerReloadingByPullUp() {
            mFragmentConnectivityManager.loadMoreData();
        }

        @Override
        public void handleLinkClick(@Nonnull PageManager.INodeLink linkItem) {
            getPageManager().handleLinkClick(linkItem);
        }

        @Override
        public void showSubscriptions() {
            // Subscription items come from the connectivity manager's current issue data; the
            // local image path is null when no action bar item exists yet.
            Settings.KomPublishing komPublishing = getKomPublishing();
            SubscriptionDialogFragment.initClass(getActivity().getFragmentManager(), mFragmentConnectivityManager.getIssueFragmentItem().subscriptionItems,
                    new SubscriptionDialogFragment.SupscriptionDialogFragmentItem(mPublishingId, komPublishing.color,
                            getIncrementalId(), komPublishing.imageUrlPath,
                            mIssuesActionbarItem == null ? null : mIssuesActionbarItem.imageLocalPath), mISubscriptionCallback);
        }

        @Override
        public void setInquiryDownloadIssueProgressListener(@Nonnull IssueProgressItem.IIssuesProgressItemListener handler) {
            // Stored for later progress managers and applied at once if one exists.
            mInquiryDownloadIssueProgressListener = handler;
            if (mIssueProgressManager != null) {
                mIssueProgressManager.setInquiryDownloadIssueProgressListener(mInquiryDownloadIssueProgressListener);
            }
        }

        @Override
        public Settings.KomPublishing getKomPublishing() {
            return IssuesFragment.this.getKomPublishing();
        }

        @Override
        public void purchaseIssue(@Nonnull PurchaseRequestData item) {
            // Logs the purchase id before the purchase dialog opens.
            Log.d("IssuesFragment 402", "item.purchaseID: " + item.purchaseID);
            // покупку
            PurchaseWaitDialog.initClass(getIncrementalId(), getActivity().
                    getFragmentManager(), item, mIPurchaseWaitCallback);
        }

        @Override
        public void saveSubscriptionImagePath(@Nullable String subscriptioImagePath) {
            mSubscriptioImagePath = subscriptioImagePath;
        }

        @Override
        public void loadImage(@Nonnull String imagePath, @Nonnull MainThreadImageLoader.IMtImageLoadingListener handler, boolean refresh) {
            // Requests made while paused are dropped without calling the handler; refresh true
            // loads from the internet instead of the normal path.
            if (mImageManager != null) {
                if (refresh) {
                    mImageManager.loadImageFromInternet(imagePath, handler);
                } else {
                    mImageManager.loadImage(imagePath, handler);
                }
            }
        }

        @Override
        public void loadDownloadIssue(@Nullable String progressLink) {
            // The link may be null and is passed on unchanged.
            mIssueProgressManager.load(progressLink);
        }
    };

//    Bus

    @Subscribe
    public void handleRestorePurchasesBusEvent(@Nonnull RestorePurchasesBusEvent event) {
        // Only marks the request; the reload happens in the next onStart.
        mIsRestorePurchases = true;
    }
}
