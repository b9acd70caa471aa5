/*
 * Binds a pull-to-refresh grid of video items to a connector that does the actual loading. The
 * constructor wires the grid to the connector's refresh attacher, wraps a VideosAdapter in an
 * EndlessListAdapter and subscribes to video set changes. Each delivered set replaces the adapter
 * content, ends the refresh indicator and starts an image task on a single-thread executor for
 * items that have no local thumbnail path. Pull-down and reaching the end of the list are only
 * forwarded to the connector, and new content arrives solely through the subscription.
 */
package velneria.android.ui.templates.videos;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.LoadImagesAsyncTask;
import velneria.android.ui.utils.view.EndlessListAdapter;

import org.omich.velo.handlers.INistener;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class VideosViewController  implements PullToRefreshAttacher.OnRefreshListener, EndlessListAdapter.IEndlessAdapterWrap {

    /**
     * Returns nothing, so callers get no handle on the controller; all later interaction goes
     * through the callbacks its constructor registers.
     */
    public static void initVideosViewController(@Nonnull final Context context,
                                                @Nonnull final PullToRefreshLayout container,
                                                @Nonnull final IVideosConnector connector) {
       new VideosViewController(context, container, connector);
    }

    /**
     * The grid is looked up first because both the refresh registration and the adapter setup
     * below need it.
     */
    private VideosViewController(@Nonnull final Context context,
                                @Nonnull final PullToRefreshLayout container,
                                @Nonnull final IVideosConnector connector) {
        mContext = context;
        mContainer = container;
        mConnector = connector;

        mVideosGridView = (GridView) container.findViewById(R.id.videos_gridview);
        // Registers the grid with the connector's attacher, so a pull-down on it reaches
        // onRefreshStarted.
        mConnector.getRefreshAttacher().addRefreshableView(mVideosGridView, this);
        mContainer.setPullToRefreshAttacher(mConnector.getRefreshAttacher(), this);
        mVideosAdapter = new VideosAdapter(mContext, connector);
        // The endless wrapper calls loadMore when the list end is reached and inflates its
        // placeholder rows from getPendingViewResId.
        final EndlessListAdapter endlessListAdapter = new EndlessListAdapter(mVideosAdapter, this);
        endlessListAdapter.setPendingViewCount(EndlessListAdapter.BIG_LIST_PENDING_VIEW_COUNT);
        mVideosGridView.setAdapter(endlessListAdapter);
        // This subscription is the only path by which the grid's content changes; both refresh
        // triggers end up here.
        connector.subscribeVideosChanging(new INistener<Set<VideoItem>>() {
            @Override
            public void handle(@Nonnull Set<VideoItem> videoItems) {
                handleVideosLoaded(videoItems);
            }
        });
    }

    private void handleVideosLoaded(@Nonnull final Set<VideoItem> videos) {
        Timber.i("video count: " + videos.size());
        // Clear then addAll replaces the content entirely, so adapter positions follow the
        // iteration order of the delivered set.
        mVideosAdapter.clear();
        mVideosAdapter.addAll(videos);

        // Called for every delivered set, so the indicator stops whichever trigger started the
        // reload.
        mConnector.getRefreshAttacher().setRefreshComplete();

        // Starting at -1 and incrementing before use gives the first item key 0, and the counter
        // advances for every video, even skipped ones, so keys match adapter positions; for three
        // videos where only the second has a null thumbnail path, urlsArray holds just {1: its
        // thumbnail}.
        int viewId = -1;
        final SparseArray<String> urlsArray = new SparseArray<String>();
        for (final VideoItem video : videos) {
            viewId++;
            if (video.getThumbnailPath() == null) {
                urlsArray.append(viewId, video.getThumbnail());
            }
        }
        // Recording the task as current before it runs makes setImagePath calls from any earlier
        // task be ignored.
        final LoadImagesTask loadImagesTask = new LoadImagesTask();
        mCurrentLoadImagesTask = loadImagesTask;
        // The executor has one thread, so a new task waits until the previous one has finished.
        loadImagesTask.executeOnExecutor(mExecutorService, urlsArray);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Only requests a reload; the grid updates later when the connector delivers a new set to
        // handleVideosLoaded.
        mConnector.triggerReloadingByPullDown();
    }

    @Override
    public void loadMore() {
        // Called by the endless wrapper when the end of the list is reached.
        mConnector.triggerReloadingByPullUp();
    }

    @Override
    public int getPendingViewResId() {
        return R.layout.kom_videos_pending_view;
    }

    /**
     * Routes image loads through the connector and writes the resulting local paths into the
     * adapter items at the positions given in urlsArray.
     */
    private final class LoadImagesTask extends LoadImagesAsyncTask {
        {
            // Set in the instance initializer, so it applies to every task before it is executed.
            setNotifyAlways(true);
        }
        @Override
        public void loadImage(@Nonnull String url, int pos, @Nonnull ImageLoader.IImageLoadingListener imageLoadingListener) {
            mConnector.loadImage(url, pos, imageLoadingListener);
        }

        @Override
        public void notifyDataSetChanged() {
            // Forwarded to the inner adapter so the grid redraws with the new thumbnail paths.
            mVideosAdapter.notifyDataSetChanged();
        }

        @Override
        public void setImagePath(int targetPosition, @Nonnull String imagePath) {
            // Positions only match the adapter content that this task was started for.
            if (this != mCurrentLoadImagesTask) {
                return;
            }
            // targetPosition comes from the urlsArray keys, which are the adapter positions for
            // this task's set.
            mVideosAdapter.getItem(targetPosition).setThumbnailPath(imagePath);
        }
    }

    public interface IVideosConnector {
        void triggerReloadingByPullUp();
        void triggerReloadingByPullDown();

        @Nonnull
        PullToRefreshAttacher getRefreshAttacher();

        void subscribeVideosChanging(@Nonnull INistener<Set<VideoItem>> voidINistener);

        void handleLinkClick(@Nonnull PageManager.INodeLink nodeLink);

        void loadImage(@Nonnull String url, int pos, @Nonnull ImageLoader.IImageLoadingListener imageLoadingListener);
    }

    /**
     * Shared by every image task this controller starts.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Volatile so that the task assigned in handleVideosLoaded is seen by whichever thread calls
     * setImagePath.
     */
    private volatile LoadImagesTask mCurrentLoadImagesTask;

    private Context mContext;

    @Nonnull
    private final PullToRefreshLayout mContainer;
    @Nonnull
    private final IVideosConnector mConnector;

    @Nonnull
    private GridView mVideosGridView;
    @Nonnull
    private VideosAdapter mVideosAdapter;


}
