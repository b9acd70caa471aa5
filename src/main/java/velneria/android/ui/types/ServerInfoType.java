/*
 * Immutable, parcelable snapshot of the three server info fields read from Types.ServerInfo.
 * create copies them out of the connectivity-layer object, and writeToParcel with CREATOR carry
 * the copy across Android parcels, for example in intents or saved state.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class ServerInfoType implements Parcelable {
    
    @Nullable
    public final String version;
    
    @Nullable
    public final String lastChangeId;
    
    public final int statPage;

    public ServerInfoType(final String version, final String lastChangeId, final int statPage) {
        super();

        this.version = version;
        this.lastChangeId = lastChangeId;
        this.statPage = statPage;
    }

    /**
     * Copies the version, last change id and stat page exactly as the source getters return them,
     * with no checks or conversion.
     */
    @Nonnull
    public static final ServerInfoType create(@Nonnull final Types.ServerInfo serverInfo) {

        final String version = serverInfo.getVersion();

        final String lastChangeId = serverInfo.getLastChangeId();

        final int statPage = serverInfo.getStatPage();

        return new ServerInfoType(version, lastChangeId, statPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Fields are written as string, string, int, and createFromParcel reads them back in this
        // exact order, so both sides must change together.
        dest.writeString(version);
        dest.writeString(lastChangeId);
        dest.writeInt(statPage);
    }

    public static final Parcelable.Creator<ServerInfoType> CREATOR =
            new Parcelable.Creator<ServerInfoType>() {
                public ServerInfoType createFromParcel(final Parcel in) {

                    final String version = in.readString();

                    final String lastChangeId = in.readString();

                    final int statPage = in.readInt();

                    return new ServerInfoType(version, lastChangeId, statPage);
                }

                @Override
                public ServerInfoType[] newArray(final int size) {
                    return new ServerInfoType[size];
                }
            };

}
