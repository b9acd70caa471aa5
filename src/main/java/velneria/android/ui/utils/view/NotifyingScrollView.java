/*
 * Forwards scroll changes to a listener and to a sole NotifyableView child. It also defers
 * setScrollY until the content is tall enough to reach the requested offset. Deferred calls retry
 * every TIME_DELAY milliseconds, counted in mSensor, and the restore listener fires once the
 * offset is finally applied.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Extends ScrollView to add a ScrollViewListener
 *
 */
public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    public interface OnRestoreScrollPositionListener {
        void restored();
    }

    private OnScrollChangedListener mOnScrollChangedListener;
    private OnRestoreScrollPositionListener mOnRestoreScrollPositionListener;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);

            // Forwarding to the child sits inside the listener check, so it happens only while an
            // OnScrollChangedListener is set and only when the single child implements
            // NotifyableView.
            boolean onScrollListenerEnabled = getChildCount() == 1;
            if (onScrollListenerEnabled) {
                View rootView = getChildAt(0);
                if (rootView != null && rootView instanceof NotifyableView) {
                    final NotifyableView article = (NotifyableView) rootView;
                    article.onScrollNotify(l, t, oldl, oldt);
                }
            }
        }
    }

    /**
     * Counts the pending retries of setScrollY; it is reset to zero whenever an offset is applied.
     */
    private int mSensor;
    public static final int MAX_SENSOR = 10;
    public static final int TIME_DELAY = 100;

    @Override
    public void setScrollY(int value) {
        if (value<0)
            value = 0;
        if (this.getChildCount() > 0) {
            int t = getChildAt(0).getHeight();
            int thisHeight = getHeight();
            // The target is out of reach while viewport height plus offset exceeds the content
            // height; e.g. content 2000, view 800, value 1500 gives 2300 > 2000, so the call is
            // posted again.
            if ((thisHeight + value) > t && mSensor < MAX_SENSOR) {
                mSensor++;
                final int finalValue = value;
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setScrollY(finalValue);
                    }
                }, TIME_DELAY);
            } else {
                // After MAX_SENSOR retries the offset is clamped to the largest reachable one,
                // content height minus viewport height, which is 1200 in that example.
                if(mSensor >= MAX_SENSOR)
                    value = t - thisHeight;
                mSensor = 0;
                super.setScrollY(value);
                if(mOnRestoreScrollPositionListener != null) {
                    mOnRestoreScrollPositionListener.restored();
                }
            }
        } else {
            // With no child there is nothing to wait for, so the value is applied at once.
            mSensor = 0;
            super.setScrollY(value);
            if(mOnRestoreScrollPositionListener != null) {
                mOnRestoreScrollPositionListener.restored();
            }
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setmOnRestoreScrollPositionListener(OnRestoreScrollPositionListener onRestoreScrollPositionListener) {
        this.mOnRestoreScrollPositionListener = onRestoreScrollPositionListener;
    }
}
