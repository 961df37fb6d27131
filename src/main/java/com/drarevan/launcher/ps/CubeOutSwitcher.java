/*
 * Uses the same cube math as CubeInSwitcher, but with a positive ang so the pages turn outward.
 * Rotation and pivot are offset from the values saveCurrentState stored. end queues a separate
 * animator for each property of each page.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.view.View;

public class CubeOutSwitcher extends BasicSwitcher {
	protected final float ang = 60.0f;
	private final String property_rotation = "rotationY";
	private final String property_pivot = "pivotX";

	@Override
	protected void saveCurrentState() {
		super.saveCurrentState();
		states.put(property_rotation, current.getRotationY());
		states.put(property_pivot, current.getPivotX());
	}
	
	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		// A pivotX of 0 counts as unset: the pivot is centered and the state saved again, so
		// update starts from the center.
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
		// With fraction 1 and dx equal to pageWidth from 0 degrees, current reaches 60, previous 0
		// and next 120.
		float angle = (Float) states.get(property_rotation)
				+ ((ang * dx * fraction / pageWidth));
		float pivot = (Float) states.get(property_pivot)
				- ((pageWidth / 2) * dx * fraction / pageWidth);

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
	public void end(float x, float velocity) {
		super.end(x, velocity);

		// Direction 1 settles current at 60 with its pivot at 0; direction 0 returns it to 0
		// degrees and a centered pivot.
		float angle = ang * direction;
		float pivot = (pageWidth / 2) - (direction * pageWidth / 2);
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofFloat(previous, property_rotation, angle - ang));
			animatorList.add(ObjectAnimator.ofFloat(previous, property_pivot,(pageWidth / 2) + pivot));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofFloat(current, property_rotation,	angle));
			animatorList.add(ObjectAnimator.ofFloat(current, property_pivot,pivot));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofFloat(next, property_rotation, angle + ang));
			animatorList.add(ObjectAnimator.ofFloat(next, property_pivot,(pivot - pageWidth / 2)));
		}
		// Starts the animators only when this object is exactly this class.
		if(this.getClass().getName() == CubeOutSwitcher.class.getName()){
			runAnimation();
		}
	}
}
