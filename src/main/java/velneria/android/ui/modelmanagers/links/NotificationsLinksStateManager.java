/*
 * Keeps one pending link from each of two sources, the activity's starting intent and a later
 * onIntent delivery, each with an opened flag. A link is handed out by getLink until it is marked
 * opened. The onIntent link takes priority in setLinkOpened, isLinkOpened and getLink whenever it
 * is non-null. createStateBundle and applyStateBundle carry all four fields across recreation.
 */
package velneria.android.ui.modelmanagers.links;

import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This object guarantees that a link will be opened only once
 * Its state can be saved to and restored from a Bundle
 */
public class NotificationsLinksStateManager {

    private static final String BF_IS_LINK_FROM_ACTIVITY_INTENT_OPENED = "isLinkFromActivityIntentOpened";
    private static final String BF_IS_LINK_FROM_ON_INTENT_OPENED = "isLinkFromOnIntentOpened";
    private static final String BF_LINK_FROM_ACTIVITY_INTENT = "linkFromActivityIntent";
    private static final String BF_LINK_FROM_ON_INTENT = "linkFromOnIntent";

    private boolean mIsLinkFromActivityIntentOpened;
    private boolean mIsLinkFromOnIntentOpened;
    private String mLinkFromActivityIntent;
    private String mLinkFromOnIntent;

    /**
     * A null bundle keeps the current state; missing keys restore null links and false flags.
     */
    public void applyStateBundle(@Nullable Bundle savedState) {
        if (savedState != null) {
            mLinkFromActivityIntent = savedState.getString(BF_LINK_FROM_ACTIVITY_INTENT, null);
            mLinkFromOnIntent = savedState.getString(BF_LINK_FROM_ON_INTENT, null);
            mIsLinkFromActivityIntentOpened = savedState.getBoolean(BF_IS_LINK_FROM_ACTIVITY_INTENT_OPENED, false);
            mIsLinkFromOnIntentOpened = savedState.getBoolean(BF_IS_LINK_FROM_ON_INTENT_OPENED, false);
        }
    }

    @Nonnull
    public Bundle createStateBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString(BF_LINK_FROM_ACTIVITY_INTENT, mLinkFromActivityIntent);
        bundle.putString(BF_LINK_FROM_ON_INTENT, mLinkFromOnIntent);
        bundle.putBoolean(BF_IS_LINK_FROM_ACTIVITY_INTENT_OPENED, mIsLinkFromActivityIntentOpened);
        bundle.putBoolean(BF_IS_LINK_FROM_ON_INTENT_OPENED, mIsLinkFromOnIntentOpened);
        return bundle;
    }

    /**
     * Once the activity-intent link is marked opened, any new value is refused and false is
     * returned, so a restored state does not hand out the starting link again.
     */
    public boolean setLinkFromActivityIntent(@Nullable final String linkFromActivityIntent) {
        final boolean linkSet;
        if (!mIsLinkFromActivityIntentOpened) {
            mLinkFromActivityIntent = linkFromActivityIntent;
            mIsLinkFromActivityIntentOpened = false;
            linkSet = true;
        } else {
            linkSet = false;
        }
        return linkSet;
    }

    /**
     * Always accepted: the new link replaces the old one and its opened flag is cleared, so the
     * new link is handed out again.
     */
    public boolean setLinkFromOnIntent(@Nullable final String linkFromOnIntent) {
        mLinkFromOnIntent = linkFromOnIntent;
        mIsLinkFromOnIntentOpened = false;
        return true;
    }

    /**
     * Marks only the source that getLink would return; with both links set, only the onIntent flag
     * changes.
     */
    public void setLinkOpened() {
        if(mLinkFromOnIntent != null) {
            mIsLinkFromOnIntentOpened = true;
        } else if(mLinkFromActivityIntent != null) {
            mIsLinkFromActivityIntentOpened = true;
        }
    }

    public boolean isLinkOpened() {
        if (mLinkFromOnIntent != null) {
            return mIsLinkFromOnIntentOpened;
        } else if(mLinkFromActivityIntent != null) {
            return mIsLinkFromActivityIntentOpened;
        } else {
            return false;
        }
    }

    /**
     * Gives data only if data wasn't opened
     * @return link data which will be opened
     */
    @Nullable
    public String getLink() {
        final String link;
        if (isLinkOpened()) {
            link = null;
        } else if(mLinkFromOnIntent != null) {
            link = mLinkFromOnIntent;
        } else if(mLinkFromActivityIntent != null) {
            link = mLinkFromActivityIntent;
        } else {
            link = null;
        }
        return link;
    }
}
