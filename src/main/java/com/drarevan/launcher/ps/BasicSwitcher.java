/*
 * Slides three adjacent page views horizontally as a drag moves, then animates them to a resting
 * position. ready records the page width, update shifts all three by the scaled offset from the
 * current page's saved left edge, and end queues animators, so previous and next stay one page
 * width either side of current.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class BasicSwitcher extends PageSwitcher {
	/**
	 * Static, so all instances share it; it stays 0 until ready sees a view already laid out with
	 * nonzero width.
	 */
	protected static int pageWidth = 0;
	private final String propertyLeft = "left";
	private final String propertyRight = "right";

	@Override
	protected void saveCurrentState() {
		states.put("left", current.getLeft());
	}

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		if (current != null && current.getWidth() > 0) {
			pageWidth = current.getWidth();
		}
	}

	@Override
	public void update(float offset) {
		super.update(offset);
		// With saved left 0, offset -120 and fraction 1, newLeft is -120 and newRight is -120 plus
		// pageWidth.
		int newLeft = (int) ((Integer) states.get(propertyLeft) + offset * fraction);
		int newRight = newLeft + pageWidth;
		if (previous != null) {
			previous.setLeft(newLeft - pageWidth);
			previous.setRight(newRight - pageWidth);
		}
		if (current != null) {
			current.setLeft(newLeft);
			current.setRight(newRight);
		}
		if (next != null) {
			next.setLeft(pageWidth + newLeft);
			next.setRight(pageWidth + newRight);
		}
	}

	@Override
	public void end(float offset, float speed) {
		super.end(offset, speed);
		// With pageWidth 1080 and direction -1, current ends at left -1080 and next at 0.
		int endOffset = pageWidth * direction;
		int endRight = endOffset + pageWidth;
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(previous,
					PropertyValuesHolder.ofInt(propertyLeft, endOffset
							- pageWidth), PropertyValuesHolder.ofInt(
							propertyRight, endRight - pageWidth)));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(current,
					PropertyValuesHolder.ofInt(propertyLeft, endOffset),
					PropertyValuesHolder.ofInt(propertyRight, endRight)));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(next,
					PropertyValuesHolder.ofInt(propertyLeft, pageWidth
							+ endOffset),
					PropertyValuesHolder.ofInt(propertyRight, pageWidth
							+ endRight)));
		}
		// Only an exact BasicSwitcher starts the animators here; a subclass instance skips this
		// call.
		if (this.getClass().getName() == BasicSwitcher.class.getName()) {
			runAnimation();
		}
	}
}
