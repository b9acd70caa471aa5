/*
 * Holds the single title string shown for one drop-down row of DocumentsActionbarAdapter, and can
 * be written to and rebuilt from a Parcel with just that string.
 */
package velneria.android.ui.templates.documents;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentsActionbarItem implements Parcelable {

    //----------------------------------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------------------------------

    public String title;

    //----------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------------------------------------------------------

    public DocumentsActionbarItem(final String title) {
        // Public and mutable; the adapter reads it each time a drop-down row is bound.
        this.title = title;
    }

    //----------------------------------------------------------------------------------------------
    // PARCELABLE METHODS
    //----------------------------------------------------------------------------------------------


    public static final Parcelable.Creator<DocumentsActionbarItem> CREATOR = new Parcelable.Creator<DocumentsActionbarItem>() {
        public DocumentsActionbarItem createFromParcel(Parcel in) {
            // The title is the only parcelled value, read in the same slot writeToParcel writes
            // it; a null title comes back as null.
            String title = in.readString();
            return new DocumentsActionbarItem(title);
        }

        public DocumentsActionbarItem[] newArray(int size) {
            return new DocumentsActionbarItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
    }
}
