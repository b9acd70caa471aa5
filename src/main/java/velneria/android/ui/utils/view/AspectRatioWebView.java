package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Applies the same ratio sizing as AspectRatioFrameLayout, but has no children to measure again.
 */
public class AspectRatioWebView extends WebView {

    public AspectRatioWebView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public AspectRatioWebView(Context context) {
        this(context, null, 0);
    }

    public AspectRatioWebView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    private boolean mIsWidthBased = true;
    private float mAspectRatio;
    private float mScreenPercent = 1f;
    private boolean mUseScreenPercentage;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are not handed to the WebView, so dragging does not scroll its content. Down
        // and up events still reach it, so taps work.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If the aspect ratio is 0, keep the default measurement
        if (Float.compare(mAspectRatio, 0f) != 0) {

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            if (mUseScreenPercentage) {
                // Choose the base side from the measured dimensions
                mIsWidthBased = width < height;
            }

            if (mIsWidthBased) {
                if (mUseScreenPercentage) {
                    // The scaled value is truncated. For example, 720 at 0.9 gives 648, and with
                    // ratio 1.6 the height becomes 405.
                    width *= mScreenPercent;
                }

                height = Math.round(width / mAspectRatio);
            } else {
                if (mUseScreenPercentage) {
                    height *= mScreenPercent;
                }

                width = Math.round(height * mAspectRatio);
            }

            setMeasuredDimension(width, height);
        }
    }

    public void setUseScreenPercentage(final boolean useScreenPercentage) {
        this.mUseScreenPercentage = useScreenPercentage;

        // Propagate re-layout because this has been set for an existing instance
        requestLayout();
    }

    public void setScreenPercent(final float screenPercent) {
        this.mScreenPercent = screenPercent;

        // Propagate re-layout because this has been set for an existing instance
        requestLayout();
    }

    public boolean isWidthBased() {
        return mIsWidthBased;
    }

    public void setWidthBased(boolean isWidthBased) {
        this.mIsWidthBased = isWidthBased;

        // Propagate re-layout because this has been set for an existing instance
        requestLayout();
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        // Zero and negative values are ignored, so a ratio that has been set cannot be cleared
        // here.
        if (aspectRatio <= 0) {
            return;
        }

        this.mAspectRatio = aspectRatio;

        // Propagate re-layout because this has been set for an existing instance
        requestLayout();
    }
}
