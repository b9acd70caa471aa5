/*
 * Carries what is needed to brand the documents action bar: publication ids, background colour,
 * periodical flag, title, remote and local image paths, and a magazine number. Most fields are
 * final; imageLocalPath is filled in later by the controller's image callback, and magazineNumber
 * stays writable. It can be written to and rebuilt from a Parcel, with writeToParcel and the
 * CREATOR handling fields in one fixed order. Equality compares the ids, colour, flag and three
 * strings, while the hash uses only publishingId.
 */
package velneria.android.ui.templates.documents;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DocumentsActionbarControllerItem implements Parcelable {

    //----------------------------------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------------------------------

    public final int publishingId;
    public final int incrementalId;
    public final int color;
    public final boolean isPeriodical;
    @Nullable public final String title;
    @Nullable public final String imageUrlPath;
    /**
     * Not final, because the fetched image's local path is stored here later; that store also
     * changes equals results for this item.
     */
    @Nullable public String imageLocalPath;
    @Nullable public String magazineNumber;

    //----------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------------------------------------------------------

    public DocumentsActionbarControllerItem (final int publishingId,
                                             final int incrementalId,
                                             @Nonnull final String title,
                                             final int colorToUse,
                                             final boolean isPeriodical,
                                             @Nullable final String imageUrlPath,
                                             @Nullable final String imageLocalPath,
                                             @Nullable final String magazineNumber
                                             ) {
        // Parameters arrive with title before colour, unlike the field order; the parcel reader
        // passes them in this parameter order.
        this.publishingId = publishingId;
        this.incrementalId = incrementalId;
        this.title = title;
        this.color = colorToUse;
        this.isPeriodical = isPeriodical;
        this.imageUrlPath = imageUrlPath;
        this.imageLocalPath = imageLocalPath;
        this.magazineNumber = magazineNumber;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        // The same reference is always equal. Otherwise every compared string must be non-null on
        // both sides, so two items with a null title or path are never equal, even with identical
        // ids. magazineNumber plays no part.
        if (this != o) {
            if (!(o instanceof DocumentsActionbarControllerItem)) {
                isEquals = false;
            }
            else {
                DocumentsActionbarControllerItem item = (DocumentsActionbarControllerItem) o;
                if (this.publishingId == item.publishingId &&
                        this.incrementalId == item.incrementalId &&
                        this.color == item.color &&
                        this.isPeriodical == item.isPeriodical &&
                        this.title != null &&
                        item.title != null &&
                        this.title.equals(item.title) &&
                        this.imageUrlPath != null &&
                        item.imageUrlPath != null &&
                        this.imageUrlPath.equals(item.imageUrlPath) &&
                        this.imageLocalPath != null &&
                        item.imageLocalPath != null &&
                        this.imageLocalPath.equals(item.imageLocalPath)
                        ) {
                    isEquals = true;
                }
            }
        }
        else {
            isEquals = true;
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal items always share publishingId; all items of one
        // publication share a bucket.
        return this.publishingId;
    }

    //----------------------------------------------------------------------------------------------
    // PARCELABLE METHODS
    //----------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<DocumentsActionbarControllerItem> CREATOR = new Parcelable.Creator<DocumentsActionbarControllerItem>() {
        public DocumentsActionbarControllerItem createFromParcel(Parcel in) {
            // Reads must follow writeToParcel exactly: publishingId, incrementalId, title, colour,
            // flag, URL, local path, magazine number. A change on one side only would shift every
            // later field.
            int publishingId = in.readInt();
            int incrementalId = in.readInt();
            String title = in.readString();
            int color = in.readInt();
            // The flag travels as an int, 1 for true and 0 for false.
            boolean isPeriodical = in.readInt() == 1 ? true : false;
            String imlageUrlPath = in.readString();
            String imageLocalPath = in.readString();
            String magazineNumber = in.readString();
            return new DocumentsActionbarControllerItem(publishingId,
                                                        incrementalId,
                                                        title,
                                                        color,
                                                        isPeriodical,
                                                        imlageUrlPath,
                                                        imageLocalPath,
                                                        magazineNumber);
        }

        public DocumentsActionbarControllerItem[] newArray(int size) {
            return new DocumentsActionbarControllerItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(publishingId);
        parcel.writeInt(incrementalId);
        parcel.writeString(title);
        parcel.writeInt(color);
        parcel.writeInt(isPeriodical ? 1 : 0);
        parcel.writeString(imageUrlPath);
        parcel.writeString(imageLocalPath);
        parcel.writeString(magazineNumber);
    }
}
