/*
 * writeToParcel writes the period's code and then the nodes as a typed list. CREATOR reads them
 * back in the same order, rebuilding the period from its code and each node through
 * SearchNodeType.CREATOR.
 */
package velneria.android.ui.templates.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.types.SearchNodeType;
import velneria.android.ui.types.SearchPeriodType;

/**
 * The period and the nodes of the last search answer, which the accuracy panel offers. The period
 * travels in a parcel as its code.
 */
public class SearchAccuracyItem implements Parcelable {
    @Nonnull
    public final SearchPeriodType period;
    @Nonnull
    public final List<SearchNodeType> nodes;

    public SearchAccuracyItem(@Nonnull SearchPeriodType period, @Nonnull List<SearchNodeType> nodes) {
        this.period = period;
        // The list is held as given, not copied, so later changes by the caller show through.
        this.nodes = nodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeInt(period.getCode());
        dest.writeTypedList(nodes);
    }

    public static final Creator<SearchAccuracyItem> CREATOR = new Creator<SearchAccuracyItem>() {
        @Override
        public SearchAccuracyItem createFromParcel(Parcel source) {
            final SearchPeriodType period = new SearchPeriodType(source.readInt());
            // A fresh list, so an unparcelled item owns its nodes.
            final List<SearchNodeType> nodes = new ArrayList<>();
            source.readTypedList(nodes, SearchNodeType.CREATOR);
            return new SearchAccuracyItem(period, nodes);
        }

        @Override
        public SearchAccuracyItem[] newArray(int size) {
            // Required by Parcelable for arrays; the slots start null.
            return new SearchAccuracyItem[size];
        }
    };
}
