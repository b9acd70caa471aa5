/*
 * Shows a pull-to-refresh list of one page's videos, loads it in parts through the connectivity
 * layer and keeps the loaded items across saved state. onCreate builds a
 * VideosConnectivityManager, onCreateView wires it to VideosViewController, and onPause stops it.
 * A pull-down sets the manager's add-to-top flag before restarting it; a pull-up restarts it
 * unchanged. The manager's createReceiver builds a Receiver that asks for videos before the stored
 * position, converts the reply and reports through IVideosLoadedHandler. The manager then merges
 * the batch into an ordered set and pushes the whole set to the view. Load errors reach the bus
 * and an error dialog only until the first batch arrives and sets userRequests.
 */
package velneria.android.ui.templates.videos;

import android.os.Bundle;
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
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.ImageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * The injected fields are package-visible so VideosFragment$$InjectAdapter can assign them
 * directly before KomFragment's own fields are filled.
 */
public class VideosFragment extends KomFragment {
    // Local data:
    @Nonnull
    private static final String LOG_TAG = "VideosFragment";
    /**
     * Key under which the manager's own state bundle is nested in the fragment's saved state;
     * onSaveInstanceState writes it and onCreate reads it back.
     */
    @Nonnull
    private static final String BF_VIDEOS_MANAGER_STATE = "VideosFragment.videosState";
    /**
     * Substituted for a missing error text, both in the fragment's error listener and in
     * Receiver.handleError when no reply object exists.
     */
    @Nonnull
    private static final String NULL_STRING = "NULL";

    // State:
    private boolean userRequests;
    // Helpers:
    private VideosConnectivityManager mFragmentConnectivityManager; //< deals with connectivity layer
    private String mPageId;                                         // shortcut (for convenience)

    /**
     * Its attacher is handed to the view controller and also marked complete whenever a load error
     * arrives.
     */
    @Inject KomFragment.IPullToRefreshAttacherHolder mPullToRefreshAttacherHolder;
    @Inject IErrorManager mErrorManager;
    @Inject Bus mBus;
    @Inject IRollBannerControllerProvider mRollProvider;
    @Inject Config mConfig;

    /**
     * Recreated on every resume and closed on every pause; it is null only before the first
     * onResume, and loadImage ignores requests made then.
     */
    @Nullable
    private ImageManager mImageManager;

    // Lifetime management ----------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the manager is built, since the manager's constructor takes this id.
        mPageId = getStartPageData().pageId;

        // Timber applies this tag to the next log call only.
        Timber.tag(LOG_TAG);
        Timber.d("VideosFragment.onCeateView(), pageId: " + mPageId); //$NON-NLS-1$

        // After recreation, the nested bundle gives the manager its earlier items, paging info and
        // stat page, so the list does not start empty. On a first creation there is no bundle and
        // the manager starts with an empty set.
        mFragmentConnectivityManager = new VideosConnectivityManager(
        	getPageManager(),
        	getPageConnectivity(),
        	getStartPageData().uniquePageId,
        	mPageId,
        	savedInstanceState != null ? savedInstanceState.getBundle(BF_VIDEOS_MANAGER_STATE) : null);
        mFragmentConnectivityManager.setErrorListener(new IListener<String>()
        {
			@Override
			public void handle(@Nullable final String event)
			{
				// The refresh indicator is stopped first, so a failed pull does not leave the
				// spinner running.
				mPullToRefreshAttacherHolder.getPullToRefreshAttacher().setRefreshComplete();

                // A null text is replaced so that the posted event still carries a message.
                String message = (event == null ? NULL_STRING : event);
				// show dialog manager
                if (!userRequests)
                {
                    // This happens only before the first delivered batch. Later errors, such as
                    // one on a pull, just stop the spinner and open no dialog.
                    mBus.post(new IErrorManager.ErrorEvent(message));
                }
			}
        });
    }

    @Override
    public View onCreateView(	final LayoutInflater inflater,
								final ViewGroup container,
								final Bundle savedInstanceState )
    {
    	// The view returned by the parent is ignored; this fragment returns its own inflated
    	// layout.
    	super.onCreateView(inflater, container, savedInstanceState);
        setDefaultActionBar();
    	
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.kom_videos_fragment, container, false);

        // Progress stays visible until the loaded handler below first runs or onPause hides it.
        // With restored items, setOnLoadedHandler calls that handler at once, so progress
        // disappears immediately.
        mErrorManager.showProgressView();
        // The connector lets the controller subscribe to list changes, report link clicks, load
        // thumbnails, trigger paging and reach the refresh attacher.
        VideosViewController.initVideosViewController(
        	getActivity(),
        	(PullToRefreshLayout) view.findViewById(R.id.videos_list_pull_to_refresh_layout),
        	new VideosViewController.IVideosConnector()
        	{ @Override
        	  public void subscribeVideosChanging(@Nonnull final INistener<Set<VideoItem>> handler)
        	  {
                 // This replaces the manager's handler. setOnLoadedHandler also replays any items
                 // already held, so a restored list reaches the view right away.
                 mFragmentConnectivityManager.setOnLoadedHandler(new INistener<Set<VideoItem>>()
                 {
                	 @Override
                	 public void handle(@Nonnull final Set<VideoItem> event)
                	 {
                         // The order for each delivery is to ask for a roll banner, pass the whole
                         // set to the view, and then hide progress.
                         requestRollBanner();
                         handler.handle(event);
                         mErrorManager.hideProgressView();

                         // The first delivery ends the error-dialog phase. The fragment leaves the
                         // bus, and from then on onResume and onPause no longer change its
                         // registration.
                         if (!userRequests)
                         {
                             mBus.unregister(VideosFragment.this);
                             userRequests = true;
                         }
                	 }
                 });
        	  }

        	  @Override
        	  public void handleLinkClick(@Nonnull final PageManager.INodeLink link)
        	  {
        		  // Navigation is left to the page manager, and an analytics event records the
        		  // clicked link's id.
        		  getPageManager().handleLinkClick(link);
        		  final Map<String, String> flurryArgument = new HashMap<>();
                  flurryArgument.put(getResources().getString(R.string.flurry_argument_id), link.getId());
                  FlurryAgent.logEvent(getActivity().getResources().getString(R.string.event_video_videomaterials),
                          flurryArgument);
        	  }

        	  @Override
        	  public void loadImage(@Nonnull final String id, final int imageWidthPixels, @Nonnull final ImageLoader.IImageLoadingListener pathListener)
        	  {
                  // Before the first onResume there is no image manager, so the request is skipped
                  // and this method never calls pathListener.
                  if (mImageManager != null)
                  {
                      mImageManager.load(id, imageWidthPixels, pathListener);
                  }
        	  }

        	  @Override
        	  public void triggerReloadingByPullDown()
        	  {
        		  // The flag must be set before the restart, because createReceiver reads it to
        		  // choose requestInfoUp over requestInfoDown.
        		  mFragmentConnectivityManager.addToTop();
        		  mFragmentConnectivityManager.start();
        	  }

        	  @Override
        	  public void triggerReloadingByPullUp()
        	  {
        		  // Without the flag, the next receiver is built from requestInfoDown.
        		  mFragmentConnectivityManager.start();
        	  }

              @Override
              @Nonnull
              public PullToRefreshAttacher getRefreshAttacher()
              {
                  return mPullToRefreshAttacherHolder.getPullToRefreshAttacher();
              }
            });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The roll banner appears only on tablet layouts whose page allows a bottom banner;
        // requestRollBanner applies the same test before requesting content.
        if (mConfig.isTabletView() && isShowBottomBanner())
        {
            final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
            rollBannerController.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Map<String, String> flurryArgument = new HashMap<>();
        // An analytics page-view event keyed by the page id is logged on every resume.
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), getStartPageData().pageId);
        FlurryAgent.logEvent(getActivity().getResources().getString(R.string.event_videos),
                flurryArgument);

        // Registered on each resume until the first load, so handleError receives error events.
        // onPause unregisters only while userRequests is false.
        if (!userRequests) mBus.register(this);
        // A new ImageManager is needed on each resume because onPause closes the previous one.
        mImageManager = new ImageManager(this.getIncrementalId(), getPageConnectivity());
    }

    @Override
    public void onPause() {
        Timber.d("VideosFragment.onPause() "); //$NON-NLS-1$
        // Loading is stopped on every pause, but the items already loaded stay in the manager's
        // set.
        mErrorManager.hideProgressView();
        mFragmentConnectivityManager.stop();

        if (mImageManager != null)
        {
            mImageManager.close();
        }

        // This mirrors the registration in onResume so that the two stay balanced before the first
        // batch arrives.
        if (!userRequests)
        {
            mBus.unregister(this);
        }

        super.onPause();
    }

    private void requestRollBanner()
    {
        // This runs on each delivery of videos. It passes the page's unique id, the fragment's
        // incremental id, whether the page was opened from the start node, and the stat page of
        // the latest reply.
        if (mConfig.isTabletView() && isShowBottomBanner())
        {
            final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
            final int id = getStartPageData().uniquePageId;
            rollBannerController.requestBannerForView (id,
                                                       getIncrementalId(),
                                                       getPageManager().isOpenedFromStartNode(id),
                                                       mFragmentConnectivityManager.getStatPage());
        }
    }

    /**
     * Events are received only while the fragment is registered, which lasts until the first batch
     * or a declined dialog.
     */
    @Subscribe
    public void handleError(final IErrorManager.ErrorEvent errorEvent)
    {
        mErrorManager.showErrorDialog(errorEvent.errorMessage, new IListenerBoolean()
        {
            @Override
            public void handle(final boolean errorConsidered)
            {
                // Declining the dialog leaves the screen. The fragment unregisters and sets
                // userRequests so that onPause does not unregister it a second time, then goes
                // back.
                if (!errorConsidered)
                {
                    mBus.unregister(VideosFragment.this);
                    userRequests = true;
                    onForceBackPressed();
                }
            }
        });
    }

    // Fragment API -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the manager's state is saved, under the same key that onCreate reads.
        outState.putBundle(BF_VIDEOS_MANAGER_STATE, mFragmentConnectivityManager.createStateBundle());
    }

    // Helper classes ---------------------------------------------------------------------------------------------------------------------------------

    public interface IVideosLoadedHandler {
        /**
         * updateInfo is the paging position for the next request; isFirstPart is true when the
         * reply has no before-id and a before-time of 0.
         */
        void onVideosLoaded(@Nonnull final List<VideoItem> videos, @Nonnull final FragmentConnectivityManager.UpdateInfo updateInfo,
                            final int statPage, final boolean isFirstPart);
        void onNoVideos();
        void onError(@Nullable final String errorMessage);
        /**
         * The manager's implementation resets its add-to-top flag and stops.
         */
        void onUnsubscribedFromBl();
    }

    /**
     * Performs one video request. It is built with a paging position from UpdateInfo, asks
     * Connectivity for videos before that position, and converts the reply for its handler.
     */
    private static class Receiver extends CleverReceiver<Types.ModelVideos> {
        // Dependencies:
        @Nonnull private final String mPageId;
        private final int mIncrementalId;
        @Nonnull private final IVideosLoadedHandler mHandler;

        // State:
        @Nonnull private FragmentConnectivityManager.UpdateInfo mUpdateInfo;

        // Lifetime management ------------------------------------------------------------------------------------------------------------------------
        public Receiver( final @Nonnull IPageConnectivity pageConnectivity,
                         final @Nonnull String pageId,
                         final int incrementalId,
                         final @Nonnull IVideosLoadedHandler successHandler,
                         final @Nonnull FragmentConnectivityManager.UpdateInfo updateInfo )
        {
            // The request type passed to CleverReceiver is derived from updateInfo by
            // FragmentConnectivityManager.getRequestType.
            super(pageConnectivity, false, FragmentConnectivityManager.getRequestType(updateInfo));

            mPageId = pageId;
            mIncrementalId = incrementalId;
            mHandler = successHandler;
            mUpdateInfo = updateInfo;
        }

        public void loadData() {
            // The load uses the incremental id captured when the receiver was created.
            loadData(mIncrementalId);
        }

        @Override
        protected @Nonnull Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelVideos;
        }

        @Override
        protected void loadDataFromBl( @Nonnull final Connectivity connectivity,
                                       final boolean validCacheExpected ) throws IOException
        {
            // The position comes from the info given at construction or from the copy rebuilt in
            // handleData after a delivery.
            final String beforeIDString = mUpdateInfo.getBeforeIdString();
            final String lastChangeID = mUpdateInfo.getLastChangeId();
            // The unix time is narrowed from long to int for sendRequestGetVideosBeforeID.
            final int beforeDate = (int) mUpdateInfo.getBeforeUnixTime();

            Timber.d( "loadDataFromBl(" + (validCacheExpected ? "cache" : "internet") + ")");        //$NON-NLS-2$
            // validCacheExpected only changes the log text here and is passed on to the request
            // unchanged.
            connectivity.sendRequestGetVideosBeforeID(beforeIDString, beforeDate, mPageId, mIncrementalId, lastChangeID, validCacheExpected);
        }

        @Override
        protected void handleData(final @Nonnull Types.ModelVideos videos ) {
            // Items are converted in server order, so the last list element is the last one the
            // server sent.
            final List<VideoItem> loadedVideos = VideosToVideoItemsTranslator.createList(videos.getVideos().getVideosList());
            int statPage = videos.getVideos().getTechnik().getServerInfo().getStatPage();

            final String oldBeforeId = videos.getBeforeVideoId();
            final long oldBeforeTime = videos.getBeforeDateUnixTime();

            // Example: a reply with no before-id and a before-time of 0 is the first part; any
            // before-id or any nonzero time makes it a later part.
            final boolean isFirstPart = oldBeforeId.isEmpty() && oldBeforeTime == 0;
            if( loadedVideos.isEmpty() == false )
            {
                // The last item becomes the next paging position, so a following request asks for
                // videos before its id and publish date.
                final VideoItem lastItem = loadedVideos.get(loadedVideos.size() - 1); // get the last videoItem
                final String beforeID = lastItem.getId();
                final long beforeDate = lastItem.getPubDate();
                final String lastChangeID = videos.getVideos().getTechnik().getServerInfo().getLastChangeId();

                final FragmentConnectivityManager.UpdateInfo updateInfo = new FragmentConnectivityManager.UpdateInfo( beforeID,
                                                              beforeDate,
                                                              lastChangeID );

                // The receiver's own info keeps its before-position and takes only the new last
                // change id. A repeated load from this receiver therefore asks for the same
                // position with the newer change id.
                mUpdateInfo = new FragmentConnectivityManager.UpdateInfo( mUpdateInfo.getBeforeIdString(),
                                              mUpdateInfo.getBeforeIdInt(),
                                              mUpdateInfo.getBeforeUnixTime(),
                                              lastChangeID );
                // The handler receives the position after this batch, not the receiver's own
                // position.
                mHandler.onVideosLoaded(loadedVideos, updateInfo, statPage, isFirstPart);
            }
            else
            {
                // An empty batch has no new position, so the receiver's current info is passed on
                // unchanged.
                mHandler.onVideosLoaded(loadedVideos, mUpdateInfo, statPage, isFirstPart);
            }
        }

        @Override
        protected void handleError( final @Nullable Types.ModelVideos videos ) {
            // A reply with a clean header counts as no videos rather than an error. A null reply,
            // or one with an error header, goes to onError with the header's description or
            // NULL_STRING.
            boolean noVideos = videos != null && ResponseHeaderHelper.noErrorHeader(videos.getResponseHeader());

            if (noVideos) {
                mHandler.onNoVideos();
            } else {
                mHandler.onError(videos == null ? NULL_STRING : videos.getResponseHeader().getErrorDescription());
            }
        }

        @Override
        protected void handleUnsubscribed() {
            mHandler.onUnsubscribedFromBl();
        }

        @Override
        protected boolean isDataLoaded( final @Nonnull Types.ModelVideos results ) {
            // Data counts as loaded only when the header is clean and the videos message is
            // present, non-null and holds at least one video. A clean header with zero videos
            // fails here but passes the check in handleError.
            boolean noErrorHeader  = ResponseHeaderHelper.noErrorHeader(results.getResponseHeader());
            boolean containsVideos = results.hasVideos();
            boolean notNullVideos  = results.getVideos() != null;
            boolean nonEmptyVideos = notNullVideos && results.getVideos().getVideosCount() > 0;

            return noErrorHeader && containsVideos && notNullVideos && nonEmptyVideos;
        }
    }

    /**
     * Holds one page's loaded videos as an insertion-ordered set, together with the paging
     * position. It creates a Receiver for each load and delivers the whole set to the view's
     * handler after each batch.
     */
    public static final class VideosConnectivityManager extends FragmentConnectivityManager.PageManagerBasedConnectivityManager<Types.ModelVideos, Set<VideoItem>>
    {
        // Storage keys:
        @Nonnull private final static String BF_VIDEOS = "VideosConnectivityManager.videos";
        @Nonnull private final static String BF_UPDATE_INFO = "VideosConnectivityManager.updateInfo";
        @Nonnull private final static String BF_STAT_PAGE = "VideosConnectivityManager.statPage";

        // State:
        @Nonnull private LinkedHashSet<VideoItem> mVideoItems;
        /**
         * Starts as the empty info; the first non-empty batch replaces it outright instead of
         * updating it.
         */
        @Nonnull private FragmentConnectivityManager.UpdateInfo mUpdateInfo = FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo();
        @Nullable private IListener<String> mErrorListener;
        /**
         * Stat page of the most recent reply; it is saved and restored with the state and passed
         * to the roll banner request.
         */
        private int mStatPage;

        /**
         * Set by a pull-down and cleared after each batch, after a no-videos reply and after an
         * unsubscribe.
         */
        private boolean mAddToTop;



        // Lifetime management ------------------------------------------------------------------------------------------------------------------------
        private VideosConnectivityManager( final @Nonnull IPageManager pageManager,
                                           final @Nonnull IPageConnectivity pageConnectivity,
                                           final int uniquePageId,
                                           final @Nonnull String pageId,
                                           final @Nullable Bundle savedState )
        {
            super( pageManager,
                   uniquePageId,
                   pageConnectivity,
                   pageId );

            // A saved bundle brings back items, paging info and stat page; otherwise the set
            // starts empty and the info stays empty.
            if( savedState != null ){
                restoreState( savedState );
            } else {
                mVideoItems = new LinkedHashSet<>();
            }
        }


        public void addToTop() {
            mAddToTop = true;
        }

        public int getStatPage() {
            return mStatPage;
        }

        // KomConnectivityManager API -----------------------------------------------------------------------------------------------------------------

        @Override
        protected CleverReceiver<Types.ModelVideos> createReceiver() {
            // The last argument is the current paging position: requestInfoUp after a pull-down,
            // otherwise requestInfoDown.
            return new Receiver( getPageConnectivity(),
                                 mPageId,
                                 getPageIncrementalId(),
                                 new IVideosLoadedHandler()
                           {
                                @Override @SuppressWarnings("ConstantConditions")
                                public void onVideosLoaded( final @Nonnull List<VideoItem> videos, @Nonnull final FragmentConnectivityManager.UpdateInfo updateInfo,
                                                            final int statPage, final boolean isFirstPart )
                                {
                                    mStatPage = statPage;
                                    if( videos.isEmpty() == false )
                                    {
                                        // On a pull-down, the old set is dropped when the batch
                                        // starts with an item already held and the set is larger
                                        // than the batch. Example: holding 40 items and receiving
                                        // 20 whose first is already present leaves just those 20.
                                        // Otherwise new items are appended, and duplicates keep
                                        // their old position.
                                        if( mAddToTop && mVideoItems.contains(videos.get(0)) && mVideoItems.size() > videos.size() )
                                        {
                                            mVideoItems.clear();
                                        }
                                        mVideoItems.addAll(videos);

                                        if( mLoadedHandler != null )
                                        {
                                            // The handler receives the manager's own set object,
                                            // not a copy.
                                            mLoadedHandler.handle(mVideoItems);
                                        }

                                        // The first batch takes the received info whole. A later
                                        // first-part batch passes it whole to update. Any other
                                        // batch moves only the before-id and before-time, keeping
                                        // the stored last change id.
                                        if (mUpdateInfo.equals(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo())) {
                                            mUpdateInfo = updateInfo;
                                        } else if (isFirstPart) {
                                            mUpdateInfo.update(updateInfo);
                                        } else {
                                            mUpdateInfo.update(updateInfo.getBeforeIdString(), updateInfo.getBeforeUnixTime());
                                        }
                                    } else if (mLoadedHandler != null) {
                                        // An empty batch still redelivers the current set.
                                        mLoadedHandler.handle(mVideoItems);
                                    }

                                    mAddToTop = false;
                                }

                                @Override
                                public void onNoVideos()
                                {
                                    if( mLoadedHandler != null )
                                    {
                                        mLoadedHandler.handle(mVideoItems);
                                    }

                                    mAddToTop = false;
                                    // A no-videos reply also ends this load: the flag is reset and
                                    // the manager stops.
                                    stop();
                                }

                                @Override
                                public void onError( final @Nullable String errorMessage )
                                {
                                    // Errors are dropped when no listener is set; the fragment
                                    // installs one in onCreate.
                                    if (mErrorListener != null)
                                    {
                                        mErrorListener.handle(errorMessage);
                                    }
                                }

                                @Override
                                public void onUnsubscribedFromBl()
                                {
                                    mAddToTop = false;
                                    stop();
                                }
                           },
                           mAddToTop ? mUpdateInfo.requestInfoUp() : mUpdateInfo.requestInfoDown());
        }

        @Override
        protected void loadData() {
            // Nothing happens when no receiver is active.
            if (mActiveReceiver != null) {
                ((Receiver) mActiveReceiver).loadData();
            }
        }

        @Override
        public void setOnLoadedHandler( final @Nullable INistener<Set<VideoItem>> handler ) {
            super.setOnLoadedHandler(handler);
            // A newly set handler receives the items already held, for example after a restore;
            // with an empty set it waits for the first batch.
            if( mLoadedHandler != null && mVideoItems.isEmpty() == false ){
                mLoadedHandler.handle(mVideoItems);
            }
        }

        public void setErrorListener(final @Nullable IListener<String> errorListener)
        {
            mErrorListener = errorListener;
        }

        // Storage management -------------------------------------------------------------------------------------------------------------------------
        public @Nonnull Bundle createStateBundle() {
            Bundle result = new Bundle();

            // The set is copied into an ArrayList because a Bundle stores parcelable lists rather
            // than sets; the order is kept, so restore rebuilds the same sequence.
            ArrayList<VideoItem> tmp = new ArrayList<>( mVideoItems.size() );
            tmp.addAll(mVideoItems);
            result.putParcelableArrayList(BF_VIDEOS, tmp);
            result.putParcelable(BF_UPDATE_INFO, mUpdateInfo);
            result.putInt(BF_STAT_PAGE, mStatPage);
            return result;
        }

        private void restoreState( final @Nonnull Bundle storedState ) {
            // Each entry is restored only if present; a missing stat page reads as 0.
            final ArrayList<VideoItem> videoItems = storedState.getParcelableArrayList(BF_VIDEOS);
            if( videoItems != null ) {
                mVideoItems = new LinkedHashSet<>( videoItems.size() );
                mVideoItems.addAll(videoItems);
            }

            final FragmentConnectivityManager.UpdateInfo info = storedState.getParcelable(BF_UPDATE_INFO);
            if( info != null ) {
                mUpdateInfo = info;
            }
            mStatPage = storedState.getInt(BF_STAT_PAGE);
        }
    }
}
