/*
 * Feeds a sticky-header grid with two kinds of rows: subscription banners that span every column,
 * and issue tiles grouped under headers by interval name. getView picks a layout from the item
 * type and stores that type in the view's tag, so a recycled view of the other kind is inflated
 * afresh. Per-row builders fill holders, choose which of four action panels to show and load local
 * thumbnails through Picasso. User actions go out through IIssueAdapter callbacks. The row list is
 * changed by setSubscriptionItem, addAll and updateProgress; only updateProgress calls
 * notifyDataSetChanged itself, after its async task returns a new list.
 */
package velneria.android.ui.templates.issues;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.issues.IssueItem.ItemIssueType;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.utils.view.AspectRatioImageView;
import velneria.android.ui.utils.view.ButtonWithSelector;
import velneria.android.ui.utils.view.DisplayTools;

import org.omich.velo.handlers.IListenerVoid;

public class IssuesAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Header, issue tile and full-width subscription layouts; getView chooses between the last
     * two.
     */
    private static final int RES_HEADER_ID = R.layout.kom_issue_header_layout;
    private static final int RES_ITEM_ID = R.layout.kom_issue_item_layout;
    private static final int RES_SUBSCRIPTION_ITEM_ID = R.layout.kom_issue_subscription_item_layout;

    @Nonnull
    private static final String SIGN_SPACER = " ";
    @Nonnull
    private static final String SIGN_EMPTY = "";
    @Nonnull
    private static final String SIGN_PERCENT = "%";
    /**
     * Bounds of downloadPercent: below PROGRESS_START means not downloaded, PROGRESS_DONE or more
     * means fully downloaded, anything between means a download in progress.
     */
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_DONE = 100;

    @Nonnull
    private Context mContext;
    @Nonnull
    private IIssueAdapter mIIssueAdapter;
    @Nonnull
    private LayoutInflater mInflater;
    @Nullable
    private IssueSubscriptionItem mSubscriptionItem;
    /**
     * Interval names in first-seen order; a name's index is its header id. getHeaderId only
     * appends to it, and nothing here clears it.
     */
    @Nonnull
    private List<String> mHeaderIds;
    /**
     * Background colour for the price and upload buttons of every issue tile.
     */
    private int mColor;
    @Nonnull
    private List<IssueItem> mData;
    @Nonnull
    private IssueProgressAsyncTask mIssueProgressAsyncTask;
    /**
     * Width of one grid cell, computed once in the constructor; subscription rows are sized from
     * it.
     */
    private int mItemWidth;

    public IssuesAdapter(@Nonnull Context context, List<IssueItem> data, int color, @Nonnull IIssueAdapter iIssueAdapter) {
        super();
        mData = data == null ? new ArrayList<IssueItem>() : data;
        mColor = color;
        mContext = context;
        mIIssueAdapter = iIssueAdapter;

        mInflater = LayoutInflater.from(mContext);

        mHeaderIds = new ArrayList<>();
        mSubscriptionItem = null;

        // Cell width is the screen width minus both side margins, split evenly between columns:
        // with a 1080 px screen, a 16 px margin and 3 columns, (1080 - 32) / 3 gives 349.
        final Point windowSize = DisplayTools.getDisplaySize(mContext);
        final float margins = 2 * mContext.getResources().getDimension(R.dimen.kom_issue_gridview_mardgin);
        mItemWidth = (int) (windowSize.x - margins) / getColumnCount();
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final IssueItem item = getItem(position);
        // Subscription rows are type 0; every other item type is 1.
        return item.itemIssueType.equals(ItemIssueType.SUBSCRIPTION)? 0 : 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from IssueItem.id through getItemId.
        return true;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(RES_HEADER_ID, parent, false);
        }

        final IssueItem item = getItem(position);

        // A new holder is built on every call; no holder is kept on the view.
        final IssueHeaderHolder holder = new IssueHeaderHolder(view);

        // Non-issue rows hide their header view; getHeaderId gives them -1.
        if (item.itemIssueType == ItemIssueType.ISSUE) {
            holder.title.setText(item.intervalName);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getView(int position, @Nullable  View convertView, @Nonnull ViewGroup viewGroup) {
        final IssueItem item = getItem(position);
        View view = convertView;

        if (item.itemIssueType == ItemIssueType.SUBSCRIPTION) {
            // The tag holds the item type set at inflation. A recycled view tagged with another
            // type is dropped, because the two layouts have different child ids and the holder
            // lookups would fail. Enum constants make the reference comparison valid.
            if ((view == null) || (view.getTag() == null) || (view.getTag() != ItemIssueType.SUBSCRIPTION)) {
                view = mInflater.inflate(RES_SUBSCRIPTION_ITEM_ID, viewGroup, false);
                view.setTag(item.itemIssueType);
            }

            createItemSubscriptionView(view);
        } else if (item.itemIssueType == ItemIssueType.ISSUE) {

            if ((view == null) || (view.getTag() == null) || (view.getTag() != ItemIssueType.ISSUE)) {
                view = mInflater.inflate(RES_ITEM_ID, viewGroup, false);
                view.setTag(item.itemIssueType);
            }

            createItemIssueView(view, position, item);
        }

        return view;
    }

    @Nonnull
    private void createItemIssueView(@Nonnull View view, final int position, final IssueItem item) {
        final IssueItemHolder holder = new IssueItemHolder(view);

        holder.priceButton.setBackgroundColor(mColor);
        holder.uploadButton.setBackgroundColor(mColor);

        String numberSign = mContext.getResources().getString(R.string.kom_issue_number_sign);
        String number = item.number;

        StringBuilder price = new StringBuilder();
        price.append(mContext.getResources().getString(R.string.kom_issue_buy));
        price.append(SIGN_SPACER);
        price.append(item.price);

        // Title is the number-sign resource, a space, then the issue number; the buy button shows
        // the buy resource, a space, then the price.
        holder.titleTextView.setText(numberSign + SIGN_SPACER + number);
        holder.priceButton.setText(price.toString());

        holder.textProgress.setText(item.downloadPercent + SIGN_PERCENT);
        holder.dateTextView.setText(DateFormatter.formatTime(item.pubDateUnixTime, true));
        holder.uploadProgressBar.setProgress(item.downloadPercent);

        // Checked in order, so a paid but not bought item shows the price panel whatever its
        // progress. Otherwise -1 shows the upload panel, 100 the downloaded panel, and 45 the
        // progress panel.
        if ((item.paymentStatus == IssueItem.PaymentStatusType.PAID) && !item.bought) {
            holder.panelPrice.setVisibility(View.VISIBLE);

            holder.panelUpload.setVisibility(View.GONE);
            holder.panelUploading.setVisibility(View.GONE);
            holder.panelUploaded.setVisibility(View.GONE);
        } else if (item.downloadPercent < PROGRESS_START) {
            holder.panelUpload.setVisibility(View.VISIBLE);

            holder.panelPrice.setVisibility(View.GONE);
            holder.panelUploading.setVisibility(View.GONE);
            holder.panelUploaded.setVisibility(View.GONE);
        } else if (item.downloadPercent >= PROGRESS_DONE) {
            holder.panelUploaded.setVisibility(View.VISIBLE);

            holder.panelUpload.setVisibility(View.GONE);
            holder.panelPrice.setVisibility(View.GONE);
            holder.panelUploading.setVisibility(View.GONE);
        } else {
            holder.panelUploading.setVisibility(View.VISIBLE);

            holder.panelUploaded.setVisibility(View.GONE);
            holder.panelUpload.setVisibility(View.GONE);
            holder.panelPrice.setVisibility(View.GONE);
        }

        setupItemIssueListeners(holder, position, item);

        final String thumbnailPath = item.getThumbnailListPath();

        // With no thumbnail path, any pending Picasso load into this possibly recycled ImageView
        // is cancelled so an earlier row's image cannot land in it, and the spinner shows.
        if (thumbnailPath != null) {
            Picasso.with(mContext).load(new File(thumbnailPath)).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imageProgressBar.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    // On a failed load the host is asked to fetch the image again; the spinner is
                    // left as it was.
                    mIIssueAdapter.reloadImage(item);
                }
            });
        } else {
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageProgressBar.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listeners are set again on each bind and capture this position and item, replacing those
     * from the view's previous row.
     */
    private void setupItemIssueListeners(@Nonnull final IssueItemHolder holder, final int position, final IssueItem item) {
        holder.priceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("IssueAdapter_onClick", "position:" + position + " item.purchaseId:" + item.purchaseId);
                // The last argument is always the empty string here.
                PurchaseRequestData prd = new PurchaseRequestData(item.purchaseId, item.id, item.getPublishingId(), SIGN_EMPTY);
                Log.d("IssueAdapter_onClick", "prd.issueID:" + prd.issueID + " prd.purchaseId:" + prd.purchaseID);
                mIIssueAdapter.purchaseIssue(prd);
            }
        });

        holder.uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing the percent moves the item into the progress range, so a later rebind
                // shows the progress panel. The current views are switched at once, the host
                // starts the download by node id, and the item is stored back at its captured
                // position.
                item.downloadPercent = PROGRESS_START;
                holder.panelUpload.setVisibility(View.GONE);
                holder.panelUploading.setVisibility(View.VISIBLE);
                holder.uploadProgressBar.setProgress(item.downloadPercent);
                holder.textProgress.setText(item.downloadPercent + SIGN_PERCENT);
                mIIssueAdapter.uploadIssue(item.getNodeId());
                mData.set(position, item);
            }
        });

        holder.imageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIIssueAdapter.choiceIssue(item);
            }
        });

        // The overlay shows while the image is pressed and hides on release or cancel. Returning
        // false leaves the event unconsumed, so the click listener still fires.
        holder.imageContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.overflow.setVisibility(View.VISIBLE);
                        break;
                    // ACTION_UP falls through to ACTION_CANCEL; both hide the overlay.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    @Nonnull
    private void createItemSubscriptionView(@Nonnull View view) {
        final SubscriptionItemHolder holder = new SubscriptionItemHolder(view);

        int tmpHeight;
        int tmpWidth;

        if (DimenTools.isTablet(mContext)) {
            tmpHeight = (int) mContext.getResources().getDimension(R.dimen.kom_issue_item_subscription_hight_for_table);
            tmpWidth = mItemWidth * getColumnCount();

            setViewSize(holder.rootview, tmpHeight, tmpWidth);
            setViewSize(holder.imageContainer, tmpHeight, tmpWidth);
            setViewSize(holder.imageView, tmpHeight, tmpWidth);
        } else {
            tmpWidth = mItemWidth * getColumnCount();
            tmpHeight = mItemWidth;

            setViewSize(holder.rootview, tmpHeight, tmpWidth);
            setViewSize(holder.imageContainer, tmpHeight, tmpWidth);
            setViewSize(holder.imageView, tmpHeight, tmpWidth);
        }

        holder.rootview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIIssueAdapter.clickBySubscription();
            }
        });

        // Reads mSubscriptionItem without a null check, so setSubscriptionItem must have been
        // given a non-null item before a subscription row is bound.
        final String thumbnailPath = mSubscriptionItem.getThumbnailListPath();

        if (thumbnailPath != null) {
            if (DimenTools.isTablet(mContext)) {
                // On tablets the file is decoded to keep the image's aspect ratio at the fixed
                // height. For an 800×400 bitmap and a 200 px height, div is 2.0 and the width
                // becomes 400. The container and image shrink to that width while the root keeps
                // the full row width.
                final Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                if (bitmap != null) {
                    int tmpH = (int) mContext.getResources().getDimension(R.dimen.kom_issue_item_subscription_hight_for_table);
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    float div = ((float) bitmapHeight) / tmpH;
                    bitmapWidth = Math.round(bitmapWidth / div);

                    setViewSize(holder.rootview, tmpH, mItemWidth * getColumnCount());
                    setViewSize(holder.imageContainer, tmpH, bitmapWidth);
                    setViewSize(holder.imageView, tmpH, bitmapWidth);
                }
            }

            Picasso.with(mContext).load(new File(thumbnailPath)).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);

                    // After a successful load the host is given the thumbnail path.
                    mIIssueAdapter.saveSubscriptionImagePath(thumbnailPath);
                }

                // Failure leaves the row in its current state.
                @Override
                public void onError() {
                }
            });
        } else {
            // With no path, the image is hidden and the spinner shown until a later bind supplies
            // one.
            holder.imageContainer.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requires the view to already have LayoutParams, as views inflated with a parent do. They are
     * changed in place and set again so the new size takes effect.
     */
    private void setViewSize(@Nonnull View view, int height, int width) {
        LayoutParams rootLayoutParams = view.getLayoutParams();
        rootLayoutParams.height = height;
        rootLayoutParams.width = width;
        view.setLayoutParams(rootLayoutParams);
    }

    @Override
    public long getItemId(int position) {
        // An empty list or a position past the end gives id 0 instead of throwing.
        final int size = mData.size();

        return !((size == 0) || (size <= position)) ? mData.get(position).id : 0;
    }

    @Override
    public long getHeaderId(final int position) {
        final IssueItem item = getItem(position);

        long headerId;

        if (item.itemIssueType == ItemIssueType.ISSUE) {
            String data = item.intervalName;
            headerId = mHeaderIds.indexOf(data);

            if (headerId < 0) {
                headerId = mHeaderIds.size();
                mHeaderIds.add(data);
            }
        } else {
            mHeaderIds.add("-1");
            headerId = -1;
        }

        return headerId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public IssueItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Also removes any subscription row. addAll restores it while a subscription item is set. No
     * change is signalled here.
     */
    public void clear() {
        mData.clear();
    }

    public void addAll(List<IssueItem> data) {
        // Only an empty list gets a subscription row first, so after clear() the banner stays at
        // the top.
        if (mData.isEmpty() && mSubscriptionItem != null) {
            mData.add(new IssueItem(ItemIssueType.SUBSCRIPTION));
        }

        mData.addAll(data);
    }

    public int getColumnCount() {
        // Read from resources, so it can differ between configurations; the constructor and the
        // subscription sizing both use it.
        return mContext.getResources().getInteger(R.integer.issues_grid_num_columns);
    }

    @Nullable
    public IssueSubscriptionItem getSubscriptionItem() {
        return mSubscriptionItem;
    }

    /**
     * Each call prepends a subscription row to a new list, whether or not one is already present,
     * and signals no change.
     */
    public void setSubscriptionItem(IssueSubscriptionItem subscriptionItem) {
        mSubscriptionItem = subscriptionItem;

        final List<IssueItem> data = new ArrayList<>();
        data.add(new IssueItem(ItemIssueType.SUBSCRIPTION));
        data.addAll(mData);
        mData = data;
    }

    public void updateProgress(@Nonnull List<IssueProgressItem> issueProgressItems) {
        // A new task is made on each call. Its callback swaps in the task's result list and
        // refreshes the grid; the field it reads is the latest task.
        mIssueProgressAsyncTask = new IssueProgressAsyncTask(new IListenerVoid() {
            @Override
            public void handle() {
                mData = mIssueProgressAsyncTask.getIssueItems();

                notifyDataSetChanged();
            }
        });

        // Both inputs are set before execute: the current rows and the progress updates to merge
        // into them.
        mIssueProgressAsyncTask.setIssueItems(mData);
        mIssueProgressAsyncTask.setIssueLoaderItems(issueProgressItems);
        mIssueProgressAsyncTask.execute();
    }

    /**
     * Views of a subscription row, looked up by id on each bind.
     */
    private static final class SubscriptionItemHolder {
        @Nonnull
        public final View rootview;
        @Nonnull
        public final View imageContainer;
        @Nonnull
        public final ImageView imageView;
        @Nonnull
        public final ProgressBar progressBar;

        private SubscriptionItemHolder(@Nonnull View viewRoot) {
            rootview = viewRoot.findViewById(R.id.kom_issue_subscriptions_item_rootview);
            imageContainer = viewRoot.findViewById(R.id.kom_issue_subscriptions_item_image_container);
            imageView = (ImageView) viewRoot.findViewById(R.id.kom_issue_subscriptions_item_image);
            progressBar = (ProgressBar) viewRoot.findViewById(R.id.kom_issue_subscriptions_item_progressbar);
        }
    }

    /**
     * Title view of a section header.
     */
    private static final class IssueHeaderHolder {
        @Nonnull
        public final TextView title;

        private IssueHeaderHolder(@Nonnull View viewRoot) {
            title = (TextView) viewRoot.findViewById(R.id.issue_header_title_text);
        }
    }

    /**
     * Views of an issue tile. The four panel views are the action areas that createItemIssueView
     * switches so that exactly one shows.
     */
    private static final class IssueItemHolder {
        @Nonnull
        public final View imageContainer;
        @Nonnull
        public final AspectRatioImageView imageView;
        @Nonnull
        public final TextView titleTextView;
        @Nonnull
        public final TextView dateTextView;
        @Nonnull
        public final TextView textProgress;
        @Nonnull
        public final ButtonWithSelector priceButton;
        @Nonnull
        public final ButtonWithSelector uploadButton;
        @Nonnull
        public final ProgressBar uploadProgressBar;
        @Nonnull
        public final ProgressBar imageProgressBar;
        @Nonnull
        public final View overflow;
        @Nonnull
        public final View panelPrice;
        @Nonnull
        public final View panelUpload;
        @Nonnull
        public final View panelUploading;
        @Nonnull
        public final View panelUploaded;

        private IssueItemHolder(@Nonnull View viewRoot) {
            imageContainer = viewRoot.findViewById(R.id.issue_item_image_container);
            imageView = (AspectRatioImageView) viewRoot.findViewById(R.id.issue_item_image);
            titleTextView = (TextView) viewRoot.findViewById(R.id.issue_item_title_text);
            dateTextView = (TextView) viewRoot.findViewById(R.id.issue_item_date_text);
            textProgress = (TextView) viewRoot.findViewById(R.id.issue_item_progress_text);
            priceButton = (ButtonWithSelector) viewRoot.findViewById(R.id.issue_item_price_button);
            uploadButton = (ButtonWithSelector) viewRoot.findViewById(R.id.issue_item_upload_button);
            uploadProgressBar = (ProgressBar) viewRoot.findViewById(R.id.issue_item_upload_progressbar);
            imageProgressBar = (ProgressBar) viewRoot.findViewById(R.id.issue_item_progressbar);
            overflow = viewRoot.findViewById(R.id.issues_item_overflow);

            panelPrice = viewRoot.findViewById(R.id.issue_item_price_panel);
            panelUpload = viewRoot.findViewById(R.id.issue_item_upload_panel);
            panelUploading = viewRoot.findViewById(R.id.issue_item_uploading_panel);
            panelUploaded = viewRoot.findViewById(R.id.issue_item_uploaded_panel);
        }
    }
}
