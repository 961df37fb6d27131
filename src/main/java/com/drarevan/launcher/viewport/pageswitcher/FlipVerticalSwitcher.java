/*
 * Flips pages end over end about their horizontal axis on top of the base class's drag tracking.
 * ready pins all three pages at x 0, so only rotation, scale and visibility tell them apart.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class FlipVerticalSwitcher extends PageSwitcher {

	@Override
	public void ready(View previous, View current, View next)
	{
		super.ready(previous, current, next);
		this.previous.setX(0);
		this.current.setX(0);
		this.next.setX(0);
	}
	
	public void update(float dx)
	{
		super.update(dx);
		// A full page width of drag turns the pages 180 degrees, so a fraction of 0.5 gives
		// exactly 90.
		float currentRotionY = 180 * this.currentOffsetFraction;
		// Scale dips from 1 to 0.625 at 90 degrees and climbs back to 1 at 180; for example, 45
		// degrees gives 1 - 45/240 = 0.8125.
		float currentScale = Math.abs(currentRotionY) <= 90 ? 1 - Math.abs(currentRotionY)/240 : 1 - (180 - Math.abs(currentRotionY))/240;
		
		// Previous sits 180 degrees behind current, so it shows only past 90 degrees while
		// dragging right and lies flat once the fraction reaches 1.
		this.previous.setVisibility((Math.abs(currentRotionY) > 90 && this.currentOffsetDirection == RIGHT)? View.VISIBLE : View.INVISIBLE);
		this.previous.setRotationX(currentRotionY - 180);
		this.previous.setScaleX(currentScale);
		this.previous.setScaleY(currentScale);

		
		this.current.setVisibility(Math.abs(currentRotionY) <= 90 ? View.VISIBLE : View.INVISIBLE);
		this.current.setRotationX(currentRotionY);
		this.current.setScaleX(currentScale);
		this.current.setScaleY(currentScale);
		
		this.next.setVisibility((Math.abs(currentRotionY) > 90 && this.currentOffsetDirection == LEFT)? View.VISIBLE : View.INVISIBLE);
		this.next.setRotationX(currentRotionY + 180);
		this.next.setScaleX(currentScale);
		this.next.setScaleY(currentScale);
	}
	
}
