/*
 * Rotates pages in the screen plane about a point far below them, 45 degrees apart, so a full page
 * of drag turns every page by 45 degrees.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class WindMillSwitcher extends PageSwitcher {
	/**
	 * Static, so a change affects every instance.
	 */
	protected static float ang = 45; //rotate angle


	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		// Height takes the longer side and width the shorter. The pivot sits two of those heights
		// down at the horizontal centre.
		pageHeight = Math.max(getHeight(), getWidth());
		pageWidth = Math.min(getHeight(), getWidth());
		this.previous.setPivotY(pageHeight *2);
		this.previous.setPivotX(pageWidth /2);
		this.previous.setX(0);
		this.current.setPivotY(pageHeight *2);
		this.current.setPivotX(pageWidth /2);
		this.current.setX(0);
		this.next.setPivotY(pageHeight *2);
		this.next.setPivotX(pageWidth /2);
		this.next.setX(0);
	}

	public void update(float dx) {
		super.update(dx);
		float currentRotation = ang * currentOffsetFraction;
		previous.setRotation(currentRotation - ang);
		current.setRotation(currentRotation);
		next.setRotation(ang + currentRotation);
	}

}
