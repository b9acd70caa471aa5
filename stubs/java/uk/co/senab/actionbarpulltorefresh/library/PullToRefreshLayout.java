// Stands in for ActionBar-PullToRefresh 0.7's PullToRefreshLayout (no registry here serves it): a
// FrameLayout whose pulls, seen before its children take them, go to the attacher.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    private PullToRefreshAttacher mAttacher;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
        mAttacher = attacher;
        attacher.addRefreshableView(this, listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mAttacher != null) mAttacher.onTouch(this, event);
        return super.dispatchTouchEvent(event);
    }
}
