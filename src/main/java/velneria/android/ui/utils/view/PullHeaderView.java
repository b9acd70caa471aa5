/*
 * Lays a header above a single scrollable child and lets a vertical drag slide both down until the
 * header is fully shown, or back up until it is hidden. onMeasure takes the pull range from the
 * header's measured height. The touch methods turn moves into a pull offset between 0 and that
 * range, and dispatchDraw applies the offset as translations on each draw. A scroll listener on
 * the child enables pulling only while the child sits at its top; when the view is disabled or the
 * range is 0, both touch methods ignore events. Reaching either end of the range stops the drag
 * and reports to the listener.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import javax.annotation.Nonnull;

import velneria.android.ui.templates.documents.mosaic.MosaicView;

public class PullHeaderView extends FrameLayout {

    @Nonnull
    public static final String LOG_TAG = PullHeaderView.class.getSimpleName();

    /**
     * Y of the last down event, or -1 after resetTouch; intercept only starts a drag while this is
     * above 0.
     */
    private int mInitialMotionY;

    /**
     * Y that the first step of the current pull segment is measured from; set when a drag starts
     * or a pull segment ends.
     */
    private int mPullBeginY;

    /**
     * Y of the previous handled move. It is -1 after resetTouch, or 0 before any reset, so the
     * first move of a drag gives no real step and the pull methods use mPullBeginY for it instead.
     */
    private int mLastMotionY;

    private View mHeaderView;
    private View mPullableView;

    private boolean mIsBeingDragged;

    /**
     * mCurrentPullOffset is how far header and child are pushed down, clamped to
     * 0..mMaxPullOffset. mMaxPullOffset is the header's measured height and stays 0 until
     * measured, which turns touch handling off.
     */
    private int mCurrentPullOffset;
    private int mMaxPullOffset;

    /**
     * False until the first step of a pull segment is applied; that step is measured from
     * mPullBeginY, later ones from per-move deltas.
     */
    private boolean mIsPulling;

    /**
     * Set when the header reaches full height and cleared by the next upward pull, so
     * onHeaderPulling fires once per return.
     */
    private boolean mPulled;

    private IPullHeaderEventListener mPullHeaderEventListener;

    public PullHeaderView(Context context) {
        super(context);
    }

    public PullHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The range is re-read on every measure so it follows the header's height; bringing the
        // header to front keeps it drawn over the child.
        if (mHeaderView != null) {
            mMaxPullOffset = mHeaderView.getMeasuredHeight();
            mHeaderView.bringToFront();
        }
    }

    /**
     * The old header is removed, and both offsets and the child's translation are zeroed so
     * nothing stays shifted. A null header leaves the range at 0, so pulling is off.
     */
    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
            mMaxPullOffset = 0;
            mCurrentPullOffset = 0;
            if (mPullableView != null) {
                mPullableView.setTranslationY(0);
            }
        }
        mHeaderView = headerView;
        if (mHeaderView != null) {
            // super.addView bypasses this class's addView override, so the header is not taken as
            // the pullable child.
            super.addView(mHeaderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPullHeaderEventListener(IPullHeaderEventListener pullHeaderEventListener) {
        mPullHeaderEventListener = pullHeaderEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Watches the gesture until it should become a pull, then returns true so later moves
        // reach onTouchEvent.
        if (!isEnabled() || mMaxPullOffset == 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                resetTouch();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!mIsBeingDragged && mInitialMotionY > 0) {
                    final int y = (int) event.getY();
                    int yDiff = y - mInitialMotionY;

                    // An upward move while the header is hidden is left to the child, so the child
                    // can scroll normally.
                    if (yDiff < 0 && mCurrentPullOffset == 0) {
                        return false;
                    }

                    // Any vertical change starts the drag at the current y. A move with none
                    // resets touch, which sets mInitialMotionY to -1, so this gesture is no longer
                    // considered until the next down.
                    if (Math.abs(yDiff) > 0) {
                        mIsBeingDragged = true;
                        onPullStarted(y);
                    } else {
                        resetTouch();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                if (!mIsBeingDragged) {
                    mInitialMotionY = (int) event.getY();
                }
                break;
            }

        }

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mMaxPullOffset == 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending the pull clears mIsPulling, so the next pull measures its first step from
                // its begin point again.
                if (mIsBeingDragged) {
                    onPullEnded(0);
                }
                resetTouch();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int y = (int) event.getY();

                // Moves that repeat the last y are skipped, so yDx is never 0 below.
                if (mIsBeingDragged && y != mLastMotionY) {
                    int yDx = y - mLastMotionY;
                    mLastMotionY = y;

                    // Down moves grow the offset until the range end and up moves shrink it until
                    // 0. A move toward an end that is already reached only restarts the segment at
                    // y: with the header fully shown, a downward move ends the segment, and the
                    // next upward move is measured from that y.
                    if (yDx >= 0 && mCurrentPullOffset != mMaxPullOffset) {
                        onPullDown(y, yDx);
                    } else if (yDx < 0 && mCurrentPullOffset != 0) {
                        onPullUp(y, yDx);
                    } else {
                        onPullEnded(y);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                break;
            }
        }

        return mIsBeingDragged;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        addChild(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        addChild(child);
    }

    /**
     * Takes the first added child as the pullable view and throws on a second one.
     */
    private void addChild(View child) {
        if (mPullableView != null) {
            throw new IllegalStateException("PullHeaderView can have only one child");
        }

        mPullableView = child;
        // The listener sits on the tree's shared observer, so it runs on scroll changes anywhere
        // in the hierarchy. Each run enables pulling only when the child is at its top and sets
        // this view's scroll to 0 or 1 to match.
        mPullableView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isReadyForPull()) {
                    setScrollY(0);
                    setEnabled(true);
                } else {
                    setScrollY(1);
                    setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mHeaderView != null) {

            // At offset 0 the header sits its full height above the top, and it slides down with
            // the child: a range of 200 and an offset of 50 put the header at -150 and the child
            // at 50. A header needs a pullable child, since the child is translated
            // unconditionally.
            final int newY = -mMaxPullOffset + mCurrentPullOffset;
            mHeaderView.setTranslationY(newY);
            mPullableView.setTranslationY(mCurrentPullOffset);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Clears the drag; the -1 values fail the intercept's above-0 test until a new down arrives.
     */
    void resetTouch() {
        mIsBeingDragged = false;
        mInitialMotionY = -1;
        mLastMotionY = -1;
        mPullBeginY = -1;
    }

    void onPullStarted(int y) {
        mPullBeginY = y;
    }

    /**
     * Closes the current pull segment, so the next step is measured from y again rather than added
     * as a delta.
     */
    void onPullEnded(int y) {
        mPullBeginY = y;
        mIsPulling = false;
    }

    void onPullDown(int y, int offset) {

        if (mCurrentPullOffset != mMaxPullOffset) {

            if (!mIsPulling) {
                // The first step is measured from where the drag began: begin 300, y 340 adds
                // 40 to the current offset.
                mCurrentPullOffset += y - mPullBeginY;
                mIsPulling = true;
            } else {
                mCurrentPullOffset += offset;
            }

            // Reaching the full range clamps the offset, ends the drag so later moves of this
            // gesture are ignored, and reports onHeaderPulled.
            if (mCurrentPullOffset >= mMaxPullOffset) {
                mCurrentPullOffset = mMaxPullOffset;
                onPullEnded(y);
                resetTouch();

                if (mPullHeaderEventListener != null) {
                    mPullHeaderEventListener.onHeaderPulled();
                }

                mPulled = true;
            }

            // Schedules a redraw so dispatchDraw applies the new offset.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    void onPullUp(int y, int offset) {

        if (mCurrentPullOffset != 0) {

            if (mPulled) {

                if (mPullHeaderEventListener != null) {
                    mPullHeaderEventListener.onHeaderPulling();
                }

                mPulled = false;
            }

            if (!mIsPulling) {
                // The first upward step assumes the header was fully shown: a range of 200, a
                // begin of 500 and y 480 give 200 - 500 + 480 = 180.
                mCurrentPullOffset = mMaxPullOffset - mPullBeginY + y;
                mIsPulling = true;
            } else {
                mCurrentPullOffset += offset;
            }

            // Only a drop below 0 is clamped and reported as hidden. Landing exactly on 0 keeps
            // the drag, and the next upward move goes to onPullEnded instead.
            if (mCurrentPullOffset < 0) {
                mCurrentPullOffset = 0;
                onPullEnded(y);
                resetTouch();

                if (mPullHeaderEventListener != null) {
                    mPullHeaderEventListener.onHeaderHidden();
                }
            }

            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isReadyForPull() {
        boolean result = false;
        // Adapter views other than MosaicView count as at the top when item 0 is shown and its top
        // edge is not above the list's; an empty list is not ready. Other views are ready when
        // their own scroll is 0 or less.
        if (mPullableView instanceof AdapterView<?> && !(mPullableView instanceof MosaicView)) {
            AdapterView<?> view = (AdapterView<?>) mPullableView;
            final int firstVisibleItem = view.getFirstVisiblePosition();
            final int childCount = view.getChildCount();
            if (firstVisibleItem == 0 && childCount > 0) {
                View child = view.getChildAt(0);
                if (child != null) {
                    final int scroll = child.getTop();
                    result = scroll >= 0;
                }
            }

        } else {
            final int scroll = mPullableView.getScrollY();
            result = scroll <= 0;
        }
        return result;
    }

    /**
     * Called from the pull methods: onHeaderPulled when the header reaches full height,
     * onHeaderPulling on the first upward move after that, and onHeaderHidden when the offset
     * falls below 0.
     */
    public interface IPullHeaderEventListener {
        void onHeaderPulling();

        void onHeaderPulled();

        void onHeaderHidden();
    }
}
