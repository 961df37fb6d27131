/*
 * Tracks a horizontal drag across three pages and settles it with an animation, leaving the look
 * of each frame to subclasses that override update. Calls run ready, then update for each drag
 * delta, then end. end starts a ValueAnimator whose values go back through update, so subclass
 * transforms also run on every animation frame. state moves from static to update in ready, to
 * animate in end, and back to static when the animation ends. A placeholder view stands in for a
 * missing neighbour, so subclasses can transform previous and next without null checks.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class PageSwitcher {
	private int state = STATE_STATIC;
	private ValueAnimator offsetAnimator;

	protected View current;
	protected View previous;
	protected View next;
	protected float currentOffset;
	protected int pageWidth;
	protected int pageHeight;
	protected float currentOffsetFraction;
	protected float currentOffsetDirection;
	/**
	 * Offset carried over from an interrupted settle animation; update adds each drag delta to it.
	 */
	private float tempOffset;
	/**
	 * Direction of the last settle (+1, -1 or 0), used to re-base the offset when a new drag
	 * interrupts that settle.
	 */
	private int tempDirection;
	/**
	 * Placeholder view created once and used wherever a neighbour is missing.
	 */
	private View invalidView;
	private View tempView;
	/**
	 * True when previous and next are the same view. tempView then holds that view, and it is
	 * moved to whichever side the offset points.
	 */
	private boolean twoPagesLoop;
	/**
	 * Time of the last end call, used to pick the faster animation for quick successive flings.
	 */
	private long lastEndTimeStamp;
	private static int DURATION = 400;

	private final int DURATION_FAST = 200;

	public static final int STAY = 0;
	public static final int LEFT = -1;
	public static final int RIGHT = 1;
	public static final int STATE_STATIC = 0;
	public static final int STATE_UPDATE = 1;
	public static final int STATE_ANIMATE = 2;
	public static final Interpolator INTERPOLATOR = new DecelerateInterpolator(1.8f);
	private final Interpolator INTERPOLATOR_FAST = new DecelerateInterpolator();
	private List<PageSwitcherListener> listeners = new ArrayList<>();

	public static interface PageSwitcherListener {
		public void onPageSwitcherUpdate(View view, float offsetDxScrollX);
	};

	public PageSwitcher() {}

	public void ready(View previous, View current, View next) {

		// Pages that were in the old trio but not in the new one get resetPageState. This runs
		// even while a drag is active, before the early return below.
		if (this.previous != null && this.previous != previous && this.previous != current && this.previous != next) {
			resetPageState(this.previous);
		}
		if (this.current != null && this.current != previous && this.current != current && this.current != next) {
			resetPageState(this.current);
		}
		if (this.next != null && this.next != previous && this.next != current && this.next != next) {
			resetPageState(this.next);
		}
		if (state == STATE_UPDATE) return;

		invalidView = invalidView != null ? invalidView : new View(current.getContext());
		twoPagesLoop = previous == next;
		tempView = twoPagesLoop ? previous : invalidView;
		// With no distinct pages, all three slots become the placeholder and no switch can happen.
		if ((previous == current && next == current) || (previous == null && next == null)) {
			this.next = invalidView;
			this.current = invalidView;
			this.previous = invalidView;
			twoPagesLoop = false;
		} else {
			this.previous = previous == null ? invalidView : previous;
			this.current = current;
			this.next = next == null ? invalidView : next;
		}

		pageWidth = getWidth();
		pageHeight = getHeight();
		// A new drag that interrupts a running settle re-bases the offset onto the page that was
		// becoming current; settling RIGHT at offset 600 on a 720 px page leaves 600 - 720 = -120.
		// Listeners are removed first so that cancelling does not run the end listener and drop
		// state back to static.
		if (offsetAnimator != null && offsetAnimator.isRunning()) {
			tempOffset = currentOffset -= tempDirection * pageWidth;
			offsetAnimator.removeAllListeners();
			offsetAnimator.cancel();
		} else {
			tempOffset = 0;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.previous.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			this.current.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			this.next.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		state = STATE_UPDATE;
	}

	public void update(float dx) {
		if (state == STATE_STATIC || previous == null) return;
		// dragging further past the first or last page moves with resistance
		float hyteresiSfraction = 1.0f;
		// For example, with no previous page, a tempOffset of 0 and a dx of 100 move the page only
		// 40 px.
		if ((dx > 0 && currentOffset > 0 && previous == invalidView) || (dx < 0 && currentOffset < 0 && next == invalidView)) {
			hyteresiSfraction = 0.4f;
		}
		currentOffset = (tempOffset + dx) * hyteresiSfraction;
		// The fraction is the offset in page widths, guarded against a zero width. The direction
		// is the offset's sign, given as RIGHT, LEFT or STAY.
		currentOffsetFraction = pageWidth == 0 ? 0 : currentOffset / pageWidth;
		currentOffsetDirection = currentOffset > 0 ? RIGHT : currentOffset < 0 ? LEFT : STAY;

		// With two pages, the single other view goes on the side the drag points to and the
		// placeholder goes on the other side.
		if (twoPagesLoop) {
			previous = currentOffset > 0 ? tempView : invalidView;
			next = currentOffset <= 0 ? tempView : invalidView;
		}

		// Listeners hear only about real pages, and they receive the offset after resistance.
		if (current != invalidView) {
			for (PageSwitcherListener listener : listeners) {
				listener.onPageSwitcherUpdate(current, currentOffset);
			}
		}
	}

	public void end(float dx, float speed) {
		// The timestamp is taken before the state check, so ignored calls still count toward the
		// gap between ends.
		long currentEndTimeStamp = System.currentTimeMillis();
		long delta = currentEndTimeStamp - lastEndTimeStamp;
		lastEndTimeStamp = currentEndTimeStamp;
		if (state != STATE_UPDATE) return;
		// A page switches when dragged at least half a width, or when the speed passes 200 in the
		// drag's direction. On a 720 px page an offset of 300 stays, unless dx > 0 and speed >
		// 200, which gives RIGHT.
		int switchDirection = Math.abs(currentOffset) >= 0.5 * pageWidth ? (currentOffset > 0 ? RIGHT : LEFT) : STAY;
		switchDirection = dx > 0 && speed > 200 ? RIGHT : dx < 0 && speed < -200 ? LEFT : switchDirection;

		if (twoPagesLoop) {
			previous = switchDirection == RIGHT ? tempView : invalidView;
			next = switchDirection == LEFT ? tempView : invalidView;
			if (switchDirection == STAY) {
				previous = currentOffsetDirection == RIGHT ? tempView : invalidView;
				next = currentOffsetDirection == LEFT ? tempView : invalidView;
			}
		}
		// A switch toward a placeholder falls back to STAY.
		switchDirection = (switchDirection == RIGHT && previous == invalidView) || (switchDirection == LEFT && next == invalidView) ? STAY : switchDirection;

		tempDirection = switchDirection;
		// The target subtracts tempOffset because update adds it back, so the final offset is
		// pageWidth times the direction; for example, LEFT on a 720 px page ends at -720.
		offsetAnimator = ValueAnimator.ofFloat(dx, pageWidth * switchDirection - tempOffset);
		offsetAnimator.addUpdateListener(offsetAnimatorUpdateListener);
		offsetAnimator.addListener(offsetAnimatorListener);
		// End calls less than 150 ms apart get the 200 ms animation with a plain decelerate curve.
		offsetAnimator.setDuration(delta < 150 ? DURATION_FAST : DURATION);
		offsetAnimator.setInterpolator(delta < 150 ? INTERPOLATOR_FAST : INTERPOLATOR);
		offsetAnimator.start();
		state = STATE_ANIMATE;
	}

	public void setDurationtime(int durationTime) {
		DURATION = durationTime;
	}
	
	/**
	 * Does nothing until end has created an animator, and the listener is attached only to that
	 * animator.
	 */
	public void addListener(Animator.AnimatorListener listener) {
		if (offsetAnimator == null) return;
		offsetAnimator.addListener(listener);
	}

	public int getDirection() {
		return tempDirection;
	}

	public int getState() {
		return state;
	}

	public void addPageSwitcherListener(PageSwitcherListener listener) {
		// Adding the same listener twice has no effect.
		if (listeners.contains(listener)) return;
		listeners.add(listener);
	}

	public void removePageSwitcherListener(PageSwitcherListener listener) {
		listeners.remove(listener);
	}

	protected int getWidth() {
		return current.getWidth();
	}

	protected int getHeight() {
		return current.getHeight();
	}

	private ValueAnimator.AnimatorUpdateListener offsetAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		public void onAnimationUpdate(ValueAnimator animation) {
			// Feeding the animated value through update makes subclass overrides run on each
			// frame.
			float offset = (Float) animation.getAnimatedValue();
			update(offset);
		}
	};

	private Animator.AnimatorListener offsetAnimatorListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Settling is done: state returns to static and the current page is asked to lay out
			// again.
			state = STATE_STATIC;
			current.requestLayout();
		}
	};

	protected void resetPageState(View page) {
		// Parks the page ten page widths to the right.
		page.setX(current.getWidth() * 10);
	}

	public boolean checkViewNull() {
		// True if any slot is still null, for example before the first ready.
		return previous == null || current == null || next == null;
	}

}
