/*
 * Holds one document entry for the documents screen. It is built either from a
 * Types.ShortDocumentItem with Settings, or restored from a Parcel when Android recreates it. Text
 * fields are passed through getNonnullString so they are never null. The portrait and landscape
 * tiles get a caller-supplied vertical offset. Thumbnail file paths and downloaded URLs start
 * empty and are filled in later through setters. writeToParcel and the Parcel constructor must
 * handle fields in the same order, or restored objects get their values shifted into the wrong
 * fields.
 */
package velneria.android.ui.templates.documents;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.modelmanagers.init.Settings.KomPublishing;

public class DocumentsItem implements Parcelable {
    /**
     * Android uses this to rebuild a DocumentsItem from a Parcel through the private constructor.
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<DocumentsItem> CREATOR = new Creator<DocumentsItem>() {
        @Override
        public DocumentsItem createFromParcel(Parcel source) {
            return new DocumentsItem(source);
        }

        @Override
        public DocumentsItem[] newArray(int size) {
            return new DocumentsItem[size];
        }
    };

    /**
     * One layout tile: its grid position and size, taken from a Types.Tile, with the vertical
     * position shifted by an offset.
     */
    public static class Tile implements Parcelable {
        public final int x, y, width, height;

        /**
         * Only y is shifted, by appendY; x, width and height are copied as they are. For example,
         * a source tile with y = 3 and appendY = 10 gets y = 13.
         */
        public Tile(Types.Tile tile, int appendY) {
            x = tile.getX();
            y = tile.getY() + appendY;
            width = tile.getWidth();
            height = tile.getHeight();
        }

        @SuppressWarnings("ConstantConditions")
        public Tile(Parcel in) {
            // Reads the four ints in the order writeToParcel writes them. The stored y already
            // includes the offset, so it is not added again here.
            x = in.readInt();
            y = in.readInt();
            width = in.readInt();
            height = in.readInt();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public static final Creator<Tile> CREATOR = new Creator<Tile>() {
            @Override
            public Tile createFromParcel(Parcel source) {
                return new Tile(source);
            }

            @Override
            public Tile[] newArray(int size) {
                return new Tile[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order x, y, width, height must match the Parcel constructor.
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }

    /**
     * These strings are filled through getNonnullString in both constructors, so each holds a
     * non-null value.
     */
    @Nonnull
    public final String description;
    @Nonnull
    public final String issueNumber;
    @Nonnull
    public final String nodeId;
    @Nonnull
    public final String subtitle;
    @Nonnull
    public final String title;
    @Nonnull
    public final String type;
    @Nonnull
    public final String thumbnail1x1Url;
    @Nonnull
    public final String thumbnail2x1Url;
    @Nonnull
    public final String thumbnail2x2Url;
    @Nonnull
    public final String thumbnail2x1Resolution;
    @Nonnull
    public final String uniqueId;
    @Nonnull
    public final String url;

    public final int id;
    /**
     * Used by the main constructor to look up publishing in Settings.
     */
    public final int publishingId;

    public final long pubDateUnixTime;

    /**
     * Stay null until a setter is called; they are mutable, unlike the final fields, and survive
     * parcelling, including as null.
     */
    @Nullable
    private String mThumbnail1x1Path, mThumbnail2x1Path, mThumbnail2x2Path;

    @Nullable
    private String mDownloaded1x1Url, mDownloaded2x1Url, mDownloaded2x2Url;

    @Nonnull
    public final Tile tilePortrait;
    @Nonnull
    public final Tile tileLandscape;

    @Nonnull
    public final KomPublishing publishing;

    /**
     * appendLandY shifts the landscape tile and appendPortY the portrait tile. The landscape
     * offset comes first in the parameter list, so callers must not swap them.
     */
    public DocumentsItem(@Nonnull Types.ShortDocumentItem sdi, @Nonnull Settings settings, int appendLandY, int appendPortY) {
        description = getNonnullString(sdi.getDescription());

        issueNumber = getNonnullString(sdi.getIssueNumber());

        nodeId = getNonnullString(sdi.getNodeId());

        subtitle = getNonnullString(sdi.getSubtitle());

        title = getNonnullString(sdi.getTitle());

        type = getNonnullString(sdi.getType());

        thumbnail1x1Url = getNonnullString(sdi.getThumbnail1X1());

        thumbnail2x1Url = getNonnullString(sdi.getThumbnail2X1());

        thumbnail2x2Url = getNonnullString(sdi.getThumbnail2X2());

        thumbnail2x1Resolution = getNonnullString(sdi.getThumbnail2X1Resolution());

        uniqueId = getNonnullString(sdi.getUniqueId());

        url = getNonnullString(sdi.getUrl());

        id = sdi.getId();
        publishingId = sdi.getPublishingId();

        pubDateUnixTime = sdi.getPubDateUnixTime();

        // Each tile takes its own offset; mixing them up would move tiles in the wrong
        // orientation.
        tilePortrait = new Tile(sdi.getTilePortrait(), appendPortY);
        tileLandscape = new Tile(sdi.getTileLandscape(), appendLandY);

        // Resolved once here and stored. The Parcel constructor restores the stored object instead
        // of repeating this lookup.
        publishing = settings.getPublishingById(publishingId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in the same
     * position in both methods.
     */
    private DocumentsItem(Parcel in) {
        description = getNonnullString(in.readString());

        issueNumber = getNonnullString(in.readString());

        nodeId = getNonnullString(in.readString());

        subtitle = getNonnullString(in.readString());

        title = getNonnullString(in.readString());

        type = getNonnullString(in.readString());

        thumbnail1x1Url = getNonnullString(in.readString());

        thumbnail2x1Url = getNonnullString(in.readString());

        thumbnail2x2Url = getNonnullString(in.readString());

        thumbnail2x1Resolution = getNonnullString(in.readString());

        uniqueId = getNonnullString(in.readString());

        url = getNonnullString(in.readString());

        id = in.readInt();
        publishingId = in.readInt();

        pubDateUnixTime = in.readLong();

        // Read without getNonnullString, so a null written by writeToParcel comes back as null.
        mThumbnail1x1Path = in.readString();
        mThumbnail2x1Path = in.readString();
        mThumbnail2x2Path = in.readString();

        mDownloaded1x1Url = in.readString();
        mDownloaded2x1Url = in.readString();
        mDownloaded2x2Url = in.readString();

        // Tile's class loader is passed so readParcelable can find the Tile CREATOR.
        tilePortrait = in.readParcelable(Tile.class.getClassLoader());
        tileLandscape = in.readParcelable(Tile.class.getClassLoader());

        // Depends on KomPublishing being Parcelable, as writeParcelable in writeToParcel requires.
        publishing = in.readParcelable(KomPublishing.class.getClassLoader());
    }

    @Nullable
    public String getThumbnail1x1Path() {
        return mThumbnail1x1Path;
    }

    public void setThumbnail1x1Path(@Nullable String thumbnail1x1Path) {
        mThumbnail1x1Path = thumbnail1x1Path;
    }

    @Nullable
    public String getThumbnail2x1Path() {
        return mThumbnail2x1Path;
    }

    public void setThumbnail2x1Path(@Nullable String thumbnail2x1Path) {
        mThumbnail2x1Path = thumbnail2x1Path;
    }

    @Nullable
    public String getThumbnail2x2Path() {
        return mThumbnail2x2Path;
    }

    public void setThumbnail2x2Path(@Nullable String thumbnail2x2Path) {
        mThumbnail2x2Path = thumbnail2x2Path;
    }

    @Nullable
    public String getDownloaded1x1Url() {
        return mDownloaded1x1Url;
    }

    public void setDownloaded1x1Url(@Nullable String downloaded1x1Url) {
        mDownloaded1x1Url = downloaded1x1Url;
    }

    @Nullable
    public String getDownloaded2x1Url() {
        return mDownloaded2x1Url;
    }

    public void setDownloaded2x1Url(@Nullable String downloaded2x1Url) {
        mDownloaded2x1Url = downloaded2x1Url;
    }

    @Nullable
    public String getDownloaded2x2Url() {
        return mDownloaded2x2Url;
    }

    public void setDownloaded2x2Url(@Nullable String downloaded2x2Url) {
        mDownloaded2x2Url = downloaded2x2Url;
    }

    @Nonnull
    public String getDescription() {
        return description;
    }

    @Nonnull
    public String getIssueNumber() {
        return issueNumber;
    }

    @Nonnull
    public String getNodeId() {
        return nodeId;
    }

    @Nonnull
    public String getSubtitle() {
        return subtitle;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }

    @Nonnull
    public String getType() {
        return type;
    }

    @Nonnull
    public String getThumbnail1X1Url() {
        return thumbnail1x1Url;
    }

    @Nonnull
    public String getThumbnail2X1Url() {
        return thumbnail2x1Url;
    }

    @Nonnull
    public String getThumbnail2X2Url() {
        return thumbnail2x2Url;
    }

    @Nonnull
    public String getThumbnail2x1Resolution() {
        return thumbnail2x1Resolution;
    }

    @Nonnull
    public String getUniqueId() {
        return uniqueId;
    }

    @Nonnull
    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public int getPublishingId() {
        return publishingId;
    }

    public long getPubDateUnixTime() {
        return pubDateUnixTime;
    }

    @Nonnull
    public Tile getTilePortrait() {
        return tilePortrait;
    }

    @Nonnull
    public Tile getTileLandscape() {
        return tileLandscape;
    }

    @Nonnull
    public KomPublishing getPublishing() {
        return publishing;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixed order: the twelve strings, the two ints, the long, the six nullable strings, the
        // two tiles, then publishing. The Parcel constructor reads in this same order.
        dest.writeString(description);

        dest.writeString(issueNumber);

        dest.writeString(nodeId);

        dest.writeString(subtitle);

        dest.writeString(title);

        dest.writeString(type);

        dest.writeString(thumbnail1x1Url);

        dest.writeString(thumbnail2x1Url);

        dest.writeString(thumbnail2x2Url);

        dest.writeString(thumbnail2x1Resolution);

        dest.writeString(uniqueId);

        dest.writeString(url);

        dest.writeInt(id);
        dest.writeInt(publishingId);

        dest.writeLong(pubDateUnixTime);

        // Written as they are, so null values round-trip as null.
        dest.writeString(mThumbnail1x1Path);
        dest.writeString(mThumbnail2x1Path);
        dest.writeString(mThumbnail2x2Path);

        dest.writeString(mDownloaded1x1Url);
        dest.writeString(mDownloaded2x1Url);
        dest.writeString(mDownloaded2x2Url);

        // Written with their CREATORs, so each Tile is rebuilt by Tile(Parcel).
        dest.writeParcelable(tilePortrait, flags);
        dest.writeParcelable(tileLandscape, flags);

        dest.writeParcelable(publishing, flags);
    }

    @Nonnull
    private String getNonnullString(@Nullable String value) {
        return value == null ? "" : value;
    }
}
