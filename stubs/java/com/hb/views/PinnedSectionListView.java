// Stands in for PinnedSectionListView (com.hb.views; no registry here serves it): a ListView that
// keeps the header of the section being read (a row whose view type the adapter pins) drawn at
// its top, pushed up by the next header, with an optional shadow below it.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Draws the header of the section holding the first visible row over the list's top, pushed up by
 * the next header. This stub only draws it, so a tap on it goes to the row underneath, unlike the
 * library's list, which sends taps on the pinned header to its item click listener.
 */
public class PinnedSectionListView extends ListView {
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private final Paint mShadowPaint = new Paint();
    private int mShadowHeight = 4;
    private boolean mShadowVisible = true;
    private View mPinnedView;
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowPaint.setColor(0x40000000);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShadowPaint.setColor(0x40000000);
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    public void setShadowParams(int color, int height) {
        mShadowPaint.setColor(color);
        mShadowHeight = height;
        invalidate();
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        return adapter instanceof PinnedSectionListAdapter && position < adapter.getCount()
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        mPinnedView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isPinned(section)) section--;
        if (section < 0 || getChildCount() == 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) return;
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = getAdapter().getView(section, null, this);
            mPinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - mPinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mPinnedView.draw(canvas);
        if (mShadowVisible) canvas.drawRect(0, mPinnedView.getHeight(), width, mPinnedView.getHeight() + mShadowHeight, mShadowPaint);
        canvas.restore();
    }
}
