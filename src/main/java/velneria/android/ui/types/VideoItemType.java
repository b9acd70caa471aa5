/*
 * Immutable, parcelable copy of one video entry from Types.VideoItem: id, type, title, thumbnail,
 * url, publication time, duration and sharing url. create copies a single item field by field, and
 * createList maps a whole list through create. writeToParcel with CREATOR move the copy between
 * components through an Android Parcel.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class VideoItemType implements Parcelable {
    
    @Nullable
    public final String id;
    
    @Nullable
    public final String type;
    
    @Nullable
    public final String title;
    
    @Nullable
    public final String thumbnail;
    
    @Nullable
    public final String url;
    
    /**
     * Copied unchanged from getPubDateUnixTime; no unit conversion happens in this class.
     */
    public final long pubDateUnixTime;
    
    public final int duration;
    
    @Nullable
    public final String sharingUrl;

    public VideoItemType(
            final String id, final String type, final String title, final String thumbnail,
            final String url, final long pubDateUnixTime, final int duration, final String sharingUrl) {
        super();

        this.id = id;
        this.type = type;
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
        this.pubDateUnixTime = pubDateUnixTime;
        this.duration = duration;
        this.sharingUrl = sharingUrl;
    }

    /**
     * Reads each getter once and passes the values to the constructor in its parameter order. Six
     * of the arguments are Strings, so swapping two of them would still compile and would silently
     * mix up fields.
     */
    @Nonnull
    public static final VideoItemType create(@Nonnull final Types.VideoItem videoItem) {

        final String id = videoItem.getId();

        final String type = videoItem.getType();

        final String title = videoItem.getTitle();

        final String thumbnail = videoItem.getThumbnail();

        final String url = videoItem.getUrl();

        final long pubDateUnixTime = videoItem.getPubDateUnixTime();

        final int duration = videoItem.getDuration();

        final String sharingUrl = videoItem.getSharingUrl();

        return new VideoItemType(id,
                type,
                title,
                thumbnail,
                url,
                pubDateUnixTime,
                duration,
                sharingUrl);
    }

    /**
     * Builds a new list sized to the input and fills it in input order, one create call per item.
     * An empty input yields an empty list, and the source list is not modified.
     */
    @Nonnull
    public static final List<VideoItemType> createList(@Nonnull final List<Types.VideoItem> videoItemList) {

        final List<VideoItemType> videoItemTypeList = new ArrayList<VideoItemType>(videoItemList.size());

        for (final Types.VideoItem videoItem : videoItemList) {
            videoItemTypeList.add(VideoItemType.create(videoItem));
        }

        return videoItemTypeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Eight values are written in a fixed order: five strings, a long, an int and a final
        // string. createFromParcel must read the same types in the same order, or every later
        // field is misread.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(url);
        dest.writeLong(pubDateUnixTime);
        dest.writeInt(duration);
        dest.writeString(sharingUrl);
    }

    public static final Parcelable.Creator<VideoItemType> CREATOR =
            new Parcelable.Creator<VideoItemType>() {
                // Mirrors writeToParcel step by step and rebuilds the object through the same
                // constructor.
                public VideoItemType createFromParcel(final Parcel in) {

                    final String id = in.readString();

                    final String type = in.readString();

                    final String title = in.readString();

                    final String thumbnail = in.readString();

                    final String url = in.readString();

                    final long pubDateUnixTime = in.readLong();

                    final int duration = in.readInt();

                    final String sharingUrl = in.readString();

                    return new VideoItemType(id,
                            type,
                            title,
                            thumbnail,
                            url,
                            pubDateUnixTime,
                            duration,
                            sharingUrl);
                }

                @Override
                public VideoItemType[] newArray(final int size) {
                    return new VideoItemType[size];
                }
            };
}
