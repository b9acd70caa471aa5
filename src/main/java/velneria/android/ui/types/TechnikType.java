/*
 * Parcelable pairing of a server info snapshot and a list of errors, built from Types.Technik by
 * handing each part to ServerInfoType.create and ErrorType.createList. Both fields may be null,
 * and the parcel code keeps that null through a write and read round trip.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class TechnikType implements Parcelable {
    
    @Nullable
    public final ServerInfoType serverInfo;

    @Nullable
    public final List<ErrorType> errors;

    public TechnikType(@Nullable final ServerInfoType serverInfo, @Nullable final List<ErrorType> errors) {
        super();
        this.serverInfo = serverInfo;
        this.errors = errors;

    }

    @Nonnull
    public static final TechnikType create(@Nonnull final Types.Technik technik) {

        final Types.ServerInfo serverInfo = technik.getServerInfo();

        final List<Types.Error> errors = technik.getErrorsList();

        return new TechnikType(ServerInfoType.create(serverInfo), ErrorType.createList(errors));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(serverInfo, flags);
        // The list is written as a typed array. A null list is written as a null array, which the
        // reader turns back into a null list rather than an empty one.
        dest.writeParcelableArray(errors == null ? null : errors.toArray(new ErrorType[errors.size()]), flags);

    }

    public static final Parcelable.Creator<TechnikType> CREATOR =
            new Parcelable.Creator<TechnikType>() {
                public TechnikType createFromParcel(final Parcel in) {

                    // Read order must match the write order: the server info first, then the error
                    // array.
                    final ServerInfoType serverInfo =
                            (ServerInfoType) in.readParcelable(ServerInfoType.class.getClassLoader());

                    // readParcelableArray returns a Parcelable[], so it is copied into a typed array
                    final Parcelable[] parcelables = in.readParcelableArray(ErrorType.class.getClassLoader());
                    final ErrorType[] array = parcelables == null
                            ? null
                            : Arrays.copyOf(parcelables, parcelables.length, ErrorType[].class);

                    // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to
                    // hand out a list that can grow or shrink.
                    final List<ErrorType> errors = array == null ? null : new ArrayList<ErrorType>(Arrays.asList(array));

                    return new TechnikType(serverInfo, errors);
                }

                @Override
                public TechnikType[] newArray(final int size) {
                    return new TechnikType[size];
                }

            };

}
