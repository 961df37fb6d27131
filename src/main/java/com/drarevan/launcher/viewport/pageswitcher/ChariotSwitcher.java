/*
 * For pages of app items, moves the items onto a circle while a page is dragged, spins the page,
 * and then returns the items to the grid. ready() snapshots the items of each Page and computes a
 * State for each item, holding its grid spot, its circle spot and its angle. update() applies
 * those states according to how far the drag has gone, and end() attaches a listener that puts the
 * previous and next items back on the grid. Views that are not a Page get only the base behavior.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.drarevan.launcher.AppItem;
import com.drarevan.launcher.HomeWidget;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Page;
import com.drarevan.launcher.WidgetItem;

import java.util.ArrayList;
import java.util.List;

public class ChariotSwitcher extends BasicSwitcher {

	private int rowCount;
	private int columnCount;
	/**
	 * Cell size used to scale widgets down on the circle; width is the page width divided by the
	 * configured row count, and height is the page height divided by the column count.
	 */
	private float buttonWidth;
	private float buttonHeight;
	private final int PREVIOUS = -1; // previous id
	private final int CURRENT = 0; // current page id
	private final int NEXT = 1; // next page id
	private List<AppItem> previousButtons;
	private List<AppItem> currentButtons;
	private List<AppItem> nextButtons;
	/**
	 * Raw item lists fetched from each Page; the matching lists without Tmp receive the same
	 * items, in the same order as their States.
	 */
	private List<AppItem> previousButtonsTmp;
	private List<AppItem> currentButtonsTmp;
	private List<AppItem> nextButtonsTmp;
	private List<State> previousStates; // When touch begin, save a layout of
	// previous page with original linear
	// layout
	private List<State> currentStates; // When touch begin, save a layout of
	// current page with original linear layout
	private List<State> nextStates; // When touch begin, save a layout of next
	// page with original linear layout
	private final float CIRCLE = 2 * 3.1415927f;
	/**
	 * When the animation ends, returns the previous and next items to their saved grid positions,
	 * with no rotation and a scale of 1.
	 */
	private Animator.AnimatorListener restoreAnimatorListener = new AnimatorListenerAdapter() {
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			if (previousButtons != null && previous != null) {
				restoreButtonStates(previousButtons, previousStates);
			}
			if (nextButtons != null && nextStates != null) {
				restoreButtonStates(nextButtons, nextStates);
			}
		}
	};

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		rowCount = LConfig.AllAppPage.row;
		columnCount = LConfig.AllAppPage.column;
		buttonWidth = pageWidth / rowCount;
		buttonHeight = pageHeight / columnCount;
		// Snapshots are rebuilt only when the current view is a Page, and the old ones are dropped
		// first, so a neighbour that is now null keeps no stale state.
		if (this.current instanceof Page) {
			if (previousStates != null) {
				previousButtons = null;
				previousStates = null;
			}
			if (currentStates != null) {
				currentButtons = null;
				currentStates = null;
			}
			if (nextStates != null) {
				nextButtons = null;
				nextStates = null;
			}
			if (previous != null) {
				previousButtonsTmp = ((Page) previous).getAppItemsList();
				previousButtons = new ArrayList<AppItem>();
				previousStates = new ArrayList<ChariotSwitcher.State>();
				initItemsStates(previousButtonsTmp, previousStates,
						previousButtons);
			}
			if (current != null) {
				currentButtonsTmp = ((Page) current).getAppItemsList();
				currentButtons = new ArrayList<AppItem>();
				currentStates = new ArrayList<ChariotSwitcher.State>();
				initItemsStates(currentButtonsTmp, currentStates,
						currentButtons);
			}
			if (next != null) {
				nextButtonsTmp = ((Page) next).getAppItemsList();
				nextButtons = new ArrayList<AppItem>();
				nextStates = new ArrayList<ChariotSwitcher.State>();
				initItemsStates(nextButtonsTmp, nextStates, nextButtons);
			}
		}
	}

	@Override
	public void update(float deltaX) {
		super.update(deltaX);
		if (this.current instanceof Page) {
			if (previousStates != null && previousButtons != null
					&& previous != null) {
				onUpdate(previousButtons, previousStates, previous, PREVIOUS);
			}
			if (current != null && currentButtons != null
					&& currentStates != null) {
				onUpdate(currentButtons, currentStates, current, CURRENT);
			}
			if (next != null && nextButtons != null && nextStates != null) {
				onUpdate(nextButtons, nextStates, next, NEXT);
			}
		}
	}

	@Override
	public void end(float deltaX, float speed) {
		super.end(deltaX, speed);
		// Adds the restore listener after the base end() has run, so the previous and next items
		// go back to the grid when that animation ends.
		addListener(restoreAnimatorListener);
	}

	/**
	 * Uses each item's layout bounds rather than saved States, so this works even when ready() has
	 * built no snapshot.
	 */
	@Override
	protected void resetPageState(View page) {
		super.resetPageState(page);
		if (page instanceof Page) {
			List<AppItem> appItemsList = ((Page) page).getAppItemsList();
			for (int i = 0; i < appItemsList.size(); i++) {
				AppItem appItem = appItemsList.get(i);
				appItem.setX(appItem.getLeft());
				appItem.setY(appItem.getTop());
				appItem.setRotation(0);
				appItem.setScaleX(1);
				appItem.setScaleY(1);
			}
		}
	}

	/**
	 * For n items, item i goes to angle 2πi/n on a circle centred on the page, with a radius of
	 * 0.4 of the page's smaller side; angle 0 is at the top and the angle grows clockwise. Example
	 * with 4 items on a 1000 by 1600 page: the radius is 400, and item 1 is centred at x 900, y
	 * 800 with a rotation of 270 degrees.
	 */
	private void initItemsStates(List<AppItem> appItems,
			List<State> appItemsStates, List<AppItem> appItemsSaved) {
		int layoutCount = appItems.size();
		for (int i = 0; i < layoutCount; i++) {
			State state = new State();
			AppItem appItem = appItems.get(i);
			appItem.setVisibility(View.VISIBLE);
			float width = appItem.getWidth();
			float height = appItem.getHeight();
			state.src.x = appItem.getLeft();
			state.src.y = appItem.getTop();
			int minWH = Math.min(pageHeight, pageWidth);
			state.dest.x = pageWidth / 2
					- width
					/ 2
					+ (float) (Math.sin(CIRCLE * i / layoutCount) * minWH * 0.8f / 2);
			state.dest.y = pageHeight / 2
					- height
					/ 2
					- (float) (Math.cos(CIRCLE * i / layoutCount) * minWH * 0.8f / 2);
			state.angle = 360f * i / layoutCount + 180;
			appItemsSaved.add(appItem);
			appItemsStates.add(state);
		}
	}

	private void onUpdate(List<AppItem> appItems,
			List<State> appItemsStates, View page, int flag) {
		// Progress is split into thirds of a page. From 0 to 1/3, current items move from the grid
		// to the circle while the neighbour pages hold their items on the circle and turn a full
		// circle. From 1/3 to 2/3, every page holds its items on the circle and turns once more.
		// From 2/3 to 1, the items go back to the grid.
		float percent = Math.abs(currentOffset) / pageWidth;
		int layoutCount = appItemsStates.size();
		for (int i = 0; i < layoutCount; i++) {
			AppItem appItem = appItems.get(i);
			State state = appItemsStates.get(i);
			float scalePercent = getWidgetScalePercent(appItem);
			if (percent >= 0 && percent <= 1f / 3) {
				if (flag == PREVIOUS) {
					buttonsChangeToCircle(appItem, state);
					page.setRotation(3 * 360 * percent * currentOffsetDirection);
				}
				if (flag == CURRENT) {
					appItem.setX(state.src.x + (state.dest.x - state.src.x) * 3
							* percent);
					appItem.setY(state.src.y + (state.dest.y - state.src.y) * 3
							* percent);
					appItem.setRotation(state.angle * 3 * percent);
					page.setRotation(0);
					if (appItem instanceof WidgetItem || appItem instanceof HomeWidget) {
						// Widget scale goes from 1 at percent 0 to the cell-fit ratio at 1/3.
						appItem.setScaleX(1 + 3 * (scalePercent - 1) * percent);
						appItem.setScaleY(1 + 3 * (scalePercent - 1) * percent);
					}
				}
				if (flag == NEXT) {
					buttonsChangeToCircle(appItem, state);
					page.setRotation(3 * 360 * percent * currentOffsetDirection);
				}
			}
			if (percent > 1f / 3 && percent <= 2f / 3) {
				buttonsChangeToCircle(appItem, state);
				// At percent 0.5 the page turns 3*360*(0.5-1/3), which is 180 degrees.
				page.setRotation(3 * 360 * ((percent - 1f / 3))
						* currentOffsetDirection);
			}
			if (percent > 2f / 3 && percent <= 1) {
				appItem.setX(state.dest.x + (state.src.x - state.dest.x) * 3
						* ((percent - 2f / 3)));
				appItem.setY(state.dest.y + (state.src.y - state.dest.y) * 3
						* ((percent - 2f / 3)));
				appItem.setRotation(state.angle + (360 - state.angle) * 3
						* ((percent - 2f / 3)));
				if (appItem instanceof HomeWidget || appItem instanceof WidgetItem) {
					// Widget scale goes from the cell-fit ratio at 2/3 back to 1 at percent 1.
					appItem.setScaleX((float) 3 * (1 - scalePercent)
							* percent + 3 * scalePercent - 2);
					appItem.setScaleY((float) 3 * (1 - scalePercent)
							* percent + 3 * scalePercent - 2);
				}
				page.setRotation(0);
			}
		}
	}

	/**
	 * Ratio that fits a widget into one cell along its longer side; a widget 400 wide and 200
	 * high, with buttonWidth 250, gives 0.625.
	 */
	private float getWidgetScalePercent(AppItem item) {
		float width = item.getWidth();
		float height = item.getHeight();
		if (width >= height) {
			return (buttonWidth / width);
		} else {
			return (buttonHeight / height);
		}
	}

	/**
	 * Relies on appItems and appItemsStates having the same order and length, as initItemsStates
	 * builds them together.
	 */
	private void restoreButtonStates(List<AppItem> appItems,
			List<State> appItemsStates) {
		int layoutCount = appItemsStates.size();
		for (int i = 0; i < layoutCount; i++) {
			State state = appItemsStates.get(i);
			AppItem appItem = appItems.get(i);
			appItem.setX(state.src.x);
			appItem.setY(state.src.y);
			appItem.setRotation(0);
			appItem.setScaleX(1);
			appItem.setScaleY(1);
		}
	}

	private void buttonsChangeToCircle(AppItem appItem, State state) {
		appItem.setX(state.dest.x);
		appItem.setY(state.dest.y);
		appItem.setRotation(state.angle);
		if (appItem instanceof WidgetItem || appItem instanceof HomeWidget) {
			float percent = getWidgetScalePercent(appItem);
			appItem.setScaleX(percent);
			appItem.setScaleY(percent);
		}
	}

	/**
	 * Snapshot of one item: src is its grid position at ready(), dest is its top-left corner on
	 * the circle, and angle is its rotation in degrees there.
	 */
	private class State {
		Point src = new Point();
		Point dest = new Point();
		float angle;
	}

	private class Point {
		float x;
		float y;
	}

}
