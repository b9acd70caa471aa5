/*
 * Immutable photo record that copies a connectivity-layer Types.Photo into plain fields and can be
 * passed between Android components as a Parcelable. create reads the five getters of one
 * Types.Photo, and createList applies create to each element in order. writeToParcel and CREATOR
 * move the same five fields through a Parcel in one fixed sequence.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class PhotoType implements Parcelable {

    /**
     * Numeric id copied as is from Types.Photo.getId; it is the only field that cannot be null.
     */
    public final int id;
    @Nullable public final String owner;
    @Nullable public final String comment;
    /// ссылка на оригинальное изображение
    @Nullable public final String url;
    /// ссылка на уменьшенную копию изображения
    @Nullable public final String thumbnail;

    public PhotoType(int id, String owner, String comment, String url, String thumbnail) {
        this.id = id;
        this.owner = owner;
        this.comment = comment;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order id, owner, comment, url, thumbnail must match the read order in
        // createFromParcel; a Parcel has no field names, so swapping two string writes here would
        // silently swap those values on the receiving side.
        parcel.writeInt(id);
        parcel.writeString(owner);
        parcel.writeString(comment);
        parcel.writeString(url);
        parcel.writeString(thumbnail);
    }

    public static final Creator<PhotoType> CREATOR = new Creator<PhotoType>() {

        @Override
        public PhotoType createFromParcel(Parcel parcel) {
            int id = parcel.readInt();
            String owner = parcel.readString();
            String comment = parcel.readString();
            String url = parcel.readString();
            String thumbnail = parcel.readString();
            return new PhotoType(id, owner, comment, url, thumbnail);
        }

        @Override
        public PhotoType[] newArray(int i) {
            return new PhotoType[i];
        }
    };

    @Nonnull
    public static final PhotoType create(@Nonnull Types.Photo photo) {
        int id = photo.getId();
        String owner = photo.getOwner();
        String comment = photo.getComment();
        String url = photo.getUrl();
        String thumbnail = photo.getThumbnail();

        return new PhotoType(id, owner, comment, url, thumbnail);
    }

    @Nonnull
    public static final List<PhotoType> createList(@Nonnull List<Types.Photo> photoList) {
        // The list is presized to the input size and keeps the input order; an empty input gives
        // an empty list.
        List<PhotoType> photoTypeList = new ArrayList<>(photoList.size());
        for (Types.Photo photo : photoList) {
            photoTypeList.add(create(photo));
        }
        return photoTypeList;
    }
}
