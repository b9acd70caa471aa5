/*
 * Base for fragment-level loaders that hold at most one CleverReceiver between start and stop,
 * plus a static helper that picks INTERNET_REQUEST_ONLY or BOTH_REQUESTS from a paging cursor. The
 * nested page-manager variant adds a page manager and an integer page id used to look up an
 * incremental id. UpdateInfo is that Parcelable cursor: a string or int before id, a before time
 * and a last change id, merged by its update overloads and split into upward and downward
 * requests.
 */
package velneria.android.ui.modelmanagers.base;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;

import org.omich.velo.handlers.INistener;

public abstract class FragmentConnectivityManager<BLModelType, ViewModelType> {

    @Nonnull
    private IPageConnectivity mPageConnectivity;
    /**
     * Null until setOnLoadedHandler supplies a handler, and it can be reset to null there, so any
     * use must check for null first.
     */
    protected @Nullable
    INistener<ViewModelType> mLoadedHandler;
    protected final String mPageId;
    /**
     * Non-null exactly while the manager is started; start and stop use it as the running flag.
     */
    protected @Nullable
    CleverReceiver<BLModelType> mActiveReceiver;

    public FragmentConnectivityManager(@Nonnull IPageConnectivity pageConnectivity, @Nonnull String pageId) {
        mPageConnectivity = pageConnectivity;
        mPageId = pageId;
    }

    /**
     * A second start while running does nothing, so createReceiver and loadData run once per
     * cycle; the receiver is stored before loadData so loadData can already reach it.
     */
    public void start() {
        if (mActiveReceiver == null) {
            mActiveReceiver = createReceiver();
            loadData();
        }
    }

    /**
     * Stopping when not started is a no-op; clearing the field after stopLoading lets the next
     * start create a fresh receiver.
     */
    public void stop() {
        if (mActiveReceiver != null) {
            mActiveReceiver.stopLoading();
            mActiveReceiver = null;
        }
    }

    protected abstract CleverReceiver<BLModelType> createReceiver();
    protected abstract void loadData();

    /**
     * Null gives BOTH_REQUESTS; a non-empty change id, or a positive time paired with a positive
     * int id or non-empty string id, gives INTERNET_REQUEST_ONLY. Time 1000 with int id 5 is
     * internet-only, but time 1000 with no id, or id 5 with time 0, gives BOTH_REQUESTS.
     */
    public static int getRequestType(@Nullable UpdateInfo updateInfo) {
        if (updateInfo != null) {
            boolean hasLastChangeId = updateInfo.getLastChangeId().length() > 0;
            boolean hasBeforeUniTime = updateInfo.getBeforeUnixTime() > 0;
            boolean hasBeforeIdInt = updateInfo.getBeforeIdInt() > 0;
            boolean hasBeforeIdString = updateInfo.getBeforeIdString().length() > 0;
            if (hasLastChangeId || hasBeforeUniTime && hasBeforeIdInt || hasBeforeUniTime && hasBeforeIdString) {
                return CleverReceiver.INTERNET_REQUEST_ONLY;
            }
        }
        return CleverReceiver.BOTH_REQUESTS;
    }

    @Nonnull
    public IPageConnectivity getPageConnectivity() {
        return mPageConnectivity;
    }

    public void setOnLoadedHandler(@Nullable INistener<ViewModelType> handler) {
        mLoadedHandler = handler;
    }

    public static abstract class PageManagerBasedConnectivityManager<BLModelType, ViewModelType> extends FragmentConnectivityManager<BLModelType, ViewModelType> {

        private final IPageManager mPageManager;
        private final int mUniquePageId;

        public PageManagerBasedConnectivityManager(@Nonnull IPageManager pageManager, int uniquePageId, @Nonnull IPageConnectivity pageConnectivity, @Nonnull String pageId) {
            super(pageConnectivity, pageId);
            mPageManager = pageManager;
            mUniquePageId = uniquePageId;
        }

        public IPageManager getPageManager() {
            return mPageManager;
        }

        /**
         * Delegates to the page manager, keyed by the unique page id given at construction.
         */
        protected int getPageIncrementalId() {
            return mPageManager.getPageIncrementalId(mUniquePageId);
        }
    }

    public interface OnChangeUpdateInfoListener {
        void onChangeUpdateInfo(UpdateInfo updateInfo, boolean added);
    }

    public static final class UpdateInfo implements Parcelable {

        // Empty ids, empty change id and zero time mean an initial request
        @Nonnull
        private String mBeforeIdString;

        /**
         * Zero means no int id; getRequestType counts only values above zero, so a negative id
         * also reads as absent.
         */
        private int mBeforeIdInt;

        /**
         * Zero means no time; only values above zero count as a set cursor in getRequestType.
         */
        private long mBeforeUnixTime;

        @Nonnull
        private String mLastChangeId;

        public UpdateInfo(@Nonnull String beforeId, int beforeId_int, long beforeUnixTime, @Nonnull String lastChangeId) {
            mBeforeIdString = beforeId;
            mBeforeIdInt = beforeId_int;
            mBeforeUnixTime = beforeUnixTime;
            mLastChangeId = lastChangeId;
        }

        /**
         * String-id form: the int id is set to zero, its absent value.
         */
        public UpdateInfo(@Nonnull String beforeId, long beforeUnixTime, @Nonnull String lastChangeId) {
            mBeforeIdString = beforeId;
            mBeforeUnixTime = beforeUnixTime;
            mLastChangeId = lastChangeId;
            mBeforeIdInt = 0;
        }

        public UpdateInfo(int beforeId, long beforeUnixTime, @Nonnull String lastChangeId) {
            mBeforeIdInt = beforeId;
            mBeforeUnixTime = beforeUnixTime;
            mLastChangeId = lastChangeId;
            mBeforeIdString = "";
        }

        @Nonnull
        public static UpdateInfo emptyUpdateInfo() {
            return new UpdateInfo("", 0, 0, "");
        }

        /**
         * Equal input changes nothing and returns true. Otherwise the cursor moves when the other
         * time is not newer or this time is zero: this 500, other 300 copies both ids and time 300
         * and returns true; this 300, other 500 keeps the cursor and returns false. The change id
         * is copied either way, even when empty.
         */
        public boolean update(@Nonnull UpdateInfo updateInfo) {
            if (! this.equals(updateInfo)) {
                boolean toTheEnd = (this.mBeforeUnixTime >= updateInfo.mBeforeUnixTime) || (this.mBeforeUnixTime == 0);

                if (toTheEnd) {
                    this.mBeforeIdString = updateInfo.mBeforeIdString;
                    this.mBeforeIdInt = updateInfo.mBeforeIdInt;
                    this.mBeforeUnixTime = updateInfo.mBeforeUnixTime;
                }
                this.mLastChangeId = updateInfo.getLastChangeId();

                return toTheEnd;
            }
            return true;
        }

        /**
         * Returns false with no change if either string is empty. A current time of zero does not
         * force the move here: from time 0, beforeTime 100 fails 0 >= 100, so only the change id
         * is taken. The int id is left untouched.
         */
        public boolean update(@Nonnull String beforeId, long beforeTime, @Nonnull String changed) {
            if (!(beforeId.isEmpty() || changed.isEmpty())) {
                boolean toTheEnd = this.mBeforeUnixTime >= beforeTime;
                if (toTheEnd) {
                    this.mBeforeIdString = beforeId;
                    this.mBeforeUnixTime = beforeTime;
                }

                this.mLastChangeId = changed;
                return toTheEnd;
            }
            return false;
        }

        /**
         * No emptiness checks: the change id is replaced even when empty, and the string id is
         * never touched.
         */
        public boolean update(int beforeId, long beforeTime, @Nonnull String changed) {
            boolean toTheEnd = this.mBeforeUnixTime >= beforeTime;
            if (toTheEnd) {
                this.mBeforeIdInt = beforeId;
                this.mBeforeUnixTime = beforeTime;
            }

            this.mLastChangeId = changed;
            return toTheEnd;
        }

        public boolean update(int beforeId, long beforeTime) {
            boolean toTheEnd = this.mBeforeUnixTime >= beforeTime;
            if (toTheEnd) {
                this.mBeforeIdInt = beforeId;
                this.mBeforeUnixTime = beforeTime;
            }
            return toTheEnd;
        }

        public boolean update(String beforeId, long beforeTime) {
            boolean toTheEnd = this.mBeforeUnixTime >= beforeTime;
            if (toTheEnd) {
                this.mBeforeIdString = beforeId;
                this.mBeforeUnixTime = beforeTime;
            }
            return toTheEnd;
        }

        @Nonnull
        public String getBeforeIdString() {
            return mBeforeIdString;
        }

        public int getBeforeIdInt() {
            return mBeforeIdInt;
        }

        public long getBeforeUnixTime() {
            return mBeforeUnixTime;
        }

        @Nonnull
        public String getLastChangeId() {
            return mLastChangeId;
        }

        /**
         * Keeps only the change id, so getRequestType returns INTERNET_REQUEST_ONLY when it is
         * non-empty and BOTH_REQUESTS otherwise.
         */
        public UpdateInfo requestInfoUp() {
            return new UpdateInfo("", 0, 0, mLastChangeId);
        }

        /**
         * Drops the change id, so getRequestType depends only on the cursor: a positive time with
         * a set id gives INTERNET_REQUEST_ONLY.
         */
        public UpdateInfo requestInfoDown() {
            return new UpdateInfo(this.mBeforeIdString, this.mBeforeIdInt, this.mBeforeUnixTime, "");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order string, int, long, string must match the read order in
            // CREATOR.createFromParcel exactly, as a Parcel carries no field names.
            dest.writeString(mBeforeIdString);
            dest.writeInt(mBeforeIdInt);
            dest.writeLong(mBeforeUnixTime);
            dest.writeString(mLastChangeId);
        }

        public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
            public UpdateInfo createFromParcel(Parcel source) {
                String beforeIdString = source.readString();
                int    beforeIdInt    = source.readInt();
                long   beforeTime     = source.readLong();
                String changeId       = source.readString();
                return new UpdateInfo(beforeIdString, beforeIdInt, beforeTime, changeId);
            }

            public UpdateInfo[] newArray(int size) {
                return new UpdateInfo[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UpdateInfo)) return false;

            UpdateInfo that = (UpdateInfo) o;

            if (mBeforeUnixTime != that.mBeforeUnixTime) return false;
            if (mBeforeIdInt != that.mBeforeIdInt) return false;
            if (!mBeforeIdString.equals(that.mBeforeIdString)) return false;
            //noinspection SimplifiableIfStatement
            if (!mLastChangeId.equals(that.mLastChangeId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            result = mBeforeIdString.hashCode();
            result = 31 * result + mBeforeIdInt;
            result = 31 * result + (int) (mBeforeUnixTime ^ (mBeforeUnixTime >>> 32));
            result = 31 * result + mLastChangeId.hashCode();
            return result;
        }
    }
}
