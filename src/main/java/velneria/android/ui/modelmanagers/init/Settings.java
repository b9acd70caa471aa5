/*
 * Holds the app's settings: local choices (device type, document font size, selected region, user
 * id) plus server-sent regions, publishings, CSS, a stream URL and advertising and viewing limits.
 * An instance is built once from a Types.ModelSettings response, and can be passed as a Parcel and
 * rebuilt; the Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * Regions are kept as an ordered list, and publishings as a map from id to KomPublishing. Only the
 * device type, font size and region id can change after construction. Static methods keep a
 * separate on/off notification flag as one byte in a private app file.
 */
package velneria.android.ui.modelmanagers.init;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

import timber.log.Timber;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class Settings
        implements Parcelable {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // classes

    public static class KomRegion
            implements Parcelable {
        @Nonnull
        public final String name;
        public final int id;
        public final int parentId;
        public final int order;

        // Builder
        public KomRegion(@Nonnull Types.Region modelRegion) {
            // A null name from the model becomes "", so name is never null.
            this.name = getNonnullString(modelRegion.getName());
            this.id = modelRegion.getId();
            this.parentId = modelRegion.getParentId();
            this.order = modelRegion.getOrder();
        }

        // Parcelable
        private KomRegion(@Nonnull Parcel source) {
            // Reads fields in the same order writeToParcel writes them: name, id, parentId, order.
            this.name = getNonnullString(source.readString());
            this.id = source.readInt();
            this.parentId = source.readInt();
            this.order = source.readInt();
        }

        @Override
        public int describeContents() { return 0; }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.id);
            dest.writeInt(this.parentId);
            dest.writeInt(this.order);
        }

        // Parcelable.Creator
        public static final Parcelable.Creator<KomRegion> CREATOR = new Parcelable.Creator<KomRegion>() {
            @Override
            public KomRegion createFromParcel(Parcel source) {
                // A null Parcel yields null rather than a KomRegion.
                return (source != null ? new KomRegion(source) : null);
            }
            @Override
            public KomRegion[] newArray(int size) {
                return new KomRegion[size];
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static class KomPublishing
            implements Parcelable {
        public final int id;
        public final int color;
        @Nullable
        public final String imageUrlPath;
        @Nonnull
        public final String name;
        public final boolean isPeriodical;

        // Builder
        public KomPublishing(@Nonnull Types.Publishing modelPublishing, int defaultColor) {
            this.id = modelPublishing.getId();
            // Server colors arrive as six hex digits without an alpha part; prefixing "#ff" makes
            // them fully opaque, so "1a2b3c" parses as "#ff1a2b3c", that is 0xff1a2b3c.
            int comingColor = 0;
            try {
                comingColor = Color.parseColor("#ff" + modelPublishing.getColor());
            } catch(IllegalArgumentException iae) {
                // Any string Color.parseColor rejects, including a null color that becomes
                // "#ffnull", is logged and replaced by the caller's default color.
                Timber.w("Incorrect color: " + modelPublishing.getColor() + " for " + modelPublishing.getName() + ", " + iae);
                Timber.i("Handle incorrect color as #" + Integer.toHexString(defaultColor));
                comingColor = defaultColor;
            }
            this.color = comingColor;
            this.imageUrlPath = modelPublishing.getImage();
            this.name = getNonnullString(modelPublishing.getName());
            this.isPeriodical = modelPublishing.getPeriodical();
        }

        /**
         * Direct constructor with no color parsing; EMPTY_PUBLISHING uses it to build an all-zero
         * entry with an empty name.
         */
        public KomPublishing(int id, int color, @Nullable String imageUrlPath, @Nullable String name, boolean isPeriodical) {
            this.id =  id;
            this.color =  color;
            this.imageUrlPath =  imageUrlPath;
            this.name = getNonnullString(name);
            this.isPeriodical =  isPeriodical;
        }

        // Parcelable
        private KomPublishing(@Nonnull final Parcel source) {
            // Read order must match writeToParcel: id, color, image path, name, then the
            // periodical flag.
            this.id = source.readInt();
            this.color = source.readInt();
            this.imageUrlPath = source.readString();
            this.name = getNonnullString(source.readString());
            // The periodical flag travels as an int, with 1 meaning true and any other value
            // false.
            this.isPeriodical = (source.readInt() == 1);
        }

        @Override
        public int describeContents() { return 0; }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.color);
            dest.writeString(this.imageUrlPath);
            dest.writeString(this.name);
            dest.writeInt((this.isPeriodical ? 1 : 0));

        }

        // Parcelable.Creator
        public static final Parcelable.Creator<KomPublishing> CREATOR = new Parcelable.Creator<KomPublishing>() {
            @Override
            public KomPublishing createFromParcel(Parcel source) {
                return (source != null ? new KomPublishing(source) : null);
            }
            @Override
            public KomPublishing[] newArray(int size) {
                return new KomPublishing[size];
            }
        };
    }

    /**
     * Shared placeholder that getPublishingById returns for unknown ids, so callers never receive
     * null.
     */
    @Nonnull
    public static final  KomPublishing EMPTY_PUBLISHING = new KomPublishing(0, 0, null, "", false);

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Nonnull
    private Types.AndroidType mAndroidType;
    @Nonnull
    private final String mAppVersion;
    @Nonnull
    private Types.DocFontSize mDocFontSize;
    /**
     * Region id, font size and device type are the only fields with setters; everything else is
     * fixed at construction.
     */
    private int mRegionId;
    @Nonnull
    private final String mUserId;
    private final ArrayList<KomRegion> mRegions;

    /**
     * Keyed by publishing id so getPublishingById can look up a publishing directly.
     */
    private final SparseArray<KomPublishing> mPublishingsByIds;
    @Nonnull
    private final String mCss;
    private final String mFmStreamUrl;

    private final int mNewsUpdatePeriod;
    private final int mAdUpdatePeriod;
    private final int mAdSwitchPeriod;

    private final int mAdPromoDuration;
    private final int mAdInListPlace;
    private final int mAdFullscreenDuration;

    private final int mViewedCloseLimit;
    private final boolean mAdFullscreenCloseable;
    private final int mViewedPeriod;
    private final int mViewedWarningLimit;
    private final boolean mAdBottomEnabled;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ctor

    // Builder
    public Settings(@Nonnull final Types.ModelSettings modelSettings, int defaultPublishingColor) {
        // The map is created before filling, because both constructors insert into it further
        // down.
        this.mPublishingsByIds = new SparseArray<>();

        // A missing device type becomes AndroidTypeUnknown, which keeps writeToParcel's
        // getNumber() call free of nulls.
        this.mAndroidType = modelSettings.getAndroidType();
        if (this.mAndroidType == null) {
            this.mAndroidType = Types.AndroidType.AndroidTypeUnknown;
        }
        this.mAppVersion = getNonnullString(modelSettings.getAppVersion());
        this.mDocFontSize = modelSettings.getDocFontSize();
        if (this.mDocFontSize == null) {
            this.mDocFontSize = Types.DocFontSize.DocFontSizeUnknown;
        }
        this.mRegionId = modelSettings.getRegionId();
        this.mUserId = modelSettings.getUserId();

        // Regions, publishings, CSS, stream URL and all periods and limits come from this nested
        // server block.
        final Types.Settings serverSettings = modelSettings.getServerSettings();

        // regions
        this.mRegions = new ArrayList<KomRegion>();
        final int countRegions = serverSettings.getRegionsCount();
        // Regions keep the server's index order, 0 to count minus one.
        for (int i = 0; i < countRegions; i++) {
            final Types.Region modelRegion = serverSettings.getRegions(i);
            final KomRegion gorodishko = new KomRegion(modelRegion);
            this.mRegions.add(gorodishko);
        }

        // publishings
        final int countPublishings = serverSettings.getPublishingsCount();
        for (int i = 0; i < countPublishings; i++) {
            final Types.Publishing modelPublishing = serverSettings.getPublishings(i);
            final KomPublishing komPublishing = new KomPublishing(modelPublishing, defaultPublishingColor);
            // If two publishings share an id, the later one replaces the earlier one in the map.
            this.mPublishingsByIds.put(komPublishing.id, komPublishing);
        }

        this.mCss = serverSettings.getCss();
        this.mFmStreamUrl = serverSettings.getFmStream();

        this.mNewsUpdatePeriod = serverSettings.getNewsUpdatePeriod();
        this.mAdUpdatePeriod = serverSettings.getAdUpdatePeriod();
        this.mAdSwitchPeriod = serverSettings.getAdSwitchPeriod();

        this.mAdPromoDuration = serverSettings.getAdPromoDuration();
        this.mAdInListPlace = serverSettings.getAdInListPlace();
        this.mAdFullscreenDuration = serverSettings.getAdFullscreenDuration();

        this.mViewedCloseLimit = serverSettings.getViewedCloseLimit();
        this.mAdFullscreenCloseable = serverSettings.getAdFullscreenCloseable();
        this.mViewedPeriod = serverSettings.getViewedPeriod();
        this.mViewedWarningLimit = serverSettings.getViewedWarningLimit();
        this.mAdBottomEnabled = serverSettings.getAdBottomEnabled();
    }

    // Parcelable
    public Settings(@Nonnull final Parcel source) {
        this.mPublishingsByIds = new SparseArray<>();

        // The Parcel stores enum numbers; if valueOf gives null for a number, the field falls back
        // to the Unknown constant.
        this.mAndroidType = Types.AndroidType.valueOf(source.readInt());
        if (this.mAndroidType == null) {
            this.mAndroidType = Types.AndroidType.AndroidTypeUnknown;
        }
        this.mAppVersion = getNonnullString(source.readString());
        this.mDocFontSize = Types.DocFontSize.valueOf(source.readInt());
        if (this.mDocFontSize == null) {
            this.mDocFontSize = Types.DocFontSize.DocFontSizeUnknown;
        }
        this.mRegionId = source.readInt();
        this.mUserId = source.readString();

        // regions
        this.mRegions = new ArrayList<KomRegion>();
        // Regions were written as a typed list, so they are read back through KomRegion.CREATOR in
        // the same order.
        source.readTypedList(this.mRegions, KomRegion.CREATOR);

        // publishings
        {
            final ArrayList<Settings.KomPublishing> comingPublishings = new ArrayList<>();
            // Publishings travel as a flat typed list and are re-keyed by id here, rebuilding the
            // map.
            source.readTypedList(comingPublishings, Settings.KomPublishing.CREATOR);
            for (final Settings.KomPublishing komPublishing : comingPublishings) {
                this.mPublishingsByIds.put(komPublishing.id, komPublishing);
            }
        }

        this.mCss = source.readString();
        this.mFmStreamUrl = source.readString();

        this.mNewsUpdatePeriod = source.readInt();
        this.mAdUpdatePeriod = source.readInt();
        this.mAdSwitchPeriod = source.readInt();

        this.mAdPromoDuration = source.readInt();
        this.mAdInListPlace = source.readInt();
        this.mAdFullscreenDuration = source.readInt();

        this.mViewedCloseLimit = source.readInt();
        // Booleans in this Parcel use 0 for true, matching writeToParcel, which writes 0 when the
        // flag is set; the bottom-ad flag below uses the same encoding.
        this.mAdFullscreenCloseable = (source.readInt() == 0);
        this.mViewedPeriod = source.readInt();
        this.mViewedWarningLimit = source.readInt();
        this.mAdBottomEnabled = (source.readInt() == 0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // set

    public void setAndroidType(@Nonnull Types.AndroidType androidType) {
        this.mAndroidType = androidType;
    }
    public void setDocFontSize(@Nonnull Types.DocFontSize docFontSize) {
        this.mDocFontSize = docFontSize;
    }
    public void setRegionId(int regionId) {
        this.mRegionId = regionId;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // get

    @Nonnull
    public Types.AndroidType getAndroidType() {
        return this.mAndroidType;
    }
    @Nonnull
    public String getAppVersion() {
        return this.mAppVersion;
    }
    @Nonnull
    public Types.DocFontSize getDocFontSize() {
        return this.mDocFontSize;
    }
    public int getRegionId() {
        return this.mRegionId;
    }

    public @Nonnull String getUserId() {
        return this.mUserId;
    }

    @Nonnull
    public String getCss() {
        return this.mCss;
    }
    public String getFmStreamUrl() {
        return this.mFmStreamUrl;
    }

    public int getNewsUpdatePeriod() {
        return this.mNewsUpdatePeriod;
    }
    public int getAdUpdatePeriod() {
        return this.mAdUpdatePeriod;
    }
    public int getAdSwitchPeriod() {
        return this.mAdSwitchPeriod;
    }

    public int getAdPromoDuration() {
        return this.mAdPromoDuration;
    }
    public int getAdInListPlace() {
        return this.mAdInListPlace;
    }
    public int getAdFullscreenDuration() {
        return this.mAdFullscreenDuration;
    }

    public int getViewedCloseLimit() {
        return this.mViewedCloseLimit;
    }
    public boolean isAdFullscreenCloseable() {
        return this.mAdFullscreenCloseable;
    }
    public int getViewedPeriod() {
        return this.mViewedPeriod;
    }
    public int getViewedWarningLimit() {
        return this.mViewedWarningLimit;
    }
    public boolean isAdBottomEnabled() {
        return this.mAdBottomEnabled;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<KomRegion> getRegions() {
        // Returns the held list itself, so changes made by a caller also change this object's
        // regions.
        return this.mRegions;
    }

    @Nonnull
    public KomPublishing getPublishingById(int id) {
        // For an id missing from the map, e.g. 42 when only 1 and 7 are stored, get returns null
        // and EMPTY_PUBLISHING is returned instead.
        KomPublishing publishing = this.mPublishingsByIds.get(id);
        if (publishing == null) {
            publishing = EMPTY_PUBLISHING;
        }
        return publishing;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // notification

    private static boolean mNotificationState;
    /**
     * Name of the private app file whose single byte holds the notification flag.
     */
    private static String mNotificationStateFileName = "ANOTIFICATION0_STATE0_STATE9";
    /**
     * Reads the flag from the file and also stores it in the shared static field.
     */
    public static boolean getNotificationState(Context context) {
        // Starts at true, so an IOException leaves the result true.
        mNotificationState = true;
        try {
            final File file = context.getFileStreamPath(Settings.mNotificationStateFileName);
            boolean exists = file.exists();
            // With no file yet, the default of 1 makes notifications on.
            int notificationState = 1;
            if (  exists ) {
                FileInputStream fis = context.openFileInput(Settings.mNotificationStateFileName);
                // read() returns the first byte, or -1 for an empty file; -1 is non-zero, so an
                // empty file also reads as on.
                notificationState = fis.read();
                fis.close();
            }
            // Only a stored byte of 0 means off.
            mNotificationState = ( notificationState != 0);
        } catch (IOException  e) {
            e.printStackTrace();
        }
        return mNotificationState;

    }
    /**
     * Updates the static field first, so the in-memory value changes even if the write below fails
     * or is skipped.
     */
    public static void setNotificationState(Context context, boolean value) {
        mNotificationState = value;
        try {
            final File file = context.getFileStreamPath(Settings.mNotificationStateFileName);
            boolean exists = file.exists();
            if ( !exists ) {
                // Creates the file when missing, so the canWrite check below has a file to test.
                file.createNewFile();
            }
            if ( file.canWrite() ) {
                // MODE_PRIVATE replaces the file's contents, so the file always holds just the
                // latest single byte.
                FileOutputStream fos = context.openFileOutput(Settings.mNotificationStateFileName, Context.MODE_PRIVATE);
                if ( value ) {
                    fos.write(1);
                }
                else {
                    fos.write(0);
                }
                fos.close();
            }

        } catch (IOException  e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // helpers

    @Nonnull
    static private String getNonnullString(@Nullable String string) {
        // Maps null to "" so @Nonnull String fields always have a value.
        return ( string == null ? "" : string );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the Parcel layout; the Parcel constructor must read the same
        // fields in the same order.
        dest.writeInt(this.mAndroidType.getNumber());
        dest.writeString(this.mAppVersion);
        dest.writeInt(this.mDocFontSize.getNumber());
        dest.writeInt(this.mRegionId);
        dest.writeString(this.mUserId);

        dest.writeTypedList(this.mRegions);

        // SparseArray has no direct Parcel form, so its values are copied into a list in ascending
        // key order and written as a typed list.
        final int publishingsCount = this.mPublishingsByIds.size();
        final ArrayList<KomPublishing> komPublishings = new ArrayList<>(publishingsCount);
        for(int i = 0; i < publishingsCount; i++){
            final KomPublishing keyPubli = this.mPublishingsByIds.valueAt(i);
            komPublishings.add(keyPubli);
        }
        dest.writeTypedList(komPublishings);

        dest.writeString(this.mCss);
        dest.writeString(this.mFmStreamUrl);

        dest.writeInt(this.mNewsUpdatePeriod);
        dest.writeInt(this.mAdUpdatePeriod);
        dest.writeInt(this.mAdSwitchPeriod);

        dest.writeInt(this.mAdPromoDuration);
        dest.writeInt(this.mAdInListPlace);
        dest.writeInt(this.mAdFullscreenDuration);

        dest.writeInt(this.mViewedCloseLimit);
        // true is written as 0 and false as 1, the reverse of KomPublishing; the reading
        // constructor decodes 0 as true.
        dest.writeInt(this.mAdFullscreenCloseable ? 0 : 1);
        dest.writeInt(this.mViewedPeriod);
        dest.writeInt(this.mViewedWarningLimit);
        dest.writeInt(this.mAdBottomEnabled ? 0 : 1);
    }
    // Parcelable Creator
    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel source) {
            // A null Parcel yields null rather than a Settings.
            return (source == null ? null : new Settings(source));
        }
        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

}
