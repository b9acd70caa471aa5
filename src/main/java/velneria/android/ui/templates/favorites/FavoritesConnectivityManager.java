/*
 * Keeps favorites lists for the pages of one activity and refreshes them through
 * FavoritesReceiver. A single manager per activity maps each page id to a
 * FavoritesPageConnectivityManager. Each page manager caches five category lists, restores them
 * from PagesDataManager when created, and saves them back in createStateBundle. reloadFavorites
 * runs on the UI thread, keeps at most one receiver in flight, replaces only the categories whose
 * ids changed, and notifies the loaded handler only when something changed. A handler set later
 * receives the cached lists at once.
 */
package velneria.android.ui.templates.favorites;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PagesDataManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.context.IPageConnectivityManager;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.videos.VideoItem;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.INistener;

/**
 * Singleton of the current activity, holding one FavoritesPageConnectivityManager per page id.
 */
public final class FavoritesConnectivityManager {

    private final IPageManager mPageManager;
    /**
     * Keyed by the string page id, not the numeric unique id. An entry lives from registerPage
     * until unregisterPage.
     */
    private final ArrayMap<String, FavoritesPageConnectivityManager> mNewsConnectvityManagersForPages =
            new ArrayMap<>();

    /**
     * Filled by members injection through the InjectAdapter in this package, not by the
     * constructor or instance(). registerPage hands its current value to each new page manager, so
     * injection has to happen before pages are registered.
     */
    @Inject
    IPageConnectivity mPageConnectivity;

    @Nonnull
    private final Activity mActivity;

    @Nonnull
    private final PagesDataManager mPagesDataManager;

    @Nullable
    private static FavoritesConnectivityManager mInstance;

    private FavoritesConnectivityManager(
            @Nonnull final Activity activity,
            @Nonnull final IPageManager pageManager,
            PagesDataManager pagesDataManager) {
        mActivity = activity;
        mPageManager = pageManager;
        mPagesDataManager = pagesDataManager;
    }

    @Nonnull
    public static FavoritesConnectivityManager instance(
            @Nonnull Activity activity,
            @Nonnull IPageManager pageManager, PagesDataManager mPagesDataManager) {
        // The instance keeps the activity, page manager and data manager of its first call. A
        // later call from the same activity returns it and ignores its arguments; a call from
        // another activity replaces it, so a destroyed activity is not held.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new FavoritesConnectivityManager(activity, pageManager, mPagesDataManager);
        }
        return mInstance;
    }

    /**
     * Returns the existing manager if pageId is registered, and then ignores uniquePageId.
     * Otherwise it creates a manager bound to uniquePageId, which restores any data saved under
     * that id, and registers it. Example: registerPage(5, "a") followed by registerPage(9, "a")
     * returns the manager built with 5 both times.
     */
    @Nonnull
    public FavoritesPageConnectivityManager registerPage(int uniquePageId, @Nonnull String pageId) {
        FavoritesPageConnectivityManager newsPageConnectivityManager;
        if (mNewsConnectvityManagersForPages.containsKey(pageId)) {
            newsPageConnectivityManager = mNewsConnectvityManagersForPages.get(pageId);
        } else {

            newsPageConnectivityManager =
                    new FavoritesPageConnectivityManager(mActivity, mPageConnectivity, mPagesDataManager, uniquePageId);
            mNewsConnectvityManagersForPages.put(pageId, newsPageConnectivityManager);
        }
        return newsPageConnectivityManager;
    }

    /**
     * Precondition: pageId must be registered, because get returns null for an unknown id and
     * reset would then throw. Resetting first clears the cached lists and cancels a running load,
     * and only then is the entry dropped.
     */
    public void unregisterPage(@Nonnull String pageId) {
        mNewsConnectvityManagersForPages.get(pageId).reset();
        mNewsConnectvityManagersForPages.remove(pageId);
    }

    /**
     * Unlike registerPage, never creates a manager; returns null for an id that is not registered.
     */
    @Nullable
    public FavoritesPageConnectivityManager findPageConnectivityManager(@Nonnull String pageId) {
        return mNewsConnectvityManagersForPages.get(pageId);
    }

    /**
     * Caches and loads the favorites of one page. Each cached list is null until it is loaded or
     * restored. stop and reset cancel a load in flight.
     */
    public static final class FavoritesPageConnectivityManager implements IPageConnectivityManager {

        @Nullable
        private FavoritesReceiver mFavoritesReceiver;
        @Nullable
        private INistener<String> mErrorHandler;

        @Nonnull
        private final Activity mActivity;
        private final IPageConnectivity mPageConnectivity;
        @Nonnull
        private PagesDataManager mPagesDataManager;
        private final int mPageId;

        public FavoritesPageConnectivityManager(@Nonnull Activity activity,
                                          @Nonnull IPageConnectivity pageConnectivity,
                                          PagesDataManager pagesDataManager,
                                          int mPageId) {
            mActivity = activity;
            mPageConnectivity = pageConnectivity;
            mPagesDataManager = pagesDataManager;
            this.mPageId = mPageId;
            // Restores the lists saved under the same numeric page id, so a recreated page has the
            // last known favorites before any reload. If nothing was saved, the lists stay null.
            AllFavoritesData allFavoritesData = mPagesDataManager.getPageData(this.mPageId, AllFavoritesData.class);
            if(allFavoritesData != null){
                restoreState(allFavoritesData);
            }
        }

        /**
         * A cached list may be null (never loaded) or empty (loaded with no items); hasData and
         * dataNotEmpty tell these cases apart.
         */
        @Nullable
        private List<DocumentItem> mFavoritesDocuments;

        @Nullable
        private List<DocumentItem> mFavoritesNews;

        @Nullable
        private List<VideoItem> mFavoritesVideos;

        @Nullable
        private List<DataFavoritesClasses.GalleryItemWithPictureURL> mFavoritesGalleries;

        @Nullable
        private List<AudioItem> mFavoritesAudios;


        @Nullable
        private FavoritesFragment.IFavoritesLoadedHandler mFavoritesLoadedHandler;

        @Nullable
        public List<DocumentItem> getFavoritesDocuments() {
            return mFavoritesDocuments;
        }

        @Nullable
        public List<DocumentItem> getFavoritesNews() {
            return mFavoritesNews;
        }

        /**
         * Empties the lists in place instead of setting them to null. Afterwards hasData still
         * returns true while dataNotEmpty returns false, and any other holder of these list
         * objects sees them empty.
         */
        @Override
        public void reset() {
            if (mFavoritesDocuments != null) mFavoritesDocuments.clear();
            if (mFavoritesVideos != null) mFavoritesVideos.clear();
            if (mFavoritesGalleries != null) mFavoritesGalleries.clear();
            if (mFavoritesAudios != null) mFavoritesAudios.clear();
            if (mFavoritesNews != null) mFavoritesNews.clear();
            stop();
        }

        /**
         * True once any category has been loaded or restored, even if every list is empty.
         */
        public boolean hasData() {
            return mFavoritesAudios != null ||
                    mFavoritesVideos != null ||
                    mFavoritesDocuments != null ||
                    mFavoritesGalleries != null ||
                    mFavoritesNews != null;
        }

        /**
         * True only if at least one category holds an item; a loaded but empty list does not
         * count.
         */
        public boolean dataNotEmpty() {
            return (mFavoritesAudios != null && !mFavoritesAudios.isEmpty()) ||
                    (mFavoritesVideos != null && !mFavoritesVideos.isEmpty()) ||
                    (mFavoritesDocuments != null && !mFavoritesDocuments.isEmpty()) ||
                    (mFavoritesGalleries != null && !mFavoritesGalleries.isEmpty()) ||
                    (mFavoritesNews != null && !mFavoritesNews.isEmpty());
        }

        public void setErrorHandler(@Nullable INistener<String> errHandler) {
            mErrorHandler = errHandler;
        }

        /**
         * The body is posted to the UI thread. While a receiver is in flight, further calls do
         * nothing and their updateInfo is dropped. Both callbacks clear mFavoritesReceiver, so the
         * next call can start a new load.
         */
        public void reloadFavorites(@Nonnull final FragmentConnectivityManager.UpdateInfo updateInfo) {
            if (mActivity != null)
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFavoritesReceiver == null) {
                            mFavoritesReceiver =
                                    new FavoritesReceiver(mPageConnectivity, new FavoritesFragment.IFavoritesLoadedHandler() {
                                        @Override
                                        public void onFavoritesLoaded(List<DocumentItem> docItems, List<VideoItem> videoItems,
                                                                     List<AudioItem> audioItems, List<DataFavoritesClasses.GalleryItemWithPictureURL> galleryItems,
                                                                     List<DocumentItem> docNews) {
                                            boolean isNewData = false;
                                            // Stores the changed categories and reports whether
                                            // any changed. The handler then gets the stored
                                            // fields, so an unchanged category is passed as the
                                            // earlier list object, not the one just received.
                                            isNewData = checkItems(isNewData, docItems, videoItems, audioItems, galleryItems, docNews);
                                            if (mFavoritesLoadedHandler != null && isNewData) {
                                                mFavoritesLoadedHandler.onFavoritesLoaded(mFavoritesDocuments, mFavoritesVideos,
                                                        mFavoritesAudios, mFavoritesGalleries, mFavoritesNews);
                                            }
                                            mFavoritesReceiver = null;
                                        }

                                    }, new IListener<String>() {
                                        @Override
                                        public void handle(@Nullable String errMessage) {
                                            // With a null message or no error handler set, the
                                            // failure ends without a report.
                                            mFavoritesReceiver = null;
                                            if (mErrorHandler != null && errMessage != null) {
                                                mErrorHandler.handle(errMessage);
                                            }
                                        }
                                    }, updateInfo);
                            mFavoritesReceiver.loadData();
                        }
                    }
                });
        }

        /**
         * Compares each received category with the cached one and replaces the cache where they
         * differ, in the order documents, galleries, videos, audios, news. The flag is only ever
         * raised, never lowered, so any changed category makes the result true. A received list
         * must be non-null whenever its cached list is set, because its size is read. A null list
         * for an uncached category is simply stored.
         */
        private boolean checkItems(boolean isNewData, List<DocumentItem> docItems, List<VideoItem> videoItems, List<AudioItem> audioItems, List<DataFavoritesClasses.GalleryItemWithPictureURL> galleryItems, List<DocumentItem> docNews) {
            isNewData = checkGal(galleryItems, checkDocs(docItems, isNewData));

            // Same test as checkDocs. With equal sizes, it counts the pairs of items across both
            // lists that share an id, and a count other than the size means a difference. Example:
            // cached ids 1,2,3 and received 3,1,2 give 3 matches, so the cache is kept; received
            // 1,2,4 give 2, so the received list replaces it. Differing sizes or no cache replace
            // it at once.
            if (mFavoritesVideos != null && mFavoritesVideos.size() == videoItems.size()) {
                int existCount = 0;
                for (VideoItem item0 : videoItems) {
                    for (VideoItem item : mFavoritesVideos) {
                        if (item0.getId().equals(item.getId())) {
                            existCount++;
                        }
                    }
                }

                if (videoItems.size() != existCount) {
                    isNewData = true;
                    mFavoritesVideos = videoItems;
                }

            } else {
                isNewData = true;
                mFavoritesVideos = videoItems;
            }
            if (mFavoritesAudios != null && mFavoritesAudios.size() == audioItems.size()) {
                int existCount = 0;
                for (AudioItem item0 : audioItems) {
                    for (AudioItem item : mFavoritesAudios) {
                        if (item0.getId().equals(item.getId())) {
                            existCount++;
                        }
                    }
                }

                if (audioItems.size() != existCount) {
                    isNewData = true;
                    mFavoritesAudios = audioItems;
                }

            } else {
                isNewData = true;
                mFavoritesAudios = audioItems;
            }
            // News items are compared by id just like documents, but are kept in their own list.
            if (mFavoritesNews != null && mFavoritesNews.size() == docNews.size()) {
                int existCount = 0;
                for (DocumentItem item0 : docNews) {
                    for (DocumentItem item : mFavoritesNews) {
                        if (item0.getId().equals(item.getId())) {
                            existCount++;
                        }
                    }
                }

                if (docNews.size() != existCount) {
                    isNewData = true;
                    mFavoritesNews = docNews;
                }

            } else {
                isNewData = true;
                mFavoritesNews = docNews;
            }
            return isNewData;
        }

        /**
         * Entries are matched by the id of their wrapped gallery, so when the sizes are equal
         * every entry on both sides needs a non-null gallery.
         */
        private boolean checkGal(List<DataFavoritesClasses.GalleryItemWithPictureURL> galleryItems, boolean isNewData) {
            if (mFavoritesGalleries != null && mFavoritesGalleries.size() == galleryItems.size()) {
                int existCount = 0;
                for (DataFavoritesClasses.GalleryItemWithPictureURL item0 : galleryItems) {
                    for (DataFavoritesClasses.GalleryItemWithPictureURL item : mFavoritesGalleries) {
                        if (item0.getGallery().getId().equals(item.getGallery().getId())) {
                            existCount++;
                        }
                    }
                }

                if (galleryItems.size() != existCount) {
                    isNewData = true;
                    mFavoritesGalleries = galleryItems;
                }
            } else {
                isNewData = true;
                mFavoritesGalleries = galleryItems;
            }
            return isNewData;
        }

        /**
         * Only ids are compared, so a document whose other fields changed but whose id did not
         * leaves both the cache and the flag untouched.
         */
        private boolean checkDocs(List<DocumentItem> docItems, boolean isNewData) {
            if (mFavoritesDocuments != null && mFavoritesDocuments.size() == docItems.size()) {
                int existCount = 0;
                for (DocumentItem item0 : docItems) {
                    for (DocumentItem item : mFavoritesDocuments) {
                        if (item0.getId().equals(item.getId())) {
                            existCount++;
                        }
                    }
                }

                if (docItems.size() != existCount) {
                    isNewData = true;
                    mFavoritesDocuments = docItems;
                }
            } else {
                isNewData = true;
                mFavoritesDocuments = docItems;
            }
            return isNewData;
        }

        /**
         * Does nothing if a previous load is still in flight.
         */
        @Override
        public void start() {
            reloadFavorites(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo());
        }

        /**
         * Cancels the running receiver, if any, and clears the field so a later reload can start
         * afresh. Cached lists are kept.
         */
        @Override
        public void stop() {
            if (mFavoritesReceiver != null) {
                mFavoritesReceiver.stopLoading();
                mFavoritesReceiver = null;
            }
        }

        /**
         * Delivers the cached lists at once if any category is non-null, even when all are empty,
         * so a screen attached after loading still gets data. Passing null stops notifications.
         */
        public void setOnFavoritesLoadedHandler(@Nullable FavoritesFragment.IFavoritesLoadedHandler handler) {
            mFavoritesLoadedHandler = handler;
            if (mFavoritesDocuments != null || mFavoritesVideos != null ||
                    mFavoritesAudios != null || mFavoritesGalleries != null ||
                    mFavoritesNews != null) {
                if (handler != null) {
                    handler.onFavoritesLoaded(mFavoritesDocuments, mFavoritesVideos, mFavoritesAudios,
                            mFavoritesGalleries, mFavoritesNews);
                }
            }
        }

        /**
         * Saves references to the current lists, nulls included, under the numeric page id. A page
         * manager constructed later with that id restores what PagesDataManager returns for it.
         */
        @Nonnull
        public void createStateBundle() {
            AllFavoritesData data = new AllFavoritesData(mFavoritesDocuments, mFavoritesVideos, mFavoritesAudios,
                    mFavoritesGalleries, mFavoritesNews);
            mPagesDataManager.setPageData(mPageId, data);
            return;
        }

        /**
         * Overwrites all five lists, including with any nulls held in the saved object.
         */
        private void restoreState(@Nonnull AllFavoritesData allFavoritesData) {
            mFavoritesDocuments = allFavoritesData.getDocuments();
            mFavoritesVideos = allFavoritesData.getVideos();
            mFavoritesAudios = allFavoritesData.getAudios();
            mFavoritesGalleries = allFavoritesData.getGalleries();
            mFavoritesNews = allFavoritesData.getNews();
        }
    }
}
