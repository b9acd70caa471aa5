/*
 * Holds one photo of a gallery: the immutable id, owner, comment, remote url and thumbnail from
 * the server, plus mutable local paths for the downloaded thumbnail and the full image. It is
 * Parcelable, so GalleryItem can write and read its photo list as a typed list.
 */
package velneria.android.ui.templates.galleries;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PhotoItem implements Parcelable {
    public final int id;
    @Nonnull
    public final String owner;
    @Nonnull
    public final String comment;
    @Nonnull
    public final String url;
    @Nonnull
    public final String thumbnail;
    /**
     * Both local paths may be null before a download, and writeToParcel passes them through as
     * null strings.
     */
    @Nullable
    private String thumbnailPath;
    @Nullable
    private String imagePath;

    public PhotoItem(int id, @Nonnull String owner, @Nonnull String comment, @Nonnull String url, @Nonnull String thumbnail) {
        this.id = id;
        this.owner = owner;
        this.comment = comment;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    @Nullable
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(@Nullable String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Nullable
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(@Nullable String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, and createFromParcel must read them in exactly
        // this order.
        dest.writeInt(this.id);
        dest.writeString(this.owner);
        dest.writeString(this.comment);
        dest.writeString(this.url);
        dest.writeString(this.thumbnail);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.imagePath);
    }

    /**
     * This is the shared Creator used for Parcelable lookups; it is one instance of the nested
     * CREATOR class below.
     */
    public static final Parcelable.Creator<PhotoItem> CREATOR = new CREATOR();

    /**
     * CREATOR is also a nested class, so callers may create an instance, as GalleryItem
     * does with new PhotoItem.CREATOR().
     */
    public static final class CREATOR implements Parcelable.Creator<PhotoItem> {

        @Override
        public PhotoItem createFromParcel(Parcel source) {
            int id = source.readInt();
            String owner = source.readString();
            String commenr = source.readString();
            String url = source.readString();
            String thumbnail = source.readString();
            String thumbnailPath = source.readString();
            String imagePath = source.readString();
            // thumbnailPath is read before imagePath but set after it; the order of the setters
            // does not matter, since they touch separate fields.
            PhotoItem photoItem = new PhotoItem(id, owner, commenr, url, thumbnail);
            photoItem.setImagePath(imagePath);
            photoItem.setThumbnailPath(thumbnailPath);
            return photoItem;
        }

        @Override
        public PhotoItem[] newArray(int size) {
            // Negative sizes are clamped to 0.
            return new PhotoItem[Math.max(size, 0)];
        }
    }
}
