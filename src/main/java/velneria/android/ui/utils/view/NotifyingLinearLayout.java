/*
 * Reports each child position once, the first time that child overlaps the visible part of this
 * layout. A check runs whenever a parent scroll view forwards a scroll through onScrollNotify, and
 * once RENDER_DELAY milliseconds after attachment, to catch children that are visible without any
 * scrolling. mChildShownArray records the positions already reported and is never cleared, so a
 * listener set later gets the already-shown children replayed at once.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;

public class NotifyingLinearLayout extends LinearLayout implements NotifyableView {

    /**
     * One second, in milliseconds.
     */
    public static final int RENDER_DELAY = 1 * 1000;

    public interface OnChildShownListener {
        void onChildShown(View view, int position);
    }

    private OnChildShownListener mOnChildShownListener;
    private SparseBooleanArray mChildShownArray = new SparseBooleanArray();
    /**
     * Both rectangles are reused on every check, so scrolling allocates no new Rect objects.
     */
    private Rect mHitRect = new Rect();
    private Rect mDrawingRect = new Rect();

    public NotifyingLinearLayout(Context context) {
        this(context, null, 0);
    }

    public NotifyingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChildShownListener(OnChildShownListener onChildShownListener) {
        this.mOnChildShownListener = onChildShownListener;
        // Replays every position already marked shown, so a listener attached after scrolling
        // still learns about children that became visible earlier.
        if (mOnChildShownListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (mChildShownArray.get(i)) {
                    final View childView = getChildAt(i);
                    mOnChildShownListener.onChildShown(childView, i);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                handleScrollYChange(0);
            }
        }, RENDER_DELAY);
    }

    @Override
    public void onScrollNotify(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        handleScrollYChange(t);
    }

    private void handleScrollYChange(int scrollY) {
        final int childCount = getChildCount();

        for (int childPosition=0; childPosition<childCount; childPosition++) {
            if (!mChildShownArray.get(childPosition)) {
                View child = getChildAt(childPosition);
                if (child != null) {
                    child.getHitRect(mHitRect);

                    // A child not yet laid out has an empty hit rect, and its position is then
                    // judged by the next child's rect; for the last child getChildAt returns null,
                    // so the empty rect is tested as is.
                    if (mHitRect.isEmpty()) {

                        // если ещё ничего не нарисовалось, то берём hitRect следующего элемента
                        if (childPosition <= (childCount - 1)) {
                            final View nextChild = getChildAt(childPosition + 1);
                            if (nextChild != null) {
                                nextChild.getHitRect(mHitRect);
                            }
                        }
                    }

                    // The visible part of this layout in its own coordinates, which the child hit
                    // rects share; e.g. a visible band 300..1100 and a child at 900..1200 overlap,
                    // so that child is reported.
                    getLocalVisibleRect(mDrawingRect);
                    boolean visibleFullOrPartially = Rect.intersects(mHitRect, mDrawingRect);
                    if (visibleFullOrPartially) {
                        onChildShown(child, childPosition);
                    }
                }
            }
        }

    }

    private void onChildShown(View view, int position) {
        if (!mChildShownArray.get(position)) {
            if (mOnChildShownListener != null) {
                mOnChildShownListener.onChildShown(view, position);
            }

            mChildShownArray.append(position, true);
        }
    }
}
