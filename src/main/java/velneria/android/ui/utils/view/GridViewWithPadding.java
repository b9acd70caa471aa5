/*
 * Grid view that shifts all its drawn children down by a settable vertical offset.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithPadding extends GridView {
    public GridViewWithPadding(Context context) {
        super(context);
    }

    public GridViewWithPadding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithPadding(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int mPadding;

    /**
     * This one-argument overload changes only the drawing offset, and it invalidates to redraw
     * without a new layout.
     */
    public void setPadding(int padding) {
        mPadding = padding;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offset is applied to the canvas before save, and the children are then drawn shifted
        // down by mPadding pixels.
        canvas.translate(0, mPadding);
        canvas.save();
        super.dispatchDraw(canvas);
        canvas.restore();
    }


}
