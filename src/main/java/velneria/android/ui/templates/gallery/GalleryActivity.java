/*
 * Activity that shows one gallery page. It reads the page and image ids from its launch intent,
 * loads the gallery model through the page connectivity layer and builds a GalleryViewController,
 * which calls back through the connector methods for data, images and favourites. Gallery loading
 * goes through GalleryConnectivityManager and its Receiver; favourite toggling goes through
 * FavoritesAddDelConnectivityManager. Loaders start in onResume and stop in onPause, and the bus
 * is registered from onStart to onStop. Load or favourite failures open a retry-or-leave dialog,
 * and a menu action starts or stops RadioService.
 */
package velneria.android.ui.templates.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.images.UnpagedMainThreadImageManager;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.favorites.FavoritesAddDelReceiver;
import velneria.android.ui.templates.favorites.FavoritesData;
import velneria.android.ui.templates.galleries.GalleriesToGalleryItemsTranslator;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.radio.RadioService;
import velneria.android.ui.utils.Dialogs;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

/**
 * The injected fields are package-visible so the adapter can assign them; they stay null until
 * application.inject runs in onCreate.
 */
public class GalleryActivity extends Activity implements GalleryViewController.IGalleryConnector, KomFragment.ISettingsHolder {

    @Inject
    AppDataManager mAppDataManager;
    @Inject
    IPageConnectivity mPageConnectivity;
    @Inject
    MainThreadImageLoader mImageLoader;
    @Inject
    Bus mBus;
    @Inject
    Config mConfig;
    @Nonnull
    private static final String LOG_TAG = "GalleryActivity";
    /**
     * Intent extra keys written by createIntent and read back in onCreate.
     */
    @Nonnull
    private static final String BF_PAGE_INCREMENTAL_ID = "GalleryActivity.pageIncrementalId";
    @Nonnull
    private static final String BF_PAGE_ID = "GalleryActivity.pageId";
    @Nonnull
    private static final String BF_IMAGE_ID = "GalleryActivity.imageId";
    @Nonnull
    private static final String BF_UNIQUE_PAGE_ID = "GalleryActivity.uniquePageId";
    /**
     * Used when a load or favourites error arrives without a message, so the dialog code receives
     * a non-null string.
     */
    @Nonnull
    private static final String NULL_ERROR_MSG = "Error message was null";
    @Nonnull
    private GalleryConnectivityManager mGalleryConnectivityManager;
    private UnpagedMainThreadImageManager mImageManager;
    @Nonnull
    private GalleryViewController mGalleryViewController;
    /**
     * Item from the most recent handleClickFaveButton call; subscribeGalleryChanging and the
     * favourites retry button both reuse it.
     */
    @Nullable
    private GalleryItem mGalleryItem;
    @Nullable
    private String mGalleryImageId;
    /**
     * Favourite state and sub id from the most recent fave click, kept so a retry resends the same
     * request.
     */
    private boolean inFavorites;
    private FavoritesAddDelConnectivityManager mFavoritesAddDelConnectivityManager;
    private int mSubId;
    private String mPageId;
    private int mPageIncrementalId;
    private Menu mMainMenu;
    /**
     * Radio state mirrored from RadioSwitchEvent; mIsRadioPlay decides whether the radio menu
     * action starts or stops playback.
     */
    private boolean mIsRadioPlay;
    private boolean mIsPlayButPause;

    /**
     * The image id extra is written only when non-null, so for a null id onCreate reads null and
     * the view controller gets no starting image.
     */
    @Nonnull
    public final static Intent createIntent(@Nonnull Context context, @Nonnull String pageId,
                                            int uniquePageId, int pageIncrementalId, @Nullable String imageId) {
        Intent intent = new Intent(context, GalleryActivity.class);
        if (imageId != null) {
            intent.putExtra(BF_IMAGE_ID, imageId);
        }
        intent.putExtra(BF_PAGE_ID, pageId);
        intent.putExtra(BF_UNIQUE_PAGE_ID, uniquePageId);
        intent.putExtra(BF_PAGE_INCREMENTAL_ID, pageIncrementalId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VelneriaApplication application = (VelneriaApplication) getApplication();
        // Injection must come before the data check, because mAppDataManager is null until then.
        application.inject(this);
        // Without loaded app data the activity finishes at once and creates none of its managers
        // or the view controller.
        if (!mAppDataManager.areDataLoaded()) {
            finish();
        } else {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
            }

            final Intent intent = getIntent();
            final Bundle bundle = intent.getExtras();
            // The layout must be set before findViewById looks up gallery_container below.
            setContentView(R.layout.kom_gallery_fragment);
            if (bundle != null) {
                final int pageIncrementalId = bundle.getInt(BF_PAGE_INCREMENTAL_ID);
                mPageId = bundle.getString(BF_PAGE_ID);
                mPageIncrementalId = pageIncrementalId;
                mGalleryImageId = bundle.getString(BF_IMAGE_ID);
                mGalleryConnectivityManager =
                        new GalleryConnectivityManager(mPageConnectivity, pageIncrementalId, mPageId);
                final View rootView = findViewById(R.id.gallery_container);
                mImageManager = new UnpagedMainThreadImageManager(pageIncrementalId, mImageLoader);

                // On a favourites error a dialog opens. Its repeat button resends the last click's
                // item, state and sub id, and its cancel button stops the request and leaves the
                // screen. No dialog is shown once the activity is finishing.
                mFavoritesAddDelConnectivityManager =
                        new FavoritesAddDelConnectivityManager(this, mPageConnectivity, new INistener<String>() {
                            @Override
                            public void handle(@Nonnull String msg) {
                                if (isFinishing()) {
                                    return;
                                }
                                Dialogs.showConfirmCancelMessageDialog(GalleryActivity.this, msg,
                                        R.string.error_dialog_repeat_message, R.string.error_dialog_cancel_message,
                                        new IListenerVoid() {
                                            @Override
                                            public void handle() {
                                                mFavoritesAddDelConnectivityManager.start(mGalleryItem,
                                                        inFavorites, mSubId);
                                            }
                                        }, new IListenerVoid() {
                                            @Override
                                            public void handle() {
                                                mFavoritesAddDelConnectivityManager.stop();
                                                onBackPressed();
                                            }
                                        });
                            }
                        });
                // mErrorHandler is a field initializer, so it is already non-null when it is
                // handed over here.
                mGalleryConnectivityManager.setErrorHandler(mErrorHandler);
                // The controller is given this activity for two parameters, plus the root view,
                // any state saved by onSaveInstanceState and the starting image id.
                mGalleryViewController =
                        new GalleryViewController(this, rootView, this, savedInstanceState, mGalleryImageId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Flurry session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
        setTitle("");
        // Pairs with the unregister in onStop; while registered, isRadioServiceStart receives
        // radio events.
        mBus.register(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both maps use the same argument key; the image map's value is null when the intent
        // carried no image id.
        final Map<String, String> flurryArgumentImageId = new HashMap<String, String>();
        flurryArgumentImageId.put(getResources().getString(R.string.flurry_argument_id), mGalleryImageId);

        final Map<String, String> flurryArgumentGalleryId = new HashMap<String, String>();
        flurryArgumentGalleryId.put(getResources().getString(R.string.flurry_argument_id), mPageId);

        // The gallery map is logged once, and the image map is logged under two event names.
        FlurryAgent.logEvent(getResources().getString(R.string.event_gallery), flurryArgumentGalleryId);
        FlurryAgent.logEvent(getResources().getString(R.string.event_photo_first_gallery), flurryArgumentImageId);
        FlurryAgent.logEvent(getResources().getString(R.string.event_photo), flurryArgumentImageId);

        // Pairs with the stops in onPause, so image and gallery loading are started again on every
        // resume.
        mImageManager.start();
        mGalleryConnectivityManager.start();
        mGalleryViewController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageManager.stop();
        mGalleryConnectivityManager.stop();
        // Any favourites request in flight is cancelled as well, and onResume does not restart it.
        mFavoritesAddDelConnectivityManager.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBus.unregister(this);
        // Drops the connectivity listeners registered under this page's incremental id.
        mPageConnectivity.removeListenersOfPage(mPageIncrementalId);
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The home button also reaches this, so both paths log the back event.
        FlurryAgent.logEvent(getResources().getString(R.string.event_template_back_button));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the view controller's state is saved; onCreate builds a new connectivity manager,
        // so the gallery is requested again after recreation.
        mGalleryViewController.saveState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setTitle("");
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; any other id returns whatever the default handler returns.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_radio:
                // getSettings throws instead of returning null, so url is read from a real
                // Settings object.
                final Settings set = getSettings();
                final String url = set.getFmStreamUrl();
                // Follows the last RadioSwitchEvent; before any event arrives mIsRadioPlay is
                // false, so the first press tries to start playback.
                if (!mIsRadioPlay) {
                    // The task is run on the stream URL. From its result list only the first entry
                    // is played, and an empty list does nothing.
                    final SplashScreenActivity.GetUrlTask theTask = new SplashScreenActivity.GetUrlTask(new INistener<ArrayList<String>>() {
                        @Override
                        public void handle(@Nonnull ArrayList<String> result) {
                            if (result.isEmpty()) {
                                return;
                            }
                            final Intent startRadioIntent = new Intent("kom.action.PLAY");
                            startRadioIntent.setClass(getApplicationContext(), RadioService.class);
                            // The song is set on RadioService through a static call before the
                            // PLAY intent starts the service.
                            RadioService.setSong(result.get(0));
                            startService(startRadioIntent);
                        }
                    });
                    theTask.execute(url);
                } else {
                    Intent stopRadioIntent = new Intent(this, RadioService.class);
                    stopService(stopRadioIntent);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void subscribeGalleryChanging(@Nonnull INistener<GalleryItem> handler) {
        // If an item is already held, the handler fires at once; otherwise the connectivity
        // manager keeps it to run when a gallery loads.
        if (mGalleryItem != null) {
            handler.handle(mGalleryItem);
        } else {
            mGalleryConnectivityManager.setOnLoadedHandler(handler);
        }
    }

    @Override
    public void loadImage(@Nonnull String imageUrl, @Nonnull MainThreadImageLoader.IMtImageLoadingListener loadingListener) {
        mImageManager.loadImage(imageUrl, loadingListener);
    }

    @Override
    public void handleClickFaveButton(GalleryItem item, boolean inFavorites, int subId) {
        // The click's arguments are stored before the request starts, so the error dialog's repeat
        // button can resend them.
        mGalleryItem = item;
        this.inFavorites = inFavorites;
        mSubId = subId;
        mFavoritesAddDelConnectivityManager.start(item, this.inFavorites, mSubId);
    }

    @Override
    public void changeStatusFaveButton(@Nullable IListener<Boolean> handler) {
        // Forwarded to the favourites manager, which calls it with the requested state after a
        // successful request; null clears it.
        mFavoritesAddDelConnectivityManager.setSuccesHandler(handler);
    }

    @Override
    public boolean isTablet() {
        return mConfig.isTabletView();
    }

    /**
     * Слушатель
     *
     * @param RadioEvent событие, есть ли канал
     */
    @Subscribe
    public void isRadioServiceStart(final RadioService.RadioSwitchEvent RadioEvent) {
        // The menu title is refreshed only when a menu is held; otherwise only the two flags
        // change.
        mIsRadioPlay = RadioEvent.isRadioPlay();
        mIsPlayButPause = RadioEvent.isPlayButPause();
        if (mMainMenu != null) {
            MenuItem radioMenuItem = mMainMenu.findItem(R.id.action_radio);
            SplashScreenActivity.updateRadioMenuTitel(radioMenuItem, mIsRadioPlay, mIsPlayButPause);
        }
    }

    @Override
    @Nonnull
    public Settings getSettings() {
        // A missing manager and missing settings both end in the same NullPointerException, so
        // callers never receive null.
        final Settings settings = (mAppDataManager == null) ? null : mAppDataManager.getSettings();
        if (settings == null) {
            throw new NullPointerException("Don't try get Settings before Activity get it");
        }
        return settings;
    }

    /**
     * Sends one add or remove favourites request at a time and reports its outcome. At most one
     * FavoritesAddDelReceiver is held. It is cleared on success, on error and by stop, and a start
     * while one is held does nothing.
     */
    public static class FavoritesAddDelConnectivityManager {
        @Nonnull
        private final Activity mActivity;
        private final INistener<String> mErrorListener;
        @Nullable
        private IListener<Boolean> mSuccesHandler;
        @Nullable
        private FavoritesAddDelReceiver mFavoritesReceiver;
        private IPageConnectivity mPageConnectivity;

        public FavoritesAddDelConnectivityManager(@Nonnull Activity activity,
                                                  @Nonnull IPageConnectivity pageConnectivity,
                                                  @Nullable INistener<String> errorListener) {
            mActivity = activity;
            mPageConnectivity = pageConnectivity;
            mErrorListener = errorListener;
        }

        public void reloadFavorites(@Nonnull final FragmentConnectivityManager.UpdateInfo updateInfo, final GalleryItem item,
                                    final boolean inFavorites, final int subId) {
            // Creating and loading the receiver are posted to the UI thread.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFavoritesReceiver == null) {
                            // The request asks for the opposite of the current state: inFavorites
                            // true builds a removal, and false builds an addition.
                            final FavoritesData favoritesData = new FavoritesData(item.getId(), subId,
                                    Types.FavoriteType.GalleryFavoriteType, !inFavorites);
                            mFavoritesReceiver =
                                    new FavoritesAddDelReceiver(mPageConnectivity, new IListenerBoolean() {
                                        @Override
                                        public void handle(boolean result) {
                                            if (mSuccesHandler != null) {
                                                // The handler is given the requested state taken
                                                // from FavoritesData, not the boolean passed to this
                                                // callback.
                                                mSuccesHandler.handle(favoritesData.isAddWithTrue());
                                            }
                                            // Clearing the receiver lets the next start send a new
                                            // request.
                                            mFavoritesReceiver = null;
                                        }
                                    }, new IListener<String>() {
                                        @Override()
                                        public void handle(@Nullable String errorMessage) {
                                            // Cleared before the error is reported, so a retry
                                            // from the error dialog can create a fresh receiver.
                                            mFavoritesReceiver = null;
                                            if (mErrorListener != null) {
                                                if (errorMessage == null) {
                                                    errorMessage = NULL_ERROR_MSG;
                                                }
                                                mErrorListener.handle(errorMessage);
                                            }
                                        }
                                    }, favoritesData);
                            mFavoritesReceiver.loadData();
                        }
                    }
                });
            }
        }

        public void setSuccesHandler(@Nullable IListener<Boolean> handler) {
            mSuccesHandler = handler;
        }

        public void start(final GalleryItem item, final boolean inFavorites, final int subId) {
            // An empty update info is passed; the item, state and sub id alone decide the request.
            reloadFavorites(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo(), item, inFavorites, subId);
        }

        public void stop() {
            // Cancels the receiver's load and drops it; with no request active this does nothing.
            if (mFavoritesReceiver != null) {
                mFavoritesReceiver.stopLoading();
                mFavoritesReceiver = null;
            }
        }
    }

    /**
     * Plain mutable pair of a gallery item and its favourite flag.
     */
    public static class GalleryWithFavoritesField {
        @Nonnull
        private GalleryItem item;
        private boolean inFavorites;

        public GalleryWithFavoritesField(@Nonnull GalleryItem item, boolean inFavorites) {
            this.item = item;
            this.inFavorites = inFavorites;
        }

        @Nonnull
        public GalleryItem getItem() {
            return item;
        }

        public boolean isInFavorites() {
            return inFavorites;
        }

        public void setItem(@Nonnull GalleryItem item) {
            this.item = item;
        }

        public void setInFavorites(boolean inFavorites) {
            this.inFavorites = inFavorites;
        }
    }

    /**
     * Loads one gallery page through the Receiver built by createReceiver and forwards its
     * results. mLastGalleryItem keeps the latest gallery so that errors arriving after a
     * successful load are not reported.
     */
    private static final class GalleryConnectivityManager extends
            FragmentConnectivityManager<Types.ModelGallery, GalleryItem> {
        private final int mPageIncrementalId;
        @Nullable
        private INistener<String> mErrorHandler;
        @Nullable
        private GalleryItem mLastGalleryItem;

        public GalleryConnectivityManager(IPageConnectivity pageConnectivity, int pageIncrementalId,
                                          @Nonnull final String pageId) {
            super(pageConnectivity, pageId);
            mPageIncrementalId = pageIncrementalId;
        }

        @Override
        protected CleverReceiver<Types.ModelGallery> createReceiver() {
            return new Receiver(getPageConnectivity(), mPageId, mPageIncrementalId, new IGalleryReceiverHandler() {
                @Override
                public void handleData(@Nonnull GalleryItem item) {
                    // The item is stored before the loaded handler runs, even when no handler is
                    // set.
                    mLastGalleryItem = item;
                    if (mLoadedHandler != null) {
                        mLoadedHandler.handle(item);
                    }
                }

                @Override
                public void handleError(@Nullable String errorMessage) {
                    // Errors reach the handler only while no gallery has loaded; after a
                    // successful load, later failures are dropped.
                    if (mErrorHandler != null && mLastGalleryItem == null) {
                        final String msg = (errorMessage == null) ? NULL_ERROR_MSG : errorMessage;
                        mErrorHandler.handle(msg);
                    }
                }

                @Override
                public void handleUnsubscribedFromBl() {
                    // Clearing the inherited active receiver makes loadData do nothing until a new
                    // receiver is created.
                    mActiveReceiver = null;
                }
            });
        }

        @Override
        protected void loadData() {
            // Nothing is loaded without an active receiver; the cast relies on that receiver being
            // one built by createReceiver.
            if (mActiveReceiver != null) {
                ((Receiver) mActiveReceiver).loadData();
            }
        }

        public void setErrorHandler(@Nullable INistener<String> errorHandler) {
            mErrorHandler = errorHandler;
        }
    }

    /**
     * Requests one gallery model from the connectivity layer and turns a successful response into
     * a GalleryItem that carries the favourite flag.
     */
    public static class Receiver extends CleverReceiver<Types.ModelGallery> {
        @Nonnull
        private final String mPageId;
        private final int mIncrementalId;
        @Nonnull
        private final IGalleryReceiverHandler mHandler;
        @Nonnull
        private static final String TOAST_ERROR_MESSAGE = "Listener for FragmentModelGallery";

        public Receiver(@Nonnull IPageConnectivity pageConnectivity, @Nonnull String pageId, int incrementalId,
                        @Nonnull IGalleryReceiverHandler successHandler) {
            super(pageConnectivity, false);
            mPageId = pageId;
            mIncrementalId = incrementalId;
            mHandler = successHandler;
            Timber.tag(LOG_TAG);
        }

        @Override
        @Nonnull
        protected Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelGallery;
        }

        @Override
        protected void loadDataFromBl(@Nonnull Connectivity bl, boolean fromCache) throws IOException {
            Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");
            // The page id must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException before any request is sent.
            bl.sendRequestGetGallery(Integer.parseInt(mPageId), mIncrementalId, "", fromCache);
        }

        @Override
        protected void handleData(@Nonnull Types.ModelGallery response) {
            // The model's nested gallery is translated into an item and given the response's
            // favourite flag before the handler sees it.
            GalleryItem item = GalleriesToGalleryItemsTranslator.create(response.getGallery().getGallery());
            boolean fav = response.getInFavorites();
            item.setInFavorites(fav);
            mHandler.handleData(item);
        }

        @Override
        protected void handleError(@Nullable Types.ModelGallery response) {
            // A null response is reported as the text NULL; otherwise the header's error
            // description is passed on, and the manager replaces a null description with its
            // default message.
            mHandler.handleError((response == null) ? "NULL" : response.getResponseHeader().getErrorDescription());
        }

        @Override
        protected void handleUnsubscribed() {
            mHandler.handleUnsubscribedFromBl();
        }

        @Override
        protected boolean isDataLoaded(@Nonnull Types.ModelGallery response) {
            // Example: a clean header, hasGallery true and a non-null gallery whose inner gallery
            // is present make all four flags true. A null gallery makes dataNotEmpty true but
            // dataNotNull false, so the result is false; in effect a true result needs the inner
            // gallery too.
            final boolean noError = ResponseHeaderHelper.noErrorHeader(response.getResponseHeader());
            final boolean hasData = response.hasGallery();
            final boolean dataNotNull = response.getGallery() != null;
            final boolean dataNotEmpty = !dataNotNull
                                         || (response.getGallery().hasGallery() && response.getGallery()
                                                                                           .getGallery() != null);
            return noError && hasData && dataNotNull && dataNotEmpty;
        }

        public void loadData() {
            // Loads under this receiver's incremental id.
            super.loadData(mIncrementalId);
        }
    }

    /**
     * Callbacks from Receiver to GalleryConnectivityManager for data, errors and the end of the
     * subscription.
     */
    private interface IGalleryReceiverHandler {
        void handleData(@Nonnull GalleryItem item);

        void handleError(@Nullable String errorMessage);

        void handleUnsubscribedFromBl();
    }

    /**
     * On a load failure a dialog opens. Its repeat button restarts gallery loading, and its cancel
     * button stops loading and leaves the screen. No dialog is shown once the activity is
     * finishing.
     */
    @Nonnull
    private INistener<String> mErrorHandler = new INistener<String>() {
        @Override
        public void handle(@Nonnull final String msg) {
            if (isFinishing()) {
                return;
            }
            Dialogs.showConfirmCancelMessageDialog(GalleryActivity.this, msg,
                    R.string.error_dialog_repeat_message, R.string.error_dialog_cancel_message,
                    new IListenerVoid() {
                        @Override
                        public void handle() {
                            mGalleryConnectivityManager.start();
                        }
                    }, new IListenerVoid() {
                        @Override
                        public void handle() {
                            mGalleryConnectivityManager.stop();
                            onBackPressed();
                        }
                    });
        }
    };
}
