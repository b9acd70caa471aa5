/*
 * Forwards touch gestures from a GestureDetector to whichever view a ViewSwitcher currently shows.
 * That view must be a SwitcherLayout, or the cast fails with ClassCastException.
 */
package com.dorsatix.velneria.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

public class EventGestureListenerHelper extends GestureDetector.SimpleOnGestureListener {
	private ViewSwitcher mViewSwitcher;

	public EventGestureListenerHelper(ViewSwitcher viewSwitcher) {
		this.mViewSwitcher = viewSwitcher;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View textEntryView = mViewSwitcher.getCurrentView();
		SwitcherLayout mSwitcher = (SwitcherLayout) textEntryView;
		if (e1 != null && e2 != null)
			mSwitcher.doFling(e1, e2, velocityX, velocityY);
		// Returns true even when a null event skipped the forwarding, so the fling is always
		// reported as consumed.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		onTap(mViewSwitcher.getCurrentView());
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		View textEntryView = mViewSwitcher.getCurrentView();
		SwitcherLayout mSwitcher = (SwitcherLayout) textEntryView;
		if (e != null)
			mSwitcher.doDown(e);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View textEntryView = mViewSwitcher.getCurrentView();
		SwitcherLayout mSwitcher = (SwitcherLayout) textEntryView;
		if (e1 != null && e2 != null)
			mSwitcher.doScroll(e1, e2, distanceX, distanceY);
		return true;
	}
	
	/**
	 * Called with the current view on each single tap, this hook does nothing unless a subclass
	 * overrides it.
	 */
	public void onTap(View view) {
	}

}
