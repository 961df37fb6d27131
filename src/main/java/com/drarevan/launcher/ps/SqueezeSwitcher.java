/*
 * Draws the app items of the dragged page in toward the page centre and sends those of the
 * revealed page out from it, shrinking widgets toward one grid cell along the way. ready picks the
 * grid size for the page type and caches each page's item list and count. update starts a
 * zero-length, filled animation per visible item for the current drag progress. end animates to
 * progress 0 in 150 ms or to progress 1 in 450 ms. setAnim turns the progress into a translation,
 * plus a scale for widgets, driven by the interpolator from the superclass.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;
import com.drarevan.launcher.basecomponent.LauncherPage;

import java.util.List;

public class SqueezeSwitcher extends BasicSwitcher {
	
	/**
	 * Grid size for the widget cell; it starts from the all-apps config and is reset by
	 * reLoadLconfig on each ready.
	 */
	private int rowNumber = LConfig.AllAppPage.row;
	private int colNumber = LConfig.AllAppPage.column;
	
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
		
		// Must run before any setAnim call, so widget cell sizes match this page's own grid.
		this.reLoadLconfig(current);
		
		// A null previous or next page gets a null list and a zero count, so its loops in update
		// and end do nothing.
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
		
		// Unsigned progress, so dragging either way squeezes the current page; dx*fraction equal
		// to half the width gives 0.5.
		float process = Math.abs(dx * fraction / current.getWidth());
		
		for(int i = 0 ; i < currBtnCount ; i ++){
			currBtns = currBtnsList.get(i);
			if(currBtns.getVisibility() == View.INVISIBLE)
				continue;
			// Equal from and to values with zero duration make the item hold this frame's
			// position, since setAnim sets fillAfter.
			AnimationSet currAnimSet = setAnim(currBtns, i, currBtnCount, process, process, 0, 0);
			
			currBtns.startAnimation(currAnimSet);
		}
		// Only the page being uncovered is animated: previous when dx is positive, next when it is
		// negative.
		if(previous != null && dx > 0){
			for(int i = 0 ; i < prevBtnCount ; i ++){
				prevBtns = prevBtnsList.get(i);
				if(prevBtns.getVisibility() == View.INVISIBLE)
					continue; 
				AnimationSet prevAnimSet = setAnim(prevBtns, i, prevBtnCount, process, process, 1, 0);
				prevBtns.startAnimation(prevAnimSet);
			}
		}
		if(next != null && dx < 0){
			for(int i = 0 ; i < nextBtnCount ; i ++){
				nextBtns = nextBtnsList.get(i);
				if(nextBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet nextAnimSet = setAnim(nextBtns, i, nextBtnCount, process, process, 2, 0);
				nextBtns.startAnimation(nextAnimSet);
			}
		}
	}

	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
		float process = Math.abs(dx * fraction / current.getWidth());
		
		// A direction of 0 sends items back to progress 0 in 150 ms; any other value finishes the
		// squeeze at progress 1 in 450 ms.
		float toProcess = direction == 0 ? 0 : 1;
		long durationTime = direction == 0 ? 150: 450;
		
		for(int i = 0 ; i < currBtnCount ; i ++){
			currBtns = currBtnsList.get(i);
			if(currBtns.getVisibility() == View.INVISIBLE)
				continue;
			AnimationSet currAnimSet = setAnim(currBtns, i, currBtnCount, process, toProcess, 0, durationTime);
			// With fill turned off, the offset and the scale are dropped when the animation ends.
			currAnimSet.setFillAfter(false);
			currBtns.startAnimation(currAnimSet);
		}
		if(previous != null && dx > 0){
			for(int i = 0 ; i < prevBtnCount ; i ++){
				prevBtns = prevBtnsList.get(i);
				if(prevBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet prevAnimSet = setAnim(prevBtns, i, prevBtnCount, process, toProcess, 1, durationTime);
				prevAnimSet.setFillAfter(false);
				prevBtns.startAnimation(prevAnimSet);
			}
		}
		if(next != null && dx < 0){
			for(int i = 0 ; i < nextBtnCount ; i ++){
				nextBtns = nextBtnsList.get(i);
				if(nextBtns.getVisibility() == View.INVISIBLE)
					continue;
				AnimationSet nextAnimSet = setAnim(nextBtns, i, nextBtnCount, process, toProcess, 2, durationTime);
				nextAnimSet.setFillAfter(false);
				nextBtns.startAnimation(nextAnimSet);
			}
		}
		// Starts the collected animations only when the runtime class name matches this class; for
		// a subclass the call is left to the subclass.
		if (getClass().getName() == SqueezeSwitcher.class.getName()) {
			runAnimation();
		}
	}
    // pageState: 0 = current page, 1 = previous page, 2 = next page
    private AnimationSet setAnim(ViewGroup btn, int btnCount, int totalBtn, float fromProcess, float toProcess, int pageState, long duration){
    	
		// AnimationSet(true) makes the scale and the translation share the interpolator set below.
		AnimationSet animSet = new AnimationSet(true);
		
		// Top-left position that would centre btn on the page; a 200x200 item on a 1080x1920 page
		// gives left 440 and top 860.
		float top = current.getHeight()/2 - btn.getHeight() / 2;
    	float left = current.getWidth()/2 - btn.getWidth() / 2;
    	
    	AppItem tmpItem = (AppItem)btn;
    	
    	// Only widgets are scaled; for other items scaleSize stays 0 and no ScaleAnimation is
    	// added.
    	boolean isWidget = tmpItem.getInfo().getData().type == ConstVal.ItemType.WIDGET;
    	
    	// widgets shrink down to roughly one cell while squeezing
    	float scaleSize = 0f;
    	
    	if(isWidget){
    		float cellW = (current.getWidth() - LConfig.LauncherPage.leftMargin 
    				- LConfig.LauncherPage.rightMargin)/ colNumber ;
			float cellH = (current.getHeight() - LConfig.LauncherPage.topMargin
					- LConfig.LauncherPage.bottomMargin) / rowNumber;
			
	    	// Fits the widget's longer side to one cell; a 480x240 widget with a 240-pixel cell
	    	// width gets scaleSize 0.5.
	    	if (btn.getWidth() > btn.getHeight()) {
	    		scaleSize = cellW / btn.getWidth();
	    	} else {
	    		scaleSize = cellH / btn.getHeight();
	    	}
    	}
    	

		float fromX = 0f;
		float fromY = 0f;
		float fromS = scaleSize;
		
		// Current items move toward the centre as progress rises and shrink from 1 to scaleSize.
		// Previous and next items start at the centre at scaleSize and reach their own place at
		// full size at progress 1. With deltas of 340 and 560 and progress 0.5, a current item is
		// offset by 170 and 280.
		if(pageState == 0){
			fromX = (left - btn.getLeft()) * fromProcess;
			fromY = (top - btn.getTop()) * fromProcess;
			fromS += (1f - scaleSize) * (1 - fromProcess);
		}else if(pageState == 1){
			fromX = (left - btn.getLeft()) * (1 - fromProcess);
			fromY = (top - btn.getTop()) * (1 - fromProcess);
			fromS += (1f - scaleSize) * (1 - (1 - fromProcess));
		}else{
			fromX = (left - btn.getLeft()) * (1 - fromProcess);
			fromY = (top - btn.getTop()) * (1 - fromProcess);
			fromS += (1f - scaleSize) * (1 - (1 - fromProcess));
		}

		// Same mapping as above, applied to the end progress.
		float toX = 0f;
		float toY = 0f;
		float toS = scaleSize;
		
		if(pageState == 0){
			toX = (left - btn.getLeft()) * toProcess;
			toY = (top - btn.getTop()) * toProcess;
			toS += (1f - scaleSize) * (1 - toProcess);
		}else if(pageState == 1){
			toX = (left - btn.getLeft()) * (1 - toProcess);
			toY = (top - btn.getTop()) * (1 - toProcess);
			toS += (1f - scaleSize) * (1 - (1 - toProcess));
		}else{
			toX = (left - btn.getLeft()) * (1 - toProcess);
			toY = (top - btn.getTop()) * (1 - toProcess);
			toS += (1f - scaleSize) * (1 - (1 - toProcess));
		}
		
		if(isWidget){
		     // The scale pivots on the widget's centre, in its own pixels.
		     ScaleAnimation scaA = new ScaleAnimation( 
					fromS, toS, 
					fromS, toS, 
					btn.getWidth()/2, btn.getHeight()/2); 
		
			animSet.addAnimation(scaA);
		}

       

		// Offsets are relative to the item's laid-out position, so 0 leaves it in place.
		TranslateAnimation traA = new TranslateAnimation(fromX, toX, fromY, toY);  
        animSet.addAnimation(traA);
		
		animSet.setFillAfter(true);
	    animSet.setDuration(duration);
	    animSet.setInterpolator((Interpolator) interpolator);
		return animSet;
	}
    
    /**
     * A LauncherPage uses the launcher page grid; any other page uses the all-apps grid.
     */
    private void reLoadLconfig(View current){
    	if(current instanceof LauncherPage){
    		colNumber = LConfig.LauncherPage.column;
    		rowNumber = LConfig.LauncherPage.row;
    	}else{
    		colNumber = LConfig.AllAppPage.column;
    		rowNumber = LConfig.AllAppPage.row;
    	}
    }
}
