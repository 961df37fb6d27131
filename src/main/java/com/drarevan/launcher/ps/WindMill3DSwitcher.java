/*
 * Turns the previous, current and next pages about their vertical axes, 90 degrees apart, as the
 * drag moves, on top of the superclass fade. saveCurrentState records current's rotationY as the
 * base angle that update adds the drag to. end queues ObjectAnimators toward direction*90 for
 * runAnimation.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.view.View;

public class WindMill3DSwitcher extends FadeSwitcher {
	private final String property = "rotationY";

	@Override
	protected void saveCurrentState() {
		super.saveCurrentState();
		// Stored under the property name, which update reads back as a Float.
		states.put(property, current.getRotationY());
	}

	@Override
	public void ready(View previous, View current, View next) {
		// All pages get current's horizontal bounds, so they overlap and differ only by rotation.
		current.setLeft(0);
		current.setRight(current.getWidth());
		if(previous != null){
			previous.setLeft(0);
			previous.setRight(current.getWidth());
		}
		if(next != null){
			next.setLeft(0);
			next.setRight(current.getWidth());
		}		
		super.ready(previous, current, next);
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		float fromX = (Float)states.get(property);
		// A full-width drag, after fraction, maps to 90 degrees; half the width gives 45.
		float tx = 90 * dx * fraction/current.getWidth();
		float newX = fromX + tx;
		if(previous != null){
			previous.setRotationY(newX - 90);
		}
        if(current != null){
        	current.setRotationY(newX);
        }
        if(next != null){
        	next.setRotationY(newX + 90);
        }		
	}

	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
        // Direction 1 sends current to 90, previous to 0 and next to 180.
        float endX = direction * 90;
        if(previous != null){
        	animatorList.add(ObjectAnimator.ofFloat(previous, property, endX - 90));  
        }
        if(current != null){
        	animatorList.add(ObjectAnimator.ofFloat(current, property, endX));  
        }
        if(next != null){
        	animatorList.add(ObjectAnimator.ofFloat(next, property, endX + 90));  
        }
        if (getClass().getName() == WindMill3DSwitcher.class.getName()) {
			runAnimation();
        }
	}

}
