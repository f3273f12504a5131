/*
 * Turns an arrow view 45 degrees about its own centre over 200 ms, forward when ranged and back to
 * 0 otherwise.
 */
package com.evdalix.ekinglink.util.anim;

import android.view.View;
import android.view.animation.RotateAnimation;

public class RotateAnimUtil {
	
	public static void rotateArrow(boolean ranged,View arrowView) {
		RotateAnimation rotateAnimation = null;
		if (ranged) {
			rotateAnimation = new RotateAnimation(0, 45,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotateAnimation = new RotateAnimation(45, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		rotateAnimation.setDuration(200);
		// fillAfter keeps the view at its end angle, so the arrow stays at 45 degrees until the
		// reverse call.
		rotateAnimation.setFillAfter(true);
		arrowView.startAnimation(rotateAnimation);
	}
}
