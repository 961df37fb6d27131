/*
 * Flips the app items of a page column by column around their vertical axis during a page swipe,
 * on top of the base fade switcher. ready aligns the three pages horizontally, reloads the column
 * count for the page type and caches each page's items, so it must run before update and end.
 * update holds each visible item at a rotation that matches the drag progress. end animates from
 * there to the settled state, with a start delay for each column. getAnim turns a column index and
 * a progress into angles and timings.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;
import com.drarevan.launcher.basecomponent.LauncherPage;
import com.drarevan.launcher.viewAnimation.basecomponent.ConfigViewAnimation;

import java.util.List;

public class ButtonRotateColumnSwitcher extends FadeSwitcher {

	/**
	 * The swipe is split into colNumber + aniPart equal parts; each column rotates over aniPart
	 * parts and starts one part after its neighbour. With 4 columns, part is 1/14, animDuration
	 * 321 ms and spaceDuration 32 ms, so the last column ends at 96 + 321 = 417 ms, within the 450
	 * ms settle time.
	 */
	private int colNumber = LConfig.AllAppPage.column;
	private int aniPart = 10;
	private float part = 1.0f / (colNumber + aniPart);
	private long animDuration = (long) (part * aniPart * 450);
	private long spaceDuration = (long) (part * 450);

	/**
	 * The rotation, in degrees, that a column reaches at the end of its turn.
	 */
	private float fullDegree = 90;

	private List<AppItem> currBtnsList;
	private List<AppItem> prevBtnsList;
	private List<AppItem> nextBtnsList;

	private int currBtnCount;
	private int prevBtnCount;
	private int nextBtnCount;

	private ViewGroup currBtns;
	private ViewGroup prevBtns;
	private ViewGroup nextBtns;

	@Override
	public void ready(View previous, View current, View next) {
		// All three pages are placed on the same horizontal span, from 0 to the current page's
		// width, so they overlap while rotating.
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

		// The column count and timings must be refreshed before any getAnim call uses them.
		reLoadLconfig(current);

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
		float processing = fraction * dx / current.getWidth();
		float processing_opt = Math.abs(processing);
		// A drag with dx 0 counts as leftward.
		boolean isLeft = (dx <= 0) ? true : false;

		for (int i = 0; i < currBtnCount; i++) {
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet animSetCurr = getAnim(currBtns, processing_opt,
						processing_opt, 0, 0,
						isLeft);
				currBtns.startAnimation(animSetCurr);
			}
		}

		// Only the incoming page is animated: the previous page when dragging right, the next page
		// when dragging left.
		if (previous != null && (dx > 0)) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetPrev = getAnim(prevBtns,
							processing_opt, processing_opt,
							1, 0, isLeft);
					prevBtns.startAnimation(animSetPrev);
				}
			}
		}
		if (next != null && (dx < 0)) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetNext = getAnim(nextBtns,
							processing_opt, processing_opt,
							2, 0, isLeft);
					nextBtns.startAnimation(animSetNext);
				}
			}
		}

	}

	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);

		float processed = Math.abs(fraction * dx / current.getWidth());
		boolean isLeft = (dx <= 0) ? true : false;
		// Direction 0 rotates back to progress 0 in 150 ms; otherwise the flip completes to
		// progress 1 in 450 ms.
		float procEnd = direction == 0 ? 0 : 1;
		long durationTime = direction == 0 ? 150
				: 450;

		for (int i = 0; i < currBtnCount; i++) {
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet animSetCurr = getAnim(currBtns, processed,
						procEnd, 0, durationTime,
						isLeft);
				// fillAfter is cleared so items drop the rotation once the settle animation ends.
				animSetCurr.setFillAfter(false);
				currBtns.startAnimation(animSetCurr);
			}
		}

		if (previous != null && (dx > 0)) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetPrev = getAnim(prevBtns, processed,
							procEnd, 1,
							durationTime, isLeft);
					animSetPrev.setFillAfter(false);
					prevBtns.startAnimation(animSetPrev);
				}
			}
		}

		if (next != null && (dx < 0)) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animSetNext = getAnim(nextBtns, processed,
							procEnd, 2,
							durationTime, isLeft);
					animSetNext.setFillAfter(false);
					nextBtns.startAnimation(animSetNext);
				}
			}
		}

		// A subclass's name differs from this one, so runAnimation is not called from here for a
		// subclass.
		if (this.getClass().getName() == ButtonRotateColumnSwitcher.class
				.getName()) {
			runAnimation();
		}
	}

	// pageState: 0 = current page, otherwise the incoming page;
	// each column starts rotating after a delay proportional to its position
	private AnimationSet getAnim(ViewGroup animBtn, float fromProcess,
			float toProcess, int pageState, long duration,
			boolean isSlideToLeftPage) {
		// rowPre is the item's cellX, mirrored when sliding left; e.g. with 4 columns, column 3
		// gets rowPre 0 and starts first.
		AnimationSet anim = new AnimationSet(true);
		int col = ((AppItem) animBtn).getInfo().getData().cellX;
		float pivotX = animBtn.getWidth() / 2;
		float pivotY = animBtn.getHeight() / 2;
		int rowPre = col;
		float fullD = fullDegree;
		float rotateAng = 0;

		if (isSlideToLeftPage)
			rowPre = colNumber - 1 - rowPre;

		// Sliding left turns items by -90 degrees, otherwise by +90.
		if (isSlideToLeftPage) {
			rotateAng = -fullD;
		} else {
			rotateAng = fullD;
		}

		float pro = 0;
		// pro is this column's own progress within its window from rowPre*part to
		// (rowPre+aniPart)*part, clamped to 0..1; e.g. with 4 columns, rowPre 2 and overall
		// progress 0.5, the window is 0.143..0.857 and pro is 0.5.
		float delayPropotion = rowPre * part;
		float endPropotion = (rowPre + aniPart) * part;

		if (Math.abs(fromProcess) <= delayPropotion) {
			pro = 0;
		} else if (Math.abs(fromProcess) > endPropotion) {
			pro = 1;
		} else {
			pro = ((Math.abs(fromProcess) - delayPropotion) / (endPropotion - delayPropotion));
		}

		LRotateAnimation rotate;

		// Unequal progresses come from end and animate the settle; equal ones come from update and
		// hold a fixed angle.
		if (fromProcess != toProcess) {
			if (pageState == 0) {
				float rangle = 0;

				// The current page turns to the full angle in the first half of its window and
				// stays there; e.g. pro 0.25 gives 45 degrees.
				if (pro < 0.5) {
					rangle = rotateAng * pro * 2;
				} else if (pro >= 0.5) {
					rangle = rotateAng;
				}

				// Settling back (toProcess 0) returns the item to 0 degrees; otherwise it finishes
				// at the full angle.
				if (toProcess == 0) {

					rotate = new LRotateAnimation(rangle, 0, pivotX, pivotX,
							pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				} else {
					rotate = new LRotateAnimation(rangle, rotateAng, pivotX,
							pivotX, pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				}

				// This translation moves nothing. It starts when this column's turn ends and lasts
				// through the remaining columns' slots; e.g. rowPre 1 of 4 starts at 353 ms and
				// lasts 385 ms.
				TranslateAnimation translateAfter = new TranslateAnimation(0, 0, 0, 0);

				long offTime;
				long pass;
				// pass is the time the drag has already covered. The column waits
				// rowPre*spaceDuration minus pass, and if its turn is already under way, only the
				// remainder of its time is used.
				pass = (long) (Math.abs(fromProcess) * duration);
				offTime = pass >= rowPre * spaceDuration ? 0
						: rowPre * spaceDuration - pass;
				rotate.setStartOffset(offTime);
				rotate.setDuration(animDuration + rowPre * spaceDuration > pass
						&& rowPre * spaceDuration < pass
						? animDuration + rowPre * spaceDuration - pass
						: animDuration);

				long transTime;
				transTime = rowPre * spaceDuration + animDuration;
				translateAfter.setStartOffset(transTime);
				transTime = (colNumber - 1 - rowPre) * spaceDuration
						+ animDuration;
				translateAfter.setDuration(transTime);

				anim.addAnimation(rotate);
				anim.addAnimation(translateAfter);
			} else {
				// The incoming page stays turned to the opposite angle until pro 0.5, then unwinds
				// linearly to 0 at pro 1; e.g. pro 0.75 gives half the opposite angle.
				float rangle = -rotateAng;

				if (pro < 0.5) {
					rangle = -rotateAng;
				} else if (pro >= 0.5) {
					rangle = -rotateAng * 2 - -rotateAng * pro * 2;
				}

				// Settling back returns the item to the opposite angle; otherwise it ends facing
				// front at 0.
				if (toProcess == 0) {
					rotate = new LRotateAnimation(rangle, -rotateAng, pivotX,
							pivotX, pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				} else {
					rotate = new LRotateAnimation(rangle, 0, pivotX, pivotX,
							pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				}

				TranslateAnimation translateAfter = new TranslateAnimation(0, 0, 0, 0);

				long offTime;
				long pass;
				pass = (long) (Math.abs(fromProcess) * duration);
				// Timings are shifted by one extra animDuration, so each column of the incoming
				// page starts turning only once the same column's turn on the outgoing page would
				// end.
				offTime = pass >= rowPre * spaceDuration + animDuration ? 0
						: rowPre * spaceDuration + animDuration - pass;
				rotate.setStartOffset(offTime);
				rotate.setDuration(animDuration + rowPre * spaceDuration + animDuration > pass
						&& rowPre * spaceDuration + animDuration < pass
						? animDuration + rowPre * spaceDuration + animDuration - pass
						: animDuration);

				long transTime;
				transTime = rowPre * spaceDuration + animDuration
						+ animDuration;
				translateAfter.setStartOffset(transTime);
				transTime = (colNumber - 1 - rowPre) * spaceDuration;
				translateAfter.setDuration(transTime);

				anim.addAnimation(rotate);
				anim.addAnimation(translateAfter);
			}
			anim.setFillAfter(false);

		} else {
			if (pageState == 0) {
				float rangle = 0;

				if (pro < 0.5) {
					rangle = rotateAng * pro * 2;
				} else if (pro >= 0.5) {
					rangle = rotateAng;
				}

				// The from and to angles are equal, so the item is held at this angle; fillAfter
				// keeps it after the duration, which update passes as 0.
				rotate = new LRotateAnimation(rangle, rangle, pivotX, pivotX,
						pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);

				anim.addAnimation(rotate);
				anim.setDuration(duration);
				anim.setFillAfter(true);
			} else {
				float rangle = -rotateAng;

				if (pro < 0.5) {
					rangle = -rotateAng;
				} else if (pro >= 0.5) {
					rangle = -rotateAng * 2 - -rotateAng * pro * 2;
				}

				rotate = new LRotateAnimation(rangle, rangle, pivotX, pivotX,
						pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);

				anim.addAnimation(rotate);
				anim.setDuration(duration);
				anim.setFillAfter(true);
			}

		}

		return anim;
	}

	/**
	 * The field initialisers use the all-apps column count. For a LauncherPage this switches to
	 * the launcher page count, and in either case it recomputes part and both durations from the
	 * count.
	 */
	private void reLoadLconfig(View current) {
		if (current instanceof LauncherPage) {
			colNumber = LConfig.LauncherPage.column;
			part = 1.0f / (colNumber + aniPart);
			animDuration = (long) (part * aniPart * 450);
			spaceDuration = (long) (part * 450);
		} else {
			colNumber = LConfig.AllAppPage.column;
			part = 1.0f / (colNumber + aniPart);
			animDuration = (long) (part * aniPart * 450);
			spaceDuration = (long) (part * 450);
		}
	}
}
