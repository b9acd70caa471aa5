/*
 * Holds one banner as a Parcelable value built from the wire Types.BannerInfo. The constructor
 * turns the html path into a file URL that BannerViewController passes to WebView.loadUrl. isEmpty
 * treats a null banner, or one whose URL is only the prefix, as no banner. equals and hashCode use
 * all eight fields. writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package velneria.android.ui.templates.ads;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class BannerInfo implements Parcelable {

    @Nonnull private static final String FILE_URL_PREFIX = "file://";

    public final int id;
    @Nonnull
    public final BannerType type;
    @Nonnull
    public final String htmlFile;
    public final boolean isBigBody;
    public final boolean isPixel;
    public final int platformId;
    public final int duration;
    public final boolean closeable;

    public BannerInfo(@Nonnull Types.BannerInfo bannerInfo) {
        this.id = bannerInfo.getId();
        this.type = BannerType.valueOf(bannerInfo.getType().toString());
        this.htmlFile = FILE_URL_PREFIX + bannerInfo.getHtml();
        this.isBigBody = bannerInfo.getIsBigBody();
        this.isPixel = bannerInfo.getIsPixel();
        this.platformId = bannerInfo.getPlatfromId();
        this.duration = bannerInfo.getDuration();
        this.closeable = bannerInfo.getCloseable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BannerInfo)) return false;

        BannerInfo that = (BannerInfo) o;

        if (closeable != that.closeable) return false;
        if (duration != that.duration) return false;
        if (id != that.id) return false;
        if (isBigBody != that.isBigBody) return false;
        if (isPixel != that.isPixel) return false;
        if (platformId != that.platformId) return false;
        if (!htmlFile.equals(that.htmlFile)) return false;
        if (type != that.type) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain over the same eight fields that equals compares, so
        // equal banners produce equal hashes.
        int result = id;
        result = 31 * result + type.hashCode();
        result = 31 * result + htmlFile.hashCode();
        result = 31 * result + (isBigBody ? 1 : 0);
        result = 31 * result + (isPixel ? 1 : 0);
        result = 31 * result + platformId;
        result = 31 * result + duration;
        result = 31 * result + (closeable ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static boolean isEmpty(@Nullable final BannerInfo bannerInfo){
        // A null banner counts as empty, and so does one whose URL is only the prefix.
        return bannerInfo == null ? true : bannerInfo.htmlFile.equals(FILE_URL_PREFIX);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // The type is written as its ordinal, with -1 for null, so the reading side must have the
        // same BannerType constant order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.htmlFile);
        // Booleans travel as single bytes, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(isBigBody ? (byte) 1 : (byte) 0);
        dest.writeByte(isPixel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.platformId);
        dest.writeInt(this.duration);
        dest.writeByte(closeable ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<BannerInfo> CREATOR = new Parcelable.Creator<BannerInfo>() {
        public BannerInfo createFromParcel(Parcel source) {
            return new BannerInfo(source);
        }

        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side alone shifts
     * every later field.
     */
    private BannerInfo(Parcel in) {
        this.id = in.readInt();
        int tmpType = in.readInt();
        // -1 restores a null type; any other value indexes BannerType.values().
        this.type = tmpType == -1 ? null : BannerType.values()[tmpType];
        this.htmlFile = in.readString();
        this.isBigBody = in.readByte() != 0;
        this.isPixel = in.readByte() != 0;
        this.platformId = in.readInt();
        this.duration = in.readInt();
        this.closeable = in.readByte() != 0;
    }
}
