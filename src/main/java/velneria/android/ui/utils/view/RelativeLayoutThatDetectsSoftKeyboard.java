package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells its listener whether the soft keyboard is shown: the keyboard takes
 * the bottom of the window, so the layout is then measured much lower than the window.
 */
public class RelativeLayoutThatDetectsSoftKeyboard extends RelativeLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    private Listener mListener;

    public RelativeLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int windowHeight = getRootView().getHeight();
        if (mListener != null && windowHeight > 0) {
            mListener.onSoftKeyboardShown(windowHeight - MeasureSpec.getSize(heightMeasureSpec) > windowHeight / 3);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
