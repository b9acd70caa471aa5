/*
 * Shows a single video page and lets the user share it or add it to or remove it from favorites.
 * VideoConnectivityManager drives a Receiver that asks the connectivity layer for the video. The
 * Receiver converts the answer into a VideoWithFavoritesField, which reaches VideoViewController
 * through mIVideoConnector and is also kept in mVideoItem for saving, sharing and the menu icon.
 * Favorite toggles from the menu and from the view controller both go through one
 * FavoritesAddDelConnectivityManager, whose single success handler is replaced by whichever caller
 * set it last. Both managers are started in onResume and stopped in onPause, together with the
 * ImageManager used for previews.
 */
package velneria.android.ui.templates.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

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
import velneria.android.ui.templates.favorites.FavoritesAddDelReceiver;
import velneria.android.ui.templates.favorites.FavoritesData;
import velneria.android.ui.templates.videos.VideoItem;
import velneria.android.ui.templates.videos.VideosToVideoItemsTranslator;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

/**
 * The fragment keeps the last loaded video in mVideoItem so it survives recreation through the
 * saved-instance bundle and can be handed to the view controller at once.
 */
public class VideoFragment extends KomFragment {

    @Nonnull private static final String LOG_TAG = "VideoFragment"; 
    /**
     * Bundle key under which onSaveInstanceState stores mVideoItem and onCreate reads it back.
     */
    @Nonnull private static final String BF_DATA = LOG_TAG + ".data";


    ////////////
    // Views

    @Nullable private VideoWithFavoritesField mVideoItem; 

    /**
     * Favorite state of the last favorite request. The favorites error dialog reuses it
     * when the user retries.
     */
    private boolean inFavorites;    
    
    /**
     * Created in onCreateView and started in every onResume, so onResume and onPause rely on
     * onCreateView having run first.
     */
    @Nonnull private VideoConnectivityManager mConnectivityManager;
    /**
     * One instance handles favorite requests from both the options menu and the view controller,
     * so at most one request is in flight.
     */
    private FavoritesAddDelConnectivityManager mFavoritesAddDelConnectivityManager;
    private MenuItem mFaveMenuButton;
    private MenuItem mShareMenuButton;    

    
    ////////////
    // Logic

    @Inject IErrorManager mErrorManager;
    @Inject Config mConfig;
    @Inject IRollBannerControllerProvider mRollProvider;
    /**
     * Recreated in each onResume and closed in onPause; loadImage calls made outside that window
     * would reach a closed or missing manager.
     */
    private ImageManager mImageManager;

    
    ////////////
    // Other

    @Nonnull private String mPageId; 


    ////////////////
    // Activity logic

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // Timber applies this tag only to the next log call, so later calls in this class log
        // under the default tag.
        Timber.tag(LOG_TAG);
        
        // A restored item lets onCreateView skip the progress view and lets the connector replay
        // the video before any network reply.
        if (savedInstanceState != null) {
            mVideoItem = savedInstanceState.getParcelable(BF_DATA);
        }
        
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, 
             final ViewGroup container,
             final Bundle savedInstanceState ) {
        
        super.onCreateView(inflater, container, savedInstanceState);
        setDefaultActionBar();
        setActionBarTitle(R.string.video_fragment_title);
        // Must be read before the connectivity manager is built, because the manager captures it.
        mPageId = getStartPageData().pageId;
        
        // Connectivity
        mConnectivityManager = new VideoConnectivityManager(
                getStartPageData().uniquePageId,
                mPageId,
                getPageManager(),
                getPageConnectivity(),
                new INistener <String>() {

                    // Errors are shown only while nothing is loaded; once a video is on screen,
                    // later load errors are dropped silently.
                    @Override 
                    public void handle(@Nonnull final String result) {
                        // global on error
                        if (mVideoItem == null) {
                            // Retry restarts the whole load; declining leaves the page, because
                            // without data there is nothing to show.
                            mErrorManager.showErrorDialog(result, new IListenerBoolean() {
                                @Override
                                public void handle(final boolean useAgain) {
                                    if (useAgain) {
                                        mConnectivityManager.start();
                                    } else {
                                        onForceBackPressed(); 
                                    }
                                }
                            });                            
                        }      
                    }                
        }
        );
        // Has to run before VideoViewController is set up, since the connector's fave methods call
        // this manager.
        initManagerAddDel();
        View view = inflater.inflate(R.layout.kom_video_fragment, container, false);

        // Progress stays visible until the first loaded handler hides it in
        // subscribeVideoChanging.
        if (mVideoItem == null) {
            mErrorManager.showProgressView();
        }
        
        // init VideoViewController
        VideoViewController.initVideoViewController(
                getActivity(), 
                getPageConnectivity(), 
                view, 
                mIVideoConnector,
                mErrorManager,
                mConfig);
        
        // Any roll banner still open is closed when this page's view is built.
        final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
        rollBannerController.close();
        
        return view;
    }

        
    /**
     * Retrying a failed favorite request resends it with the same item and the same inFavorites
     * value as before, because that field holds the state sent with the last request.
     */
    private void initManagerAddDel() {
        mFavoritesAddDelConnectivityManager = new FavoritesAddDelConnectivityManager(getActivity(), 
                getPageConnectivity(), new INistener <String >() {  
                    
                    @Override 
                    public void handle(@Nonnull String result) {
                        // global on error
                        mErrorManager.showErrorDialog(result, new IListenerBoolean() {
                            @Override
                            public void handle(boolean useAgain) {
                                if (useAgain) {
                                    mFavoritesAddDelConnectivityManager.start(mVideoItem.getItem(), inFavorites);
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
        // Clears the activity title each time the fragment starts.
        getActivity().setTitle("");
    }
    

    @Override
    public void onResume() {

        super.onResume();
        Timber.d("VideosFragment.onResume() " + getIncrementalId());
        
        // Loading begins on each resume, so returning from the player activity requests the video
        // again.
        mConnectivityManager.start();
        // The image manager is tied to this fragment's incremental id and is rebuilt on each
        // resume.
        mImageManager = new ImageManager(
                getIncrementalId(),
                getPageConnectivity());
    }

    
    @Override
    public void onPause() {

        Timber.d("VideosFragment.onPause() ");
        mErrorManager.hideProgressView();
        // Stopping both managers here keeps their callbacks from reaching the fragment while it is
        // paused.
        mConnectivityManager.stop();
        mFavoritesAddDelConnectivityManager.stop();
        
        // The image manager is closed before super.onPause, matching its creation in onResume.
        mImageManager.close();
        
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        
        // Only mVideoItem is saved; a null item is stored as null and leaves the fragment loading
        // again after recreation.
        super.onSaveInstanceState(bundle);

        // Restore on onCreate
        bundle.putParcelable(BF_DATA, mVideoItem);
    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        // Share and favorite buttons appear in the action bar only in tablet view.
        if (mConfig.isTabletView()) {
            inflater.inflate(R.menu.kom_menu_share_fave, menu);        
            mFaveMenuButton = menu.getItem(0);           
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (mConfig.isTabletView()) {
            // The items are looked up again on every prepare pass, because invalidateOptionsMenu
            // can rebuild the menu.
            mFaveMenuButton = menu.findItem(R.id.kom_document_action_add_fave);
            mShareMenuButton = menu.findItem(R.id.kom_document_action_share);
            
            if (mFaveMenuButton != null){
                mFaveMenuButton.setEnabled(true);
            }
            if (mShareMenuButton != null){
                mShareMenuButton.setEnabled(true);
            }
            // After a favorite change the success handler calls invalidateOptionsMenu, which leads
            // back here, so the icon follows the new state.
            changeIconMenuFavorites();
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final boolean result;
        final int id = item.getItemId();
        
        if (id == R.id.kom_document_action_add_fave && mVideoItem != null) {
            // This replaces any handler set earlier through changeStatusFaveButton, so after a
            // menu tap the view controller's handler no longer runs.
            mFavoritesAddDelConnectivityManager.setSuccesHandler(new IListener<Boolean>(){
                @Override
                public void handle(@Nullable Boolean result) {
                    mVideoItem.setInFavorites(result);
                    Activity activity = getActivity();
                    if (activity != null){
                        activity.invalidateOptionsMenu();
                    }
                }
            });
            // The current state is stored so the error dialog's retry can resend the same request.
            inFavorites = mVideoItem.isInFavorites();
            mFavoritesAddDelConnectivityManager.start(mVideoItem.getItem(), inFavorites);
            result = true; 
        } else if (id == R.id.kom_document_action_share && mVideoItem != null) {
            VideoItem videoItem = mVideoItem.getItem();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The shared text is the title, a CRLF line break, then the sharing URL.
            shareIntent.putExtra(Intent.EXTRA_TEXT, videoItem.getTitle() + "\r\n" + 
                    (videoItem.getSharingUrl()));
            startActivity(Intent.createChooser(shareIntent, "Поделиться"));   
            result = true; 
        } else {
            result = super.onOptionsItemSelected(item);
        }       
        return result;
    }


    /**
     * Change favorites icon 
     */
    private void changeIconMenuFavorites() {
        // Nothing changes until a video has loaded, so the icon keeps its layout default before
        // then.
        if (mVideoItem != null){
            if (mVideoItem.isInFavorites()) {
                mFaveMenuButton.setIcon(getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                mFaveMenuButton.setIcon(getResources().getDrawable(R.drawable.ic_action_not_important));                
            }
        }
    }
    
    
    /**
     * Collector for video with field inFavorites.
     */
    public static class VideoWithFavoritesField implements Parcelable {

        @Nonnull private VideoItem item;
        private boolean inFavorites;        
        
        /**
         * Pairs a video with whether it is in favorites, so both values travel and are saved
         * together.
         */
        public VideoWithFavoritesField(@Nonnull final VideoItem item, final boolean inFavorites) {
           this.item = item;
           this.inFavorites = inFavorites;
        }


        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written without class name, read back directly through VideoItem.CREATOR
            item.writeToParcel(dest, 0);
            // The flag is stored inverted: 0 means in favorites and 1 means not, and
            // createFromParcel reads it back the same way, so true is written as 0 and read back
            // as true.
            dest.writeInt(inFavorites ? 0 : 1);
        }

        /**
         * Both creator paths end in the same parsing code, which expects the VideoItem fields
         * first and then the int flag, the order writeToParcel writes them in.
         */
        public static final Parcelable.Creator<VideoWithFavoritesField> CREATOR =
                new Parcelable.ClassLoaderCreator<VideoWithFavoritesField>() {
                    public VideoWithFavoritesField createFromParcel(Parcel source, ClassLoader loader) {
                        return createFromParcel(source);
                    }

                    @Override
                    public VideoWithFavoritesField createFromParcel(Parcel source) {
                        VideoItem item = VideoItem.CREATOR.createFromParcel(source);
                        // A stored 0 gives true and any other value gives false.
                        boolean inFavorites = source.readInt() == 0 ? true : false;
                        return new VideoWithFavoritesField(item, inFavorites);
                    }

                    public VideoWithFavoritesField[] newArray(int size) {
                        return new VideoWithFavoritesField[size];
                    }
                };           
      
        
        @Nonnull
        public VideoItem getItem() {
            return item;
        }

        public boolean isInFavorites() {
            return inFavorites;
        }


        public void setItem(@Nonnull VideoItem item) {
            this.item = item;
        }


        public void setInFavorites(boolean inFavorites) {
            this.inFavorites = inFavorites;
        }
        
    }
    
        
    ////////////
    // Listeners as field classes

    private VideoViewController.IVideoConnector mIVideoConnector = new VideoViewController.IVideoConnector() {

        @Override
        public void subscribeVideoChanging(@Nonnull final INistener<VideoWithFavoritesField> handler) {
            // A restored or earlier loaded video is delivered at once, before any network result
            // arrives.
            if (mVideoItem != null) {
                handler.handle(mVideoItem);
            }            
            mConnectivityManager.setOnLoadedHandler(new INistener <VideoWithFavoritesField>() {
                @Override
                public void handle(@Nonnull final VideoWithFavoritesField videoItem) {
                    // The controller is told first, then the item is stored for saving and the
                    // menu, then progress is hidden.
                    handler.handle(videoItem);
                    mVideoItem = videoItem;
                    mErrorManager.hideProgressView();
                }                
            }
            );
        }


        @Nonnull @Override
        public PageManager.StartPageData getStartPageData() {
            return VideoFragment.this.getStartPageData();
        }

        
        @Override 
        public void loadImage(@Nonnull final String url,
                final int maxSize,
                @Nonnull final ImageLoader.IImageLoadingListener pathListener) {
            // Works only between onResume and onPause, while mImageManager is open.
            mImageManager.load(url, maxSize, pathListener); 
        }


        @Override
        public void handleVideoPreviewClick(@Nonnull final VideoItem video) {
            // YouTube videos open by id in the YouTube player and the site's own videos open by
            // URL in the video player; any other kind is ignored.
            if (video.isYoutube()) {
                Intent intent = YoutubePlayerActivity.createIntent(getActivity(), video.getId());
                getActivity().startActivity(intent);
            } else if (video.isNewsTube()) {
                final Intent intent = VideoPlayerActivity.createIntent(getActivity(), video.getUrl());
                getActivity().startActivity(intent);
            }
        }


        @Override
        public void handleClickFaveButton(@Nonnull VideoItem item, boolean inFavorite) {
            // Kept in the shared field so that a retry from the error dialog resends this same
            // request.
            inFavorites = inFavorite;
            mFavoritesAddDelConnectivityManager.start(item, inFavorites);            
        }

        
        @Override
        public void changeStatusFaveButton(@Nullable final IListener<Boolean> handler) {
            // Sets the single shared success handler; a later menu tap overwrites it.
            mFavoritesAddDelConnectivityManager.setSuccesHandler(handler);
        }        
    };

    
    /////////////////////
    // Connectivity layer
    
    
    /**
     * Loads one video through the page manager.
     */
    @SuppressWarnings("boxing") 
    public static final class VideoConnectivityManager extends
            FragmentConnectivityManager.PageManagerBasedConnectivityManager <Types.ModelOneVideo, VideoWithFavoritesField> {
        
        /**
         * May be null, in which case load errors are dropped.
         */
        @Nullable private INistener<String> mErrorListener;                
        
        
        private VideoConnectivityManager(
                final int uniquePageId,
                @Nonnull final String pageId,
                @Nonnull final IPageManager pageManager, 
                @Nonnull final IPageConnectivity pageConnectivity,
                @Nullable INistener<String> onError) {

            super(pageManager, uniquePageId, pageConnectivity, pageId);
            mErrorListener = onError;
        }


        @Override
        protected CleverReceiver<Types.ModelOneVideo> createReceiver() {
            // Each receiver is bound to the page's current incremental id, which it later passes
            // in the request.
            return new Receiver(getPageConnectivity(), mPageId,
                    getPageIncrementalId(), 
                    new IVideoReceiverHandler() {
                        
                        @Override 
                        public void handleData(@Nonnull VideoWithFavoritesField videoItem) {
                            if (mLoadedHandler != null) {
                                mLoadedHandler.handle(videoItem);
                            }
                        }


                        @Override 
                        public void handleError(@Nullable String errorDescription) {
                            if (mErrorListener != null) {
                                // A null description is replaced by a fixed text, because the
                                // fragment's error listener requires a non-null string.
                                final String errorDescriptionNotNull = errorDescription == null ? 
                                        "Error message was NULL" : errorDescription;
                                mErrorListener.handle(errorDescriptionNotNull);
                            }
                            
                        }


                        @Override 
                        public void handleUnsubscribedFromBl() {
                            // Clearing the active receiver makes loadData a no-op until a new
                            // receiver is created.
                            mActiveReceiver = null;
                        }
            });
        }


        @Override
        protected void loadData() {
            // Loads only while a receiver is active, so a request made after unsubscribe does
            // nothing.
            if (mActiveReceiver != null) {
                ((Receiver)mActiveReceiver).loadData();
            }
        }
            
    }

    
    /**
     * Receive data from networks by BL.
     */
    private static class Receiver extends CleverReceiver<Types.ModelOneVideo> {

        @Nonnull private final IVideoReceiverHandler mHandler;
        @Nonnull private final String mPageId;   
        private final int mIncrementalId;


        /**
         * Create Receiver.
         * @param pageConnectivity page connectivity
         */
        public Receiver(@Nonnull final IPageConnectivity pageConnectivity,
                @Nonnull final String pageId,
                final int incrementalId,
                @Nonnull final IVideoReceiverHandler successHandler) {

            // The second argument is passed to CleverReceiver as false.
            super(pageConnectivity, false);
            mPageId = pageId;
            mIncrementalId = incrementalId;
            mHandler = successHandler;
        }


        /**
         * Load data by incremental id.
         */
        public void loadData() {
            // Always loads with the incremental id captured when the receiver was made.
            super.loadData(mIncrementalId);
        }

        
        @Nonnull
        @Override
        protected Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelOneVideo;
        }


        @Override
        protected void loadDataFromBl(
                @Nonnull final Connectivity connectivity,
                final boolean fromCache) throws IOException {

            Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");
            // Requests the video for this page and incremental id, either from cache or from the
            // network, as fromCache says.
            connectivity.sendRequestGetVideo(mPageId, mIncrementalId, "", fromCache);
        }


        @Override
        protected void handleData(@Nonnull Types.ModelOneVideo result) {
            // Only called after isDataLoaded has passed, so the nested video is present here.
            VideoItem video = VideosToVideoItemsTranslator.create(result.getVideo().getVideo());
            boolean inFavorites = result.getInFavorites();
            VideoWithFavoritesField videoWithFavoritesField = new VideoWithFavoritesField(video, inFavorites); 
            mHandler.handleData(videoWithFavoritesField);            
        }


        @Override
        protected void handleError(@Nullable final Types.ModelOneVideo result) {
            // A null result is reported as the text NULL; otherwise the header's error description
            // is passed on.
            mHandler.handleError(result == null ? "NULL" : result.getResponseHeader().getErrorDescription());            
        }


        @Override
        protected void handleUnsubscribed() {
            mHandler.handleUnsubscribedFromBl();            
        }


        @Override 
        protected boolean isDataLoaded(@Nonnull final Types.ModelOneVideo result) {
            // The reply counts as loaded only when its header shows no error and both the outer
            // video and the nested video are present; any missing link makes it fail.
            return ResponseHeaderHelper.noErrorHeader(result.getResponseHeader()) &&
                    result.hasVideo() &&
                    (result.getVideo() != null) &&
                    result.getVideo().hasVideo() &&
                    result.getVideo().getVideo() != null;
        }
    }


    /**
     * Helper interface.
     */
    private interface IVideoReceiverHandler {
        
        /**
         * Called with each successfully parsed video.
         */
        void handleData(@Nonnull final VideoWithFavoritesField videoItem);
        /**
         * The description may be null and is replaced by the caller.
         */
        void handleError(@Nullable final String errorDescription);
        /**
         * Called when the receiver is unsubscribed so the manager can drop it.
         */
        void handleUnsubscribedFromBl();
    }
    
    
    /**
     * Manager to add favorite
     */
    public static class FavoritesAddDelConnectivityManager {
        /**
         * Used only to run requests on the UI thread.
         */
        @Nonnull private final Activity mActivity;
        private IPageConnectivity mPageConnectivity;
        private final INistener<String> mErrorListener;
        private @Nullable IListener<Boolean> mSuccesHandler;
        @Nullable private FavoritesAddDelReceiver mFavoritesReceiver;
        
        public FavoritesAddDelConnectivityManager(@Nonnull Activity activity, 
                @Nonnull IPageConnectivity pageConnectivity, @Nullable final INistener<String> errorListener) {
            mActivity = activity;
            mPageConnectivity = pageConnectivity;
            mErrorListener = errorListener;
        } 

        
        /**
         * Change status favorites add or del.
         * @param updateInfo - info on update
         */
        public void reloadFavorites(@Nonnull final FragmentConnectivityManager.UpdateInfo updateInfo,
                final VideoItem mVideoItem,
                final boolean inFavorites) {
            
            // Each request is built and started on the UI thread, so mFavoritesReceiver is only
            // touched from that thread.
            final Activity activty = mActivity; 
            if (activty != null) { 
                activty.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A request already in flight makes new ones a no-op until it finishes,
                        // fails or is stopped.
                        if (mFavoritesReceiver == null) {
                            // The request flag is the inverse of the current state, so an item
                            // that is in favorites produces a request with false and one that is
                            // not produces true.
                            final FavoritesData favoritesData = new FavoritesData(
                                    mVideoItem.getId(), 
                                    0, 
                                    Types.FavoriteType.VideoFavoriteType, 
                                    !inFavorites);
                            
                            // Both listeners clear mFavoritesReceiver, which lets the next toggle
                            // through.
                            mFavoritesReceiver = new FavoritesAddDelReceiver(
                                    mPageConnectivity,
                                    new IListenerBoolean() {
                                        
                                        @Override
                                        public void handle(final boolean result) {
                                            if (mSuccesHandler != null) {
                                                // The handler gets the value
                                                // favoritesData.isAddWithTrue() returns, not the
                                                // receiver's boolean result.
                                                mSuccesHandler.handle(favoritesData.isAddWithTrue());
                                            }
                                            mFavoritesReceiver = null;
                                        }
                                     },

                                    new IListener<String>() {
                                        
                                        @Override
                                        public void handle(@Nullable String result) {
                                            // Cleared before the error listener runs, so a retry
                                            // from the dialog can start a new request at once.
                                            mFavoritesReceiver = null;
                                            if (mErrorListener != null) { 
                                                mErrorListener.handle(result); 
                                            }
                                            
                                        }                                 
                                     },
                                    favoritesData);                            
                            // Starts the request right after the receiver is stored, so a second
                            // call finds it and returns.
                            mFavoritesReceiver.loadData(); 
                        }     
                    }
                });
            }
        }


        /**
         * Only one handler is held; each call replaces the last one, and null turns success
         * callbacks off.
         */
        public void setSuccesHandler(@Nullable IListener<Boolean> succesHandler) {
            mSuccesHandler = succesHandler;
        }

        
        public void start(VideoItem item, boolean inFavorites) {
            // Always sends empty update info, so reloadFavorites does not use its first argument
            // here.
            reloadFavorites(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo() ,item, inFavorites);
        }
        
        public void stop() {
            // Stops any request in flight and clears the slot so a later start can build a new
            // receiver.
            if (mFavoritesReceiver != null) {
                mFavoritesReceiver.stopLoading();
                mFavoritesReceiver = null;
            }
        }

    }
}
