/*
 * Container that feeds every touch event to a GestureDetector supplied from outside and uses the
 * state kept by doDown, doFling and doScroll to decide whether to take the gesture from its
 * children. doDown resets the state for a new gesture, and doScroll classifies the gesture as
 * horizontal or vertical on its first call. doFling asks the IFilling listener to switch views
 * when a fling is long and mostly horizontal. An ACTION_UP that follows a fling or horizontal
 * scroll is intercepted, so children do not also react to it.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dorsatix.velneria.GalleryView;

public class SwitcherLayout extends RelativeLayout {

	/**
	 * The two mode values are bit flags tested with &, while TOUCH_MODE_DOWN marks a gesture not
	 * yet classified.
	 */
	private static final int TOUCH_MODE_VSCROLL = 0x20;
	private static final int TOUCH_MODE_HSCROLL = 0x40;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_INITIAL_STATE = 0;
	/**
	 * 100 dp converted to pixels for the current display density, for example 200 px at density 2.
	 */
	final int HORIZONTAL_SCROLL_THRESHOLD;
	private GestureDetector mGestureDetector;
	private boolean mScrolling;
	private boolean mOnFlingCalled;
	private int mTouchMode = TOUCH_MODE_INITIAL_STATE;
	private int mViewStartY = 0;
	int mViewStartX;
	int mViewWidth;
	/**
	 * Upper bound in pixels for the vertical offset that doScroll keeps.
	 */
	private int mMaxViewStartY = 420;
	private int mPreviousDirection;
	private int mScrollStartY;
	private int mPreviousDistanceX;
	private GalleryView.IFilling mFilingListener;

	public SwitcherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		HORIZONTAL_SCROLL_THRESHOLD = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                .getDisplayMetrics());
	}

	/**
	 * Must be set before any touch arrives, because every branch of both touch handlers calls the
	 * detector without a null check.
	 */
	public void setGestureDetevtor(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}
	
	public void setFillingListener(GalleryView.IFilling iFilling) {
		mFilingListener = iFilling;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stores the width in pixels that is passed to the listener as the end of a switch.
		mViewWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// make decision on intercept

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// DOWN is never intercepted, so children still see the start of the gesture.
		case MotionEvent.ACTION_DOWN:
			mGestureDetector.onTouchEvent(event);
			return false;
		case MotionEvent.ACTION_MOVE:

			mGestureDetector.onTouchEvent(event);

			return super.onInterceptTouchEvent(event);

		case MotionEvent.ACTION_UP:
			mGestureDetector.onTouchEvent(event);
			// Taking UP after a fling or horizontal scroll keeps children from treating the
			// gesture as a click.
			if (mOnFlingCalled) {
				return true;
			} else if (mScrolling) {
				return true;
			} else {
				return super.onInterceptTouchEvent(event);
			}

		case MotionEvent.ACTION_CANCEL:
			mGestureDetector.onTouchEvent(event);
			// A cancelled gesture is no longer a scroll; control then continues into the default
			// case.
			mScrolling = false;
			super.onInterceptTouchEvent(event);
			// falls through

		default:
			if (mGestureDetector.onTouchEvent(event)) {
				return super.onInterceptTouchEvent(event);
			} else {
				return super.onInterceptTouchEvent(event);
			}
		}
	}

	// make decision on touch

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mGestureDetector.onTouchEvent(event);
			// Returning true keeps the rest of the gesture coming here when no child consumed the
			// down.
			return true;
		case MotionEvent.ACTION_MOVE:
			mGestureDetector.onTouchEvent(event);
			return super.onTouchEvent(event);

		case MotionEvent.ACTION_UP:
			mGestureDetector.onTouchEvent(event);
			if (mOnFlingCalled || mScrolling) {
				return true;
			} else {
				return super.onTouchEvent(event);
			}

		case MotionEvent.ACTION_CANCEL:
			mGestureDetector.onTouchEvent(event);
			mScrolling = false;
			super.onTouchEvent(event);
			// falls through

		default:
			if (mGestureDetector.onTouchEvent(event)) {
				return super.onTouchEvent(event);
			} else {
				return super.onTouchEvent(event);
			}
		}
	}

	// DOWN

	public void doDown(final MotionEvent event) {
		// Starts a new gesture; the next doScroll decides its direction.
		mTouchMode = TOUCH_MODE_DOWN;
		mViewStartX = 0;
		mOnFlingCalled = false;
		mScrolling = false;
	}

	// FLING

	public void doFling(final MotionEvent event1, final MotionEvent event2,
			final float velocityX, final float velocityY) {
		final int distanceX = (int) event2.getX() - (int) event1.getX();
		final int absX = Math.abs(distanceX);
		final int distanceY = (int) event2.getY() - (int) event1.getY();
		final int absY = Math.abs(distanceY);
		// Needs at least the threshold of horizontal travel, and more horizontal than vertical
		// travel. Example with a 200 px threshold: moving from x 300 to x 80 with 50 px vertical
		// gives distanceX -220, so the switch runs right to left.
		if (absX >= HORIZONTAL_SCROLL_THRESHOLD && absX > absY) {
			mOnFlingCalled = true;
			if (mFilingListener != null)
				mFilingListener.switchView(distanceX <= 0, mViewStartX, mViewWidth);
			mViewStartX = 0;
		}
	}

	// SCROLL


	public void doScroll(final MotionEvent event1, final MotionEvent event2,
			final float distanceX, final float distanceY) {
		final int oldX = (int) event1.getX();
		final int x = (int) event2.getX();
		// Positive when the finger moved left, measured from the start of the gesture, not from
		// the last scroll event.
		final int newX = oldX - x;

		final int oldY = (int) event1.getY();
		
		final int y = (int) event2.getY();
		final int newY = oldY - y;
		
		if (mTouchMode == TOUCH_MODE_DOWN) {
			final int absX = Math.abs(newX);
			final int absY = Math.abs(newY);
			mScrollStartY = mViewStartY;
			mPreviousDistanceX = 0;
			mPreviousDirection = 0;
			// The gesture is horizontal only if horizontal travel is at least twice the vertical:
			// 40 px across and 15 down becomes horizontal, while 40 and 25 becomes vertical.
			if (absX >= absY * 2) {
				mTouchMode = TOUCH_MODE_HSCROLL;
				mViewStartX = newX;
			} else {
				mTouchMode = TOUCH_MODE_VSCROLL;
			}

		} else if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
			mViewStartX = newX;
			if (newX != 0) {
				int direction;
				if (newX > 0) {
					direction = 1;
				} else {
					direction = -1;
				}
				if (direction != mPreviousDirection) {
					mPreviousDirection = direction;
				}
			}
			if (newX >= HORIZONTAL_SCROLL_THRESHOLD
					|| newX <= -HORIZONTAL_SCROLL_THRESHOLD
					|| mPreviousDistanceX >= HORIZONTAL_SCROLL_THRESHOLD) {
			}
			mPreviousDistanceX = newX;
			// Marks the gesture as a scroll so that ACTION_UP is intercepted.
			mScrolling = true;
		}

		// Also runs on the call that chose vertical mode, so the offset updates from the first
		// classified event; it is clamped to 0..mMaxViewStartY.
		if ((mTouchMode & TOUCH_MODE_VSCROLL) != 0) {
			mViewStartY = mScrollStartY + newY;
			if (mViewStartY < 0) {
				mViewStartY = 0;
			} else if (mViewStartY > mMaxViewStartY) {
				mViewStartY = mMaxViewStartY;
			}
		}

	}
	

}
