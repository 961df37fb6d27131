/*
 * Swings the three pages around a point below the page, each offset from its neighbour by ang
 * degrees, following the drag and then animating to the chosen direction. ready sets the pivots,
 * gives the pages the same horizontal bounds and computes ang once. saveCurrentState stores
 * current's rotation as the base that update adds the drag to. end queues ObjectAnimators on the
 * rotation property for runAnimation.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.view.View;

public class WindMillSwitcher extends PageSwitcher {
	/**
	 * Static, so the value computed in ready is shared by every instance; 30 marks it as not yet
	 * computed.
	 */
	protected static float ang = 30f;

	private final String property = "rotation";

	@Override
	protected void saveCurrentState() {
		// Does not call super; it only records current's rotation.
		states.put(property, current.getRotation());
	}

	@Override
	public void ready(View previous, View current, View next) {
		// compute the rotation step once from the page's aspect ratio
		if (ang == 30) {
			// Twice the angle, in degrees, whose tangent is half the width over the height; a
			// 1080x1920 page gives about 31.4.
			ang = (float)(2 * (Math.atan(current.getWidth() / 2.0f / current.getHeight()) / (Math.PI / 2) * 90));
		}
		// The pivot is centred horizontally at twice the page height, below the page's bottom
		// edge.
		current.setPivotY(current.getHeight() * 2);
		current.setPivotX(current.getWidth() / 2);
		current.setLeft(0);
		current.setRight(current.getWidth());
		if(previous != null){
			previous.setPivotY(previous.getHeight() * 2);
			previous.setPivotX(previous.getWidth() / 2);
			previous.setLeft(0);
			previous.setRight(current.getWidth());
		}
		if(next != null){
			next.setPivotY(next.getHeight() * 2);
			next.setPivotX(next.getWidth() / 2);
			next.setLeft(0);
			next.setRight(current.getWidth());
		}		
		super.ready(previous, current, next);
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		float fromX = (Float)states.get(property);
		// A full-width drag, after fraction, turns the pages by one ang step.
		float tx = ang * dx * fraction/current.getWidth();
		float newX = fromX + tx;
		if(previous != null){
			previous.setRotation(newX - ang);
		}
        if(current != null){
        	current.setRotation(newX);
        }
        if(next != null){
        	next.setRotation(newX + ang);
        }
	}

	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
		// Each page ends ang degrees from its neighbour; direction 1 sends current to ang and
		// previous to 0.
		float endX = ang * direction;
        if(previous != null){
        	animatorList.add(ObjectAnimator.ofFloat(previous, property, endX - ang));
        }
        if(current != null){
        	animatorList.add(ObjectAnimator.ofFloat(current, property, endX));
        }
        if(next != null){
        	animatorList.add(ObjectAnimator.ofFloat(next, property, ang + endX));
        }
        if (getClass().getName() == WindMillSwitcher.class.getName()) {
			runAnimation();
        }
	}

}
