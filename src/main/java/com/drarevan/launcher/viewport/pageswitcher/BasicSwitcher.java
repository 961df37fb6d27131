package com.drarevan.launcher.viewport.pageswitcher;

/**
 * This one means as its class name --- just a basic switcher. No any effects.
 * Others extends this, got all sliding animation. What it should take to do is
 * just over-write updates animation.
 *
 */
public class BasicSwitcher extends PageSwitcher {

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		previous.setX(currentOffset - pageWidth);
		current.setX(currentOffset);
		next.setX(currentOffset + pageWidth);
	}

}
