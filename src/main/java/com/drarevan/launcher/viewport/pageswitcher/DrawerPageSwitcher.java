/*
 * Adds a drawer swing to the fade. Dragging toward previous, that page swings in about its left
 * edge while the current page slides. Dragging the other way, the current page rotates about its
 * left edge while next slides in beside it.
 */
package com.drarevan.launcher.viewport.pageswitcher;

public class DrawerPageSwitcher extends FadeSwitcher {

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		float rotionY = -currentOffsetFraction * 90;

		if (currentOffsetDirection == 1) {
			previous.setX(0);
			previous.setPivotX(0);
			previous.setRotationY(90 + rotionY);
		}

		if (currentOffsetDirection == -1) {
			current.setPivotX(0);
			current.setRotationY(rotionY);
		} else {
			current.setX(currentOffset);
		}

		if (currentOffsetDirection == -1) {
			next.setRotationY(0);
			next.setX(currentOffset + pageWidth);
		}
	}

}
