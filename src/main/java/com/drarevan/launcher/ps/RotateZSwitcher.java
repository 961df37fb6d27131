/*
 * Spins each visible app item of the dragged page, and of the page being revealed, around the
 * item's own centre, on top of the fade from the superclass. ready gives the three pages the same
 * horizontal bounds and caches their item lists and counts. update turns the drag offset into a
 * progress value and starts a zero-length, filled animation per item, so each frame holds its
 * angle. end then starts 450 ms animations toward direction. setAnim maps progress to degrees,
 * shifting the previous page by -180 and the next page by +180.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;

import java.util.List;

public class RotateZSwitcher extends FadeSwitcher{
	
	/**
	 * Degrees of spin for one unit of progress; setAnim multiplies it by the progress value.
	 */
	private float Angle = 180f;
	
	private int currBtnCount;
	private int prevBtnCount;
	private int nextBtnCount;
	
	private List<AppItem> currBtnsList;
	private List<AppItem> prevBtnsList;
	private List<AppItem> nextBtnsList;
	
	private ViewGroup currBtns;
	private ViewGroup prevBtns;
	private ViewGroup nextBtns;
	
	@Override
	public void ready(View previous, View current, View next) {
		
		// Gives every page the current page's horizontal bounds, so the pages overlap instead of
		// sitting side by side.
		current.setLeft(0);
		current.setRight(current.getWidth());
		
		if(previous != null){
			previous.setLeft(0);
			previous.setRight(current.getWidth());
		}
		if(next != null){
			next.setLeft(0);
			next.setRight(current.getWidth());
		}
		
		// Each page is cast to ItemsContainer; a missing previous or next page gets a null list
		// and a zero count, so its loops in update and end do nothing.
		currBtnsList = ((ItemsContainer)current).getAppItemsList();
		currBtnCount = currBtnsList.size();
		int loopTime = currBtnCount;
		
		if(previous != null){
			prevBtnsList = ((ItemsContainer)previous).getAppItemsList();
			prevBtnCount = prevBtnsList.size();
			loopTime = prevBtnCount > loopTime ? prevBtnCount : loopTime;
		}else{
			prevBtnsList = null;
			prevBtnCount = 0;
		}
		if(next != null){
			nextBtnsList = ((ItemsContainer)next).getAppItemsList();
			nextBtnCount = nextBtnsList.size();
			loopTime = nextBtnCount > loopTime ? nextBtnCount : loopTime;
		}else{
			nextBtnsList = null;
			nextBtnCount = 0;
		}
		
		super.ready(previous, current, next);
	}

	@Override
	public void update(float dx) {
		super.update(dx);
		
		// Signed progress: when dx*fraction is a quarter of the page width, angPro is 0.25 and
		// current items turn 45 degrees.
		float angPro = dx * fraction / current.getWidth();

		for(int i = 0 ; i < currBtnCount ; i ++){

			currBtns = currBtnsList.get(i);
			if(currBtns.getVisibility() == View.INVISIBLE)
				continue;
			// From and to progress are equal and the duration is 0, so the fillAfter set in
			// setAnim makes the item jump to and hold this frame's angle.
			AnimationSet currAnimSet = setAnim(currBtns, angPro, angPro, 0, 0);
			currBtns.startAnimation(currAnimSet);

		}
		// Only the page on the side being uncovered turns: previous for a positive dx, next for a
		// negative one.
		if(previous != null && dx > 0){
			for(int i = 0 ; i < prevBtnCount ; i ++){
				prevBtns = prevBtnsList.get(i);
				if(prevBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet prevAnimSet = setAnim(prevBtns, angPro, angPro, 1, 0);
				prevBtns.startAnimation(prevAnimSet);
			}
		}
		if(next != null && dx < 0){
			for(int i = 0 ; i < nextBtnCount ; i ++){
				nextBtns = nextBtnsList.get(i);
				if(nextBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet nextAnimSet = setAnim(nextBtns, angPro, angPro, 2, 0);
				nextBtns.startAnimation(nextAnimSet);
			}
		}
	}

	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
		
		float angPro = dx * fraction / current.getWidth();
		
		for(int i = 0 ; i < currBtnCount ; i ++){

			currBtns = currBtnsList.get(i);
			if(currBtns.getVisibility() == View.INVISIBLE)
				continue;
			// Runs from the drag's angle to direction, used as the end progress, over 450 ms;
			// clearing fillAfter drops the rotation once the animation finishes.
			AnimationSet currAnimSet = setAnim(currBtns, angPro, direction, 0, 450);
			currAnimSet.setFillAfter(false);
			currBtns.startAnimation(currAnimSet);

		}
		if(previous != null && dx > 0){
			for(int i = 0 ; i < prevBtnCount ; i ++){
				prevBtns = prevBtnsList.get(i);
				if(prevBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet prevAnimSet = setAnim(prevBtns, angPro,  direction, 1, 450);
				prevAnimSet.setFillAfter(false);
				prevBtns.startAnimation(prevAnimSet);
			}
		}
		if(next != null && dx < 0){
			for(int i = 0 ; i < nextBtnCount ; i ++){
				nextBtns = nextBtnsList.get(i);
				if(nextBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet nextAnimSet = setAnim(nextBtns, angPro, direction, 2, 450);
				nextAnimSet.setFillAfter(false);
				nextBtns.startAnimation(nextAnimSet);
			}
		}
		
		// Starts the collected animations only when the runtime class name matches this class; for
		// a subclass the call is left to the subclass.
		if (getClass().getName() == RotateZSwitcher.class.getName()) {
			runAnimation();
		}
	}

	
	
    // pageState: 0 = current page, 1 = previous page, 2 = next page
    private AnimationSet setAnim(ViewGroup btn, float fromProcess, float toProcess, int pageState, long duration){
    	
		// Converts progress to degrees: current is Angle*p, previous is Angle*p-180 and next is
		// Angle*p+180, so p = 0.25 gives 45, -135 and 225.
		AnimationSet animSet = new AnimationSet(true);
		float fromAng = 0;
		if(pageState == 0)
			fromAng = Angle * fromProcess;
		else if(pageState == 1)
			fromAng = Angle * fromProcess - Angle;
		else
			fromAng = Angle * fromProcess + Angle;
		
		
		float toAng = 0;
		if(pageState == 0)
			toAng = Angle * toProcess;
		else if(pageState == 1)
			toAng = Angle * toProcess - Angle;
		else
			toAng = Angle * toProcess + Angle;
		
		// The pivot is the item's centre in its own pixels, halved with integer division.
		RotateAnimation rotA = new RotateAnimation(fromAng, toAng, btn.getWidth() / 2, btn.getHeight() / 2);
		animSet.addAnimation(rotA);
		animSet.setFillAfter(true);
	    animSet.setDuration(duration);

		return animSet;
	}
}
