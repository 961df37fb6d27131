/*
 * Cross-fades pages: the current page's alpha drops with the swipe distance while the incoming
 * neighbor gains it. end queues alpha animators and starts them only when no subclass is running.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeSwitcher extends PageSwitcher {
	private final String property = "alpha";

	@Override
	protected void saveCurrentState() {
		states.put(property, current.getAlpha());
	}

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		// From a saved alpha of 1, a drag of half the width with fraction 1 gives 0.5, whichever
		// way the drag goes.
		float alpha = (float) ((Float) states.get(property) - (Math.abs(dx)
				* fraction / current.getWidth()));

		if (previous != null) {
			// The neighbor on the side away from direction stays fully transparent.
			previous.setAlpha(direction == -1 ? 0.0f : 1.0f - alpha);
		}
		if (current != null) {
			current.setAlpha(alpha);
		}
		if (next != null) {
			next.setAlpha(direction == 1 ? 0.0f : 1.0f - alpha);
		}
	}

	@Override
	public void end(float dx, float velocity) {
		super.end(dx, velocity);

		// Direction 0 gives current 1 and neighbors 0; direction ±1 gives current 0 and the
		// incoming neighbor 1.
		float alpha = 1 - Math.abs(direction);
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofFloat(previous, property, direction == -1 ? 0.0f : 1.0f - alpha));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofFloat(current, property, alpha));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofFloat(next, property, direction == 1 ? 0.0f : 1.0f - alpha));
		}
		if(this.getClass().getName() == FadeSwitcher.class.getName()){
			runAnimation();
		}
	}
}
