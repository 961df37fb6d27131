/*
 * Adds a uniform scale to the inherited fade, keeping the previous page half a step smaller and
 * the next half a step larger than the current one. update offsets scale from the saved value, and
 * end queues scaleX and scaleY animators to the settled size.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class FadeOutSwitcher extends FadeSwitcher {
	private final String property = "scale";

	@Override
	protected void saveCurrentState() {
		super.saveCurrentState();
		states.put(property, current.getScaleX());
	}

	@Override
	public void ready(View previous, View current, View next) {
		// All three pages are pinned to the current page's bounds before super.ready, so they
		// overlap instead of sitting side by side.
		current.setLeft(0);
		current.setRight(current.getWidth());

		if (previous != null) {
			previous.setLeft(0);
			previous.setRight(current.getWidth());
		}
		if (next != null) {
			next.setLeft(0);
			next.setRight(current.getWidth());
		}

		super.ready(previous, current, next);		
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		// From a saved scale of 1, with fraction 1 and dx equal to the width, current reaches 1.5,
		// previous 1.0 and next 2.0.
		float scale = (Float) states.get(property)
				+ (fraction * dx / current.getWidth() / 2.0f);

		if (previous != null) {
			previous.setScaleX(scale - 0.5f);
			previous.setScaleY(scale - 0.5f);
		}
		if (current != null) {
			current.setScaleX(scale);
			current.setScaleY(scale);
		}
		if (next != null) {
			next.setScaleX(scale + 0.5f);
			next.setScaleY(scale + 0.5f);
		}
	}

	@Override
	public void end(float x, float velocity) {
		super.end(x, velocity);

		// Direction 1 gives current 1.5 and previous 1.0, direction -1 gives current 0.5 and next
		// 1.0, and direction 0 restores 1.
		float scale = 1.0f + direction / 2.0f;
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(previous,
					PropertyValuesHolder.ofFloat("scaleX", scale - 0.5f),
					PropertyValuesHolder.ofFloat("scaleY", scale - 0.5f)));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(current,
					PropertyValuesHolder.ofFloat("scaleX", scale),
					PropertyValuesHolder.ofFloat("scaleY", scale)));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(next,
					PropertyValuesHolder.ofFloat("scaleX", scale + 0.5f),
					PropertyValuesHolder.ofFloat("scaleY", scale + 0.5f)));
		}
		if(getClass().getName() == FadeOutSwitcher.class.getName()){
			runAnimation();
		}
	}
}
