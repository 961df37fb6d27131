/*
 * Turns the pages about the Y axis like the outside of a cube. Each neighbour sits angle degrees
 * away, hinged on the edge it shares with the current page, and all the pages turn by angle times
 * the drag fraction. Neighbours fade in over the first third, and the current page fades out over
 * the last third.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class CubeSwitcher extends BasicSwitcher {

	protected int angle = 90;

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		float rotionY = angle * currentOffsetFraction;

		float absCurrentFract = Math.abs(currentOffsetFraction);

		previous.setVisibility(currentOffsetDirection == 1 ? View.VISIBLE
				: View.INVISIBLE);
		previous.setPivotX(pageWidth);
		previous.setRotationY(rotionY - angle);

		current.setPivotX(currentOffsetDirection == 1 ? 0 : pageWidth);
		current.setRotationY(rotionY);

		next.setVisibility(currentOffsetDirection == -1 ? View.VISIBLE
				: View.INVISIBLE);
		next.setPivotX(0);
		next.setRotationY(angle + rotionY);

		// At fraction 0.2 the neighbours have alpha 0.6; at 0.8 the current page has alpha 0.6.
		if(absCurrentFract <= 1f/3){
			previous.setAlpha(absCurrentFract * 3f);
			current.setAlpha(1f);
			next.setAlpha(absCurrentFract * 3f);
		}

		if(absCurrentFract < 2f/3 && absCurrentFract > 1f/3){
			previous.setAlpha(1f);
			current.setAlpha(1f);
			next.setAlpha(1f);
		}

		if(absCurrentFract <= 1f && absCurrentFract >= 2f/3){
			previous.setAlpha(1f);
			current.setAlpha((1f - absCurrentFract) * 3f);
			next.setAlpha(1f);
		}

	}

}
