/*
 * Slides the pages side by side in edit mode, where each page is centred in its parent with a gap
 * between pages. Each step between pages is the page width plus pageSpaceMargin. Two optional
 * extra views sit one step further out, beyond the previous and next pages.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

import com.drarevan.launcher.LConfig;

public class EditModeSwitcher extends PageSwitcher {

	private View additionPrevious;
	private View additionNext;
	private int leftMargin;

	private final int pageSpaceMargin = LConfig.ScreenEditMode.pageSpaceMargin;

	@Override
	protected int getWidth() {
		return current.getWidth() + pageSpaceMargin;
	}

	public void ready(View previous, View current, View next,
			View additionPrevious, View additionNext) {
		super.ready(previous, current, next);
		this.additionPrevious = additionPrevious;
		this.additionNext = additionNext;
		// Offset that centres the current page in its parent; a parent 1080 wide and a page 900
		// wide give 90. The current page must have a View parent.
		leftMargin = (((View) current.getParent()).getWidth() - current
				.getWidth()) / 2;
	}

	@Override
	public void update(float deltaX) {
		super.update(deltaX);

		float currentXX = currentOffset + leftMargin;
		previous.setX(currentXX - pageWidth);
		current.setX(currentXX);
		next.setX(pageWidth + currentXX);
		if (additionPrevious != null) {
			additionPrevious.setX(currentXX - pageWidth * 2);
		}
		if (additionNext != null) {
			additionNext.setX(pageWidth * 2 + currentXX);
		}
	}

}
