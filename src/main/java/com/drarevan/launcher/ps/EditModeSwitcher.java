/*
 * Slides edit-mode pages sideways by writing their left and right bounds, keeping them one page
 * width plus a margin apart, with an optional extra page two slots away. initPagePosition must run
 * before update or end, because the width, left and spacing start at 0. ready stores the extra
 * page, makes it visible and renders it in a hardware layer. update moves every page from the
 * saved left, and end queues int animators to the settled slot.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.launcher.LConfig;

public class EditModeSwitcher extends PageSwitcher {
	protected View addition;
	private final String property_left = "left";
	private final String property_right = "right";
	private int pageWidth = 0;
	private int currPageLeft;
	private int animDistance;
	private final int pageSpaceMargin = LConfig.ScreenEditMode.pageSpaceMargin;

	public void initPagePosition(ViewGroup currentPage) {
		pageWidth = currentPage.getWidth();
		currPageLeft = currentPage.getLeft();
		// Slot spacing: an 800-wide page with a 40 margin gives 840.
		animDistance = pageWidth + pageSpaceMargin;
	}

	public void ready(View previousPage, View currentPage, View nextPage, View additionPage) {
		Log.e("editModeSwitch","current = " + currentPage);
		super.ready(previousPage, currentPage, nextPage);
		addition = additionPage;
		if (additionPage != null) {
			additionPage.setVisibility(View.VISIBLE);
			// extra page that slides in from the far side, rendered in a hardware layer
			additionPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	@Override
	protected void saveCurrentState() {
		// Only left is saved; update always derives right as left plus pageWidth.
		states.put(property_left, current.getLeft());
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		// The sum is truncated to an int, so fractional drag offsets are dropped.
		int left = (int) ((Integer) states.get(property_left) + (fraction * dx));
		int right = left + pageWidth;

		if (previous != null) {
			previous.setLeft(left - animDistance);
			previous.setRight(right - animDistance);
		}
		if (current != null) {
			current.setLeft(left);
			current.setRight(right);
		}
		if (next != null) {
			next.setLeft(left + animDistance);
			next.setRight(right + animDistance);
		}
		if (addition != null) {
			// The extra page sits two slots opposite the direction: with direction 1 and a spacing
			// of 840 it is 1680 to the left of the current page.
			addition.setLeft(left - direction * 2 * animDistance);
			addition.setRight(right - direction * 2 * animDistance);
		}
	}

	@Override
	public void end(float dx, float velocity) {
		super.end(dx, velocity);
		// Measured from the left recorded by initPagePosition, not from the saved state; direction
		// -1 settles the current page one slot to the left.
		int left = currPageLeft + (direction * animDistance);
		int right = left + pageWidth;
		if (previous != null) {
			animatorList.add(ObjectAnimator.ofInt(previous, property_left, left - animDistance));
			animatorList.add(ObjectAnimator.ofInt(previous, property_right, right - animDistance));
		}
		if (current != null) {
			animatorList.add(ObjectAnimator.ofInt(current, property_left, left));
			animatorList.add(ObjectAnimator.ofInt(current, property_right, right));
		}
		if (next != null) {
			animatorList.add(ObjectAnimator.ofInt(next, property_left, left + animDistance));
			animatorList.add(ObjectAnimator.ofInt(next, property_right, right + animDistance));
		}
		// With direction 0 the extra page gets no animator and stays where update put it.
		if (addition != null && direction != 0) {
			animatorList.add(ObjectAnimator.ofInt(addition, property_left, left - direction * 2 * animDistance));
			animatorList.add(ObjectAnimator.ofInt(addition, property_right, right - direction * 2 * animDistance));
		}
		
		if(this.getClass().getName() == EditModeSwitcher.class.getName()){
			runAnimation();
		}
	}
}
