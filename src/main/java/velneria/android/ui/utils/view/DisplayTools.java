/*
 * Both methods read the pixel size of the display, in its current orientation, from
 * DimenTools.displaySize; the orientation is decided by comparing the width with the height.
 */
package velneria.android.ui.utils.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import javax.annotation.Nonnull;

import velneria.android.ui.utils.DimenTools;

/**
 * Display size and orientation.
 */
public class DisplayTools {

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    @Nonnull
    public static Point getDisplaySize(@Nonnull Context context) {
        return DimenTools.displaySize(context);
    }

    /**
     * Landscape when the display is wider than it is high.
     */
    @Nonnull
    public static Orientation getDisplatOrientation(@Nonnull Activity activity) {
        final Point size = getDisplaySize(activity);
        // A square display counts as portrait.
        return size.x > size.y ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }
}
