package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes itself to mAspectRatio (width / height) after the normal measure pass. While the ratio
 * is 0, the default measurement is kept.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private boolean mIsWidthBased = true;
    private float mAspectRatio;
    private float mScreenPercent = 1f;
    private boolean mUseScreenPercentage;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AspectRatioFrameLayout(Context context) {
        this(context, null, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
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
                    // The product is truncated to an int. For example, width 1080 at 0.5 with
                    // ratio 1.5 gives width 540 and height 360.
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

            // Children are measured again with the adjusted sizes and the parent's original modes;
            // otherwise they keep their first-pass sizes.
            int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMeasureMode);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMeasureMode);

            measureChildren(widthMeasureSpec, heightMeasureSpec);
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
        // Zero and negative values are ignored, so once a ratio is set it can never return to 0
        // through this setter.
        if (aspectRatio <= 0) {
            return;
        }

        this.mAspectRatio = aspectRatio;

        // Propagate re-layout because this has been set for an existing instance
        requestLayout();
    }
}
