/*
 * Overrides setBackgroundColor to install a two-state drawable rather than a plain colour.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background colour comes with a pressed state: a darker shade of the colour set.
 */
public class ButtonWithSelector extends Button {

    public ButtonWithSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness is scaled: a value of 1.0 becomes 0.7, so white turns a light grey,
        // and the alpha is kept.
        hsv[2] *= 0.7f;
        final StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(Color.alpha(color), hsv)));
        // The empty state set matches any state, so it must come after the pressed entry, since
        // the first match wins.
        selector.addState(new int[0], new ColorDrawable(color));
        setBackground(selector);
    }
}
