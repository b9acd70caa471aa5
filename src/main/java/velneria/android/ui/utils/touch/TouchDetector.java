package velneria.android.ui.utils.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.annotation.Nonnull;

/**
 * Gesture listener that reports scrolls as scroll directions and flings as swipes to an
 * ITouchInterface. A move counts along the axis it mostly runs on, as ScrollDetector decides.
 */
public class TouchDetector extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_RATIO = 1;

    @Nonnull
    private final ITouchInterface mTouchInterface;
    @Nonnull
    private final ScrollDetector mScrollDetector = new ScrollDetector();
    @Nonnull
    private final ScrollDetector mSwipeDetector = new ScrollDetector(SWIPE_RATIO, SWIPE_MIN_DISTANCE);

    public TouchDetector(@Nonnull ITouchInterface touchInterface) {
        mTouchInterface = touchInterface;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Without it the detector reports no later scroll or fling of the gesture.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        final ITouchInterface.ScrollDirection direction = mScrollDetector.getScrollDirection(distanceX, distanceY);
        if (direction != null) {
            mTouchInterface.notifyScroll(direction);
        }
        return direction != null;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // The finger moving left (start minus end positive) is a left swipe.
        final ITouchInterface.ScrollDirection direction =
                mSwipeDetector.getScrollDirection(e1.getX() - e2.getX(), e1.getY() - e2.getY());
        if (direction != null) {
            mTouchInterface.notifySwipe(ITouchInterface.SwipeMethod.valueOf(direction.name().replace("SCROLL", "SWIPE")));
        }
        return direction != null;
    }
}
