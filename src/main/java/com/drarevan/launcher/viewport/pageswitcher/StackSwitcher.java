/*
 * Stacks pages instead of sliding them side by side. Dragging right slides previous in from the
 * left over a current page that fades and shrinks in place. Dragging left slides current off to
 * the left, uncovering next as it grows and fades in underneath. ready parks previous one width to
 * the left and next at x 0.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class StackSwitcher extends PageSwitcher {

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		this.previous.setX(-pageWidth);
		this.next.setX(0);
	}

	public void update(float dx) {
		super.update(dx);

		this.previous.setVisibility(this.currentOffsetDirection == RIGHT ? View.VISIBLE : View.INVISIBLE);
		if (this.currentOffsetDirection == RIGHT) {
			this.previous.setX(-pageWidth + this.currentOffset);
			this.previous.setAlpha(1);
			this.previous.setScaleX(1);
			this.previous.setScaleY(1);
			// Brought to the front so the sliding page draws over the others.
			this.previous.bringToFront();
		}

		if (this.currentOffsetDirection == LEFT) {
			this.current.setX(this.currentOffset);
			this.current.bringToFront();
		} else {
			// This branch also covers STAY, where a fraction of 0 leaves alpha and scale at 1; a
			// fraction of 0.5 gives alpha 0.25 and scale 0.85.
			this.current.setAlpha((float) Math.pow(1 - this.currentOffsetFraction, 2));
			this.current.setScaleX(1 - this.currentOffsetFraction * 0.3f);
			this.current.setScaleY(1 - this.currentOffsetFraction * 0.3f);
		}

		this.next.setVisibility(this.currentOffsetDirection == LEFT ? View.VISIBLE : View.INVISIBLE);
		if (this.currentOffsetDirection == LEFT) {
			this.next.setX(0);
			// The fraction is negative here, so scale runs from 0.7 up to 1 at a fraction of -1,
			// and alpha rises as the fraction's square.
			this.next.setAlpha((float) Math.pow(this.currentOffsetFraction, 2));
			this.next.setScaleX(0.7f - this.currentOffsetFraction * 0.3f);
			this.next.setScaleY(0.7f - this.currentOffsetFraction * 0.3f);
		}
	}

}
