/*
 * Animates a page switch in which each row of app items turns about a vertical axis through the
 * page's centre, one row after another. ready caches the three pages' item lists and sets the
 * row-based timing. Then update, called on each drag step, poses every visible item at the angle
 * for the drag progress. end starts the settle animation toward progress 0 or 1. getAnim maps a
 * progress value to one item's AnimationSet: in the first half of each row's window the current
 * page turns edge-on, and in the second half the incoming page turns from edge-on back to flat.
 * ready must run before update or end, because they read the lists, counts and timing it sets.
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

/**
 * Every window size and stagger comes from aniPart and rowNumber; reLoadLconfig recomputes the
 * derived fields from them.
 */
public class ButtonRotateRowSwitcher extends FadeSwitcher {
	/**
	 * Width of each row's window, counted in slots of size part; with 5 rows a window spans 10 of
	 * 15 slots, so neighbouring rows overlap heavily.
	 */
	private int aniPart = 10; 
	private int rowNumber = LConfig.AllAppPage.row;
	/**
	 * Progress is cut into rowNumber + aniPart equal slots, and row k owns the window k*part to
	 * (k+aniPart)*part, so the last row's window ends exactly at progress 1.
	 */
	private float part = (float) 1 / (rowNumber + aniPart);

	/**
	 * With 5 rows, part is 1/15, animDuration 300 ms and spaceDuration 30 ms, so the last row
	 * starts 120 ms after the first.
	 */
	private long animDuration = (long) (aniPart * part * 450.0f);

	private long spaceDuration = (long) (part * 450.0f);
	/**
	 * Angle in degrees at which a row stands edge-on; a leftward drag uses its negative.
	 */
	private float fullDegree = 90.0f;
	private int currBtnCount;
	/**
	 * Scratch slot for the item handled in the loops below; it carries nothing between calls.
	 */
	private ViewGroup currBtns;
	private List<AppItem> currBtnsList;

	private int prevBtnCount;
	private ViewGroup prevBtns;
	private List<AppItem> prevBtnsList;

	private int nextBtnCount;
	private ViewGroup nextBtns;
	private List<AppItem> nextBtnsList;

	/**
	 * Places all three pages over one horizontal span, 0 to the current page's width. It then
	 * caches each page's items and count, using null and 0 for a missing neighbour so the loops
	 * skip it.
	 */
	@Override
	public void ready(View prev, View curr, View next) {
		curr.setLeft(0);
		curr.setRight(curr.getWidth());
		if (prev != null) {
			prev.setLeft(0);
			prev.setRight(curr.getWidth());
		}
		if (next != null) {
			next.setLeft(0);
			next.setRight(curr.getWidth());
		}
		
		// Must precede any getAnim call, since the row count and timing it sets define every row's
		// window.
		reLoadLconfig(curr);

		currBtnsList = ((ItemsContainer) curr).getAppItemsList();
		currBtnCount = currBtnsList.size();
		if (prev != null) {
			prevBtnsList = ((ItemsContainer) prev).getAppItemsList();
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
		super.ready(prev, curr, next);
	}

	/**
	 * Called on each drag step; it gives every visible item a zero-length, fill-after pose, and
	 * each call replaces the previous pose.
	 */
	@Override
	public void update(float dx) {
		super.update(dx);
		// Drag distance as a positive share of page width, scaled by the inherited fraction; the
		// sign travels separately in isLeft.
		float offset = Math.abs(fraction * dx / current.getWidth());
		boolean isLeft;
		// A dx of zero counts as leftward.
		if (dx <= 0) {
			isLeft = true;
		} else {
			isLeft = false;
		}
		for (int i = 0; i < currBtnCount; i++) { 
			currBtns = currBtnsList.get(i);
			// Items marked INVISIBLE get no animation.
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet animation = getAnim(currBtns, offset, offset, 0, 0, isLeft);
				currBtns.startAnimation(animation);
			}
		}
		
		// Only the page being revealed is posed: the previous page on a rightward drag, the next
		// page on a leftward one.
		if (previous != null && dx > 0) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animation = getAnim(prevBtns, offset, offset, 1, 0, isLeft);
					prevBtns.startAnimation(animation);
				}
			}
		} 
		
		if (next != null && dx < 0) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animation = getAnim(nextBtns, offset, offset, 2, 0, isLeft);
					nextBtns.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Settles toward progress 0 over 150 ms when the inherited direction is 0, and toward 1 over
	 * 450 ms otherwise, starting from the progress reached at release.
	 */
	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
		float offset = Math.abs(fraction * dx / current.getWidth());
		float endValue;
		boolean isLeft;
		if (dx <= 0) {
			isLeft = true;
		} else {
			isLeft = false;
		}
		endValue = (direction == 0) ? 0 : 1;
		long durationTime = (direction == 0) ? 150 : 450;
		for (int i = 0; i < currBtnCount; i++) { 
			currBtns = currBtnsList.get(i);
			if (currBtns.getVisibility() != View.INVISIBLE) {
				AnimationSet animation = getAnim(currBtns, offset, endValue, 0, durationTime, isLeft);
				// With fill-after off, each item drops its rotation once the settle ends.
				animation.setFillAfter(false);
				currBtns.startAnimation(animation);
			}
		}
		
		if (previous != null && dx > 0) {
			for (int i = 0; i < prevBtnCount; i++) {
				prevBtns = prevBtnsList.get(i);
				if (prevBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animation = getAnim(prevBtns, offset, endValue, 1, durationTime, isLeft);
					animation.setFillAfter(false);
					prevBtns.startAnimation(animation);
				}
			}
		} 
		
		if (next != null && dx < 0) {
			for (int i = 0; i < nextBtnCount; i++) {
				nextBtns = nextBtnsList.get(i);
				if (nextBtns.getVisibility() != View.INVISIBLE) {
					AnimationSet animation = getAnim(nextBtns, offset, endValue, 2, durationTime, isLeft);
					animation.setFillAfter(false);
					nextBtns.startAnimation(animation);
				}
			}
		}
		// Comparing class names means a subclass instance skips runAnimation here.
		if (getClass().getName() == ButtonRotateRowSwitcher.class.getName()) {
			runAnimation();
		}
		
	}

	// pageState: 0 = current page, 1 = previous page, 2 = next page
	private AnimationSet getAnim(ViewGroup animBtn, float fromProcess, float toProcess,
			int pageState, long duration, boolean isLeft) {
		// When fromProcess equals toProcess the result is a static pose kept by fill-after;
		// otherwise it animates from the pose at fromProcess to the final angle for toProcess.
		AnimationSet anim = new AnimationSet(true);
		int row=((AppItem)animBtn).getInfo().getData().cellY;
		int realIdx = row;
		int buttonHeight = animBtn.getMeasuredHeight();
		// The pivot is in the item's own coordinates but lies at the page's horizontal centre, so
		// a whole row turns about one shared axis; the integer division drops half a pixel.
		float pivotX = current.getWidth() / 2 - animBtn.getLeft();
		float pivotY = buttonHeight / 2;
		float fullDegree = this.fullDegree;
		if (isLeft) {
			// Leftward drags reverse the cascade: with 5 rows, row 0 becomes index 4 and row 4
			// becomes 0.
			realIdx=rowNumber-1-row;
		}
		float Ang = isLeft ? -fullDegree : fullDegree;
		float start = realIdx * part;
		float end = (realIdx + aniPart) * part;
		float pro;
		
		// pro is the progress inside this row's window, clamped to 0..1. With 5 rows, row 2, a
		// rightward drag and offset 0.5, the window is 2/15..12/15, so pro = (0.5 - 0.133) /
		// 0.667, about 0.55.
		if (Math.abs(fromProcess) <= start) {
			pro = 0;		
		} else if (Math.abs(fromProcess) > end) {
			pro =1;
		} else {
			pro = (float) (Math.abs(fromProcess) - start)
					/ (float) (end - start) ;
		}
		if (fromProcess != toProcess) {
			if (pageState == 0) { 
				// Outgoing page: the angle grows from 0 to Ang over the first half of the window
				// and then stays there, so at pro 0.55 the row is already edge-on.
				float ang = 0.0f;
				if (pro<0.5) {
					ang = Ang * pro * 2;
				} else if(pro>=0.5) {
					ang = Ang;
				}
				
				LRotateAnimation rotation;
				// A target of 1 completes the turn to edge-on; any other target turns the row back
				// to flat.
				if (toProcess==1.f) {
					rotation= new LRotateAnimation(ang, Ang, pivotX, pivotX, pivotY,
							pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				} else {
					rotation= new LRotateAnimation(ang, 0, pivotX, pivotX, pivotY,
							pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				}	
				// This translation moves nothing. Its offset and duration make every row's set end
				// at 2*animDuration + (rowNumber-1)*spaceDuration, so all rows finish together.
				TranslateAnimation translateAfter = new TranslateAnimation(0f, 0f, 0f, 0f);
				// pastTime is the share of the settle already covered by the drag. It shortens the
				// row's stagger offset, and once pastTime exceeds a third of duration the offset
				// is dropped.
				long pastTime = (long) (Math.abs(fromProcess) * duration);
				rotation.setStartOffset(realIdx*spaceDuration>pastTime&&pastTime<=duration/3?realIdx*spaceDuration-pastTime:0);
				// If this row's slot has begun but not ended at pastTime, only the remainder of
				// the slot is played; otherwise the full animDuration is used.
				rotation.setDuration(animDuration+realIdx*spaceDuration>pastTime&&realIdx*spaceDuration<pastTime?(animDuration+realIdx*spaceDuration-pastTime):animDuration);
				translateAfter.setStartOffset(animDuration + realIdx * spaceDuration);
				translateAfter.setDuration(animDuration + (rowNumber-1-realIdx)
						* spaceDuration);
				anim.addAnimation(rotation);
				anim.addAnimation(translateAfter);
			} else {
				float ang;
				// Incoming page: it stays at -Ang through the first half, then -2*Ang + 2*Ang*pro
				// brings it from -Ang at pro 0.5 to 0 at pro 1.
				if (pro<0.5) {
					ang = -Ang;
				} else if(pro>=0.5) {
					ang = -Ang * 2 -(- Ang * pro * 2);
				} else {
					ang = -Ang;
				}
				
				LRotateAnimation rotation;
				// A target of 1 lands the page flat; otherwise it returns to edge-on.
				if (toProcess==1.f) {
					rotation= new LRotateAnimation(ang, 0, pivotX, pivotX, pivotY,
							pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				} else {
					rotation= new LRotateAnimation(ang, -Ang, pivotX, pivotX, pivotY,
							pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				}
				
				TranslateAnimation translateAfter = new TranslateAnimation(0f, 0f, 0f, 0f);
				long pastTime = (long) (Math.abs(fromProcess) * duration);
				// Incoming rows start one animDuration later than outgoing rows of the same index,
				// so each turns in after its outgoing row has gone edge-on.
				rotation.setStartOffset(realIdx*spaceDuration+animDuration>pastTime&&pastTime<=duration/3?realIdx*spaceDuration+animDuration-pastTime:0);
				rotation.setDuration((animDuration + realIdx* spaceDuration + animDuration)>pastTime&&(realIdx * spaceDuration + animDuration)<pastTime?(animDuration+ realIdx * spaceDuration)+animDuration-pastTime:animDuration);
				translateAfter.setStartOffset(animDuration + realIdx*spaceDuration+animDuration);
				translateAfter.setDuration((rowNumber-1-realIdx)*spaceDuration);
				anim.addAnimation(rotation);
				anim.addAnimation(translateAfter);
			}
			anim.setFillAfter(false);
		} else {
			// Drag pose: the start and end angles are equal, and fill-after holds the pose until
			// the next update replaces it.
			if (pageState == 0) {
				float ang = 0.0f;
				if (pro<0.5) {
					ang = Ang * pro * 2;
				} else if(pro>=0.5) {
					ang = Ang;
				}
				LRotateAnimation rotation = new LRotateAnimation(ang, ang,
						pivotX, pivotX, pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				anim.addAnimation(rotation);
				anim.setDuration(duration);
				anim.setFillAfter(true);
			} else {
				float ang;
				if (pro<0.5) {
					ang = -Ang;
				} else if(pro>=0.5) {
					ang = -Ang * 2 -(- Ang * pro * 2);
				} else {
					ang = -Ang;
				}
				LRotateAnimation rotation = new LRotateAnimation(ang, ang,
						pivotX, pivotX, pivotY, pivotY, ConfigViewAnimation.ROTATE_AXIS.Y_AXIS);
				anim.addAnimation(rotation);
				anim.setDuration(duration);
				anim.setFillAfter(true);
			}
		}
		return anim;
	}
	
	/**
	 * Takes the row count from the home-page or the all-apps settings, depending on the page's
	 * type, and recomputes part, animDuration and spaceDuration with the same formulas as the
	 * field initialisers.
	 */
	private void reLoadLconfig(View curr){
		if(curr instanceof LauncherPage){
			rowNumber=LConfig.LauncherPage.row;
			part = (float) 1 / (rowNumber + aniPart);
			animDuration = (long) (aniPart * part * 450.0f);
			spaceDuration = (long) (part * 450.0f);
		}else{
			rowNumber=LConfig.AllAppPage.row;
			part = (float) 1 / (rowNumber + aniPart);
			animDuration = (long) (aniPart * part * 450.0f);
			spaceDuration = (long) (part * 450.0f);
		}
	}

}
