/*
 * Turns the three pages about their vertical axes like the inside faces of a cube, sliding each
 * pivot across its page during the swipe. update offsets rotation and pivot from the values
 * saveCurrentState stored, keeping each neighbor one face (ang) and half a page away. end queues
 * animators to the settled angle and pivot, which runAnimation then plays.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class CubeInSwitcher extends BasicSwitcher {
	protected final float ang = -60.0f;
	private final String propertyRotation = "rotationY";
	private final String propertyPivot = "pivotX";

	@Override
	protected void saveCurrentState() {
		super.saveCurrentState();
		states.put(propertyRotation, current.getRotationY());
		states.put(propertyPivot, current.getPivotX());
	}

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		// A pivotX of 0 is treated as unset: the pivot is centered and the state saved again, so
		// update measures from the center rather than the left edge.
		if (current.getPivotX() == 0.0f) {
			current.setPivotX(current.getWidth() / 2);
			saveCurrentState();
		}
		current.setPivotY(current.getHeight() / 2);
		if (previous != null) {
			previous.setPivotY(previous.getHeight() / 2);
		}
		if (next != null) {
			next.setPivotY(next.getHeight() / 2);
		}
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		// From a saved 0 degrees and a centered pivot, with fraction 1 and dx equal to pageWidth,
		// the angle becomes -60 and the pivot 0, the current page's left edge.
		float angle = (Float) states.get(propertyRotation) + ((ang * dx * fraction / pageWidth));
		float pivot = (Float) states.get(propertyPivot)	- ((pageWidth / 2) * dx * fraction / pageWidth);

		if (previous != null) {
			previous.setRotationY(angle - ang);
			previous.setPivotX(pivot + (pageWidth / 2));
		}
		if (current != null) {
			current.setRotationY(angle);
			current.setPivotX(pivot);
		}
		if (next != null) {
			next.setRotationY(angle + ang);
			next.setPivotX(pivot - (pageWidth / 2));
		}
	}

	@Override
	public void end(float dx, float velocity) {
		super.end(dx, velocity);

		float angle = ang * direction;
		// Direction 1 puts the current pivot at 0, direction -1 at pageWidth, and 0 returns it to
		// the center.
		float pivot = (pageWidth / 2) - (direction * pageWidth / 2);
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(previous,
					PropertyValuesHolder.ofFloat(propertyRotation, angle - ang),
					PropertyValuesHolder.ofFloat(propertyPivot, (pageWidth / 2) + pivot)));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(current,
					PropertyValuesHolder.ofFloat(propertyRotation, angle),
					PropertyValuesHolder.ofFloat(propertyPivot, pivot)));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofPropertyValuesHolder(next,
					PropertyValuesHolder.ofFloat(propertyRotation, angle + ang),
					PropertyValuesHolder.ofFloat(propertyPivot, pivot - (pageWidth / 2))));
		}
		// Runs the animators only for this exact class, so a subclass can add its own before
		// starting them.
		if (this.getClass().getName() == CubeInSwitcher.class.getName()) {
			runAnimation();
		}
	}
}
