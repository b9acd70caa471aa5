/*
 * Callback contract for reporting a detected scroll direction or swipe method, each taken from its
 * own four-way enum.
 */
package velneria.android.ui.utils.touch;

import javax.annotation.Nonnull;

public interface ITouchInterface {
    public static enum SwipeMethod {
        SWIPE_RIGHT, SWIPE_LEFT, SWIPE_DOWN, SWIPE_UP
    }

    public static enum ScrollDirection {
        SCROLL_RIGHT, SCROLL_LEFT, SCROLL_DOWN, SCROLL_UP
    }

    void notifyScroll(@Nonnull final ScrollDirection direction);

    void notifySwipe(SwipeMethod method);
}
