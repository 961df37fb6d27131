/*
 * Cross-fades the pages: the current page's alpha falls with the drag fraction, and only the
 * neighbour in the drag direction gains what it loses.
 */
package com.drarevan.launcher.viewport.pageswitcher;

public class FadeSwitcher extends PageSwitcher {

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		float alpha = 1f - Math.abs(currentOffsetFraction);
		previous.setAlpha(currentOffsetDirection == -1 ? 0 : 1f - alpha);
		current.setAlpha(alpha);
		next.setAlpha(currentOffsetDirection != 1 ? 1f - alpha : 0);
	}

}
