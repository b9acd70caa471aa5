/*
 * View switcher that turns horizontal swipes into moves between its children, choosing the
 * animations by swipe direction. Touch events are fed to a GestureDetector whose listener, a
 * TouchDetector, reports swipes and scrolls into two fields. onInterceptTouchEvent takes the
 * gesture from the children once a horizontal scroll is seen. onTouchEvent acts on a left or right
 * swipe and clears both fields. The index of the shown child is saved and restored through
 * SavedState.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.utils.touch.ITouchInterface;
import velneria.android.ui.utils.touch.ITouchInterface.ScrollDirection;
import velneria.android.ui.utils.touch.ITouchInterface.SwipeMethod;
import velneria.android.ui.utils.touch.TouchDetector;

public class SwipableViewSwitcher extends ViewSwitcher {
    private static final String LOG_TAG = "velneria.android.ui";

    /**
     * The callbacks only record what was detected; the touch methods read and clear these fields
     * after each event.
     */
    @Nonnull
    private final TouchDetector mTouchDetector = new TouchDetector(new ITouchInterface() {

        @Override
        public void notifySwipe(SwipeMethod swipe) {
            mDetectedMethod = swipe;
        }

        @Override
        public void notifyScroll(@Nonnull ScrollDirection direction) {
            mDetectedDirection = direction;
        }
    });

    @Nonnull
    private final GestureDetector mGestureDetector;

    /**
     * 0 after a move back and 1 after a move forward; saved as the view's state.
     */
    private int mCurrentViewIndex;
    private int mLeftInAnimationRes;
    private int mLeftOutAnimationRes;
    private int mRightInAnimationRes;
    private int mRightOutAnimationRes;

    @Nullable
    private SwipeMethod mDetectedMethod;

    @Nullable
    private ScrollDirection mDetectedDirection;

    public SwipableViewSwitcher(Context context) {
        this(context, null);
    }

    public SwipableViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, mTouchDetector);
    }

    /**
     * Both tryToShow methods load these ids, so they need to be set before the first swipe; they
     * start as 0.
     */
    public void setAnimationResources(int leftInAnimationRes, int leftOutAnimationRes, int rightInAnimationRes, int rightOutAnimationRes) {
        mLeftInAnimationRes = leftInAnimationRes;
        mLeftOutAnimationRes = leftOutAnimationRes;
        mRightInAnimationRes = rightInAnimationRes;
        mRightOutAnimationRes = rightOutAnimationRes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);

        // A swipe is acted on once and both fields are cleared, so a leftover scroll does not
        // cause a later intercept.
        if (mDetectedMethod == SwipeMethod.SWIPE_LEFT || mDetectedMethod == SwipeMethod.SWIPE_RIGHT) {
            handleSwipe(mDetectedMethod);
            mDetectedMethod = null;
            mDetectedDirection = null;
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        mGestureDetector.onTouchEvent(event);

        // Only a horizontal scroll takes the gesture from the children; the field is cleared so
        // the next gesture starts fresh.
        if (mDetectedDirection == ScrollDirection.SCROLL_LEFT || mDetectedDirection == ScrollDirection.SCROLL_RIGHT) {
            result = true;
            mDetectedDirection = null;
        }

        return result;
    }

    private void handleSwipe(@Nonnull SwipeMethod swipe) {
        // Swiping left brings the next child in from the right, and swiping right brings the
        // previous one in from the left.
        if (swipe == SwipeMethod.SWIPE_LEFT) {
            tryToShowNext();
        } else if (swipe == SwipeMethod.SWIPE_RIGHT) {
            tryToShowPrevious();
        }
    }

    private void tryToShowPrevious() {
        // Does nothing while the first child is shown.
        if (getDisplayedChild() > 0) {
            setOutAnimation(getContext(), mRightOutAnimationRes);
            setInAnimation(getContext(), mLeftInAnimationRes);
            showPrevious();
            mCurrentViewIndex = 0;
        }
    }

    private void tryToShowNext() {
        // Does nothing while the last child is shown.
        if (getDisplayedChild() < getChildCount() - 1) {
            setOutAnimation(getContext(), mLeftOutAnimationRes);
            setInAnimation(getContext(), mRightInAnimationRes);
            showNext();
            mCurrentViewIndex = 1;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            int index = ss.viewIndex;
            mCurrentViewIndex = index;
            // 0 shows the first child; anything else steps forward from the child shown when state
            // is restored.
            if (index == 0) {
                setDisplayedChild(0);
            } else {
                showNext();
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only the index is added to the parent's saved state.
        ss.viewIndex = mCurrentViewIndex;

        return ss;
    }

    /**
     * The parcel holds the parent's state followed by one int, read back in the same order
     * writeToParcel writes it.
     */
    private static class SavedState extends BaseSavedState {

        public int viewIndex;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            viewIndex = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(viewIndex);
        }

        /**
         * Parcelable uses this to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
