package velneria.android.ui.templates.favorites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose onDetachedFromWindow is public, so that its owner can close the drop-down.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
