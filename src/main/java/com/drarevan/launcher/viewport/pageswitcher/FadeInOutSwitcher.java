/*
 * Stacks all three pages at x 0 and zooms them on top of the fade. The previous page starts
 * enlarged at 1.5 and shrinks toward 1, the next page grows from 0, and the current page grows or
 * shrinks depending on the drag direction.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class FadeInOutSwitcher extends FadeSwitcher {

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);

		/* Make three pages move in a same position. */
		this.previous.setX(0);
		this.previous.setScaleX(1.5f);
		this.previous.setScaleY(1.5f);
		this.current.setX(0);
		this.next.setX(0);
		this.next.setScaleX(0f);
		this.next.setScaleY(0f);
	}

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		float fract = Math.abs(currentOffsetFraction);

		previous.setScaleX(1.5f - fract / 2);
		previous.setScaleY(1.5f - fract / 2);
		// Dragging toward next (-1), the current page grows toward 1.5 as it fades; dragging the
		// other way, it shrinks toward 0.
		current.setScaleX(currentOffsetDirection == -1 ? 1f + fract / 2
				: 1f - fract);
		current.setScaleY(currentOffsetDirection == -1 ? 1f + fract / 2
				: 1f - fract);
		next.setScaleX(fract);
		next.setScaleY(fract);
	}

}
