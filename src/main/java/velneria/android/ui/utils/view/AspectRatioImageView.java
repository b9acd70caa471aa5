/*
 * Image view whose measured size follows a preset or custom aspect ratio. The preset comes from
 * the aspectRatio attribute as an index, and the custom value comes from the ratio attribute.
 * After the default measure pass, onMeasure keeps one measured side and derives the other, and the
 * setters trigger a new layout. The enum holds each preset's width-to-height value and whether
 * width is the base side.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import velneria.android.ui.R;

public class AspectRatioImageView extends ImageView {
    
    private AspectRatio mAspectRatio;
    private float mCustomRatio;

    public AspectRatioImageView(Context context) {
        this(context, null, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0);

        int aspectRatioAttribute;
        float customRatio;

        // Use a typed array so we can read our custom attributes when creating the layout (e.g. from XML)
        try {
            // Missing attributes default to index 0, which maps below to SQUARE, and to a custom
            // ratio of 1.
            aspectRatioAttribute = styledAttributes.getInt(R.styleable.AspectRatioImageView_aspectRatio, 0);
            customRatio = styledAttributes.getFloat(R.styleable.AspectRatioImageView_ratio, 1f);
        } finally {
            styledAttributes.recycle();
        }

        // The index mapping differs from the enum's declaration order, where SQUARE_HEIGHT_BASED
        // comes first, so both must be kept in step when presets are added.
        switch (aspectRatioAttribute) {
            case 0:
                mAspectRatio = AspectRatio.SQUARE;
                break;
            case 1:
                mAspectRatio = AspectRatio.TRADITIONAL;
                break;
            case 2:
                mAspectRatio = AspectRatio.GOLDEN;
                break;
            case 3:
                mAspectRatio = AspectRatio.SUPER_16;
                break;
            case 4:
                mAspectRatio = AspectRatio.HD;
                break;
            case 5:
                mAspectRatio = AspectRatio.WIDESCREEN;
                break;
            case 6:
                mAspectRatio = AspectRatio.WIDESCREEN_IMAX;
                break;
            case 7:
                mAspectRatio = AspectRatio.SQUARE_HEIGHT_BASED;
                break;
            case 8:
                mAspectRatio = AspectRatio.CUSTOM;
                break;
            // Any index outside 0 to 8 falls back to TRADITIONAL.
            default:
                mAspectRatio = AspectRatio.TRADITIONAL;
                break;
        }

        // The custom ratio is kept on this view, so each AspectRatioImageView has its own value.
        mCustomRatio = customRatio;
    }

    /**
     * Calculates height based on width or width based on height,
     * based on the aspect ratio of this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;

        // CUSTOM is width based, so its height is the width times mCustomRatio, while presets
        // divide the width by their value. The custom ratio is therefore height over width.
        // Example: width 300 with custom ratio 0.5 gives height 150.
        if (mAspectRatio == AspectRatio.CUSTOM) {
            if (mAspectRatio.isWidthBased()) {
                width = getMeasuredWidth();
                height = Math.round(width * mCustomRatio);
            } else {
                height = getMeasuredHeight();
                width = Math.round(height * mCustomRatio);
            }
        } else {
            if (mAspectRatio.isWidthBased()) {
                width = getMeasuredWidth();
                // Example: TRADITIONAL with a measured width of 400 gives height round(400 / 1.33)
                // = 301.
                height = Math.round(width / mAspectRatio.getValue());
            } else {
                height = getMeasuredHeight();
                // Only SQUARE_HEIGHT_BASED reaches here, and with value 1 the width equals the
                // measured height.
                width = Math.round(height * mAspectRatio.getValue());
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Set the view's aspect ratio.
     *
     * @param aspectRatio the new aspect ratio.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        // requestLayout makes the new ratio apply to a view that is already laid out.
        this.mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Set the custom view's ratio.
     */
    public void setCustomRatio(float customRatio) {
        // This changes the custom ratio of this view only.
        mCustomRatio = customRatio;
        requestLayout();
    }

    /**
     * Enum containing available aspect ratios that can be applied
     * to the view.
     */
    public static enum AspectRatio {

        SQUARE_HEIGHT_BASED(1.00F, false),
        SQUARE(1.00F),
        TRADITIONAL(1.33F),
        GOLDEN(1.618F),
        SUPER_16(1.6667F),
        HD(1.77F),
        WIDESCREEN(1.85F),
        WIDESCREEN_IMAX(2.39F),
        /**
         * CUSTOM's stored value of 0 is not used for sizing, since onMeasure handles CUSTOM
         * through the view's own mCustomRatio.
         */
        CUSTOM(0F);

        private final float mWidthToHeight;
        private final boolean mIsWidthBased;
        /**
         * Enum constants are single shared instances, so this mutable value is shared by every
         * view. onMeasure reads the per-view field instead.
         */
        private float mCustomRatio;

        private AspectRatio(float widthToHeight) {
            this(widthToHeight, true, 1f);
        }

        private AspectRatio(float widthToHeight, boolean isWidthBased) {
            this(widthToHeight, isWidthBased, 1f);
        }

        private AspectRatio(float widthToHeight, boolean isWidthBased, float customRatio) {
            this.mWidthToHeight = widthToHeight;
            this.mIsWidthBased = isWidthBased;
            this.mCustomRatio = customRatio;
        }

        public float getCustomRatio() {
            return mCustomRatio;
        }

        public void setCustomRatio(float customRatio) {
            mCustomRatio = customRatio;
        }

        public float getValue() {
            return mWidthToHeight;
        }

        public boolean isWidthBased() {
            return mIsWidthBased;
        }
    }
}
