/*
 * A Gallery whose fling gesture moves by exactly one item, the same step the left and right keys
 * make, instead of scrolling by momentum.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class CyclicGallery extends Gallery {

	public CyclicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CyclicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CyclicGallery(Context context) {
		super(context);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
	}

	/** Листает ровно на один элемент, как при нажатии кнопок влево/вправо */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the x positions of the two touch points decide the step, and velocity is ignored. A
		// finger moving right goes to the previous item, while equal x falls into the else branch
		// and goes to the next item.
		if (e1.getX() < e2.getX()) {
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
}
