/*
 * Wraps a list of search documents so it can be passed through an Android Parcel. The whole list
 * is written as one parcelable array, and CREATOR reads it back into a new list of the same order.
 */
package velneria.android.ui.templates.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.types.SearchDocumentType;

/**
 * Serialized form is a single parcelable array, so the read side must use readParcelableArray with
 * a loader that can load SearchDocumentType.
 */
public class SearchListViewItem implements Parcelable {
    @Nonnull public final List<SearchDocumentType> documents;

    public SearchListViewItem(@Nonnull final List<SearchDocumentType> documents) {
        this.documents = documents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelableArray(documents.toArray(new SearchDocumentType[documents.size()]), flags);
    }

    public static final Parcelable.Creator<SearchListViewItem> CREATOR = new Creator<SearchListViewItem>() {
        @Override
        public SearchListViewItem[] newArray(final int size) {
            return new SearchListViewItem[size];
        }

        @Override
        public SearchListViewItem createFromParcel(final Parcel source) {
            // The class loader is needed so the platform can rebuild SearchDocumentType entries,
            // which are not framework classes.
            final Parcelable[] parcelables = source.
                    readParcelableArray(SearchDocumentType.class.getClassLoader());
            // Retypes the Parcelable[] into SearchDocumentType[]; an element of any other type
            // would make copyOf throw ArrayStoreException.
            final SearchDocumentType[] arrayDocuments =
                    Arrays.copyOf(parcelables, parcelables.length, SearchDocumentType[].class);
            // Wrapping in ArrayList makes the list resizable, unlike the fixed-size view
            // Arrays.asList returns.
            final List<SearchDocumentType> documents = new ArrayList<>(Arrays.asList(arrayDocuments));
            return new SearchListViewItem(documents);
        }
    };
}
