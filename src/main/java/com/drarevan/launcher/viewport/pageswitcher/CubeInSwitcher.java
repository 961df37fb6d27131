/*
 * Turns the three pages about the Y axis like the inside of a cube, with a pivot that moves with
 * the drag so each page hinges on its shared edge. Neighbours sit 90 degrees from the current
 * page, or 50 degrees on API level 17.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.os.Build;
import android.view.View;

public class CubeInSwitcher extends BasicSwitcher {

	private int ANGLE = 90;

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		if (Build.VERSION.SDK_INT == 17) {
			ANGLE = 50;
		}
	}

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		// The pivot is the page centre at fraction 0 and shifts to 0 at fraction 1.
		float pivotx = pageWidth / 2 * (1f - currentOffsetFraction);
		float rotionY = -ANGLE * currentOffsetFraction;

		previous.setVisibility(currentOffsetDirection == 1 ? View.VISIBLE
				: View.INVISIBLE);
		previous.setPivotX(pageWidth / 2 + pivotx);
		previous.setRotationY(ANGLE + rotionY);

		current.setPivotX(pivotx);
		current.setRotationY(rotionY);

		next.setVisibility(currentOffsetDirection != 1 ? View.VISIBLE
				: View.INVISIBLE);
		next.setPivotX(pivotx - pageWidth / 2);
		next.setRotationY(rotionY - ANGLE);
	}

}
