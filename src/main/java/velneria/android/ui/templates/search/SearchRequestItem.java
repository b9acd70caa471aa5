/*
 * Holds the parameters of one search request: query text, period code, result offset, node id and
 * name, and view id. The fields are public and mutable, createCopy gives an independent object
 * with the same values, and the Parcelable methods write and read every field in one fixed order.
 */
package velneria.android.ui.templates.search;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public class SearchRequestItem implements Parcelable {
    /**
     * Fields are public and writable, so a shared instance can change under other holders;
     * createCopy exists to hand out a separate object.
     */
    @Nonnull public String query;
    public int period;
    public int offset;
    @Nonnull public String nodeID;
    @Nonnull public String nodeName;
    public int viewID;

    public SearchRequestItem(@Nonnull final String query,
                             final int period,
                             final int offset,
                             @Nonnull final String nodeID,
                             @Nonnull final String nodeName,
                             final int viewID) {
        this.query = query;
        this.period = period;
        this.offset = offset;
        this.nodeID = nodeID;
        this.nodeName = nodeName;
        this.viewID = viewID;
    }

    @Nonnull
    public SearchRequestItem createCopy() {
        return new SearchRequestItem(query, period, offset, nodeID, nodeName, viewID);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flag) {
        // Write order is query, period, offset, nodeID, nodeName, viewID, and createFromParcel
        // must read in exactly this order or fields get swapped.
        dest.writeString(query);
        dest.writeInt(period);
        dest.writeInt(offset);
        dest.writeString(nodeID);
        dest.writeString(nodeName);
        dest.writeInt(viewID);
    }

    public static final Parcelable.Creator<SearchRequestItem> CREATOR = new Creator<SearchRequestItem>() {
        @Override
        public SearchRequestItem[] newArray(final int size) {
            return new SearchRequestItem[size];
        }

        @Override
        public SearchRequestItem createFromParcel(final Parcel source) {
            // Reads mirror the write order in writeToParcel; a mismatch would put, for example,
            // the offset into period.
            final String query = source.readString();
            final int period = source.readInt();
            final int offset = source.readInt();
            final String nodeID = source.readString();
            final String nodeName = source.readString();
            final int viewID = source.readInt();
            return new SearchRequestItem(query, period, offset, nodeID, nodeName, viewID);
        }
    };

}
