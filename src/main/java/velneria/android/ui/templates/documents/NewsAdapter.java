/*
 * Backs a news ListView with a list of items plus at most one inner banner row at a movable index,
 * and wraps itself in an EndlessListAdapter whose load requests become requestNewsDown calls.
 * Items added at the top slide in behind an animated snapshot of the list, and the banner index
 * moves down with them so it stays beside the same items. The scroll listener later returns the
 * banner to its original index once it is out of sight. It also toggles the shadow and regular
 * updating by whether row 0 is visible, and reports banner impressions. Positions in getView,
 * onItemClick and isEnabled count the banner row, while getItem indexes the bare item list.
 */
package velneria.android.ui.templates.documents;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.ads.BannerInfo;
import velneria.android.ui.templates.ads.BannerViewController;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.view.EndlessListAdapter;

import org.omich.velo.handlers.INistener;

public class NewsAdapter extends BaseAdapter implements EndlessListAdapter.IEndlessAdapterWrap, AdapterView.OnItemClickListener {

    @Nonnull
    private static final String LOG_TAG = "NewsAdapter";
    private static final int ANIMATION_DURATION = 500;
    private static final int TYPE_NEWS = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPES_COUNT = 2;
    /**
     * Marker for no banner index; both banner positions hold it until addBanner sets them.
     */
    private static final int NO_BANNER_POSITION = -1;
    private static final int UNEXISTED_ID = -1;

    /**
     * When true, the selected row gets the overflow background with black text instead of inverted
     * colours. A touch-down on any row resets it to false.
     */
    private boolean selectedOffScreen;
    @Nonnull
    private List<NewsItem> mItems = new ArrayList<NewsItem>();
    @Nonnull
    private Context mContext;
    @Nonnull
    private ListView mListView;
    @Nonnull
    private EndlessListAdapter mEndlessAdapter;
    @Nonnull
    private ImageView mListImageView;
    @Nonnull
    private View mShadowView;
    @Nullable
    private BannerInfo mBannerInfo;
    /**
     * mOriginalBannerPosition keeps the index given to addBanner. mBannerPosition is the index
     * actually drawn; prepends push it down, and the scroll listener restores it from the
     * original.
     */
    private int mOriginalBannerPosition = NO_BANNER_POSITION;
    private int mBannerPosition = NO_BANNER_POSITION;
    /**
     * Id of the highlighted row, matched against each item's getId in getView.
     */
    private String mSelectedId = "";
    @Nullable
    private BannerViewController mBannerViewController;
    @Nullable
    private NewsViewController.INewsConnector mConnector;


    public NewsAdapter(@Nonnull Context context, @Nonnull ListView listView,
                       @Nonnull ImageView listImageView, @Nonnull View shadowView) {
        mContext = context;
        mListView = listView;
        // This adapter is passed as both the wrapped adapter and its IEndlessAdapterWrap. The
        // ListView is given the wrapper, not this object.
        mEndlessAdapter = new EndlessListAdapter(this, this);
        View footer = LayoutInflater.from(context).inflate(R.layout.kom_news_list_pending_view, null);
		// The footer goes in before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		mListView.addFooterView(footer);
        mListView.setAdapter(mEndlessAdapter);
        mListView.setOnItemClickListener(this);
        mListImageView = listImageView;
        mListView.setOnScrollListener(new NewsScrollListener());

        mListView.getFirstVisiblePosition();
        mShadowView = shadowView;
        // Stays hidden until the scroll listener sees row 0 leave the view.
        mShadowView.setVisibility(View.GONE);
    }

    /**
     * Repaints all rows, so the previous row loses the highlight and the new one gains it.
     */
    public void setSelectedId(String id) {
        mSelectedId = id;
        notifyDataSetChanged();
    }


    public void setSelectedOffScreen(boolean selectedOffScreen) {
        this.selectedOffScreen = selectedOffScreen;
        notifyDataSetChanged();
    }


    public void setConnector(@Nullable NewsViewController.INewsConnector connector) {
        mConnector = connector;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }



    /**
     * Empty input is ignored. Appending just refreshes. Prepending animates only when a snapshot
     * bitmap is available; otherwise the items are added without animation.
     */
    public void add(@Nonnull List<NewsItem> items, boolean toEnd) {
        if (false == items.isEmpty()) {
            if (toEnd) {
                mItems.addAll(items);
                notifyDataSetChanged();
            }
            else {
                // A null snapshot means memory was short, the list was unmeasured or small, or the
                // cache failed. In that case the plain insert below is used.
                Bitmap bitmap = getListViewBitmap();
                if (bitmap != null) {
                    mListImageView.setImageBitmap(bitmap);
                    mListImageView.setVisibility(View.VISIBLE);

                    // The slide distance is child 1's measured height times the number of new
                    // items. For example, 3 items of 120 px move the snapshot 360 px. With no such
                    // child the distance is 0 and the snapshot does not move.
                    View cellView = mListView.getChildAt(1);
                    int height = items.size() * (cellView != null ? cellView.getMeasuredHeight() : 0);
                    TranslateAnimation transanim = new TranslateAnimation(0, 0, 0, height);
                    transanim.setDuration(ANIMATION_DURATION);
                    transanim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The list, already refreshed underneath, is revealed once the
                            // snapshot has slid away.
                            mListImageView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (mBannerInfo != null) {
                        // Keeps the banner beside the same items: index 2 becomes 5 after 3
                        // prepends. The original index is left for the scroll listener to restore.
                        mBannerPosition += items.size();
                    }
                    // Inserting from last to first at index 0 keeps the new items in their given
                    // order, ahead of the old ones.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        mItems.add(0, items.get(i));
                    }
                    // The list is refreshed before the animation starts, so the overlay covers
                    // rows that are already updated.
                    notifyDataSetChanged();
                    mListImageView.startAnimation(transanim);
                } else {
                    if (mBannerInfo != null) {
                        mBannerPosition += items.size();
                    }
                    mItems.addAll(0, items);
                    notifyDataSetChanged();
                }
            }
        }
    }



    /**
     * Positions are reset on every call, even for an equal banner. A null info removes the banner,
     * and an equal banner is only redrawn at its new position.
     */
    public void addBanner(@Nullable BannerInfo info, int position) {
        mOriginalBannerPosition = position;
        mBannerPosition = position;
        if (null != mBannerInfo && null == info) {
            mBannerInfo = null;
            notifyDataSetChanged();
        } else if (null == mBannerInfo || false == mBannerInfo.equals(info)) {
            if (mBannerInfo != null) {
                mBannerInfo = null;
            }
            if (info != null) {
                mBannerInfo = info;
                // A controller exists only after the banner row was drawn once. Without it, the
                // new info reaches the view through subscribeForBanner when getView creates the
                // controller.
                if (mBannerViewController != null) {
                    mBannerViewController.handleBanner(mBannerInfo);
                    mBannerViewController.showBanner();
                }
            }
            notifyDataSetChanged();
        } else if (null != mBannerInfo) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NewsItem item;
        // Rows after the banner shift back by one: with the banner at 2, a click at 4 opens item
        // 3. The banner row is disabled by isEnabled. The footer maps past the list, so getItem
        // returns null and the click is ignored.
        if (mBannerInfo != null && mBannerPosition != NO_BANNER_POSITION && i >= mBannerPosition) {
            item = getItem(i - 1);
        } else {
            item = getItem(i);
        }

        if (item != null) {
            // The highlight is set before forwarding, so the row is marked even without a
            // connector.
            setSelectedId(item.getId());
            if (mConnector != null) {
                mConnector.handleLinkClick(item);
            }
        }

    }

    @Override
    public boolean isEnabled(int position) {
        // Only the drawn banner row is disabled; every row is enabled when no banner is set.
        return mBannerPosition == NO_BANNER_POSITION || mBannerInfo == null || mBannerPosition != position;
    }

    @Nonnull
    protected ViewHolder createViewHolderOfView(@Nonnull final View view) {
        final TextView date = (TextView) view.findViewById(R.id.news_item_date_text);
        final TextView title = (TextView) view.findViewById(R.id.news_item_title_text);
        final View overview = view.findViewById(R.id.news_item_overview);
        // Paints pressed colours directly on touch-down and restores them on release or cancel.
        // Returning false leaves the event unconsumed for normal click handling.
        overview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        selectedOffScreen = false;
                        // The holder is read from the row's tag at touch time, because the tag is
                        // set after this listener is created and rows get recycled.
                        setItemColors(true, (ViewHolder) view.getTag());
                        notifyDataSetChanged();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        setItemColors(false, (ViewHolder) view.getTag());
                        notifyDataSetChanged();
                        break;
                    }
                }
                return false;
            }
        });
        return new ViewHolder(date, title, overview, view);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The banner row ignores convertView and returns the one controller layout, so a single
        // banner view is shared.
        if (mBannerPosition != NO_BANNER_POSITION && i == mBannerPosition && mBannerInfo != null) {
            if (mBannerViewController != null) {
                convertView = mBannerViewController.getLayout();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.kom_inner_banner_layout, null);
                // With no connector, the banner is built in tablet mode.
                boolean isTablet = mConnector == null || mConnector.isTablet();
                mBannerViewController = new BannerViewController(mContext, convertView, new BannerViewController.IInnerBannerConnector() {
                    @Override
                    public void subscribeForBanner(@Nonnull INistener<BannerInfo> handler) {
                        if (mBannerInfo != null) {
                            // Hands over the current banner immediately on subscription; later
                            // changes arrive through handleBanner in addBanner.
                            handler.handle(mBannerInfo);
                        }
                    }

                    @Override
                    public void handleUrlClick(@Nonnull String urlString) {
                        if (mConnector != null) {
                            mConnector.handleUrlClick(urlString);
                        }
                    }

                    @Override
                    public void onCloseBanner() {
                    }
                }, BannerViewController.TYPE_INNER, isTablet, false);
                mBannerViewController.showBanner();
            }
        } else {
            ViewHolder viewHolder;
            // A row is inflated only when there is nothing to recycle; its holder is kept in the
            // view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.kom_news_item_layout, null);
                viewHolder = createViewHolderOfView(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();

            // With no items, the row is returned unbound.
            if (viewHolder != null && !mItems.isEmpty()) {
                NewsItem item;
                if (mBannerInfo == null) {
                    item = mItems.get(i);
                } else {
                    // Positions at or after the banner map one item back, the same shift as in
                    // onItemClick.
                    item = mItems.get(i >= mBannerPosition ? i - 1 : i);
                }

                if (item != null) {
                    viewHolder.date.setText(DateFormatter.formatTime(item.pubdate, false, true));
                    viewHolder.title.setText(item.title);
                    boolean selected = item.getId().equals(mSelectedId);
                    setItemColors(selected, viewHolder);
                }
            }
        }
        return convertView;
    }

    /**
     * Three looks: selected and off-screen uses the overflow background with black text; selected
     * otherwise is white on black; unselected is black on white.
     */
    private void setItemColors(boolean selected, ViewHolder viewHolder) {
        if (selected) {
            if (selectedOffScreen) {
                viewHolder.date.setBackgroundResource(R.color.kom_black_overflow);
                viewHolder.title.setBackgroundResource(R.color.kom_black_overflow);
                viewHolder.date.setTextColor(Color.BLACK);
                viewHolder.title.setTextColor(Color.BLACK);
            } else {
                viewHolder.date.setBackgroundColor(Color.BLACK);
                viewHolder.title.setBackgroundColor(Color.BLACK);
                viewHolder.date.setTextColor(Color.WHITE);
                viewHolder.title.setTextColor(Color.WHITE);
            }
        } else {
            viewHolder.date.setBackgroundColor(Color.WHITE);
            viewHolder.title.setBackgroundColor(Color.WHITE);
            viewHolder.date.setTextColor(Color.BLACK);
            viewHolder.title.setTextColor(Color.BLACK);
        }
    }


    @Override
    public int getCount() {
        int count = mItems.size();
        // A banner placed past the end adds no row until enough items load. With 5 items, index 7
        // adds nothing, while index 5 becomes the last row.
        if (mBannerInfo != null && mBannerPosition <= mItems.size()) {
            // The banner adds one row once its position is reached; the footer is added by the
            // ListView and not counted here.
            ++count;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The banner type is returned only at the drawn banner index, so banner and news views are
        // recycled separately.
        if (mBannerPosition != NO_BANNER_POSITION && position == mBannerPosition && mBannerInfo != null) {
            return TYPE_BANNER;
        } else {
            return TYPE_NEWS;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }

    @Nullable
    @Override
    public NewsItem getItem(int i) {
        NewsItem newsItem = null;

        if (0 <= i && i < mItems.size()) {
            newsItem = mItems.get(i);
        }

        return newsItem;
    }

    @Override
    public long getItemId(int i) {
        NewsItem item = getItem(i);
        // Returns -1 when the position has no item.
        return item != null ? item.id : (long) UNEXISTED_ID;
    }

    @Nullable
    private Bitmap getListViewBitmap() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Both sizes are whole MiB, and the estimate assumes 4 bytes per pixel. For example, 1080
        // by 1920 gives 8,294,400 bytes, which is 7 MiB.
        long availableMegs = mi.availMem / 0x100000L;

        // Calculate the size of a big bitmap to be cached
        int height = mListView.getHeight();
        int width = mListView.getWidth();
        long expectedCacheSizeMegs = height * width * 4 / 0x100000L;

        // The snapshot is skipped if it would not fit in the reported free memory.
        if (mi.lowMemory || availableMegs <= expectedCacheSizeMegs) {
            return null;
        }
        // Zero MiB covers an unmeasured list and any list under 1 MiB of pixels. For example, 400
        // by 600 is 960,000 bytes, so lists that small are inserted without animation.
        if (expectedCacheSizeMegs <= 0) {
            return null;
        }

        if (mListView.getCount() == 0) {
            return null;
        }
        mListView.setDrawingCacheEnabled(true);

        Bitmap bmp = null;
        try {
            // Any exception while building the cache counts as no snapshot, so add falls back to
            // the plain insert.
            bmp = mListView.getDrawingCache();
        }
        catch (Exception e) {
            bmp = null;
        }
        if (bmp == null) {
            return null;
        }
        // Copy to a mutable bitmap before the drawing cache is released
        Bitmap copy = bmp.copy(bmp.getConfig(), true);
        mListView.setDrawingCacheEnabled(false);
        return copy.copy(copy.getConfig(), true);
    }


    @Override
    public void loadMore() {
        if (mConnector != null) {
            mConnector.requestNewsDown();
        }
    }

    @Override
    public int getPendingViewResId() {
        return R.layout.kom_list_pending_empty_view;
    }

    /**
     * Views of one news row, kept as the row's tag so getView and the touch listener reuse them
     * without lookups.
     */
    public static final class ViewHolder {
        @Nonnull
        public final TextView date;
        @Nonnull
        public final TextView title;
        @Nonnull
        public final View overview;
        @Nonnull
        public final View container;

        private ViewHolder(@Nonnull TextView date, @Nonnull TextView title, @Nonnull View overview,
                           @Nonnull View container) {
            this.date = date;
            this.title = title;
            this.overview = overview;
            this.container = container;
        }
    }

    private final class NewsScrollListener implements AbsListView.OnScrollListener {
        /**
         * True while the first visible position is 0; this decides the shadow.
         */
        private boolean mFirstVisibleItemIsFirst;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            if (mConnector != null) {
                // Regular updating runs only while row 0 is in view. It is started or stopped on
                // every scroll callback, not only on change.
                if (i == 0) {
                    mConnector.startRegularUpdating();
                    mFirstVisibleItemIsFirst = true;
                    updateShadowVisibility();
                } else {
                    mConnector.stopRegularUpdating();
                    mFirstVisibleItemIsFirst = false;
                    updateShadowVisibility();
                }

                // move the banner back to its original position once it is out of sight
                if (NO_BANNER_POSITION != mBannerPosition && NO_BANNER_POSITION != mOriginalBannerPosition
                        && mBannerPosition != mOriginalBannerPosition
                        && (mBannerPosition < i || mBannerPosition >= i + i2)) {
                    // For example, original 3 shifted to 8 by prepends: with rows 0 to 3 visible,
                    // 8 is out of sight, so the banner moves back to 3 unseen.
                    mBannerPosition = mOriginalBannerPosition;
                    notifyDataSetChanged();
                }

                // report the banner as shown while it is within the visible range
                if (NO_BANNER_POSITION != mBannerPosition && (mBannerPosition >= i && mBannerPosition < i + i2)) {
                    // This fires on each scroll callback while the banner stays visible, so the
                    // connector can receive repeated events.
                    if (mConnector != null) {
                        mConnector.sendBannerShownEvent();
                    }
                }
            }
        }

        private void updateShadowVisibility() {
            // The shadow shows only once the list has scrolled off its first row.
            mShadowView.setVisibility(mFirstVisibleItemIsFirst ? View.GONE : View.VISIBLE);
        }
    }
}
