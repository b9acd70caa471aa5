/*
 * Binds a sticky-header grid of issues to an IssuesAdapter and forwards adapter events, pull-down
 * refresh and scroll-to-end to the host IIssuesViewController. When the host delivers an
 * IssuesResponceItem to mHandlerIssueChanging, the adapter is refilled and every thumbnail without
 * a local path is queued by grid position into a LoadImagesTask. These tasks run on a shared
 * single-thread executor, and only the most recently started task may write paths back into the
 * adapter.
 */
package velneria.android.ui.templates.issues;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.LoadImagesAsyncTask;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.utils.view.EndlessScrollListener;

import org.omich.velo.handlers.INistener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class IssuesViewController implements PullToRefreshAttacher.OnRefreshListener {

	/**
	 * Handed to EndlessScrollListener as its threshold for calling onLoadMore.
	 */
	private static final int ENDLESS_VISIBLE_THRESHOLD = 8;

	/**
	 * Static, so image tasks from every controller instance run one after another on the same
	 * thread.
	 */
	private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	/**
	 * The newest image task; written in the change handler and read from setImagePath, which
	 * ignores every other task.
	 */
	private volatile LoadImagesTask mCurrentLoadImagesTask;

	/** The imageAdapter of the thumbnails for the incoming publications. */
	private IssuesAdapter mIssueAdapter;

	private StickyGridHeadersGridView mIssueGridView;

	private Context mContext;

	/**
	 * Local subscription image path, seeded by the constructor, updated when the adapter reports a
	 * saved image, and used when the subscription item is first created.
	 */
	private String mSubscriptioImagePath;

	@Nonnull
	private IIssueAdapter mIIssueAdapter = new IIssueAdapter() {
		@Override
		public void choiceIssue(@Nonnull IssueItem item) {
			mIIssuesViewController.handleLinkClick(item);
		}

		@Override
		public void uploadIssue(@Nullable String issueNodeIDorNULL) {
			mIIssuesViewController.loadDownloadIssue(issueNodeIDorNULL);
		}

		@Override
		public void clickBySubscription() {
			mIIssuesViewController.showSubscriptions();
		}
		@Override
		public void purchaseIssue(@Nonnull PurchaseRequestData item) {
			Log.d("IssuesVC 117", "item.purchaseID: " + item.purchaseID);
			mIIssuesViewController.purchaseIssue(item);
		}

		@Override
		public void saveSubscriptionImagePath(@Nullable String subscriptioImagePath) {
			mSubscriptioImagePath = subscriptioImagePath;
			mIIssuesViewController.saveSubscriptionImagePath(mSubscriptioImagePath);
		}

		// Reloads one thumbnail; the path is set and the grid refreshed only when a file name
		// comes back.
		@Override
		public void reloadImage(@Nonnull final IssueItem item) {
			mIIssuesViewController.loadImage(item.mThumbnail, new MainThreadImageLoader.IMtImageLoadingListener() {
				@Override
				public void handleImageLoaded(@Nonnull String imageUrl, @Nullable String bitmapFileName,
											  boolean isCurrentJobFinisched) {
					if (bitmapFileName != null) {
						item.setThumbnailListPath(bitmapFileName);
						mIssueAdapter.notifyDataSetChanged();
					}
				}
			}, true);
		}
	};

	@Nonnull
	private IssueProgressItem.IIssuesProgressItemListener mIssueProgressListener = new IssueProgressItem.IIssuesProgressItemListener() {
		@Override
		public void handle(@Nullable List<IssueProgressItem> issueProgressItems) {
			mIssueAdapter.updateProgress(issueProgressItems);
		}
	};

	@Nonnull
	private INistener<IssuesResponceItem> mHandlerIssueChanging = new INistener<IssuesResponceItem>() {
        /**
         * Обновление изданий и подписки для IssueFragment
         * */
		@Override
		public void handle(@Nonnull IssuesResponceItem issueFragmentItem) {
			// globalIndex tracks grid positions: the subscription item takes 0 when present and
			// issues follow. With subscriptions and three issues, positions are 0 to 3; without
			// subscriptions, issues are 0 to 2.
			int globalIndex = -1;
			SparseArray<String> urlsArray = new SparseArray<String>();
			mIssueAdapter.clear();
			if (issueFragmentItem.subscriptionItems.size() > 0) {
				++globalIndex;
				// The subscription item is created once and then reused, so later responses do not
				// replace its URL.
				if (mIssueAdapter.getSubscriptionItem() == null) {
					IssueSubscriptionItem subscriptionItem = new IssueSubscriptionItem();
					subscriptionItem.setThumbnailUrlPath(issueFragmentItem.subscriptionUrlImage);
					subscriptionItem.setThumbnailListPath(mSubscriptioImagePath);
					mIssueAdapter.setSubscriptionItem(subscriptionItem);
				}
				IssueSubscriptionItem item = mIssueAdapter.getSubscriptionItem();
				// Queued only when a URL exists and no local file is known yet.
				if (item.getThumbnailUrlPath() != null && item.getThumbnailListPath() == null) {
					urlsArray.append(globalIndex, item.getThumbnailUrlPath());
				}
			}
			mIssueAdapter.addAll(issueFragmentItem.issueItems);
			mIssueAdapter.notifyDataSetChanged();
			// The refresh indicator stops once the list is shown, before thumbnails start loading.
			mPullToRefreshAttacher.setRefreshComplete();

			for (IssueItem item : issueFragmentItem.issueItems) {
				++globalIndex;
				if (item.getThumbnailListPath() == null) {
					urlsArray.append(globalIndex, item.mThumbnail);
				}
			}
			final LoadImagesTask loadImagesTask = new LoadImagesTask();
			// Replacing the current task makes setImagePath drop results from any earlier, still
			// running task.
			mCurrentLoadImagesTask = loadImagesTask;
			loadImagesTask.executeOnExecutor(mExecutorService, urlsArray);
		}
	};

	private IIssuesViewController mIIssuesViewController;

	/**
	 * Keeps no reference; the instance stays reachable through the listeners it registers with the
	 * host and the views.
	 */
	public static void initIssuesViewController(@Nonnull Context context, @Nonnull View viewRoot,
												@Nullable String subscriptioImagePath,
												@Nonnull IIssuesViewController iIssuesViewController) {
		new IssuesViewController(context, viewRoot, subscriptioImagePath,
				iIssuesViewController);
	}

	public IssuesViewController(@Nonnull Context context, @Nonnull View viewRoot,
								@Nullable String subscriptioImagePath,
								@Nonnull IIssuesViewController iIssuesViewController) {
		mContext = context;
		mSubscriptioImagePath = subscriptioImagePath;
		mIIssuesViewController = iIssuesViewController;
		// Progress updates from the host go straight to the adapter.
		mIIssuesViewController.setInquiryDownloadIssueProgressListener(mIssueProgressListener);
		mIssueGridView = (StickyGridHeadersGridView) viewRoot.findViewById(R.id.kom_issues_fragment_listview);
		mPullToRefreshLayout = (PullToRefreshLayout) viewRoot.findViewById(R.id.issues_list_pull_to_refresh_layout);

		mIssueAdapter = new IssuesAdapter(mContext, new ArrayList<IssueItem>(),
				mIIssuesViewController.getKomPublishing().color, mIIssueAdapter);
		mIssueGridView.setAdapter(mIssueAdapter);

		mIssueGridView.setAreHeadersSticky(true);

		// The same attacher serves the grid and the layout, and this controller is the refresh
		// listener for both.
		mPullToRefreshAttacher = mIIssuesViewController.getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(mIssueGridView, this);
		mPullToRefreshLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);

		// Reaching the end of the grid asks the host for more data; the page and count arguments
		// are ignored.
		mIssueGridView.setOnScrollListener(new EndlessScrollListener(ENDLESS_VISIBLE_THRESHOLD) {
			@Override
			public void onLoadMore(final int page, final int totalItemsCount) {
				mIIssuesViewController.triggerReloadingByPullUp();
			}
		});

		// Registered last because the handler uses mIssueAdapter and mPullToRefreshAttacher, which
		// are only ready at this point.
		mIIssuesViewController.setOnSubscribeIssuesChanging(mHandlerIssueChanging);
	}

	// //////////////////// //////////////////// //////////////////// ////////////////////
	// ///////////////////////// PULL TO REFRESH METHODS ////////////////////////////////
	// //////////////////// //////////////////// //////////////////// ////////////////////

	private PullToRefreshAttacher mPullToRefreshAttacher;

	private PullToRefreshLayout mPullToRefreshLayout;

	@Override
	public void onRefreshStarted(View view) {
		// Pulling down asks the host to reload from the start.
		mIIssuesViewController.triggerReloadingByPullDown();
	}

	/**
	 * Adapts LoadImagesAsyncTask to the host's image loader and writes the resulting file paths
	 * into adapter items by position.
	 */
	private final class LoadImagesTask extends LoadImagesAsyncTask {
		private LoadImagesTask() {
/// контрольное срабатывание
			setNotifyAlways(true);
		}
		@Override
		public void loadImage(@Nonnull String urlString, final int index, @Nonnull final ImageLoader.IImageLoadingListener listener) {
			mIIssuesViewController.loadImage(urlString, new MainThreadImageLoader.IMtImageLoadingListener() {
				@Override
				public void handleImageLoaded(@Nonnull String imageUrl,
											  @Nullable String bitmapFileName, boolean isCurrentJobFinisched) {
					// A failed load is never reported, so that position keeps only its URL.
					if (bitmapFileName != null) {
						listener.onImageLoaded(index, bitmapFileName);
					}
				}
			}, false);
		}

		@Override
		public void notifyDataSetChanged() {
			mIssueAdapter.notifyDataSetChanged();
		}

		@Override
		public void setImagePath(int performanceIndex, @Nonnull String bitmapFileName) {
			// Positions only match the adapter content that this task was started for.
			if (this != mCurrentLoadImagesTask) {
				return;
			}
			// Positions beyond the current adapter size are ignored; position 0 goes to the
			// subscription item when the adapter holds one, and any other position goes to the
			// adapter item at that index.
			if (performanceIndex < mIssueAdapter.getCount()) {
				if (performanceIndex == 0 && mIssueAdapter.getSubscriptionItem() != null) {
					mIssueAdapter.getSubscriptionItem().setThumbnailListPath(bitmapFileName);
				} else {
					mIssueAdapter.getItem(performanceIndex).setThumbnailListPath(bitmapFileName);
				}
			}
		}
	}
}
