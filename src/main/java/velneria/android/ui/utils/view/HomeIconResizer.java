/*
 * Scales an image file so its height matches the theme's action bar size, keeping the image's
 * width-to-height proportion, and sets it as the action bar icon.
 */
package velneria.android.ui.utils.view;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import javax.annotation.Nonnull;

public class HomeIconResizer {
    public static void calcHomeButtonDrawableIcon(@Nonnull final Activity activity, @Nonnull final String imagePath) {

        final ActionBar actionBar = activity.getActionBar();
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        TypedValue tv = new TypedValue();
        // Returns quietly when the file cannot be decoded, when there is no action bar, or when
        // the theme lacks an action bar size.
        if (bitmap == null || actionBar == null || !activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return;
        }

        int height = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());

        int heightBitmap = bitmap.getHeight();
        int widthBitmap = bitmap.getWidth();

        // Example: a 200x100 bitmap with a 56-pixel bar gives ratio 100 / 56 ≈ 1.786 and width
        // round(200 / 1.786) = 112.
        float ratio = (float)heightBitmap / height;
        int width = Math.round(widthBitmap / ratio);

        if (width > 0 && height > 0) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            actionBar.setIcon(new BitmapDrawable(activity.getResources(),resizedBitmap));
        }
    }
}
