/*
 * Turns pages about their vertical axis, 90 degrees per page width of drag, rotating only the
 * neighbour that enters from the drag side.
 */
package com.drarevan.launcher.viewport.pageswitcher;

public class FlippySwitcher extends BasicSwitcher {
	private final int ANGLE = 90;
	
	@Override
	public void update(float dx)
	{
		super.update(dx);
		float currentRotionY = -ANGLE * currentOffsetFraction;
		if(currentOffsetDirection > 0) previous.setRotationY(currentRotionY + ANGLE);
		current.setRotationY(currentRotionY);
		if(currentOffsetDirection < 0) next.setRotationY(currentRotionY - ANGLE);
	}
	
}
