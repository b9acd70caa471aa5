/*
 * A RobotoTextView that shows only as many whole lines as fit in the height its layout gives it.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.util.AttributeSet;

import velneria.android.ui.utils.view.RobotoTextView;

public class DocumentsItemTextView extends RobotoTextView {
	public DocumentsItemTextView(Context context) {
		super(context);
	}

	public DocumentsItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DocumentsItemTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass is unlimited so the height is measured freely. Integer division then
		// keeps whole lines only: 100 px / 30 px = 3. The second pass measures again with that
		// limit.
		setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMaxLines(getMeasuredHeight() / getLineHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
