/*
 * Adds a zoom to the cube rotation, so all three pages swell as the drag leaves rest and shrink
 * back near a full page.
 */
package com.drarevan.launcher.viewport.pageswitcher;

public class BouncingCubeSwitcher extends CubeSwitcher {

	@Override
	public void update(float deltaX) {
		super.update(deltaX);
		float scale = Math.abs(currentOffsetFraction);
		// Scale rises linearly from 1 at rest to 1.6 at half a page, then falls back to 1 at a
		// full page; both branches give 1.6 at 0.5.
		if (scale <= 0.5f) {
			previous.setScaleX(1f + 1.2f * scale);
			previous.setScaleY(1f + 1.2f * scale);
			current.setScaleX(1f + 1.2f * scale);
			current.setScaleY(1f + 1.2f * scale);
			next.setScaleX(1f + 1.2f * scale);
			next.setScaleY(1f + 1.2f * scale);
		} else {
			previous.setScaleX(2.2f - 1.2f * scale);
			previous.setScaleY(2.2f - 1.2f * scale);
			current.setScaleX(2.2f - 1.2f * scale);
			current.setScaleY(2.2f - 1.2f * scale);
			next.setScaleX(2.2f - 1.2f * scale);
			next.setScaleY(2.2f - 1.2f * scale);
		}
	}

}
