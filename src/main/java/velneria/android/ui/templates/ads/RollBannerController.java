/*
 * Rotates banners and news items through a ViewFlipper on a repeating timer. It asks the page
 * connectivity layer for ad data once per view id and splits each answer into banners and news. It
 * queues them so banners and news alternate where possible, then shows each item in turn and sends
 * a "shown" statistic for it. Only the displayed item and one prepared item live in the flipper;
 * the rest wait in a queue. Queue, request data and shown or prepared items are saved to a Bundle
 * and rebuilt when the controller is created with saved state.
 */
package velneria.android.ui.templates.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.documents.NewsItem;

import org.omich.velo.handlers.IListenerVoid;

import timber.log.Timber;

public class RollBannerController implements IRollBannerController {

	/**
	 * Host-side callbacks: the switch period in seconds, the connectivity used for every request,
	 * and handlers for clicks and popup banners.
	 */
	public interface IRollBannerConnector {

		int getAdSwitchPeriod();

		@Nonnull
		IPageConnectivity getPageConnectivity();

		@Nonnull
		void handleLinkClick(@Nonnull PageManager.INodeLink link);

		@Nonnull
		void handleUrlClick(@Nonnull String url);

		@Nonnull
		void setNewsFromStartNodeContextType(@Nonnull String contextType);

		void setLinksPopupBannerConnector(@Nonnull PopupBannerConnector connector);

		void showPopupBannerFragment(@Nonnull PopupBannerConnector connector, @Nonnull IListenerVoid onBannerShown, @Nonnull IListenerVoid onBannerClosed);
	}

	/**
	 * One roll item; each instance built in this class sets exactly one of banner or news. Its
	 * equals and hashCode decide the mAdQueue.contains checks in the find methods.
	 */
	private static final class BannerOrNewsToRoll implements Parcelable {

		@Nullable
		public BannerInfo banner;
		@Nullable
		public NewsItem news;

		public static final Parcelable.Creator<BannerOrNewsToRoll> CREATOR
				= new Parcelable.Creator<BannerOrNewsToRoll>() {

			public BannerOrNewsToRoll createFromParcel(Parcel parcel) {
				return new BannerOrNewsToRoll(parcel);
			}

			public BannerOrNewsToRoll[] newArray(int size) {
				return new BannerOrNewsToRoll[size];
			}
		};

		private BannerOrNewsToRoll(BannerInfo theBanner, NewsItem theNews) {
			banner = theBanner;
			news = theNews;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			if (this.banner != null) {
				dest.writeParcelable(this.banner, flags);
			}
			if (this.news != null) {
				dest.writeParcelable(this.news, flags);
			}
		}

		@Override
		public boolean equals(Object that) {
			if (this == that) return true;
			if (!(that instanceof BannerOrNewsToRoll)) return false;

			BannerOrNewsToRoll bannerOrNewsToRoll = (BannerOrNewsToRoll) that;

			if (banner != null ? !banner.equals(bannerOrNewsToRoll.banner) : bannerOrNewsToRoll.banner != null)
				return false;
			if (news != null ? !news.equals(bannerOrNewsToRoll.news) : bannerOrNewsToRoll.news != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = banner != null ? banner.hashCode() : 0;
			result = 31 * result + (news != null ? news.hashCode() : 0);
			return result;
		}

		private BannerOrNewsToRoll(Parcel parcel) {
			// The reader does not know which type was written, so it reads one parcelable and
			// sorts it into banner or news by runtime type.
			Parcelable parcelable = parcel.readParcelable(BannerInfo.class.getClassLoader());
			if(!detectParcelable(parcelable)){
				parcelable = parcel.readParcelable(BannerInfo.class.getClassLoader());
				detectParcelable(parcelable);
			}
		}

		private boolean detectParcelable(@Nullable Parcelable parcelable) {
			if(parcelable == null){
				return false;
			}
			else if(parcelable instanceof BannerInfo){
				this.banner = (BannerInfo)parcelable;
				return true;
			}
			else if(parcelable instanceof NewsItem){
				this.news = (NewsItem)parcelable;
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Serializable as well as Parcelable so the whole mBannersRequestData HashMap can be stored
	 * with putSerializable.
	 */
	private static final class BannerRequestData implements Parcelable, Serializable {

		public final int viewId;
		public final boolean fromStartNode;
		public final int targetId;

		private BannerRequestData(int theViewId, boolean theFromStart, int theTargetId) {
			viewId = theViewId;
			fromStartNode = theFromStart;
			targetId = theTargetId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.viewId);
			dest.writeByte(fromStartNode ? (byte) 1 : (byte) 0);
			dest.writeInt(this.targetId);
		}

		public static final Parcelable.Creator<BannerRequestData> CREATOR
				= new Parcelable.Creator<BannerRequestData>() {

			public BannerRequestData createFromParcel(Parcel parcel) {
				return new BannerRequestData(parcel);
			}

			public BannerRequestData[] newArray(int size) {
				return new BannerRequestData[size];
			}
		};

		private BannerRequestData(Parcel parcel) {
			this.viewId = parcel.readInt();
			this.fromStartNode = parcel.readByte() != 0;
			this.targetId = parcel.readInt();
		}
	}

	/**
	 * Delay in milliseconds before asking again after an empty or failed answer.
	 */
	private static final int ERROR_RETRY_DELAY = 2000;

	/**
	 * View ids already requested, so requestBannerForView loads each view id at most once.
	 */
	private HashSet<Integer> mViewIdsForRequested;

	private static final int MILLIS_IN_SEC = 1000;
	/**
	 * Formats a banner key as id/platformId, e.g. id 12 and platform 3 give "12/3".
	 */
	private static final @Nonnull String BANNER_UNIQUE_ID_FORMAT = "%d/%d";

	@Nonnull
	private final Context mContext;

	@Nonnull
	private final ViewFlipper mViewFlipper;

	@Nullable
	private CountDownTimer mSwitchTimer;

	/**
	 * True once rolling has started; showFirstBanner then only prepares another item instead of
	 * switching at once.
	 */
	private boolean mIsRolling;

	/**
	 * True while the switch timer counts down, so the timer is not restarted twice or cancelled
	 * when idle.
	 */
	private boolean mIsTicking;

	/**
	 * Set when a new request goes out, so the next non-empty answer replaces the queue rather than
	 * appending to it.
	 */
	private boolean mNeedToClearQueue;

	/**
	 * Items waiting to be put into the flipper, in show order; filled by pick and drained by
	 * prepareToShowNextBanner.
	 */
	@Nonnull
	private final LinkedList<BannerOrNewsToRoll> mAdQueue;
	@Nullable
	private BannerOrNewsToRoll mShownView;
	/**
	 * Item most recently taken from the queue and added to the flipper but not yet shown; saved so
	 * it is not lost on restore.
	 */
	@Nullable
	private BannerOrNewsToRoll mPreparedView;

	@Nullable
	private BannerRequestData mLastBannerRequestData;

	/**
	 * Maps a banner key to the request that delivered it, so the shown statistic reports that
	 * request's view and target.
	 */
	@Nonnull
	private HashMap<String, BannerRequestData> mBannersRequestData;

	@Nonnull
	private final IRollBannerConnector mConnector;
	private boolean mFullScreenBannerShown;

	private static final @Nonnull String BF_BANNERS_OR_NEWS = "RollBannerController.bannersOrNews";
	private static final @Nonnull String BF_LAST_REQUEST = "RollBannerController.lastRequest";
	private static final @Nonnull String BF_REQUESTS = "RollBannerController.requests_";
	private static final @Nonnull String BF_VIEW_IDS_REQUESTED = "RollBannerController.requestedIds";
	private static final @Nonnull String BF_SHOWN_VIEW = "RollBannerController.shownView";
	private static final @Nonnull String BF_PREPARED_VIEW = "RollBannerController.prepaView";

	public RollBannerController(@Nonnull Context context, @Nonnull View root, @Nonnull IRollBannerConnector connector,
			@Nullable Bundle savedState) {
		mViewIdsForRequested = new HashSet<>();
		mContext = context;
		// The root view must contain the roll flipper; every later step adds, shows and removes
		// children of it.
		mViewFlipper = (ViewFlipper) root.findViewById(R.id.kom_roll_banner_view_flipper);
		mConnector = connector;
		mAdQueue = new LinkedList<BannerOrNewsToRoll>();
		mBannersRequestData = new HashMap<String, BannerRequestData>();
		Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.shift_in);
		Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.shift_out);

		mViewFlipper.setInAnimation(animIn);
		mViewFlipper.setOutAnimation(animOut);
		// Restoring last: it rebuilds views and may start showing, which needs the fields above
		// set.
		restoreState(savedState);
	}

	/**
	 * Creates the switch timer only for a positive period; with zero or less, items never switch
	 * by themselves. The timer's total length is the period in seconds times 1000, e.g. 5 gives
	 * 5000 ms.
	 */
	public void init() {
		int switchPeriod = mConnector.getAdSwitchPeriod();
		if (switchPeriod > 0) {
			mSwitchTimer = new CountDownTimer(switchPeriod * MILLIS_IN_SEC, MILLIS_IN_SEC) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Cleared before showNextBanner so that call sees the timer idle and restarts
					// it, which keeps the rotation going.
					mIsTicking = false;
					showNextBanner();
				}
			};
		}
	}

	@Nonnull
	public Bundle createState(){
		Bundle result = new Bundle();
		// Queue is copied into an ArrayList because the Bundle API takes that type.
		result.putParcelableArrayList(BF_BANNERS_OR_NEWS, new ArrayList<>(mAdQueue));
		if(mLastBannerRequestData != null) {
			result.putParcelable(BF_LAST_REQUEST, mLastBannerRequestData);
		}
		result.putSerializable(BF_REQUESTS,  mBannersRequestData);
		result.putIntegerArrayList(BF_VIEW_IDS_REQUESTED, new ArrayList<>(mViewIdsForRequested));
		if(mShownView != null) {
			result.putParcelable(BF_SHOWN_VIEW, mShownView);
		}
		if(mPreparedView != null) {
			result.putParcelable(BF_PREPARED_VIEW, mPreparedView);
		}
		return result;
	}

	private void restoreState(@Nullable Bundle savedBundle){
		if(savedBundle != null){
			ArrayList<BannerOrNewsToRoll> savedQueue = savedBundle.getParcelableArrayList(BF_BANNERS_OR_NEWS);
			if(savedQueue != null && !savedQueue.isEmpty()) {
				// Saved items are appended, keeping their order.
				mAdQueue.addAll(savedQueue);
			}
			mLastBannerRequestData = savedBundle.getParcelable(BF_LAST_REQUEST);
			//noinspection unchecked
			HashMap<String, BannerRequestData> savedMap = (HashMap<String, BannerRequestData>)savedBundle.getSerializable(BF_REQUESTS);
			if(savedMap != null){
				mBannersRequestData = savedMap;
			}
			mViewIdsForRequested = new HashSet<>(savedBundle.getIntegerArrayList(BF_VIEW_IDS_REQUESTED));
			BannerOrNewsToRoll shownBanner = savedBundle.getParcelable(BF_SHOWN_VIEW);
			if(shownBanner != null) {
				// The item that was on screen is rebuilt as a flipper child directly, so it is
				// shown again before any queued item.
				if (shownBanner.news != null) {
					RollNewsView newsView = new RollNewsView(mContext);
					newsView.handleNews(shownBanner.news);
					mViewFlipper.addView(newsView);
				}
				if (shownBanner.banner != null) {
					RollBannerWebView bannerWebView = new RollBannerWebView(mContext);
					bannerWebView.loadBanner(shownBanner.banner, new RollBannerWebView.IRollBannerConnector() {
						@Override
						public void onPageLoaded() {

						}

						@Override
						public void handleUrlClick(@Nonnull String url) {
							mConnector.handleUrlClick(url);
						}

						@Override
						public void onError(@Nonnull String error) {

						}

						@Override
						public void setPopupBannerConnectorData(int bannerId, int platformId) {
							// Popup data uses the latest request's view and target, not the
							// request that delivered this banner.
							RollBannerController.this.setPopupConnectorDataByLastRequest(bannerId, platformId);
						}
					});
					mViewFlipper.addView(bannerWebView);
				}
			}
			BannerOrNewsToRoll preparedBanner = savedBundle.getParcelable(BF_PREPARED_VIEW);
			if(preparedBanner != null){
				// The prepared item goes back to the queue's end; the flipper only holds the
				// rebuilt shown item now.
				mAdQueue.add(preparedBanner);
			}
			// The timer is made before showing so showNextBanner can start it.
			init();
			showFirstBanner();
		}
	}

	@Override
	public void show() {
		mViewFlipper.setVisibility(View.VISIBLE);
		// Starts the timer only when something is there to switch between; with no children
		// nothing starts.
		if(mViewFlipper.getChildCount() > 0) {//if got some banners
			if (mSwitchTimer != null) {
				mSwitchTimer.start();
				mIsTicking = true;
				mIsRolling = true;
			}
		}
	}

	@Override
	public void close() {
		mViewFlipper.setVisibility(View.GONE);
		// Rolling is stopped only when the timer was ticking; without a timer the flipper is just
		// hidden.
		if (mSwitchTimer != null && mIsTicking) {
			mSwitchTimer.cancel();
			mIsTicking = false;
			mIsRolling = false;
		}
	}

	@Override
	public void requestBannerForView(int uniqueViewId, int viewId, boolean fromStartNode, int targetId) {
		// A view id seen before is ignored, so repeated calls for the same view send no new
		// request.
		if(!mViewIdsForRequested.contains(viewId)){//just once per view id
			mViewIdsForRequested.add(viewId);
			mLastBannerRequestData = new BannerRequestData(viewId, fromStartNode, targetId);
			RollAdForViewReceiver receiver = new RollAdForViewReceiver(mConnector.getPageConnectivity(), viewId,
					fromStartNode, targetId, mHandler);
			receiver.loadData(viewId);
			// The next answer will replace whatever is queued, since it belongs to a newer
			// request.
			mNeedToClearQueue = true;
		}
	}

	private final AdForViewReceiver.IAdForViewHandler mHandler = new AdForViewReceiver.IAdForViewHandler() {
		@Override
		public void handleData(@Nonnull AdForViewModel adData) {
			// An answer counts as empty only when it has no inner items and no full-screen banner;
			// then a retry is scheduled.
			if (adData.innerItems.isEmpty() && BannerInfo.isEmpty(adData.fullScreenBanner)) {
				onEmptyModel();
			} else {
				if (mNeedToClearQueue) {
					mAdQueue.clear();
					mNeedToClearQueue = false;
				}
				prepareBannersAndNews(adData);
				showFirstBanner();
			}
		}

		@Override
		public void handleError(@Nonnull String error) {
			onEmptyModel();
		}
	};

	/**
	 * Asks again with the latest saved request parameters; with no request made yet this does
	 * nothing.
	 */
	private void requestLastBannerForView() {
		if (mLastBannerRequestData != null) {
			AdForViewReceiver receiver = new AdForViewReceiver(mConnector.getPageConnectivity(),
					mLastBannerRequestData.viewId, AdForViewModel.RequestType.BottomData,
					mLastBannerRequestData.fromStartNode, mLastBannerRequestData.targetId, mHandler, true);
			receiver.loadData(mLastBannerRequestData.viewId);
			mNeedToClearQueue = true;
		}
	}

	/**
	 * When already rolling, a new answer only adds a prepared item behind the current one;
	 * otherwise rolling starts, a child is prepared if the flipper is empty, and the switch
	 * happens at once.
	 */
	private void showFirstBanner() {
		if(mIsRolling){
			prepareToShowNextBanner();
		}
		else {
			mIsRolling = true;
			if(mViewFlipper.getChildCount() == 0) {
				prepareToShowNextBanner();
			}
			showNextBanner();
		}
	}

	/**
	 * Shows the newest child, records it as the shown item, sends its statistic, trims old
	 * children, restarts the timer and prepares the following item. With no children it requests
	 * data instead.
	 */
	private void showNextBanner() {
		int childCount = mViewFlipper.getChildCount();
		if(childCount == 0){
			requestLastBannerForView();
		}
		else {
			// The newest child is the one prepared last, so it is always the one switched to.
			mViewFlipper.setDisplayedChild(childCount - 1);
			View currentView = mViewFlipper.getChildAt(childCount - 1);

			if (currentView instanceof RollNewsView) {
				RollNewsView newsView = (RollNewsView) currentView;
				newsView.setConnector(new RollNewsView.RollNewsViewConnector() {
					@Override
					public void onNewsClick(@Nonnull NewsItem newsItem) {
						mConnector.handleLinkClick(newsItem);
						// The news id also goes to the host as a context type.
						mConnector.setNewsFromStartNodeContextType(newsItem.getId());
					}
				});
				NewsItem news = newsView.getNewsItem();
				if (news != null) {
					mShownView = new BannerOrNewsToRoll(null, news);
					sendNewsShownEvent(news);
				}
			}
			if (currentView instanceof RollBannerWebView) {
				RollBannerWebView webView = (RollBannerWebView) currentView;
				BannerInfo banner = webView.getBanner();
				if (banner != null) {
					mShownView = new BannerOrNewsToRoll(banner, null);
					sendBannerShownEvent(banner);
				}
			}
			// After switching, at most the old shown child, the new one and the next prepared one
			// stay; e.g. three children drop to two before one more is prepared.
			if (childCount > 2) {
				mViewFlipper.removeViewAt(0);
			}
			if (mSwitchTimer != null && !mIsTicking) {
				mSwitchTimer.start();
				mIsTicking = true;
			}
			prepareToShowNextBanner();
		}
	}

	private void prepareToShowNextBanner() {
		// An empty queue triggers a new request; its answer refills the queue through mHandler.
		if(mAdQueue.isEmpty()){
			requestLastBannerForView();
		}
		else {
			// The item is recorded as prepared before its view is built so createState can save
			// it.
			BannerOrNewsToRoll nextViewModel = mAdQueue.remove();
			mPreparedView = nextViewModel;
			if (nextViewModel.banner != null) {
				RollBannerWebView bannerview = new RollBannerWebView(mContext);
				bannerview.loadBanner(nextViewModel.banner, new RollBannerWebView.IRollBannerConnector() {
					@Override
					public void onPageLoaded() {

					}

					@Override
					public void handleUrlClick(@Nonnull String url) {
						mConnector.handleUrlClick(url);
					}

					@Override
					public void onError(@Nonnull String error) {

					}

					@Override
					public void setPopupBannerConnectorData(int bannerId, int platformId) {
						RollBannerController.this.setPopupConnectorDataByLastRequest(bannerId, platformId);
					}
				});

				mViewFlipper.addView(bannerview);
			}
			if (nextViewModel.news != null) {
				RollNewsView newsView = new RollNewsView(mContext);
				newsView.handleNews(nextViewModel.news);
				mViewFlipper.addView(newsView);
			}
		}
	}

	/**
	 * Shows the full-screen banner if present, collects non-empty banners and news, and stores
	 * each banner's request data under its key for the later statistic. Then pick orders them into
	 * the queue.
	 */
	private void prepareBannersAndNews(@Nonnull AdForViewModel viewModel){
		if(!BannerInfo.isEmpty(viewModel.fullScreenBanner)){
			showFullScreenBanner(viewModel.fullScreenBanner, viewModel.viewId, viewModel.targetId);
		}
		List<BannerInfo> banners = new ArrayList<>();
		List<NewsItem> news = new ArrayList<>();
		for(InnerViewBanner item: viewModel.innerItems){
			if(item.banner != null && !BannerInfo.isEmpty(item.banner)){
				banners.add(item.banner);
				mBannersRequestData.put(getBannerUniqueId(item.banner),
						new BannerRequestData(viewModel.viewId, viewModel.fromStartNode, viewModel.targetId));
			}
			if(item.news != null && !NewsItem.isEmpty(item.news)){
				news.add(item.news);
			}
		}
		pick(null, null, banners, news, 0);
	}

	/**
	 * Recursively appends items to mAdQueue, alternating banner and news where it can, with
	 * prepared as the last item added and preprepared the one before it. It stops when the count
	 * picked equals the total input or no candidate fits. For banners B1, B2 and news N1: B1
	 * first, then N1 after a banner, then after news B1 equals the banner two back so B2 is taken;
	 * the count hits 3 and the queue is B1, N1, B2.
	 */
	private int pick(@Nullable BannerOrNewsToRoll prepared, @Nullable BannerOrNewsToRoll preprepared, @Nonnull List<BannerInfo> banners, @Nonnull List<NewsItem> news, int totalPicked){
		BannerOrNewsToRoll nextToShow;
		if(totalPicked == banners.size() + news.size()){
			return totalPicked;//base exit point
		}
		else if(prepared == null && preprepared == null){
			//no banners news there yet
			nextToShow = findBannerNotEqual(null, banners);
			if(nextToShow != null) {
				mAdQueue.add(nextToShow);
				return pick(nextToShow, null, banners, news, ++totalPicked);
			}
			else {
				nextToShow = findNewsNotEqual(null, news);
				if (nextToShow != null) {
					mAdQueue.add(nextToShow);
					return pick(nextToShow, null, banners, news, ++totalPicked);
				}
			}
		}
		else if(prepared != null){
			if(prepared.banner != null){
				//banner is already in queue -- try to follow it with news
				nextToShow = findNewsNotEqual(preprepared, news);
				if(nextToShow != null) {
					mAdQueue.add(nextToShow);
					return pick(nextToShow, prepared, banners, news, ++totalPicked);
				}
			}
			if(prepared.news != null){
				//news is already in queue -- try to follow it with banner
				nextToShow = findBannerNotEqual(preprepared, banners);
				if(nextToShow != null){
					mAdQueue.add(nextToShow);
					return pick(nextToShow, prepared, banners, news, ++totalPicked);
				}
			}
			// Falls back to anything unlike the item two back, or the last item when there is
			// none.
			BannerOrNewsToRoll reference = preprepared != null ? preprepared : prepared;
			if(reference != null ){
				//fall back to anything differing from the previous ones
				nextToShow = findAnythingNotEqual(reference, banners, news);
				// findAnythingNotEqual returns its argument when nothing else fits; an item equal
				// to the last one ends picking rather than repeating it.
				if(!nextToShow.equals(prepared)){
					mAdQueue.add(nextToShow);
					return pick(nextToShow, prepared, banners, news, ++totalPicked);
				}
			}
		}
		return totalPicked;
	}

	@Nullable
	private BannerOrNewsToRoll findNewsNotEqual(@Nullable BannerOrNewsToRoll prepared, @Nonnull List<NewsItem> news){
		BannerOrNewsToRoll result = null;
		if(prepared == null){
			if(news.isEmpty()){
				result = null;
			}
			else {
				result = new BannerOrNewsToRoll(null, news.get(0));
			}
		}
		else{
			NewsItem preparedNews = prepared.news;
			if(preparedNews != null){
				for (NewsItem nextNews : news) {
					result = new BannerOrNewsToRoll(null, nextNews);
					if(!nextNews.equals(preparedNews) && !mAdQueue.contains(result)){
						break;
					}
					result = null;
				}
			}
		}
		return result;
	}

	@Nullable
	private BannerOrNewsToRoll findBannerNotEqual(@Nullable BannerOrNewsToRoll prepared, @Nonnull List<BannerInfo> banners){
		BannerOrNewsToRoll result = null;
		if(prepared == null){
			if(banners.isEmpty()){
				result = null;
			}
			else {
				result = new BannerOrNewsToRoll(banners.get(0), null);
			}
		}
		else{
			BannerInfo preparedBanner = prepared.banner;
			if(preparedBanner != null){
				for (BannerInfo nextBanner : banners) {
					result = new BannerOrNewsToRoll(nextBanner, null);
					if(!nextBanner.equals(preparedBanner) && !mAdQueue.contains(result)){
						break;
					}
					result = null;
				}
			}
		}
		return result;
	}

	@Nonnull
	private BannerOrNewsToRoll findAnythingNotEqual(@Nonnull BannerOrNewsToRoll prepared, @Nonnull List<BannerInfo> banners, @Nonnull List<NewsItem> news){
		BannerOrNewsToRoll result;
		if(prepared.banner != null){
			result = findNewsNotEqual(prepared, news);
			if(result != null){
				return result;
			}
			result = findBannerNotEqual(prepared, banners);
			if(result != null){
				return result;
			}
		}
		if(prepared.news != null){
			result = findBannerNotEqual(prepared, banners);
			if(result != null){
				return result;
			}
			result = findNewsNotEqual(prepared, news);
			if(result != null){
				return result;
			}
		}
		return prepared;
	}

	private void sendNewsShownEvent(@Nonnull NewsItem news){
		// The statistic takes a list of ids; here it always holds the one shown item.
		ArrayList<Integer> idList = new ArrayList<>(1);
		idList.add(news.id);
		SendNewsShownReceiver receiver = new SendNewsShownReceiver(mConnector.getPageConnectivity(), idList);
		receiver.loadData(0);
	}

	private void sendBannerShownEvent(@Nonnull BannerInfo banner) {
		final BannerRequestData requestData;
		// The entry is removed so each stored request is reported once; banners without an entry
		// use the latest request.
		BannerRequestData tmpRequestData = mBannersRequestData.remove(getBannerUniqueId(banner));
		if (tmpRequestData != null) {
			requestData = tmpRequestData;
		} else {
			requestData = mLastBannerRequestData;
		}
		SendAdStatEventReceiver.StatEventData data = new SendAdStatEventReceiver.StatEventData(0, requestData.viewId,
				banner.id, banner.platformId, BannerType.Bottom, requestData.targetId);
		SendAdStatEventReceiver receiver = new SendAdStatEventReceiver(mConnector.getPageConnectivity(), data);
		receiver.loadData(requestData.viewId);
	}

	private void showFullScreenBanner(@Nonnull final BannerInfo banner, final int viewId, final int targetId) {
		// At most one full-screen banner at a time; the flag clears only when the host reports the
		// popup closed.
		if (!mFullScreenBannerShown) {
			mFullScreenBannerShown = true;
			PopupBannerConnector connector = new PopupBannerConnector() {
				@Override
				public int getBannerId() {
					return banner.id;
				}

				@Override
				public int getPlatformId() {
					return banner.platformId;
				}

				@Override
				public int getViewId() {
					return viewId;
				}

				@Override
				public int getTargetId() {
					return targetId;
				}
			};
			mConnector.showPopupBannerFragment(connector, new IListenerVoid() {
				@Override
				public void handle() {
					// The statistic is sent only when the host reports the popup actually shown.
					SendAdStatEventReceiver.StatEventData data = new SendAdStatEventReceiver.StatEventData(10,
							viewId, banner.id, banner.platformId, BannerType.FullScreen, targetId);
					SendAdStatEventReceiver receiver = new SendAdStatEventReceiver(mConnector.getPageConnectivity(), data);
					receiver.loadData(viewId);
				}
			}, new IListenerVoid() {
				@Override
				public void handle() {
					mFullScreenBannerShown = false;
				}
			});
		}
	}

	@Nonnull
	private String getBannerUniqueId(@Nonnull BannerInfo banner) {
		return String.format(BANNER_UNIQUE_ID_FORMAT, banner.id, banner.platformId);
	}

	private void setPopupConnectorDataByLastRequest(final int bannerId, final int platformId) {
		// Without any request both ids fall back to 0.
		final int targetId = (mLastBannerRequestData != null) ? mLastBannerRequestData.targetId : 0;
		final int viewId = (mLastBannerRequestData != null) ? mLastBannerRequestData.viewId : 0;
		mConnector.setLinksPopupBannerConnector(new PopupBannerConnector() {
			@Override
			public int getBannerId() {
				return bannerId;
			}

			@Override
			public int getPlatformId() {
				return platformId;
			}

			@Override
			public int getViewId() {
				return viewId;
			}

			@Override
			public int getTargetId() {
				return targetId;
			}
		});
	}

	private void onEmptyModel(){
		Timber.d("Empty roll banner model returned");
		// Posting on the flipper delays the retry by ERROR_RETRY_DELAY and runs it on the view's
		// thread; this repeats while answers stay empty or fail.
		mViewFlipper.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestLastBannerForView();
			}
		}, ERROR_RETRY_DELAY);
	}
}
