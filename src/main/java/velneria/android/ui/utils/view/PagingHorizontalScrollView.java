package velneria.android.ui.utils.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import javax.annotation.Nullable;

import org.omich.velo.handlers.IListenerInt;

import timber.log.Timber;

/**
 * Special view that implements horizontal page-by-page scrolling.
 */
public class PagingHorizontalScrollView extends HorizontalScrollView {

    private static final int RESTORE_DELAY = 100;

    /**
     * Horizontal row holding all pages; the addView overrides put children here instead of into
     * the scroll view.
     */
    public LinearLayout mRoot;

    /**
     * Page width is the display width read once here, not this view's measured width; all offset
     * maths uses it.
     */
    private final int mDispayWidth;
    private final int mDispayHeight;
    private int mCurrentPage;
    /**
     * The shown pages. Set in onMeasure and from restored state; zero makes paging calls do nothing.
     */
    private int mViewsCount;
    private int mLastMotionX;
    private int mLastMotionY;
    private int mTouchSlop;
    public boolean mIsBeingDragged;
    @Nullable
    private IListenerInt mOnTurnListener;

    public PagingHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    public PagingHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingHorizontalScrollView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);

        setSmoothScrollingEnabled(true);

        final Point displaySize = DisplayTools.getDisplaySize(context);
        mDispayWidth = displaySize.x;
        mDispayHeight = displaySize.y;

        // Must run in the constructor so mRoot exists before any addView reaches the overrides
        // below.
        prepareView();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Measures this view and sets the width of every page inside {@link #mRoot} to the display width.
     *
     * @param widthMeasureSpec  The horizontal space requirements translated by its parent.
     * @param heightMeasureSpec The vertical space requirements translated by its parent.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Forces every page to display width. super.onMeasure has already run, so the new widths
        // apply on the layout pass that setLayoutParams requests.
        // Only the shown pages count: a gone page takes no width in the row.
        mViewsCount = 0;
        View child;
        for (int i = 0; i < mRoot.getChildCount(); i++){
            child = mRoot.getChildAt(i);
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = mDispayWidth;
            child.setLayoutParams(params);
            if (child.getVisibility() != View.GONE) {
                mViewsCount++;
            }
        }
    }


    /**
     * Request to set the on turn listener that will be handled
     *
     * @param turnedListener Listener that take a some arguments.
     */
    public void setOnTurnListener(@Nullable final IListenerInt turnedListener) {
        this.mOnTurnListener = turnedListener;
    }

    /**
     * Switch to previous page.
     *
     * @return true if switch page.
     */
    public boolean switchToPreviousPage() {
        boolean result = true;

        if (mCurrentPage == 0) {
            result = false;
        } else {

            previousPage();
        }

        return result;
    }

    /**
     * Switch to next page.
     *
     * @return true if switch page, false otherwise.
     */
    public boolean switchToNextPage() {
        boolean result = true;

        // Also false when there are no pages, because 0 >= -1.
        if (mCurrentPage >= (mViewsCount - 1)) {
            result = false;
        } else {

            nextPage();
        }

        return result;
    }

    /**
     * Get current page.
     *
     * @return index of current page.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Make a page visible/invisible by view.
     *
     * @param index The index of sub-view in this view.
     */
    public void setPageVisible(final int index, final boolean visible) {
        // Out-of-range indexes are ignored; GONE removes the page from the row rather than leaving
        // a gap.
        if (0 <= index && index < mRoot.getChildCount()){
            final View child = mRoot.getChildAt(index);
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This method JUST determines whether we want to intercept the motion.<br>
     * If we return true, onMotionEvent will be called and we do the actual scrolling there.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK){
           case MotionEvent.ACTION_DOWN: {
               mLastMotionX = (int)ev.getX();
               mLastMotionY = (int)ev.getY();
               break;
           }

           case MotionEvent.ACTION_MOVE: {
               final int xPosition = (int)ev.getX( );
               final int xOffSet = mLastMotionX - xPosition;
               final int yPosition = (int)ev.getY( );
               final int yOffset = mLastMotionY - yPosition;
               // Vertical-dominant moves are not intercepted, so vertically scrolling children
               // keep them. Example: dx 5, dy 20 returns false.
               if (Math.abs(yOffset) > Math.abs(xOffSet)){
                   return false;
               }
               break;
           }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Very similar to Super's {@link View#onTouchEvent(MotionEvent)}, but notice that when I call turnPageByScrolling
       * in here, the scrollView starts its scrolling using its own algorithm.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int actionDown = ev.getAction();
        switch (actionDown & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN: {
            mLastMotionX = (int) ev.getX();
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final int xPosition = (int)ev.getX();
            final int deltaX = mLastMotionX - xPosition;
            // A drag starts only past the touch slop; the anchor then moves to the current x.
            if (!mIsBeingDragged && (Math.abs(deltaX) > mTouchSlop)){
                mIsBeingDragged = true;
                mLastMotionX = xPosition;
            }
            break;
        }

            // CANCEL and UP end a drag by snapping to a page and consuming the event. Without a
            // drag the case falls through to the superclass.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                if (mIsBeingDragged){
                    mIsBeingDragged = false;
                    return turnPageByScrolling();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Fling the scroll view.
     *
     * @param velocityX The initial fling velocity in the X direction.
     *                  Positive values indicate to the right, and negative to the left.
     * Ignore velocityY - because we won't be doing any vertical scrolling.
     */
    @Override
    public void fling(final int velocityX) {
        // Zero velocity counts as forward. The index may step past either end and is clamped in
        // checkPageIndex.
        if (velocityX >= 0){
            nextPage();
        } else {
            previousPage();
        }
    }

    @Override
    public void addView(View child) {
        mRoot.addView(child);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        mRoot.addView(child, params);
    }

    /**
     * Init views of this control.
     */
    public void prepareView() {
        mRoot = new LinearLayout(getContext());
        // Wrap-content width lets the row grow with the number of pages.
        mRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        super.addView(mRoot);
    }

    /**
     * Check displacement and smooth scroll to target position.
     *
     * @return true if smooth scroll happening, false otherwise.
     */
    private boolean turnPageByScrolling() {
        boolean result = true;
        final int currentX = getScrollX();

        if (mViewsCount != 0){
            final int currentPage = currentX / mDispayWidth;
            final int currentOffsetX = currentX - ( mDispayWidth * currentPage );
            Timber.d("LastCurrentPage = " + mCurrentPage);
            Timber.d("CurrentPage = " + currentPage);
            if ((currentOffsetX > (mDispayWidth / 3)) && (currentPage == mCurrentPage)){
                // Scrolls are posted to the next animation frame, not run inside touch handling.
                ViewCompat.postOnAnimation(this, new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(mDispayWidth - currentOffsetX, 0);
                    }
                });
                if (currentPage >= mCurrentPage){
                    mCurrentPage = currentPage + 1;
                }
            } else if (((mDispayWidth - currentOffsetX) > (mDispayWidth / 3)) && (currentPage != mCurrentPage)){
                ViewCompat.postOnAnimation(this, new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(-currentOffsetX, 0);
                    }
                });
                if (currentPage < mCurrentPage){
                    mCurrentPage = currentPage;
                }
            } else if (currentPage != mCurrentPage){
                ViewCompat.postOnAnimation(this, new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(mDispayWidth - currentOffsetX, 0);
                    }
                });
            } else {
                ViewCompat.postOnAnimation(this, new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(-currentOffsetX, 0);
                    }
                });
            }

            notifyTurned();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Check displacement and smooth scroll to target position.
     */
    private void turnPageByFling() {
        if (mViewsCount != 0){

            // Clamping must precede the scroll so the target x stays within 0..(count-1)*width.
            checkPageIndex();

            ViewCompat.postOnAnimation(this, new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(mCurrentPage * mDispayWidth, 0);
                }
            });
        }
    }

    /**
     * Keeps the index within 0..count-1 and notifies only when clamping changed it.
     */
    private void checkPageIndex() {
        final int previousValue = mCurrentPage;

        if (mCurrentPage >= mViewsCount){
            mCurrentPage = (mViewsCount - 1);
        }

        if (mCurrentPage < 0){
            mCurrentPage = 0;
        }

        if (previousValue != mCurrentPage) {
            notifyTurned();
        }
    }

    private void nextPage() {
        mCurrentPage++;
        // When clamping changed the index, the listener is already told once by checkPageIndex
        // before the call below.
        turnPageByFling();
        notifyTurned();
    }

    private void previousPage() {
        mCurrentPage--;
        turnPageByFling();
        notifyTurned();
    }

    private void showCurrentPageByRestore() {
        // No width or no pages means there is no valid offset to restore.
        if ((mDispayWidth == 0) || (mViewsCount == 0)) {
            return;
        }
        // Posted so the scroll is applied after the pending layout gives the row its width.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setScrollX(mCurrentPage * mDispayWidth);
            }
        }, RESTORE_DELAY);
    }

    /**
     * Restore class state.
     *
     * @param state Target object that just readed
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            final SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Check that our current state it's filled.
            final int index = ss.currentPage;
            final int count = ss.viewsCount;
            // Negative values are taken as an unfilled state and leave current fields as they are.
            if ((index >= 0) && (count >= 0)) {
                mCurrentPage = index;
                mViewsCount = count;
                showCurrentPageByRestore();
                notifyTurned();
            }
        }
    }

    /**
     * Save class state
     *
     * @return -The new instance that contain current state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.currentPage = mCurrentPage;
        ss.viewsCount = mViewsCount;
        return ss;
    }

    private void notifyTurned() {
        if (mOnTurnListener != null) {
            mOnTurnListener.handle(mCurrentPage);
        }
    }


    /**
     * Field write order must match read order in the Parcel constructor: currentPage, then
     * viewsCount.
     */
    private static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public int currentPage;
        public int viewsCount;

        public SavedState(Parcel source) {
            super(source);
            currentPage = source.readInt();
            viewsCount = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
            dest.writeInt(viewsCount);
        }
    }
}
