/*
 * Tilts the three pages about their vertical axes by ang per page of swipe, keeping neighbors one
 * ang apart, without moving pivotX. update offsets rotation from the saved value, and end queues
 * rotation animators to the settled angle.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.view.View;

public class FlippySwitcher extends BasicSwitcher {
	protected final float ang = -35.0f;
	private final String property_rotation = "rotationY";

	@Override
	protected void saveCurrentState() {
		super.saveCurrentState();
		states.put(property_rotation, current.getRotationY());
	}

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		// pageWidth divides the drag in update, so it is filled from the current page if still 0.
		if(pageWidth == 0){
			pageWidth = current.getWidth();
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
		// With fraction 1 and dx equal to half of pageWidth, the angle moves by -17.5 degrees.
		float angle = (Float) states.get(property_rotation)
				+ ((ang * dx * fraction / pageWidth));

		if (previous != null) {
			previous.setRotationY(angle - ang);
		}
		if (current != null) {
			current.setRotationY(angle);
		}
		if (next != null) {
			next.setRotationY(angle + ang);
		}
	}

	@Override
	public void end(float x, float velocity) {
		super.end(x, velocity);
		// Direction 1 settles current at -35 and next at -70, direction 0 back at 0.
		float angle = ang * direction;
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofFloat(previous, property_rotation,
					angle - ang));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofFloat(current, property_rotation,
					angle));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofFloat(next, property_rotation, angle
					+ ang));
		}
		if(this.getClass().getName() == FlippySwitcher.class.getName()){
			runAnimation();
		}
	}
}
