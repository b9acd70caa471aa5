/*
 * Classifies a scroll delta into one of four directions. The main-axis distance must exceed a
 * minimum, and it must outweigh the cross axis by a ratio. Null is returned when no direction
 * qualifies.
 */
package velneria.android.ui.utils.touch;

import javax.annotation.Nullable;

public class ScrollDetector {
    private static final int SCROLL_MIN_DISTANCE = 20;
    private static final int SCROLL_RATIO = 3;

    public final float mRatio;
    public final float mDistance;

    public ScrollDetector() {
        this(SCROLL_RATIO, SCROLL_MIN_DISTANCE);
    }

    public ScrollDetector(float ratio, float distance) {
        this.mRatio = ratio;
        this.mDistance = distance;
    }

    @Nullable
    public ITouchInterface.ScrollDirection getScrollDirection(final float distanceX, final float distanceY) {
        // Checks run in the order left, right, up, down, and a positive distanceX means left.
        // Example with the defaults: (30, 5) gives 30 > 20 and 30 / 5 = 6 > 3, so the result is
        // SCROLL_LEFT.
        return isScroll(distanceX, distanceY) ? ITouchInterface.ScrollDirection.SCROLL_LEFT
                : isScroll(-distanceX, distanceY) ? ITouchInterface.ScrollDirection.SCROLL_RIGHT
                : isScroll(distanceY, distanceX) ? ITouchInterface.ScrollDirection.SCROLL_UP
                : isScroll(-distanceY, distanceX) ? ITouchInterface.ScrollDirection.SCROLL_DOWN
                : null;
    }

    private boolean isScroll(float distanceMain, float distanceCross) {
        return isEnoughDistance(distanceMain) && isEnoughRatio(distanceMain, distanceCross);
    }

    private boolean isEnoughRatio(float distanceMain, float distanceCross) {
        // The main distance is compared with the absolute cross distance, so the cross sign does
        // not matter. A zero cross distance lets any positive main distance pass.
        return (distanceCross == 0.0f && distanceMain > 0.0f)
                || (distanceMain / Math.abs(distanceCross)) > mRatio;
    }

    private boolean isEnoughDistance(float distance) {
        return distance > mDistance;
    }
}
