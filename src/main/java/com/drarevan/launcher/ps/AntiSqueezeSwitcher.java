/*
 * Moves the app items of the current page, and of the page coming into view, vertically as a page
 * swipe progresses, on top of the base switcher's own motion. ready caches each page's item list
 * and count, so it must run before update and end, which read them. update holds each visible item
 * at an offset that matches the current drag. end animates from that offset to the settled state.
 * setAnim derives each item's vertical offset from its position and the page size.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;

import java.util.List;

public class AntiSqueezeSwitcher extends BasicSwitcher {

	/**
	 * Item lists and counts are cached by ready; a missing neighbour page leaves its list null and
	 * its count 0, so the loops over it run zero times.
	 */
	private List<AppItem> currBtnsList;
	private List<AppItem> prevBtnsList;
	private List<AppItem> nextBtnsList;

	private int currBtnCount;
	private int prevBtnCount;
	private int nextBtnCount;

	/**
	 * Scratch references that the loops reuse for the item being animated.
	 */
	private ViewGroup currBtns;
	private ViewGroup prevBtns;
	private ViewGroup nextBtns;

	@Override
	public void ready(View previous, View current, View next) {
		// Each page is cast to ItemsContainer, so every page passed in must implement it.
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
		// Progress is a signed share of the page width, scaled by fraction from the base class;
		// e.g. dx -540 on a 1080-wide page with fraction 1 gives -0.5, and its absolute value 0.5
		// drives the offsets.
		float processing = fraction * dx / current.getWidth();
		float processing_opt = Math.abs(processing);

		// Invisible items are skipped; proc and procEnd are equal and the duration is 0, so
		// fillAfter just holds each item at the offset for this drag position.
		for (int i = 0; i < currBtnCount; i++) {
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet animSetCurr = setAnim(currBtns, i, currBtnCount,
						processing_opt, processing_opt, 0, 0);
				currBtns.startAnimation(animSetCurr);
			}
		}

		// Only the page moving into view gets offsets: the previous page when dragging right (dx >
		// 0), the next page when dragging left.
		if (previous != null && (dx > 0)) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetPrev = setAnim(prevBtns, i,
							prevBtnCount, processing_opt, processing_opt,
							1, 0);
					prevBtns.startAnimation(animSetPrev);
				}
			}
		}
		if (next != null && (dx < 0)) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetNext = setAnim(nextBtns, i,
							nextBtnCount, processing_opt, processing_opt,
							2, 0);
					nextBtns.startAnimation(animSetNext);
				}
			}
		}

	}

	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
		// Settling starts from the last drag progress; direction 0 returns to progress 0 in 150
		// ms, and any other direction runs on to 1 in 450 ms.
		float processed = Math.abs(fraction * dx / current.getWidth());
		float procEnd = direction == 0 ? 0 : 1;
		long durationTime = direction == 0 ? 150
				: 450;

		for (int i = 0; i < currBtnCount; i++) {
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet animSetCurr = setAnim(currBtns, i, currBtnCount,
						processed, procEnd,
						0, durationTime);
				// fillAfter is cleared so the offset is dropped once the settle animation ends,
				// leaving items at their layout positions.
				animSetCurr.setFillAfter(false);
				currBtns.startAnimation(animSetCurr);
			}
		}

		if (previous != null && (dx > 0)) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetPrev = setAnim(prevBtns, i,
							prevBtnCount, processed, procEnd,
							1, durationTime);
					animSetPrev.setFillAfter(false);
					prevBtns.startAnimation(animSetPrev);
				}
			}
		}
		if (next != null && (dx < 0)) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetNext = setAnim(nextBtns, i,
							nextBtnCount, processed, procEnd,
							2, durationTime);
					animSetNext.setFillAfter(false);
					nextBtns.startAnimation(animSetNext);
				}
			}
		}

		// A subclass's name differs from this one, so for a subclass runAnimation is not called
		// here.
		if (this.getClass().getName() == AntiSqueezeSwitcher.class.getName()) {
			runAnimation();
		}

	}

	// pageState: 0 = current page, 1 = previous page, 2 = next page
	private AnimationSet setAnim(ViewGroup btn, int index, int count,
			float proc, float procEnd, int pageState, long durationTime) {
		// The full vertical offset is startTransY minus the item's top; e.g. top 100 on an
		// 800-high page gives startTransY 200 - 400 = -200, so the full offset is -300.
		AnimationSet animSet = new AnimationSet(true);

		float originTransY = 0;
		float originTransX = 0;

		float startTransY = btn.getTop() * 2 - current.getHeight() / 2;
		float endTransY = btn.getLeft() * 2 - current.getWidth() / 2 + btn.getWidth() / 2;

		// The current page scales the offset by progress, so its items move away as the swipe
		// advances; incoming pages scale by 1 - progress, so they start fully offset and reach
		// their layout position at progress 1. With the -300 example and progress 0.25, the
		// current item sits at -75 and an incoming one at -225.
		if (pageState == 0) {
			originTransX = (endTransY - btn.getLeft()) * proc;
			originTransY = (startTransY - btn.getTop()) * proc;
		} else if (pageState == 1) {
			originTransX = (endTransY - btn.getLeft()) * (1 - proc);
			originTransY = (startTransY - btn.getTop()) * (1 - proc);
		} else {
			originTransX = (endTransY - btn.getLeft()) * (1 - proc);
			originTransY = (startTransY - btn.getTop()) * (1 - proc);
		}

		float currTransX;
		float currTransY;

		// The same rule applied to procEnd gives the offset where the animation finishes.
		if (pageState == 0) {
			currTransX = (endTransY - btn.getLeft()) * procEnd;
			currTransY = (startTransY - btn.getTop()) * procEnd;
		} else if (pageState == 1) {
			currTransX = (endTransY - btn.getLeft()) * (1 - procEnd);
			currTransY = (startTransY - btn.getTop()) * (1 - procEnd);
		} else {
			currTransX = (endTransY - btn.getLeft()) * (1 - procEnd);
			currTransY = (startTransY - btn.getTop()) * (1 - procEnd);
		}

		// only the vertical part of the movement is applied
		TranslateAnimation translate = new TranslateAnimation(0,
				0, originTransY, currTransY);

		animSet.addAnimation(translate);

		// fillAfter keeps the end offset after the animation; end clears it again.
		animSet.setFillAfter(true);
		animSet.setDuration(durationTime);
		return animSet;
	}

}
