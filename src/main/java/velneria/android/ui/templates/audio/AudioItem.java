/*
 * Holds one audio entry's display data along with its favorite and selection flags. An item is
 * built either by Builder from parsed response data or from a Parcel when restored. writeToParcel
 * and CREATOR must handle the fields in the same order, with the two booleans stored as 1 or 0.
 * The item reports itself as an AUDIO node link with a publishing id of -1.
 */
package velneria.android.ui.templates.audio;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ETemplateType;

/**
 * Данные аудио-элемента.
 */
public class AudioItem implements PageManager.INodeLink, Parcelable{

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one must be
     * made in the other too.
     */
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

        @Override
        public AudioItem createFromParcel(Parcel in) {

            String id = in.readString();
            String title = in.readString();
            String url = in.readString();
            String thumbnail = in.readString();
            int duration = in.readInt();
            String sharingUrl = in.readString();
            String thumbnailPath = in.readString();
            // Any stored int other than 1 reads back as false.
            boolean inFavorites = in.readInt() == 1 ? true : false;
            boolean selected = in.readInt() == 1 ? true : false;
            return new AudioItem(id, title, url, thumbnail, duration,
                    sharingUrl, thumbnailPath, inFavorites, selected);


        }

        @Override
        public AudioItem[] newArray(int n) {
            return new AudioItem[n];
        }
    };

    @Nonnull
    private String mId;

    @Nonnull
    private String mTitle;

    @Nonnull
    private String mUrl;

    @Nonnull
    private String mThumbnail;

    private int mDuration;

    @Nonnull
    private String mSharingUrl;

    @Nullable
    private String mThumbnailPath;

    private boolean mInFavorites;

    private boolean mSelected;

    /**
     * Used only by CREATOR, the one path that sets the thumbnail path and both flags during
     * construction.
     */
    private AudioItem(
            @Nonnull String id,
            @Nonnull String title,
            @Nonnull String url,
            @Nonnull String thumbnail,
            int duration,
            @Nonnull String sharingUrl,
            String thumbnailPath,
            boolean inFavorites,
            boolean selected) {

        mId = id;
        mTitle = title;
        mUrl = url;
        mThumbnail = thumbnail;
        mDuration = duration;
        mSharingUrl = sharingUrl;
        mThumbnailPath = thumbnailPath;
        mInFavorites = inFavorites;
        mSelected = selected;
    }

    /**
     * Copies the builder's fields only. The thumbnail path stays null and both flags stay false
     * until their setters are called, and the sharing URL is null unless the builder set it.
     */
    public AudioItem(Builder builder) {
        mId = builder.id;
        mTitle = builder.title;
        mThumbnail = builder.thumbnail;
        mUrl = builder.url;
        mDuration = builder.duration;
        mSharingUrl = builder.sharingUrl;
    }

    @Nonnull
    public String getSharingUrl() {
        return mSharingUrl;
    }

    public void setSharingUrl(@Nonnull String mSharingUrl) {
        this.mSharingUrl = mSharingUrl;
    }

    @Nullable
    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(@Nullable String mThumbnailPath) {
        this.mThumbnailPath = mThumbnailPath;
    }

    @Nullable
    public boolean getInFavorites() {
        return mInFavorites;
    }

    public void setInFavorites(@Nullable boolean mInFavorites) {
        this.mInFavorites = mInFavorites;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public int getDuration() {
        return mDuration;
    }

    @Nonnull
    public String getThumbnail() {
        return mThumbnail;
    }

    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        return ETemplateType.AUDIO;
    }

    @Nonnull
    @Override
    public String getId() {
        return mId;
    }

    @Nonnull
    @Override
    public String getTitle() {
        return mTitle;
    }

    @Nonnull
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getPublishingId() {
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Some strings, such as the thumbnail path, may be null; Parcel.writeString accepts null
        // and readString returns it as null.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mThumbnail);
        dest.writeInt(mDuration);
        dest.writeString(mSharingUrl);
        dest.writeString(mThumbnailPath);
        dest.writeInt(mInFavorites ? 1 : 0);
        dest.writeInt(mSelected ? 1 : 0);
    }

    /**
     * Takes the four required fields in its constructor. Duration and sharing URL are optional
     * setters that return the builder, so calls can be chained, for example new Builder(id, title,
     * thumb, url).setDuration(90).build().
     */
    public final static class Builder {

        @Nonnull
        private String id;

        @Nonnull
        private String title;

        @Nonnull
        private String thumbnail;

        @Nonnull
        private String url;

        private int duration;

        @Nonnull
        private String sharingUrl;

        public Builder(
                @Nonnull String id,
                @Nonnull String title,
                @Nonnull String thumbnail,
                @Nonnull String url) {

            this.id = id;
            this.title = title;
            this.thumbnail = thumbnail;
            this.url = url;
        }

        public Builder setDuration(int dursec) {
            duration = dursec;
            return this;
        }

        public Builder setSharingUrl(@Nonnull String shareUrl) {
            sharingUrl = shareUrl;
            return this;
        }

        public AudioItem build() {
            // Every build returns a new item that reads the builder's fields at that moment.
            AudioItem audioItem = new AudioItem(this);
            return audioItem;
        }
    }
}
