/*
 * A fade-based switch that stacks all three pages at x 0 and squeezes them horizontally as the
 * drag moves. The current page narrows toward one edge while the incoming page widens from the
 * other, and their scales always add up to 1.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class BayanSwitcher extends FadeSwitcher {

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);

		/* Make three pages move in a same position. */
		this.previous.setX(0);
		this.current.setX(0);
		this.next.setX(0);
	}

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		// Scale is 1 at rest and 0.5 half way across a page.
		float scale = 1f - Math.abs(currentOffsetFraction);

		previous.setVisibility(currentOffsetDirection == 1 ? View.VISIBLE : View.INVISIBLE);
		previous.setPivotX(0);
		previous.setScaleX(1 - scale);

		current.setPivotX(currentOffsetDirection == -1 ? 0 : pageWidth);
		current.setScaleX(scale);

		next.setVisibility(currentOffsetDirection == -1 ? View.VISIBLE : View.INVISIBLE);
		next.setPivotX(pageWidth);
		next.setScaleX(1 - scale);
	}

}
