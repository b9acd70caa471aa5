/*
 * Binds a pull-to-refresh grid of galleries to a connector that supplies the data and triggers
 * reloads. The constructor wires the grid into the connector's refresh attacher and wraps a
 * GalleriesAdapter in an EndlessListAdapter, so reaching the end of the grid calls loadMore. It
 * also subscribes to gallery updates. Each non-empty update replaces the adapter contents, ends
 * the refresh indicator and starts a LoadImagesTask for thumbnails that have no local path yet.
 * Results come back through the connector and are written into the adapter's items only while that
 * task is still the latest one.
 */
package velneria.android.ui.templates.galleries;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.LoadImagesAsyncTask;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.utils.view.EndlessListAdapter;

import org.omich.velo.handlers.INistener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class GalleriesViewController implements PullToRefreshAttacher.OnRefreshListener, EndlessListAdapter.IEndlessAdapterWrap {
    @Nonnull
    private static final String LOG_TAG = GalleriesViewController.class.getSimpleName();

    /**
     * Only constructs a controller and does not return it, so it stays reachable only through what
     * it registers with the attacher, the container and the connector.
     */
    public static void initVideosViewController(
            @Nonnull final Context context,
            @Nonnull final PullToRefreshLayout container,
            @Nonnull final IGalleriesConnector connector) {
        new GalleriesViewController(context, container, connector);
    }

    @Nonnull
    private final PullToRefreshLayout mContainer;
    @Nonnull
    private final IGalleriesConnector mConnector;
    private Context mContext;
    @Nonnull
    private GridView mGalleriesGridView;
    private GalleriesAdapter mGalleriesAdapter;

    public GalleriesViewController(
            @Nonnull final Context context,
            @Nonnull final PullToRefreshLayout container,
            @Nonnull final IGalleriesConnector connector) {

        mContainer = container;
        mConnector = connector;
        mContext = context;

        // The container layout must hold a GridView with id galleries_gridview; without one,
        // findViewById returns null and the next line throws.
        mGalleriesGridView = (GridView) container.findViewById(R.id.galleries_gridview);
        mConnector.getRefreshAttacher().addRefreshableView(mGalleriesGridView, this);
        mContainer.setPullToRefreshAttacher(mConnector.getRefreshAttacher(), this);
        mGalleriesAdapter = new GalleriesAdapter(mContext, mConnector);
        // The wrapper calls back into this controller through IEndlessAdapterWrap for loadMore and
        // for the layout of the pending row.
        final EndlessListAdapter mEndlessListAdapter = new EndlessListAdapter(mGalleriesAdapter, this);
        mEndlessListAdapter.setPendingViewCount(EndlessListAdapter.BIG_LIST_PENDING_VIEW_COUNT);
        mGalleriesGridView.setAdapter(mEndlessListAdapter);
        connector.subscribeGalleriesChanging(new INistener<Set<GalleryItem>>() {
            @Override
            public void handle(@Nonnull final Set<GalleryItem> galleryItems) {
                handleGalleryItems(galleryItems);
            }
        });
    }

    private void handleGalleryItems(@Nonnull Set<GalleryItem> galleryItems) {
        // An empty update is ignored entirely: the old items stay, and the refresh indicator is
        // not marked complete.
        if (!galleryItems.isEmpty()) {
            mGalleriesAdapter.clear();
            mGalleriesAdapter.addAll(galleryItems);
            mConnector.getRefreshAttacher().setRefreshComplete();
            // viewId starts at -1 and is pre-incremented, so it equals each item's 0-based
            // position in the set's iteration order, the same order just given to addAll. For
            // example, with three items where only the second has no thumbnail path, the array
            // holds one entry, key 1.
            int viewId = -1;
            final SparseArray<String> urlsArray = new SparseArray<String>();
            for (GalleryItem item : galleryItems) {
                ++viewId;
                if (item.getThumbnailListPath() == null) {
                    urlsArray.append(viewId, item.thumbnailList);
                }
            }
            final LoadImagesTask loadImagesTask = new LoadImagesTask();
            // The task is recorded before it starts, so setImagePath can tell its results from
            // those of an older task that is still running.
            mCurrentLoadImagesTask = loadImagesTask;
            loadImagesTask.executeOnExecutor(mExecutorService, urlsArray);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Pulling down only asks the connector to reload; the new data arrives later through the
        // galleries subscription.
        mConnector.triggerReloadingByPullDown();
    }

    @Override
    public void loadMore() {
        mConnector.triggerReloadingByPullUp();
    }

    @Override
    public int getPendingViewResId() {
        return R.layout.kom_image_pending_view;
    }

    /**
     * The executor is static and single-threaded, so image tasks from every controller instance
     * run one after another rather than in parallel.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * volatile so that the assignment in handleGalleryItems is seen by whichever thread later runs
     * the comparison in setImagePath.
     */
    private volatile LoadImagesTask mCurrentLoadImagesTask;

    public interface IGalleriesConnector {
        int generateNextUniquePageId();

        int getPageIncrementalId(int pageId);

        void triggerReloadingByPullDown();

        void triggerReloadingByPullUp();

        void loadImage(@Nonnull String imageUrl, @Nonnull MainThreadImageLoader.IMtImageLoadingListener listener);

        @Nonnull
        PullToRefreshAttacher getRefreshAttacher();

        void subscribeGalleriesChanging(@Nonnull INistener<Set<GalleryItem>> nistener);

        void sendCancelForView();
    }

    private final class LoadImagesTask extends LoadImagesAsyncTask {

        private LoadImagesTask() {
            setNotifyAlways(true);
        }

        @Override
        public void loadImage(@Nonnull final String url, final int viewId, @Nonnull final ImageLoader.IImageLoadingListener listener) {
            mConnector.loadImage(url, new MainThreadImageLoader.IMtImageLoadingListener() {
                @Override
                public void handleImageLoaded(@Nonnull String url, @Nullable String path, boolean packFinishedFlag) {
                    // Loads that produce no local path are dropped, so the listener only receives
                    // actual paths.
                    if (path != null) {
                        listener.onImageLoaded(viewId, path);
                    }
                }
            });
        }

        @Override
        public void notifyDataSetChanged() {
            mGalleriesAdapter.notifyDataSetChanged();
        }

        @Override
        public void setImagePath(final int viewId, @Nonnull final String imagePath) {
            // viewId is used as an adapter position, which only matches the adapter content that
            // this task was started for.
            if (this != mCurrentLoadImagesTask) {
                return;
            }
            mGalleriesAdapter.getItem(viewId).setThumbnailListPath(imagePath);
        }
    }
}
