/*
 * Models one entry of the issues list: either a real issue built from a Types.Issue, or a bare
 * placeholder that only carries an ItemIssueType. Real issues expose their NodeType through the
 * PageManager.INodeLink methods and can be written to a Parcel, where the field order in
 * writeToParcel and CREATOR must match. Payment status text is mapped to PaymentStatusType by
 * prefix. Identity rests on the numeric id alone. downloadPercent is the only public field that
 * can change after construction.
 */
package velneria.android.ui.templates.issues;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.types.NodeType;

public class IssueItem implements PageManager.INodeLink, Parcelable {

    // publics
    public enum ItemIssueType {
        SUBSCRIPTION("subscription"),
        ISSUE("issue"),
        NONE("none1");

        @Nonnull
        public final String tag;

        ItemIssueType(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }

        /**
         * Returns the first constant, in declaration order, whose tag starts the text: "issue_x"
         * gives ISSUE, while null, empty or unmatched text such as "promo" gives NONE.
         */
        @Nonnull
        public static ItemIssueType detectTemplate(@Nullable final String templateTxt) {
            if (
                templateTxt != null
                    && templateTxt.length() > 0
                    ) {
                for (ItemIssueType type : values()) {
                    if (templateTxt.startsWith(type.tag)) {
                        return type;
                    }
                }

                return NONE;
            }

            return NONE;
        }
    }

    /**
     * NONE is also the result for unknown input, so an item built from data always has a non-null
     * status.
     */
    public static enum PaymentStatusType {
        PAID("paid"),
        FREE("free"),
        NONE("none2");

        @Nonnull
        public final String tag;

        PaymentStatusType(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }

        /**
         * Uses the same prefix rule as ItemIssueType: "paid" or "paidX" gives PAID, "free" gives
         * FREE, and anything else gives NONE.
         */
        @Nonnull
        public static PaymentStatusType detectTemplate(@Nullable final String templateTxt) {
            if (
                templateTxt != null
                    && templateTxt.length() > 0
                    ) {
                for (PaymentStatusType type : values()) {
                    if (templateTxt.startsWith(type.tag)) {
                        return type;
                    }
                }

                return NONE;
            }

            return NONE;
        }

        /**
         * True for null, empty and unrecognised text, as well as for NONE's own tag.
         */
        public static boolean isNone(@Nullable final String templateTxt) {
            return NONE == detectTemplate(templateTxt);
        }
    }

    // statics
    public static final Creator<IssueItem> CREATOR = new Creator<IssueItem>() {
        // распаковываем объект из Parcel
        public IssueItem createFromParcel(final Parcel in) {

            // Reads fields in exactly the order writeToParcel writes them, so any change on one
            // side has to be mirrored on the other.
            final int id = in.readInt();
            final String thumbnail = in.readString();
            final String number = in.readString();
            final long pubDateUnixTime = in.readLong();
            final String intervalName = in.readString();
            // The status comes back as its tag and the constructor turns it into an enum again, so
            // PAID round-trips to PAID.
            final String paymentStatus = in.readString();
            final String price = in.readString();
            final String purchaseId = in.readString();
            // Booleans travel as ints, with 1 for true.
            final boolean bought = in.readInt() == 1;
            final int downloadPercent = in.readInt();
            final NodeType node = in.readParcelable(NodeType.class.getClassLoader());
            final String thumbListPath = in.readString();
            final String thumbDocPath = in.readString();
            // This constructor always sets itemIssueType to ISSUE, and that field is not written
            // to the parcel, so every unparcelled item is an ISSUE.
            final IssueItem issueItem = new IssueItem(id, thumbnail, number, pubDateUnixTime,
                intervalName,
                paymentStatus,
                price, purchaseId, bought, downloadPercent, node);

            // The two thumbnail paths are not constructor arguments, so they are restored through
            // their setters.
            issueItem.setThumbnailListPath(thumbListPath);
            issueItem.setThumbnailDocumentPath(thumbDocPath);

            return issueItem;
        }

        public IssueItem[] newArray(final int size) {
            return new IssueItem[size];
        }
    };

    public final int id;
    @Nullable
    public final String mThumbnail;
    @Nullable
    public final String number;
    public final long pubDateUnixTime;
    @Nullable
    public final  String intervalName;
    @Nullable
    public final PaymentStatusType paymentStatus;
    @Nullable
    public final String price;
    @Nullable
    public final String purchaseId;
    public final boolean bought;
    /**
     * Left non-final so that IssueProgressAsyncTask can copy in the latest progress for the
     * matching node.
     */
    public int downloadPercent;
    @Nullable
    public final NodeType node;
    /**
     * ISSUE for items built from data; otherwise whatever type the placeholder constructor was
     * given.
     */
    @Nonnull
    public final ItemIssueType itemIssueType;

    // privates
    @Nullable
    private String mThumbnailListPath;
    /**
     * Like the list path, this is set only through its setter and is restored from the parcel
     * after the constructor runs.
     */
    @Nullable
    private String mThumbnailDocumentPath;

    // constructors
    public IssueItem(final int id,
                     @Nullable final String thumbnail,
                     @Nullable final String number,
                     final long pubDateUnixTime,
                     @Nullable final String intervalName,
                     @Nullable final String paymentStatus,
                     @Nullable final String price,
                     @Nullable final String purchaseId,
                     final boolean bought,
                     final int downloadPercent,
                     @Nullable final NodeType node) {

        this.id = id;
        mThumbnail = thumbnail;
        this.number = number;
        this.pubDateUnixTime = pubDateUnixTime;
        this.intervalName = intervalName;
        // Unknown or missing status text becomes NONE rather than null.
        this.paymentStatus = PaymentStatusType.detectTemplate(paymentStatus);
        this.price = price;
        this.purchaseId = purchaseId;
        this.bought = bought;
        this.downloadPercent = downloadPercent;
        this.node = node;

        // Every item built from data is an ISSUE, which is the type IssueProgressAsyncTask filters
        // on.
        this.itemIssueType = ItemIssueType.ISSUE;

        mThumbnailListPath = null;
        mThumbnailDocumentPath = null;
    }

    /**
     * Builds a placeholder of the given type with id 0 and no node; unlike the data constructor,
     * it leaves paymentStatus null.
     */
    public IssueItem(@Nonnull final ItemIssueType itemIssueType) {

        this.id = 0;
        mThumbnail = null;
        this.number = null;
        this.pubDateUnixTime = 0;
        this.intervalName = null;
        this.paymentStatus = null;
        this.price = null;
        this.purchaseId = null;
        this.bought = false;
        this.downloadPercent = 0;
        this.node = null;

        this.itemIssueType = itemIssueType;
    }

    // public
    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        // Derives the template type from the node's template text, so it needs an item that
        // carries a node.
        return ETemplateType.detectTemplate(node.template);
    }

    @Nonnull
    @Override
    public String getId() {
        return node.id;
    }

    @Nonnull
    @Override
    public String getTitle() {
        // The issue number serves as the link title.
        return number;
    }

    @Override
    public int getPublishingId() {
        return node.publishingId;
    }

    @Nullable
    public String getNodeId() {
        return node.id;
    }

    @Nullable
    public String getThumbnailListPath() {
        return mThumbnailListPath;
    }

    public void setThumbnailListPath(
        @Nullable
            final String thumbnailListPath) {

        mThumbnailListPath = thumbnailListPath;
    }

    @Nullable
    public String getThumbnailDocumentPath() {
        return mThumbnailDocumentPath;
    }

    public void setThumbnailDocumentPath(
        @Nullable
            final String thumbnailDocumentPath) {

        mThumbnailDocumentPath = thumbnailDocumentPath;
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when their ids match, whatever their other fields hold; every
        // placeholder has id 0, so all placeholders compare equal to each other.
        if (this == o) return true;
        if (!(o instanceof IssueItem)) return false;

        IssueItem that = (IssueItem) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Nonnull
    public static List<IssueItem> createList(
        @Nullable
            final List<Types.Issue> data) {

        final List<IssueItem> result =
            new ArrayList<IssueItem>(data == null ? 0 : data.size());

        if (data != null) {
            for (Types.Issue item : data) {
                result.add(create(item));
            }
        }

        return result;
    }

    @Nonnull
    public static IssueItem create(
        @Nullable
            final Types.Issue item) {

        // A null source still produces an item, with id 0, no node, false for bought and NONE as
        // its payment status.
        return new IssueItem(
            item == null ? 0 : item.getId(),
            item == null ? null : item.getThumbnail(),
            item == null ? null : item.getNumber(),
            item == null ? 0 : item.getPubDateUnixTime(),
            item == null ? null : item.getIntervalName(),
            item == null ? null : item.getPaymentStatus(),
            item == null ? null : item.getPrice(),
            item == null ? null : item.getPurchaseId(),
            item == null ? false : item.getBought(),
            item == null ? 0 : item.getDownloadPercent(),
            item == null ? null : NodeType.create(item.getNode())
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(id);
        out.writeString(mThumbnail);
        out.writeString(number);
        out.writeLong(pubDateUnixTime);
        out.writeString(intervalName);
        // Writes the tag text, which the reader parses back through
        // PaymentStatusType.detectTemplate.
        out.writeString(paymentStatus.toString());
        out.writeString(price);
        out.writeString(purchaseId);
        out.writeInt(bought ? 1 : 0);
        out.writeInt(downloadPercent);
        out.writeParcelable(node, flags);
        out.writeString(mThumbnailListPath);
        out.writeString(mThumbnailDocumentPath);
    }

}
