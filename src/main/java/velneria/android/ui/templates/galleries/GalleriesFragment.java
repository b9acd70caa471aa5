/*
 * Shows a refreshable list of galleries and manages its paging. GalleriesConnectivityManager keeps
 * the accumulated items, the paging cursor and the stat page. For each request it builds a
 * Receiver, which asks Connectivity for one page, turns the response into GalleryItems and reports
 * back through IGalleriesReceiverHandler. The manager then passes the whole set to the handler
 * installed by the view controller's connector. Until the first successful load, the fragment
 * stays registered on the Otto bus and load errors become ErrorEvents that open a dialog; after
 * that, errors only end the refresh spinner. The manager's state is saved into the fragment's
 * bundle and restored in onCreate.
 */
package velneria.android.ui.templates.galleries;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.images.UnpagedMainThreadImageManager;
import velneria.android.ui.templates.IKomFragment;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;

import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class GalleriesFragment extends KomFragment implements IKomFragment {

    /**
     * Used both as the one-shot Timber tag and as the android.util.Log tag.
     */
    private static final String LOG_TAG = "velneria.android.ui";

    /**
     * Replaces a null error message before posting to the bus, and is the error text when Receiver
     * gets no response at all.
     */
    @Nonnull
    private static final String NULL_STRING = "NULL";

    @Inject
    IRollBannerControllerProvider mRollProvider;

    @Inject
    KomFragment.IPullToRefreshAttacherHolder mPullToRefreshAttacherHolder;

    @Inject
    MainThreadImageLoader mImageLoader;

    @Inject
    IErrorManager mErrorManager;

    @Inject
    Bus mBus;

    @Inject
    Config mConfig;

    /**
     * Created in every onCreate, from the saved bundle when there is one, so items and cursor
     * survive recreation.
     */
    private GalleriesConnectivityManager mFragmentConnectivityManager;

    private String mPageId;

    /**
     * False until the first successful load or until the user declines the error dialog. While
     * false, the fragment is registered on the bus and load errors are posted as ErrorEvents. Once
     * true, it is unregistered and errors are no longer posted.
     */
    private boolean userRequests;

    /**
     * Created in onCreate with the current incremental id, then replaced in onResume whenever the
     * manager already holds data.
     */
    private UnpagedMainThreadImageManager mImageManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageId = getStartPageData().pageId;

        // Timber.tag applies only to the next log call, so it is set right before the Timber.d
        // below.
        Timber.tag(LOG_TAG);
        Timber.d("GalleriesFragment.onCreate(), pageId: " + mPageId);

        // A non-null saved state restores the items, cursor and stat page; otherwise the manager
        // starts with an empty set and an empty cursor.
        mFragmentConnectivityManager = new GalleriesConnectivityManager(getStartPageData().uniquePageId, mPageId,
                getPageManager(), getPageConnectivity(), savedInstanceState != null ?
                savedInstanceState.getBundle(BF_GALLERIES_MANAGER_STATE) : null);

        mFragmentConnectivityManager.setErrorListener(new INistener<String>() {
            @Override
            public void handle(@Nonnull final String message) {
                // Every error ends the pull-to-refresh spinner, whether or not a dialog follows.
                mPullToRefreshAttacherHolder.getPullToRefreshAttacher().setRefreshComplete();

                final String errorMessage = message == null ? NULL_STRING : message;
                // Errors reach handleError through the bus only before the first load; afterwards
                // they are dropped here.
                if (!userRequests) mBus.post(new IErrorManager.ErrorEvent(errorMessage));
            }
        });

        // Only created if none exists yet; onResume may replace it later.
        if (mImageManager == null)
            mImageManager = new UnpagedMainThreadImageManager(getIncrementalId(), mImageLoader);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Timber.d("GalleriesFragment.onCeateView() " + getIncrementalId());

        super.onCreateView(inflater, container, savedInstanceState);
        setDefaultActionBar();
        final View fView = inflater.inflate(R.layout.kom_galleries_fragment, container, false);

        // The progress view stays up until the first load callback or onPause hides it.
        mErrorManager.showProgressView();
        // Add the galleries view controller

        GalleriesViewController.initVideosViewController(getActivity(),
                (PullToRefreshLayout) fView.findViewById(R.id.galleries_list_pull_to_refresh_layout),
                new GalleriesViewController.IGalleriesConnector() {
                    @Override
                    public void subscribeGalleriesChanging(@Nonnull final INistener<Set<GalleryItem>> handler) {
                        // This replaces the manager's loaded handler. setOnLoadedHandler
                        // immediately replays any items already held, so a recreated view is
                        // filled at once from restored data.
                        mFragmentConnectivityManager.setOnLoadedHandler(new INistener<Set<GalleryItem>>() {
                            @Override
                            public void handle(@Nonnull final Set<GalleryItem> galleryItems) {
                                handler.handle(galleryItems);
                                // The banner request reads the manager's stat page, which the load
                                // just updated.
                                requestRollBanner();
                                mErrorManager.hideProgressView();
                                // The first successful load leaves error-dialog mode. The catch
                                // keeps a failed unregistration, for example when the fragment is
                                // not registered, from escaping the callback; the flag is set
                                // either way.
                                if (!userRequests) {
                                    try {
                                        mBus.unregister(GalleriesFragment.this);
                                    } catch (final Exception e) {
                                        Log.d(LOG_TAG, "Bad unregistration - " + e.getMessage());
                                    }
                                    userRequests = true;
                                }
                            }
                        });
                    }

                    @Override
                    public int generateNextUniquePageId() {
                        return getPageManager().generateNextUniquePageId();
                    }

                    @Override
                    public int getPageIncrementalId(final int uniquePageId) {
                        return getPageManager().getPageIncrementalId(uniquePageId);
                    }

                    @Override
                    public void loadImage(@Nonnull final String url,
                                          @Nonnull final MainThreadImageLoader.IMtImageLoadingListener handler) {
                        mImageManager.loadImage(url, handler);
                    }


                    @Override
                    public void triggerReloadingByPullDown() {
                        // A pull down flags the next request as a top reload: the receiver asks
                        // for requestInfoUp() and an overlapping result may replace the whole
                        // list.
                        mFragmentConnectivityManager.addToTop();
                        mFragmentConnectivityManager.start();
                    }

                    @Override
                    public void triggerReloadingByPullUp() {
                        // A pull up continues paging downward from the stored cursor.
                        mFragmentConnectivityManager.start();
                    }

                    @Override
                    @Nonnull
                    public PullToRefreshAttacher getRefreshAttacher() {
                        return mPullToRefreshAttacherHolder.getPullToRefreshAttacher();
                    }

                    @Override
                    public void sendCancelForView() {
                        // Cancelling drops every connectivity listener registered under this
                        // fragment's incremental id.
                        getPageConnectivity().removeListenersOfPage(getIncrementalId());
                    }
                }
        );

        return fView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // The roll banner is shown only in tablet view when the bottom banner is enabled;
        // requestRollBanner uses the same condition.
        if (mConfig.isTabletView() && isShowBottomBanner()) {
            final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
            rollBannerController.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Logs the galleries event with the start page id as its one argument.
        Map<String, String> flurryArgument = new HashMap<String, String>();
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), getStartPageData().pageId);
        FlurryAgent.logEvent(getActivity().getResources().getString(R.string.event_galleries), flurryArgument);

        // Registers only while still in error-dialog mode, matching the guarded unregister in
        // onPause.
        if (!userRequests) {
            try {
                mBus.register(this);
            } catch (final Exception e) {
                Log.d(LOG_TAG, "Bad registration - " + e.getMessage());
            }
        }
        int incrementalId;
        // With data already held, no load callback will request the banner, so the page's
        // incremental id is refreshed and the image manager is rebuilt for that id before the
        // banner is requested here.
        if (mFragmentConnectivityManager.hasData()) {
            incrementalId = getPageManager().updatePageIncrementalId(getStartPageData().uniquePageId);
            mImageManager = new UnpagedMainThreadImageManager(incrementalId, mImageLoader);
            requestRollBanner();
        }

        // Starts the image manager whether it was just rebuilt or kept from onCreate.
        mImageManager.start();
    }

    @Override
    public void onPause() {
        // Guarded by the same flag as the registration in onResume, so the bus sees matched
        // register and unregister calls.
        if (!userRequests) mBus.unregister(this);

        mErrorManager.hideProgressView();
        // Stopping the manager and the image loads keeps results from arriving while the fragment
        // is paused.
        mFragmentConnectivityManager.stop();
        mImageManager.stop();
        super.onPause();
    }

    /**
     * Delivered by the bus while registered. Declining the dialog unregisters, switches out of
     * error-dialog mode and leaves the screen; accepting leaves everything as it is.
     */
    @Subscribe
    public void handleError(final IErrorManager.ErrorEvent errorEvent) {
        mErrorManager.showErrorDialog(errorEvent.errorMessage, new IListenerBoolean() {
            @Override
            public void handle(final boolean ok) {
                if (!ok) {
                    mBus.unregister(GalleriesFragment.this);
                    userRequests = true;
                    onForceBackPressed();
                }
            }
        });
    }

    /**
     * Loads one page of galleries. The manager builds a new one per request, fixing its direction
     * from the UpdateInfo passed in, and forwards results and failures to the handler.
     */
    private static class Receiver extends CleverReceiver<Types.ModelGalleries> {

        @Nonnull
        private final String mPageId;

        @Nonnull
        private final IGalleriesReceiverHandler mHandler;

        /**
         * Not final: handleData replaces it so that later pages keep the lastChangeId from the
         * first one.
         */
        @Nonnull
        private FragmentConnectivityManager.UpdateInfo mUpdateInfo;

        private final int mIncrementalId;

        @Override
        @Nonnull
        protected Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelGalleries;
        }

        public Receiver(@Nonnull final IPageConnectivity pageConnectivity,
                        @Nonnull final String pageId,
                        final int incrementalId,
                        @Nonnull final IGalleriesReceiverHandler successHandler,
                        @Nonnull final FragmentConnectivityManager.UpdateInfo updateInfo) {

            // The request type is derived from the same UpdateInfo that supplies the paging
            // cursor.
            super(pageConnectivity, false, FragmentConnectivityManager.getRequestType(updateInfo));

            mPageId = pageId;
            mIncrementalId = incrementalId;
            mHandler = successHandler;
            mUpdateInfo = updateInfo;
        }

        /**
         * Loads under the incremental id the receiver was created with.
         */
        public void loadData() {
            super.loadData(mIncrementalId);
        }

        @Override
        protected void loadDataFromBl(@Nonnull final Connectivity connectivity, final boolean fromCache)
                throws IOException {
            // The request is keyed by the cursor: the id and time of the last known item plus the
            // lastChangeId. fromCache decides whether the cache or the network answers.
            final int beforeId = mUpdateInfo.getBeforeIdInt();
            final String lastChangeId = mUpdateInfo.getLastChangeId();
            final int beforeUnixTime = (int) mUpdateInfo.getBeforeUnixTime();
            Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");
            connectivity.sendRequestGetGalleriesBeforeID(beforeId, beforeUnixTime, mPageId, mIncrementalId, lastChangeId, fromCache);
        }

        @Override
        protected void handleData(@Nonnull final Types.ModelGalleries response) {
            final List<GalleryItem> items = GalleriesToGalleryItemsTranslator.
                    createList(response.getGalleries().getGalleriesList());
            final int statPage = response.getGalleries().getTechnik().getServerInfo().getStatPage();
            final int oldBeforeId = response.getBeforeGalleryId();
            final long oldBeforeUnixTime = response.getBeforeDateUnixTime();
            // Zero id and zero time in the response mean the request started from the top, so this
            // is the first part of the list.
            final boolean firstPart = (oldBeforeId == 0) && (oldBeforeUnixTime == 0);
            if (!items.isEmpty()) {
                // The new cursor comes from the last item. For example, if the last item has id
                // 512 and pubDate 900, the next page is requested before (512, 900).
                final GalleryItem lastItem = items.get(items.size() - 1);
                final int beforeId = lastItem.id;
                final long beforeUnixTime = lastItem.pubDate;
                String lastChangeId = response.getGalleries().getTechnik().getServerInfo().getLastChangeId();
                // Only a first part takes the server's lastChangeId; later pages reuse the stored
                // one, so every page of one listing shares the first page's value.
                if (!firstPart) lastChangeId = mUpdateInfo.getLastChangeId();
                final FragmentConnectivityManager.UpdateInfo info =
                        new FragmentConnectivityManager.UpdateInfo(beforeId, beforeUnixTime, lastChangeId);
                // Keeps this receiver's own cursor but records the chosen lastChangeId.
                mUpdateInfo = new FragmentConnectivityManager.UpdateInfo(mUpdateInfo.getBeforeIdString(), mUpdateInfo.getBeforeIdInt(), mUpdateInfo.getBeforeUnixTime(), lastChangeId);
                mHandler.onGalleriessLoaded(items, info, statPage, firstPart);
            } else {
                // An empty page reports the unchanged cursor, so the manager's cursor does not
                // move.
                mHandler.onGalleriessLoaded(items, mUpdateInfo, statPage, firstPart);
            }
        }

        @Override
        protected void handleError(@Nullable final Types.ModelGalleries response) {
            // A missing response yields NULL_STRING; otherwise the error description from the
            // response header is passed on.
            mHandler.handleError(response == null
                    ? NULL_STRING
                    : response.getResponseHeader().getErrorDescription()
            );
        }

        @Override
        protected void handleUnsubscribed() {
            mHandler.handleUnsubscribedFromBl();
        }

        /**
         * A response counts as loaded only if its header shows no error and the galleries field is
         * both present and non-null; all three checks must pass.
         */
        @Override
        protected boolean isDataLoaded(@Nonnull final Types.ModelGalleries response) {
            final boolean noError = ResponseHeaderHelper.noErrorHeader(response.getResponseHeader());
            final boolean hasData = response.hasGalleries();
            final boolean dataNotNull = response.getGalleries() != null;

            return noError && hasData && dataNotNull;
        }
    }


    public interface IGalleriesLoadedHandler {
        void onGalleriessLoaded(final List<GalleryItem> gItems, final FragmentConnectivityManager.UpdateInfo info);
    }

    /**
     * Holds the gallery items accumulated across loads, the paging cursor and the stat page. Each
     * start() builds a Receiver for the next page.
     */
    public final static class GalleriesConnectivityManager
        extends FragmentConnectivityManager.PageManagerBasedConnectivityManager<Types.ModelGalleries, Set<GalleryItem>> {

        @Nullable private INistener<String> mErrorListener;
        /**
         * Starts as the empty value; the first non-empty load adopts the received cursor
         * wholesale.
         */
        @Nonnull private FragmentConnectivityManager.UpdateInfo mUpdateInfo = FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo();
        /**
         * Insertion-ordered, so items keep arrival order, and an item already in the set (by
         * GalleryItem equality) is not added twice.
         */
        @Nonnull private LinkedHashSet<GalleryItem> mGalleriesItems;
        private int mStatPage;
        /**
         * Set by addToTop() before start(). createReceiver reads it to choose the direction, and
         * it is cleared after every load or error.
         */
        private boolean mAddToTop;

        @Nonnull
        private static final String BF_STAT_PAGE = "GalleriesConnectivityManager.statPg";
        @Nonnull
        private static final String BF_UPDATE_INFO = "GalleriesConnectivityManager.upInf";
        @Nonnull
        private static final String BF_GALLERIES = "GalleriesConnectivityManager.data";

        public boolean hasData() {
            return !mGalleriesItems.isEmpty();
        }

        public int getStatPage() {
            return mStatPage;
        }

        public void addToTop() {
            mAddToTop = true;
        }

        private GalleriesConnectivityManager(final int uniquePageId,
                                             @Nonnull final String pageId,
                                             @Nonnull final IPageManager pageManager,
                                             @Nonnull final IPageConnectivity pageConnectivity,
                                             @Nullable final Bundle savedState) {
            super(pageManager, uniquePageId, pageConnectivity, pageId);
            if (savedState != null) {
                restoreState(savedState);
            } else {
                mGalleriesItems = new LinkedHashSet<GalleryItem>();
            }
        }

        @Override
        protected CleverReceiver<Types.ModelGalleries> createReceiver() {
            // Captures the current incremental id and direction when the receiver is created, so a
            // later addToTop() does not affect a request already built.
            return new GalleriesFragment.Receiver(getPageConnectivity(), mPageId, getPageIncrementalId(),
                    new IGalleriesReceiverHandler() {
                        @Override
                        public void onGalleriessLoaded(final List<GalleryItem> items,
                                                       final FragmentConnectivityManager.UpdateInfo updateInfo,
                                                       final int statPage,
                                                       final boolean firstPart) {
                            mStatPage = statPage;
                            // An empty page changes no items, but the handler is still called with
                            // the unchanged set.
                            if (items.isEmpty()) {
                                if (mLoadedHandler != null)
                                    mLoadedHandler.handle(mGalleriesItems);
                            } else {
                                // A reload from the top that overlaps the current list replaces it
                                if (mAddToTop && mGalleriesItems.contains(items.get(0)) &&
                                        (mGalleriesItems.size() > items.size())) {
                                    mGalleriesItems.clear();
                                }
                                // Without replacement, new items go after the existing ones and
                                // duplicates are skipped.
                                mGalleriesItems.addAll(items);
                                if (mLoadedHandler != null) {
                                    mLoadedHandler.handle(mGalleriesItems);
                                }
                                // An empty cursor adopts the received one. A first part updates
                                // the whole cursor. Later pages move only the before id and time,
                                // keeping the stored lastChangeId.
                                if (mUpdateInfo.equals(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo())) mUpdateInfo = updateInfo;
                                else if (firstPart) {
                                    mUpdateInfo.update(updateInfo);
                                } else {
                                    mUpdateInfo.update(updateInfo.getBeforeIdInt(), updateInfo.getBeforeUnixTime());
                                }
                            }
                            // Reset after every result, so only the request issued after
                            // addToTop() is treated as a top reload.
                            mAddToTop = false;
                        }

                        @Override
                        public void handleError(@Nullable final String errorMessage) {
                            // An error also ends top-reload mode, and the listener receives a
                            // non-null message.
                            mAddToTop = false;
                            if (mErrorListener != null) {
                                final String message = errorMessage == null ? "Error message was null" : errorMessage;
                                mErrorListener.handle(message);
                            }
                        }

                        @Override
                        public void handleUnsubscribedFromBl() {
                            // Losing the subscription stops the manager.
                            stop();
                        }
                    }, mAddToTop ? mUpdateInfo.requestInfoUp() : mUpdateInfo.requestInfoDown()
            );
        }

        @Override
        protected void loadData() {
            // Nothing is loaded without an active receiver; the cast relies on createReceiver
            // always returning a Receiver.
            if (mActiveReceiver != null) {
                ((Receiver) mActiveReceiver).loadData();
            }
        }

        @Override
        public void setOnLoadedHandler(@Nullable final INistener<Set<GalleryItem>> handler) {
            super.setOnLoadedHandler(handler);

            // Replays the held items to a newly set handler, so a rebuilt view is filled without a
            // network request.
            if (mLoadedHandler != null && !mGalleriesItems.isEmpty()) {
                mLoadedHandler.handle(mGalleriesItems);
            }
        }

        public void setErrorListener(@Nullable final INistener<String> errorListener) {
            mErrorListener = errorListener;
        }

        /**
         * Copies the set into an ArrayList in its current order so the items can be stored as a
         * parcelable list, alongside the cursor and the stat page.
         */
        @Nonnull
        public Bundle createStateBundle() {
            final Bundle bundle = new Bundle();
            final ArrayList<GalleryItem> items = new ArrayList<GalleryItem>(mGalleriesItems.size());
            items.addAll(mGalleriesItems);
            bundle.putParcelableArrayList(BF_GALLERIES, items);
            bundle.putParcelable(BF_UPDATE_INFO, mUpdateInfo);
            bundle.putInt(BF_STAT_PAGE, mStatPage);

            return bundle;
        }

        /**
         * Entries missing from the bundle leave the current values, except the stat page, which
         * falls back to 0.
         */
        private void restoreState(@Nonnull final Bundle storedState) {
            final ArrayList<GalleryItem> items = storedState.getParcelableArrayList(BF_GALLERIES);
            if (items != null) {
                mGalleriesItems = new LinkedHashSet<GalleryItem>(items.size());
                mGalleriesItems.addAll(items);
            }
            final FragmentConnectivityManager.UpdateInfo updateInfo = storedState.getParcelable(BF_UPDATE_INFO);
            if (updateInfo != null) {
                mUpdateInfo = updateInfo;
            }
            mStatPage = storedState.getInt(BF_STAT_PAGE);
        }
    }

    /**
     * Connects a Receiver to its manager: loaded pages with cursor, stat page and first-part flag,
     * error text, and loss of subscription.
     */
    private interface IGalleriesReceiverHandler {

        void onGalleriessLoaded(final List<GalleryItem> items,
                                final FragmentConnectivityManager.UpdateInfo updateInfo,
                                final int statPage,
                                final boolean firstPart);

        void handleError(@Nullable final String errorMessage);

        void handleUnsubscribedFromBl();
    }

    /**
     * Uses the same tablet and bottom-banner condition as onStart, and passes the stat page from
     * the latest response (0 before any load unless restored).
     */
    private void requestRollBanner() {
        if (mConfig.isTabletView() && isShowBottomBanner()) {
            final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
            final int uniqueId = getStartPageData().uniquePageId;
            rollBannerController.requestBannerForView(uniqueId,
                    getIncrementalId(),
                    getPageManager().isOpenedFromStartNode(uniqueId),
                    mFragmentConnectivityManager.getStatPage()
            );
        }
    }

    // region ======== Saved Instance State ========

    @Nonnull
    private static final String BF_GALLERIES_MANAGER_STATE = "GalleriesFragment.galstate";

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate reads to rebuild the manager.
        outState.putBundle(BF_GALLERIES_MANAGER_STATE, mFragmentConnectivityManager.createStateBundle());
    }
}
