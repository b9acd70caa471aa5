/*
 * Drives the header of a documents page, which shows an issue's price or download state and a
 * two-colored title line. The constructor registers an IHeaderFiller with the IHeaderKeeper, and
 * registers a loaded-data handler and a download-progress listener with the
 * IDocumentsHeaderController. Each incoming update stores its data in mHeaderData and asks the
 * keeper to refresh. The keeper then calls the filler, which creates or refills the view from that
 * data. Button clicks in the view go back out through the same controller interface as upload or
 * purchase requests, and HeaderData can travel between components as a Parcelable.
 */
package velneria.android.ui.templates.documents;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.templates.issues.IssueItem;
import velneria.android.ui.templates.issues.IssueProgressItem;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.view.ButtonWithSelector;

public class DocumentsHeaderController  {

    /**
     * Download percent bounds used by fillHeaderHolderByData: below PROGRESS_START means the
     * download has not started, and PROGRESS_DONE or more means it has finished.
     */
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_DONE  = 100;

    @Nonnull
    private DocumentsConnectivityManager.IHeaderDataLoadedHandler mIHeaderDataLoadedHandler = new DocumentsConnectivityManager.IHeaderDataLoadedHandler() {
        @Override
        public void handleHeaderDataUpdated(@Nonnull HeaderData headerData) {
            mHeaderData = headerData;
            mHeaderKeeper.updateHeaderFiller();
        }
    };

    /**
     * No reference to the new instance is kept here. It stays reachable only through the filler
     * and listeners it hands to the keeper and controller, because anonymous inner classes hold
     * their outer instance.
     */
    public static void initClass(@Nonnull Context context, @Nonnull IHeaderKeeper headerKeeper,
                                 @Nonnull DocumentsHeaderControllerData documentsHeaderControllerData,
                                 @Nonnull IDocumentsHeaderController iDocumentsHeaderController) {
        new DocumentsHeaderController(context, headerKeeper, documentsHeaderControllerData, iDocumentsHeaderController);
    }


    public DocumentsHeaderController(@Nonnull Context context,
                                     @Nonnull IHeaderKeeper headerKeeper,
                                     @Nonnull DocumentsHeaderControllerData documentsHeaderControllerData,
                                     @Nonnull IDocumentsHeaderController iDocumentsHeaderController) {
        // Fields are assigned before any callback is registered, so every callback below finds
        // them set.
        mDocumentsHeaderControllerData = documentsHeaderControllerData;
        mContext = context;
        mHeaderKeeper = headerKeeper;
        mIDocumentsHeaderController = iDocumentsHeaderController;

        // From here on the keeper owns the refresh cycle: a later updateHeaderFiller call leads
        // back into mHeaderFiller.fillHeaderView.
        headerKeeper.setHeaderFiller(mHeaderFiller);
        mIDocumentsHeaderController.setHeaderDataLoaded(mIHeaderDataLoadedHandler);
        mIDocumentsHeaderController.setInquiryDownloadIssueProgressListener(new IssueProgressItem.IIssuesProgressItemListener() {
            @Override
            public void handle(@Nullable List<IssueProgressItem> issueProgressItems) {
                // Progress is ignored until header data has been loaded; a null or empty list is
                // also ignored.
                if (mHeaderData != null && issueProgressItems != null && issueProgressItems.size() > 0) {
                    for (IssueProgressItem issueProgressItem : issueProgressItems) {
                        // Only items whose nodeId equals this page's id apply. Each match writes
                        // its progress and triggers a refresh, so with duplicate matches the last
                        // value wins.
                        if (issueProgressItem.nodeId.equals(mIDocumentsHeaderController.getPageId())) {
                            mHeaderData.downloadPercent = issueProgressItem.progress;
                            headerKeeper.updateHeaderFiller();
                        }
                    }
                }
            }
        });
    }

    /**
     * As used here, setHeaderFiller installs the callback that builds the view, and
     * updateHeaderFiller asks the keeper to run that callback again.
     */
    public interface IHeaderKeeper {
        void setHeaderFiller(@Nullable IHeaderFiller headerFiller);
        void updateHeaderFiller();
    }

    public interface IHeaderFiller {
        /**
         * Fills the given header view with header data, creating a new one if it is null.
         * @param headerView
         * @return headerView
         */
        @Nonnull
        View fillHeaderView(@Nullable View headerView);

        /**
         * Obtaining height of header view. This height is got from layout through getMeasuredHeight method.
         */
        int getHeight();
    }

    /**
     * The page id does two jobs: it selects which progress items belong to this header, and it is
     * passed as the node id when an upload is requested.
     */
    public interface IDocumentsHeaderController {
        @Nonnull
        String getPageId();
        void setInquiryDownloadIssueProgressListener(@Nonnull IssueProgressItem.IIssuesProgressItemListener listener);
        void uploadIssue(@Nullable String nodeId);
        void purchaseIssue(@Nonnull PurchaseRequestData purchaseRequestData);

        void setHeaderDataLoaded(@Nonnull DocumentsConnectivityManager.IHeaderDataLoadedHandler handler);
    }


    /**
     * Fixed settings for one header. The color tints both buttons and the name part of the title,
     * and isPeriodical together with a non-empty issue number selects the numbered title form.
     */
    public static final class DocumentsHeaderControllerData {
        public int color;
        @Nonnull
        public String name;
        public boolean isPeriodical;

        public DocumentsHeaderControllerData(int color, @Nonnull String name, boolean isPeriodical) {
            this.color = color;
            this.name = name;
            this.isPeriodical = isPeriodical;
        }
    }


    /**
     * Fields are package-private and mutable: the progress listener and the upload click change
     * downloadPercent in place on the shared instance.
     */
    public static final class HeaderData implements Parcelable {
        int publishingId;
        int issueId;
        String issueNumber;
        String issuePrice;
        IssueItem.PaymentStatusType issuePaymentStatus;
        String issuePurchaseId;
        boolean bought;
        int downloadPercent;
        long pubDateUnixTime;

        public HeaderData(int publishingId, int issueId, String issueNumber, String issuePrice, String issuePaymentStatus, String issuePurchaseId, boolean bought, int downloadPercent, long pubDateUnixTime) {
            this.publishingId = publishingId;
            this.issueId = issueId;
            this.issueNumber = issueNumber;
            this.issuePrice = issuePrice;
            // The status is kept as an enum parsed from a string. writeToParcel writes it back
            // with toString, so a parcel round trip depends on detectTemplate accepting that
            // output.
            this.issuePaymentStatus = IssueItem.PaymentStatusType.detectTemplate(issuePaymentStatus);
            this.issuePurchaseId = issuePurchaseId;
            this.bought = bought;
            this.downloadPercent = downloadPercent;
            this.pubDateUnixTime = pubDateUnixTime;
        }

        public HeaderData(@Nonnull Types.GroupedDocuments groupedDocuments, @Nullable Types.ShortDocumentItem shortIssueData) {
            // When no short document item is given, the publication date becomes 0.
            this(groupedDocuments.getPublishingId(), groupedDocuments.getIssueId(),
                 groupedDocuments.getIssueNumber(), groupedDocuments.getIssuePrice(),
                 groupedDocuments.getIssuePaymentStatus(), groupedDocuments.getIssuePurchaseId(),
                 groupedDocuments.getBought(), groupedDocuments.getDownloadPercent(),
                 shortIssueData == null ? 0L : shortIssueData.getPubDateUnixTime());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order written here must match the read order in createFromParcel exactly;
            // a new field has to be added at the same position in both.
            dest.writeInt(publishingId);
            dest.writeInt(issueId);
            dest.writeString(issueNumber);
            dest.writeString(issuePrice);
            dest.writeString(issuePaymentStatus.toString());
            dest.writeString(issuePurchaseId);
            // The boolean is stored as 1 or 0, and reading treats only 1 as true.
            dest.writeInt(bought ? 1 : 0);
            dest.writeInt(downloadPercent);
            dest.writeLong(pubDateUnixTime);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances; it reads values back in
         * write order and passes them through the main constructor.
         */
        public static final Parcelable.Creator<HeaderData> CREATOR = new Parcelable.Creator<HeaderData>() {

            @Override
            public HeaderData createFromParcel(Parcel source) {
                int publishingId = source.readInt();
                int issueId = source.readInt();
                String issueNumber = source.readString();
                String issuePrice = source.readString();
                String issuePaymentStatus = source.readString();
                String issuePurchaseId = source.readString();
                boolean bought = source.readInt() == 1;
                int downloadPercent = source.readInt();
                long pubDateUnixTime = source.readLong();

                return new HeaderData(publishingId, issueId, issueNumber, issuePrice, issuePaymentStatus, issuePurchaseId, bought, downloadPercent, pubDateUnixTime);
            }

            @Override
            public HeaderData[] newArray(int size) {
                return new HeaderData[size];
            }
        };
    }


    /**
     * Caches the view lookups for one inflated header. createHeaderView stores it as the view's
     * tag, and fillHeaderView reads it back from there.
     */
    private static final class HeaderHolder {
        @Nonnull
        public final View rootview;
        @Nonnull
        public final TextView textProgress;
        @Nonnull
        public final ButtonWithSelector priceButton;
        @Nonnull
        public final ButtonWithSelector uploadButton;
        @Nonnull
        public final ProgressBar uploadProgressBar;
        @Nonnull
        public final TextView datetitle;

        /* panels */
        @Nonnull
        public final View panelPrice;
        @Nonnull
        public final View panelUpload;
        @Nonnull
        public final View panelUploading;
        @Nonnull
        public final View panelUploaded;


        /**
         * The casts assume each id refers to a view of the named type in the inflated layout.
         */
        private HeaderHolder(@Nonnull View source) {
            rootview = source.findViewById(R.id.issue_item_root_view);
            textProgress = (TextView) source.findViewById(R.id.issue_item_progress_text);
            priceButton = (ButtonWithSelector) source.findViewById(R.id.issue_item_price_button);
            uploadButton = (ButtonWithSelector) source.findViewById(R.id.issue_item_upload_button);
            uploadProgressBar = (ProgressBar) source.findViewById(R.id.issue_item_upload_progressbar);
            datetitle = (TextView) source.findViewById(R.id.documents_buy_header_date_text);
            panelPrice = source.findViewById(R.id.issue_item_price_panel);
            panelUpload = source.findViewById(R.id.issue_item_upload_panel);
            panelUploading = source.findViewById(R.id.issue_item_uploading_panel);
            panelUploaded = source.findViewById(R.id.issue_item_uploaded_panel);
        }
    }

    @Nonnull
    private DocumentsHeaderControllerData mDocumentsHeaderControllerData;

    @Nonnull
    private IDocumentsHeaderController mIDocumentsHeaderController;

    @Nonnull
    private Context mContext;

    @Nonnull
    private IHeaderKeeper mHeaderKeeper;

    /**
     * Null until the first header data arrives. Every click handler and the progress listener
     * check it before acting.
     */
    @Nullable
    private HeaderData mHeaderData;

    /** Creates or refills the header view according to header data */
    @Nonnull
    private IHeaderFiller mHeaderFiller = new IHeaderFiller() {
        // Stays 0 until the first pre-draw after a fill has measured the view.
        private int mHeight;

        @Override
        @Nonnull
        public View fillHeaderView(@Nullable View headerView) {
            final View retHeaderView = (headerView != null) ? headerView : createHeaderView();
            if (mHeaderData != null) {
                // The tag lookup requires any view passed in to come from createHeaderView, since
                // only that method sets a HeaderHolder tag.
                fillHeaderHolderByData(mHeaderData, (HeaderHolder) retHeaderView.getTag());
            }

            // One-shot listener: it removes itself, then records the measured height once layout
            // is done. Returning false cancels that drawing pass and lets the next frame draw.
            // Each fill adds a new listener of this kind.
            retHeaderView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    retHeaderView.getViewTreeObserver().removeOnPreDrawListener(this);
                    mHeight = retHeaderView.getMeasuredHeight();
                    return false;
                }
            });

            return retHeaderView;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }
    };

    @Nonnull
    private View createHeaderView() {
        // Inflated with no parent, so the keeper decides where the returned view is attached.
        final View header = LayoutInflater.from(mContext).inflate(R.layout.kom_documents_buy_header, null);
        final HeaderHolder holder = new HeaderHolder(header);
        // Only the price panel keeps its layout default here; the other three stay hidden until
        // data fills the view.
        holder.panelUpload.setVisibility(View.GONE);
        holder.panelUploaded.setVisibility(View.GONE);
        holder.panelUploading.setVisibility(View.GONE);
        holder.rootview.setBackgroundColor(Color.TRANSPARENT);
        header.setTag(holder);
        holder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before header data has loaded do nothing.
                if (mHeaderData != null) {
                    // init progress of downloading
                    mHeaderData.downloadPercent = PROGRESS_START;
                    holder.panelUpload.setVisibility(View.GONE);
                    holder.panelUploading.setVisibility(View.VISIBLE);
                    holder.uploadProgressBar.setProgress(mHeaderData.downloadPercent);
                    holder.textProgress.setText(mHeaderData.downloadPercent + "%");
                    // start downloading issue
                    mIDocumentsHeaderController.uploadIssue(mIDocumentsHeaderController.getPageId());
                }
            }
        });

        holder.priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeaderData!= null) {
                    Log.d("priceButton", "mHeaderData.issuePurchaseId: " + mHeaderData.issuePurchaseId);
                    // Builds the request from the current data's purchase id, issue id and
                    // publishing id, with an empty string as the last argument.
                    mIDocumentsHeaderController.purchaseIssue(new PurchaseRequestData(mHeaderData.issuePurchaseId, mHeaderData.issueId, mHeaderData.publishingId, ""));
                }
            }
        });

        // The context must be an Activity, because it is cast to one to reach the action bar. With
        // no action bar, the root view keeps its layout height.
        final android.app.ActionBar actionBar = ((Activity) mContext).getActionBar();

        if (actionBar != null) {
            // One-shot listener that sets the root view's height to the action bar height read at
            // pre-draw time. The cast requires the root view's layout params to be LinearLayout
            // params.
            header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    header.getViewTreeObserver().removeOnPreDrawListener(this);
                    int actionBarHeight = actionBar.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootview.getLayoutParams();
                    params.height = actionBarHeight;
                    holder.rootview.setLayoutParams(params);
                    return false;
                }
            });
        }

        // Both buttons take the configured color.
        holder.priceButton.setBackgroundColor(mDocumentsHeaderControllerData.color);
        holder.uploadButton.setBackgroundColor(mDocumentsHeaderControllerData.color);

        return header;
    }

    private static final String SIGN_EMPTY = "";
    private static final String SIGN_SPACER = " ";
    private static final String SIGN_PERCENT = "%";
    /**
     * The name is wrapped in guillemets and followed by a space, so the title's number or date
     * part starts right after it.
     */
    private static final String TITLE_NAME_FORMAT = "«%s» ";
    private static final String TITLE_DATE_FORMAT = "№ %s, %s";

    /**
     * Writes the price text, the progress, the panel state and the title into the holder's views.
     * Exactly one of the four panels ends up visible.
     */
    private void fillHeaderHolderByData(@Nonnull HeaderData headerData, @Nonnull HeaderHolder headerHolder) {
        final String buttonText = mContext.getResources().getString(R.string.kom_issue_buy);
        final String price = headerData.issuePrice;
        // The button label is the localized buy string, a space, then the price string as
        // received.
        headerHolder.priceButton.setText(buttonText + SIGN_SPACER + price);

        // init data
        headerHolder.textProgress.setText(headerData.downloadPercent + SIGN_PERCENT);
        headerHolder.uploadProgressBar.setProgress(headerData.downloadPercent);

        // init view
        if (headerData.issuePaymentStatus == IssueItem.PaymentStatusType.PAID && !headerData.bought) {
            headerHolder.panelPrice.setVisibility(View.VISIBLE);
            headerHolder.panelUpload.setVisibility(View.GONE);
            headerHolder.panelUploading.setVisibility(View.GONE);
            headerHolder.panelUploaded.setVisibility(View.GONE);
        } else if (headerData.downloadPercent < PROGRESS_START) {
            headerHolder.panelUpload.setVisibility(View.VISIBLE);
            headerHolder.panelPrice.setVisibility(View.GONE);
            headerHolder.panelUploading.setVisibility(View.GONE);
            headerHolder.panelUploaded.setVisibility(View.GONE);
        } else if (headerData.downloadPercent >= PROGRESS_DONE) {
            headerHolder.panelUploaded.setVisibility(View.VISIBLE);
            headerHolder.panelUpload.setVisibility(View.GONE);
            headerHolder.panelPrice.setVisibility(View.GONE);
            headerHolder.panelUploading.setVisibility(View.GONE);
        } else {
            headerHolder.panelUploading.setVisibility(View.VISIBLE);
            headerHolder.panelUploaded.setVisibility(View.GONE);
            headerHolder.panelUpload.setVisibility(View.GONE);
            headerHolder.panelPrice.setVisibility(View.GONE);
        }

        // date title
        final String titleName = String.format(TITLE_NAME_FORMAT, mDocumentsHeaderControllerData.name);
        String titleNumberDate;
        // The numbered form needs both a non-empty issue number and a periodical publication.
        // Otherwise the date-only form is used, with different formatting flags.
        if (!mHeaderData.issueNumber.isEmpty() && mDocumentsHeaderControllerData.isPeriodical) {
            titleNumberDate = String.format(TITLE_DATE_FORMAT,
                    mHeaderData.issueNumber, DateFormatter.formatTime(mHeaderData.pubDateUnixTime, true));
        } else {
            titleNumberDate = DateFormatter.formatTime(mHeaderData.pubDateUnixTime, false, true);
        }

        // Example: name "Daily" and number "7" give "«Daily» № 7, " followed by the date.
        // titleName "«Daily» " is 8 characters, so the color span covers 0 to 8 and the gray span
        // covers 8 to the end.
        final String title = titleName + titleNumberDate;
        final SpannableString titleSpannable = new SpannableString(title);
        final ForegroundColorSpan graySpan;

        final ForegroundColorSpan coloredSpan = new ForegroundColorSpan(mDocumentsHeaderControllerData.color);
        titleSpannable.setSpan(coloredSpan, 0, titleName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Resources.getColor with a Theme argument exists from API 23; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            graySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.kom_documents_material_date_color, mContext.getTheme()));
        } else {
            graySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.kom_documents_material_date_color));
        }
        // The gray span starts right after the name part and runs to the end of the title.
        titleSpannable.setSpan(graySpan, titleName.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerHolder.datetitle.setText(titleSpannable);
    }
}
