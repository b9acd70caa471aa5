/*
 * Button that only passes the XML inflation constructor to its parent and adds no behaviour.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButton extends Button {
	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
