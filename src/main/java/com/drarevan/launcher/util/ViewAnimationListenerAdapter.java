package com.drarevan.launcher.util;

import android.view.animation.Animation;

/**
 * Animation listener with empty methods, so that users override only what they need.
 */
public class ViewAnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
