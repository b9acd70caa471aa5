/*
 * Immutable request header copied from Types.RequestHeader by create and passed through a Parcel
 * field by field. writeToParcel and CREATOR use the same order: view id, request id, the cache
 * flag, then the last change id.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class RequestHeaderType implements Parcelable {

    public final int viewID;
    public final int requestID;
    public final boolean fromCache;
    @Nullable public final String lastChangeId;

    public RequestHeaderType(int viewID, int requestID, boolean fromCache, String lastChangeId) {
        this.viewID = viewID;
        this.requestID = requestID;
        this.fromCache = fromCache;
        this.lastChangeId = lastChangeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(viewID);
        parcel.writeInt(requestID);
        // Parcel has no boolean slot here, so the flag is written as an int, 1 for true and 0 for
        // false.
        parcel.writeInt(fromCache ? 1 : 0);
        parcel.writeString(lastChangeId);
    }

    public static final Creator<RequestHeaderType> CREATOR = new Creator<RequestHeaderType>() {

        @Override
        public RequestHeaderType createFromParcel(Parcel parcel) {
            int viewID = parcel.readInt();
            int requestID = parcel.readInt();
            // Only the value 1 decodes as true, so any other int read here, not only 0, gives
            // false.
            boolean fromCache = parcel.readInt() == 1;
            String lastChangeId = parcel.readString();
            return new RequestHeaderType(viewID, requestID, fromCache, lastChangeId);
        }

        @Override
        public RequestHeaderType[] newArray(int i) {
            return new RequestHeaderType[i];
        }
    };


    @Nonnull
    public static final RequestHeaderType create(@Nonnull Types.RequestHeader requestHeader) {
        // Each getter value is copied straight into the field of the same name, with no checks or
        // defaults.
        int viewID = requestHeader.getViewID();
        int requestID = requestHeader.getRequestID();
        boolean fromCache = requestHeader.getFromCache();
        String lastChangeId = requestHeader.getLastChangeId();
        return new RequestHeaderType(viewID, requestID, fromCache, lastChangeId);
    }
}
