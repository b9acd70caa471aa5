/*
 * Holds one gallery as shown in the UI: immutable server data in public final fields, plus mutable
 * UI state such as selection, the favorite flag, subIdImage and the local paths of downloaded
 * thumbnails. It acts as a PageManager node link of template type GALLERY, and equality rests on
 * the numeric id alone. Parcelable support writes every field, photos included, and CREATOR reads
 * them back in the same order.
 */
package velneria.android.ui.templates.galleries;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ETemplateType;

public class GalleryItem implements PageManager.INodeLink, Parcelable {
    public final int id;
    public final boolean isHidden;
    @Nonnull
    public final String title;
    @Nonnull
    public final String subtitle;
    public final long pubDate;
    @Nonnull
    public final String thumbnailList;
    @Nonnull
    public final String thumbnailDocument;
    @Nonnull
    public final String owner;
    @Nonnull
    public final String sharingUrl;
    @Nonnull
    public final List<PhotoItem> photos;
    private boolean mSelected;
    /**
     * Null until a thumbnail has been fetched; GalleriesViewController queues only items whose
     * list path is still null.
     */
    @Nullable
    private String mThumbnailListPath;
    @Nullable
    private String mThumbnailDocumentPath;
    private boolean isInFavorites;
    private int subIdImage;

    public GalleryItem(int id,
                       boolean isHidden,
                       @Nonnull String title,
                       @Nonnull String subtitle,
                       long pubDate,
                       @Nonnull String thumbnailList,
                       @Nonnull String thumbnailDocument,
                       @Nonnull String owner,
                       @Nonnull String sharingUrl,
                       @Nonnull List<PhotoItem> photos) {
        this.id = id;
        this.isHidden = isHidden;
        this.title = title;
        this.subtitle = subtitle;
        this.pubDate = pubDate;
        this.thumbnailList = thumbnailList;
        this.thumbnailDocument = thumbnailDocument;
        this.owner = owner;
        this.sharingUrl = sharingUrl;
        this.photos = photos;
        mSelected = false;
    }

    public boolean isInFavorites() {
        return isInFavorites;
    }

    public void setInFavorites(boolean inFavorites) {
        isInFavorites = inFavorites;
    }

    public int getSubIdImage() {
        return subIdImage;
    }

    public void setSubIdImage(int subIdImage) {
        this.subIdImage = subIdImage;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Nullable
    public String getThumbnailListPath() {
        return mThumbnailListPath;
    }

    public void setThumbnailListPath(@Nonnull String thumbnailListPath) {
        mThumbnailListPath = thumbnailListPath;
    }

    @Nullable
    public String getThumbnailDocumentPath() {
        return mThumbnailDocumentPath;
    }

    public void setThumbnailDocumentPath(@Nonnull String thumbnailDocumentPath) {
        mThumbnailDocumentPath = thumbnailDocumentPath;
    }


    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        return ETemplateType.GALLERY;
    }

    @Nonnull
    @Override
    public String getId() {
        // The int id as decimal text, for example id 42 gives "42", to satisfy the string id that
        // INodeLink requires.
        return String.valueOf(id);
    }

    @Nonnull
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getPublishingId() {
        // A constant -1 for every gallery; no per-item publishing id is kept.
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof GalleryItem)) return false;

        GalleryItem that = (GalleryItem) o;

        // Only id is compared, so two items with the same id but different titles, photos or UI
        // state are equal; hashCode returns that same id to stay consistent with this.
        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR exactly, because Parcel values
        // carry no field names; adding or reordering a field means changing both places.
        dest.writeInt(this.id);
        // Booleans are written as ints, 1 for true and 0 for false; reading treats only 1 as true.
        dest.writeInt(this.isHidden ? 1 : 0);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeLong(this.pubDate);
        dest.writeString(this.thumbnailList);
        dest.writeString(this.thumbnailDocument);
        dest.writeString(this.owner);
        dest.writeString(this.sharingUrl);
        // The photo list is written through each PhotoItem's own writeToParcel.
        dest.writeTypedList(this.photos);
        dest.writeString(this.mThumbnailListPath);
        dest.writeString(this.mThumbnailDocumentPath);
        dest.writeInt(this.isInFavorites ? 1 : 0);
        dest.writeInt(this.mSelected ? 1 : 0);
        dest.writeInt(this.subIdImage);
    }

    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        public GalleryItem createFromParcel(Parcel source) {
            int id = source.readInt();
            boolean isHidden = source.readInt() == 1;
            String title = source.readString();
            String subtitle = source.readString();
            long pubDate = source.readLong();
            String thumbnailList = source.readString();
            String thumbnailDocument = source.readString();
            String owner = source.readString();
            String sharingUrl = source.readString();

            // A fresh list is filled by readTypedList, using a new PhotoItem.CREATOR instance.
            List<PhotoItem> photos = new ArrayList<PhotoItem>();
            source.readTypedList(photos, new PhotoItem.CREATOR());

            String thumbnailListPath = source.readString();
            String thumbnailDocumentPath = source.readString();
            // The constructor takes only the immutable fields; the mutable state is restored
            // afterwards through setters, while the parcel is still read in write order.
            GalleryItem galleryItem = new GalleryItem(id, isHidden, title, subtitle, pubDate, thumbnailList, thumbnailDocument, owner, sharingUrl, photos);
            galleryItem.setThumbnailDocumentPath(thumbnailDocumentPath);
            galleryItem.setThumbnailListPath(thumbnailListPath);
            // Favorites is read before selection, mirroring the order in writeToParcel.
            boolean isInFavorites = source.readInt() == 1;
            galleryItem.setInFavorites(isInFavorites);
            galleryItem.setSelected(source.readInt() == 1);
            int subIdImage = source.readInt();
            galleryItem.setSubIdImage(subIdImage);
            return galleryItem;
        }

        public GalleryItem[] newArray(int size) {
            // A negative size is clamped to 0 instead of throwing NegativeArraySizeException.
            return new GalleryItem[Math.max(size, 0)];
        }
    };
}
