package velneria.android.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

import javax.annotation.Nonnull;

/**
 * Screen size helpers.
 */
public class DimenTools {

    /**
     * A tablet is a device whose screen is at least of the large size class (about 7 inches).
     */
    public static boolean isTablet(@Nonnull Context context) {
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Size of the display in pixels, in the current orientation.
     */
    @Nonnull
    public static Point displaySize(@Nonnull Context context) {
        final Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Converts a size in pixels, such as a text size, to scaled pixels.
     */
    public static float spFromPx(@Nonnull Activity activity, float px) {
        return px / activity.getResources().getDisplayMetrics().scaledDensity;
    }
}
