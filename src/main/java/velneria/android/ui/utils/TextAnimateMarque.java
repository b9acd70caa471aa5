/*
 * Fits the action bar title into its width. setMarqueActionBarTitle waits for the title view's
 * first pre-draw, when its width is known. refitOrMarginStart then resets the title to 18sp, tries
 * 16sp if the text is wider than the view, and as a last step turns on an endlessly repeating
 * marquee.
 */
package velneria.android.ui.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextAnimateMarque {
    
    public static final int TEXT_16SP = 16;

    public static final  int TEXT_18SP = 18;

    /*
     * Находит заголовок ActionBar и после его отрисовки
     * подгоняет размер шрифта или включает бегущую строку.
     */
    public static void setMarqueActionBarTitle(final Activity activity) {
        // Uses the platform's id for the action bar title, which is then looked up through the
        // window's decor view.
        final int titleID = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

        if (activity != null) {
            final TextView textTitle = (TextView) activity.getWindow().getDecorView().findViewById(titleID);
            if (textTitle != null) {
                final ViewTreeObserver vto = textTitle.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the fitting runs only once. Returning
                        // false cancels this draw pass, so the next pass shows the adjusted text.
                        textTitle.getViewTreeObserver().removeOnPreDrawListener(this);

                        final int widthCont = textTitle.getWidth();

                        refitOrMarginStart(textTitle, activity, widthCont);

                        return false;
                    }
                });
            }
        }
    }

    private static void decreaseFontSize(final TextView view, final Activity activity) {
        // The size changes only when the converted size minus 2 is exactly 16, that is when the
        // current size converts to exactly 18sp, as set just before.
        final float sp = DimenTools.spFromPx(activity, view.getTextSize()) - 2;
        if (sp == TEXT_16SP) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    private static void refitOrMarginStart(
            final TextView textTitle,
            final Activity activity,
            final int widthCont) {

        setDefaultSizeAndMarqueTitle(textTitle);

        // decrease 2 sp
        if (isFontMoreContainer(textTitle, activity, widthCont)) {
            decreaseFontSize(textTitle, activity);

            if (isFontMoreContainer(textTitle, activity, widthCont)) {
                textTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textTitle.setMarqueeRepeatLimit(Integer.MAX_VALUE);
                // A marquee scrolls only while the TextView is selected or focused, so selecting
                // it starts the animation.
                textTitle.setSelected(true);
            }
        }
    }

    private static int getFontWidth(final TextView view) {
        final Paint text = new Paint();
        text.set(view.getPaint());

        text.setTextSize(view.getTextSize());

        return (int) text.measureText(view.getText().toString());
    }

    private static boolean isFontMoreContainer(
            final TextView view,
            final Activity activity,
            final int widthCont) {

        final boolean isEnabledText = false;

        final int widthText = getFontWidth(view);

        // Only text wider than the container returns true. Zero or equal widths reset the size to
        // 18sp and return false.
        if (widthText == 0 || widthCont == 0) {
            setDefaultSizeAndMarqueTitle(view);
        } else if (widthText == widthCont) {
            setDefaultSizeAndMarqueTitle(view);
        } else if (widthText > widthCont) {
            return true;
        }
        return isEnabledText;
    }

    public static void setDefaultSizeAndMarqueTitle(final TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_18SP);
    }

}
