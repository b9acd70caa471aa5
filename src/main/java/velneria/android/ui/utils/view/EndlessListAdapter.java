/*
 * Wraps a list adapter as an endless adapter that shows pending rows and asks a wrapper to load
 * more. cacheInBackground fires one loadMore per cycle, and appendCachedData re-arms it.
 */
package velneria.android.ui.utils.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.endless.EndlessAdapter;

import javax.annotation.Nonnull;

public class EndlessListAdapter extends EndlessAdapter {
    public static final int BIG_LIST_PENDING_VIEW_COUNT = 16;

    public interface IEndlessAdapterWrap {
        public int getPendingViewResId();

        void loadMore();
    }

    @Nonnull
    private IEndlessAdapterWrap wrapper;
    private int mPendingViewCount = 1;
    private boolean mRequestSent;

    @Override
    public int getCount() {
        // Adds mPendingViewCount rows on top of whatever count the base adapter reports.
        return super.getCount() + mPendingViewCount;
    }

    public EndlessListAdapter(ListAdapter wrapped, IEndlessAdapterWrap wrapper) {
        super(wrapped);
        this.wrapper = wrapper;
    }

    /**
     * Set pending view count to specified int.
     * Negative numbers are ignored.
     */
    public void setPendingViewCount(final int pendingViewCount) {
        if (pendingViewCount < 0) {
            return;
        }

        mPendingViewCount = pendingViewCount;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        return View.inflate(parent.getContext(), wrapper.getPendingViewResId(), null);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        // The mRequestSent flag stops repeated calls from issuing duplicate loadMore requests
        // until appendCachedData clears it. Any call made while a request is out returns false.
        if (!mRequestSent) {
            wrapper.loadMore();
            mRequestSent = true;
            return true;
        }
        return false;
    }

    @Override
    protected void appendCachedData() {
        // Clearing the flag lets the next cacheInBackground call request more.
        mRequestSent = false;
    }
}
