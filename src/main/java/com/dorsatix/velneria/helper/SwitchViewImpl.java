/*
 * Runs the slide animations when a gallery switches pages: the incoming view slides in from one
 * side while the outgoing view slides out the other way. Subclasses decide through preSwitch
 * whether the switch happens, and they get postSwitch after showNext.
 */
package com.dorsatix.velneria.helper;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import com.dorsatix.velneria.GalleryView;

public abstract class SwitchViewImpl implements GalleryView.IFilling {
	private static final long ANIMATION_DURATION = 500;
	private ViewSwitcher mViewSwitcher;

	public SwitchViewImpl(ViewSwitcher viewSwitcher) {
		this.mViewSwitcher = viewSwitcher;
	}

	@Override
	public void switchView(boolean rightToLeft, float startX, float end) {
		// A false return from preSwitch cancels the switch with no animation.
		if (preSwitch(rightToLeft)) {
			// the animation always starts from the resting position
			float move = 0.0f;
			// proportion is the fraction of the width already covered, capped at 1; it shortens
			// both animations and moves their start points.
			float proportion = Math.abs(move) / end;
			if (proportion > 1)
				proportion = 1;
			float startAmount = 0.0f;
			float endAmount = 0.0f;
			float startAmount2 = 0.0f;
			float endAmount2 = 0.0f;
			// Example with proportion 0.25 going right to left: the incoming view moves from 0.75
			// to 0 of its width and the outgoing view from -0.25 to -1, both over 375 ms.
			if (rightToLeft) {
				startAmount = 1.0f - proportion;
				endAmount = 0.0f;
				startAmount2 = -proportion;
				endAmount2 = -1.0f;
			} else {
				startAmount = -1.0f + proportion;
				endAmount = 0.0f;
				startAmount2 = proportion;
				endAmount2 = 1.0f;
			}
			Animation anim;
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					startAmount, Animation.RELATIVE_TO_SELF, endAmount,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			Animation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					startAmount2, Animation.RELATIVE_TO_SELF, endAmount2,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			long duration = (long) (ANIMATION_DURATION * (1 - proportion));
			anim.setDuration(duration);
			anim2.setDuration(duration);
			mViewSwitcher.setInAnimation(anim);
			mViewSwitcher.setOutAnimation(anim2);
			mViewSwitcher.showNext();
			postSwitch(rightToLeft);
		}
	}
	
	/**
	 * Called before animating; returning false skips the switch.
	 */
	public abstract boolean preSwitch(boolean rightToLeft);
	/**
	 * Called after showNext has swapped the views.
	 */
	public abstract void postSwitch(boolean rightToLeft);

}
