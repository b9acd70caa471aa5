/*
 * EditText that only passes the XML inflation constructor to its parent and adds no behaviour.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RobotoEditText extends EditText {
	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
