/*
 * Immutable error record built from a Types.Error and made Parcelable. create copies the id,
 * message and type, createList maps a list in order, and the parcel stores the three fields as
 * int, string, string.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class ErrorType implements Parcelable {

    public final int iD;
    @Nullable
    public final String message;
    @Nullable
    public final String type;

    /**
     * Message and type may be null; nothing is checked.
     */
    public ErrorType(int iD, @Nullable String message, @Nullable String type) {
        this.iD      = iD;
        this.message = message;
        this.type    = type;
    }

    @Nonnull
    public final static ErrorType create(@Nonnull Types.Error error) {
        final int    iD = error.getID();
        final String message = error.getMessage();
        final String type = error.getType();
        return new ErrorType(iD, message, type);
    }

    @Nonnull
    public final static List<ErrorType> createList(@Nonnull List<Types.Error> errorList) {
        final List<ErrorType> errorItemsList = new ArrayList<ErrorType>(errorList.size());
        for (Types.Error error : errorList) {
            errorItemsList.add(create(error));
        }
        return errorItemsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, string must match createFromParcel.
        dest.writeInt(iD);
        dest.writeString(message);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<ErrorType> CREATOR = new Parcelable.Creator<ErrorType>() {

        @Override
        public ErrorType createFromParcel(Parcel dest) {
            final int iD = dest.readInt();
            final String message = dest.readString();
            final String type = dest.readString();
            return new ErrorType(iD, message, type);
        }

        @Override
        public ErrorType[] newArray(int size) {
            return new ErrorType[size];
        }
    };
}
