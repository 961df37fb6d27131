/*
 * Rotates each visible app item on the swiped pages around its vertical axis, on top of the
 * inherited alpha fade. ready pins all three pages at left 0 with the current page's width, then
 * caches each page's item list and count. update restarts a zero-length rotation on every item at
 * each drag step so the items follow the finger. end plays a 450 ms rotation from the drag
 * progress to the settled direction. Current items always turn, previous items only when dx is
 * positive and next items only when it is negative.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;

import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;
import com.drarevan.launcher.viewAnimation.basecomponent.ConfigViewAnimation;

import java.util.List;

public class ButtonRotateSwitcher extends FadeSwitcher {
	/**
	 * Filled by ready; a missing neighbor gets a null list and a count of 0, so its loop in update
	 * and end never runs.
	 */
	private int currBtnCount;
	private int prevBtnCount;
	private int nextBtnCount;
	private List<AppItem> currBtnsList;
	private List<AppItem> prevBtnsList;
	private List<AppItem> nextBtnsList;
	private ViewGroup currBtns;
	private ViewGroup prevBtns;
	private ViewGroup nextBtns;
	/**
	 * Degrees of turn for a full page of swipe, and also the offset that keeps neighbor items
	 * turned away from the current ones.
	 */
	private float Angle = 180f;

	@Override
	public void ready(View previous, View current, View next) {
		current.setLeft(0);
		current.setRight(current.getWidth());

		if (previous != null) {
			previous.setLeft(0);
			previous.setRight(current.getWidth());
		}
		if (next != null) {
			next.setLeft(0);
			next.setRight(current.getWidth());
		}

		currBtnsList = ((ItemsContainer) current).getAppItemsList();
		currBtnCount = currBtnsList.size();
		if (previous != null) {
			prevBtnsList = ((ItemsContainer) previous).getAppItemsList();
			prevBtnCount = prevBtnsList.size();
		} else {
			prevBtnsList = null;
			prevBtnCount = 0;
		}
		if (next != null) {
			nextBtnsList = ((ItemsContainer) next).getAppItemsList();
			nextBtnCount = nextBtnsList.size();
		} else {
			nextBtnsList = null;
			nextBtnCount = 0;
		}

		super.ready(previous, current, next);
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		// Swipe progress scaled by the inherited fraction: with fraction 1 and dx 540 on a
		// 1080-wide page this is 0.5, which setAnim turns into 90 degrees for current items.
		float process = fraction * dx / current.getWidth();

		for (int i = 0; i < currBtnCount; i++) {
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet anim_set = setAnim(currBtns, process, process, 0, 0);
				currBtns.startAnimation(anim_set);
			}
		}
		if (dx > 0 && previous != null) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet anim_set_left = setAnim(prevBtns, process,
							process, 1, 0);
					prevBtns.startAnimation(anim_set_left);
				}
			}
		}

		if (dx < 0 && next != null) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet anim_set_right = setAnim(nextBtns, process,
							process, 2, 0);
					nextBtns.startAnimation(anim_set_right);
				}
			}
		}
	}

	@Override
	public void end(float dx, float velocity) {
		super.end(dx, velocity);
		// Only the start angle comes from dx; the end comes from the inherited direction, so items
		// finish at a whole multiple of Angle.
		float process = fraction * dx / current.getWidth();

		for (int i = 0; i < currBtnCount; i++) {
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet anim_set = setAnim(currBtns, process, direction, 0, 450);
				// Replaces the fill set in setAnim, so items drop the rotation once the settle
				// finishes instead of holding the final angle.
				anim_set.setFillAfter(false);
				currBtns.startAnimation(anim_set);
			}
		}
		if (dx > 0 && previous != null) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet anim_set_left = setAnim(prevBtns, process, direction, 1, 450);
					anim_set_left.setFillAfter(false);
					prevBtns.startAnimation(anim_set_left);
				}
			}
		}

		if (dx < 0 && next != null) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet anim_set_right = setAnim(nextBtns, process, direction, 2, 450);
					anim_set_right.setFillAfter(false);
					nextBtns.startAnimation(anim_set_right);
				}
			}
		}
		// Starts the queued animators only when this object is exactly this class, leaving a
		// subclass to start them after adding its own.
		if(getClass().getName() == ButtonRotateSwitcher.class.getName()){
			runAnimation();
		}
	}
	
	/**
	 * pageState 0 is the current page, 1 the previous and 2 the next, offset by minus or plus
	 * Angle. At progress 0.5 a current item is at 90 degrees and a previous item at -90; at
	 * progress 1 the previous item reaches 0 and faces front.
	 */
	private AnimationSet setAnim(ViewGroup btn, float fromProcess,
			float toProcess, int pageState, long duration) {
		AnimationSet animSet = new AnimationSet(true);
		// Integer division happens before the float conversion, so an odd width of 101 gives a
		// center of 50.
		float centerX = btn.getWidth() / 2;
		float centerY = btn.getHeight() / 2;

		float fromAng;
		if (pageState == 0) {
			fromAng = Angle * fromProcess;
		} else if (pageState == 1) {
			fromAng = Angle * fromProcess - Angle;
		} else {
			fromAng = Angle * fromProcess + Angle;
		}

		float toAng;
		if (pageState == 0) {
			toAng = Angle * toProcess;
		} else if (pageState == 1) {
			toAng = Angle * toProcess - Angle;
		} else {
			toAng = Angle * toProcess + Angle;
		}

		LRotateAnimation ra = new LRotateAnimation(fromAng, toAng, centerX,
				centerX, centerY, centerY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
		animSet.addAnimation(ra);

		animSet.setFillAfter(true);
		animSet.setDuration(duration);
		animSet.setInterpolator((Interpolator) interpolator);

		return animSet;
	}
}
