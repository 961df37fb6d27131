/*
 * Flips the stacked pages like a card, mapping the drag fraction to 0 to 180 degrees about the Y
 * axis. The current page shows up to 90 degrees, and after that the incoming neighbour shows,
 * already rotated by 180. All pages shrink while they are edge-on.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class FlipSwitcher extends PageSwitcher {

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
		float rotionY = 180 * currentOffsetFraction;

		float absrotionY = Math.abs(rotionY);
		// Scale dips from 1 to 0.625 at 90 degrees and returns to 1 at 180; at 45 degrees it is 1
		// - 45/240, which is 0.8125.
		float scale = absrotionY <= 90 ? 1f - absrotionY / 240
				: 1f - (180 - absrotionY) / 240;

		previous.setVisibility(Math.abs(rotionY) > 90
				&& currentOffsetDirection == 1 ? View.VISIBLE : View.INVISIBLE);
		previous.setRotationY(rotionY - 180);
		previous.setScaleX(scale);
		previous.setScaleY(scale);

		current.setVisibility(Math.abs(rotionY) <= 90 ? View.VISIBLE
				: View.INVISIBLE);
		current.setRotationY(rotionY);
		current.setScaleX(scale);
		current.setScaleY(scale);

		next.setVisibility(Math.abs(rotionY) > 90
				&& currentOffsetDirection == -1 ? View.VISIBLE : View.INVISIBLE);
		next.setRotationY(rotionY + 180);
		next.setScaleX(scale);
		next.setScaleY(scale);
	}

}
