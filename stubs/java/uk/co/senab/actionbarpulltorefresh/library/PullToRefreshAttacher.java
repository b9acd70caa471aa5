// Stands in for ActionBar-PullToRefresh 0.7 (no registry here serves it): one attacher per
// activity; pulling a refreshable view down from its top by a third of its height starts a
// refresh, shown by a progress bar along the top of the window until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each touch goes through onTouch, which returns false so the view still handles it. A down
 * records its Y only when the view, or a non-list group's first child, cannot scroll up; any
 * action other than down or move clears it. Disabling blocks only new pulls, and a refresh already
 * running blocks another until setRefreshComplete.
 */
public class PullToRefreshAttacher implements View.OnTouchListener {
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final Map<Activity, PullToRefreshAttacher> sAttachers = new WeakHashMap<>();

    private final Map<View, OnRefreshListener> mRefreshableViews = new WeakHashMap<>();
    private final ProgressBar mProgressBar;
    private boolean mEnabled = true;
    private boolean mRefreshing;
    private float mDownY = -1;

    public static PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = sAttachers.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity);
            sAttachers.put(activity, attacher);
        }
        return attacher;
    }

    private PullToRefreshAttacher(Activity activity) {
        mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mProgressBar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void addRefreshableView(View view, OnRefreshListener listener) {
        mRefreshableViews.put(view, listener);
        if (!(view instanceof PullToRefreshLayout)) view.setOnTouchListener(this);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    private void setRefreshing(View view, boolean refreshing) {
        if (mRefreshing == refreshing) return;
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        OnRefreshListener listener = mRefreshableViews.get(view);
        if (refreshing && listener != null) listener.onRefreshStarted(view);
    }

    public void setRefreshComplete() {
        setRefreshing(null, false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View content = view instanceof ViewGroup && !(view instanceof AbsListView) && ((ViewGroup) view).getChildCount() > 0
                ? ((ViewGroup) view).getChildAt(0) : view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = content.canScrollVertically(-1) ? -1 : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEnabled && !mRefreshing && mDownY >= 0 && event.getY() - mDownY > view.getHeight() / 3f) {
                    mDownY = -1;
                    setRefreshing(view, true);
                }
                break;
            default:
                mDownY = -1;
        }
        return false;
    }
}
