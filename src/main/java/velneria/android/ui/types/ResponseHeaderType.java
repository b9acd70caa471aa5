/*
 * Immutable response header, built from Types.ResponseHeader by create and parceled as response
 * id, error code, error description and ads flag, in that order in both writeToParcel and
 * createFromParcel.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class ResponseHeaderType implements Parcelable {

    public final int responseID;
    /**
     * Copied unchanged from the source header; no code here checks or interprets its value.
     */
    public final int errorCode;
    @Nullable public final String errorDescription;
    public final boolean hasAds;

    public ResponseHeaderType(int responseID, int errorCode, String errorDescription, boolean hasAds) {
        this.responseID = responseID;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.hasAds = hasAds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(responseID);
        parcel.writeInt(errorCode);
        parcel.writeString(errorDescription);
        // The ads flag goes last, after the string, so createFromParcel must read the string
        // before this int; it is stored as 1 or 0.
        parcel.writeInt(hasAds ? 1 : 0);
    }

    public static final Creator<ResponseHeaderType> CREATOR = new Creator<ResponseHeaderType>() {

        @Override
        public ResponseHeaderType createFromParcel(Parcel parcel) {
            int responseID = parcel.readInt();
            int errorCode = parcel.readInt();
            String errorDescription = parcel.readString();
            // Any int other than 1 reads back as false.
            boolean hasAds = parcel.readInt() == 1;
            return new ResponseHeaderType(responseID, errorCode, errorDescription, hasAds);
        }

        @Override
        public ResponseHeaderType[] newArray(int i) {
            return new ResponseHeaderType[i];
        }
    };

    @Nonnull
    public static final ResponseHeaderType create(@Nonnull Types.ResponseHeader responseHeader) {
        int responseID = responseHeader.getResponseID();
        int errorCode = responseHeader.getErrorCode();
        String errorDescription = responseHeader.getErrorDescription();
        boolean hasAds = responseHeader.getHasAds();

        return new ResponseHeaderType(responseID, errorCode, errorDescription, hasAds);
    }
}
