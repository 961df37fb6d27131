/*
 * Plays the short zoom and slide transition of the current launcher page and its optional
 * neighbour pages when screen edit mode is entered or left. Both methods read the parent view's
 * width and the LConfig margins at call time. Each builds one scale animation for the current
 * page, plus a scale and a horizontal slide for each non-null neighbour, and starts them all with
 * the same 250 ms linear timing. The parent should already be laid out, because every pivot and
 * offset is derived from its width.
 */
package com.drarevan.launcher.homeaddmode;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.LConfig;

public class HomeAddModeAnimation {
	/**
	 * Duration in milliseconds shared by every animation set built here.
	 */
	private long durationTime = 250;
	private View parent;
	private Interpolator aniIpl = new LinearInterpolator();
	/**
	 * Rebuilt on every call and kept only as the last sets started.
	 */
	private AnimationSet currAnimSet,prevAnimSet,nextAnimSet;
	
	public HomeAddModeAnimation(View parent){
		this.parent = parent;
	}
	
	/**
	 * CurrPage must be non-null; either neighbour may be null at the first or last page.
	 */
	public void enterScreenEditMode(ViewGroup PrevPage, ViewGroup CurrPage, ViewGroup NextPage){
		// Half of the horizontal space left beside a zoomed-out page. For example, a width of 1000
		// and a zoom of 0.8 give (1000 * 0.2) / 2 = 100.
		final int currchildLeft = (int)((parent.getWidth() * (1 - LConfig.ScreenEditMode.pageWidthZoomOut)))/2;

		final int childTop = LConfig.HomeAddMode.pageTopMargin;
		final int childWidthEditmode = (int)(parent.getWidth() * LConfig.ScreenEditMode.pageWidthZoomOut);
		
		// Pages start 1.25 times larger and shrink to their laid-out size. The vertical pivot is
		// childTop / (1 - zoom) - childTop; with a top margin of 40 and a zoom of 0.8 this is 40 /
		// 0.2 - 40 = 160.
		ScaleAnimation currAnim = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f,Animation.ABSOLUTE,childWidthEditmode/2,Animation.ABSOLUTE,(float)childTop/(float)(1-LConfig.ScreenEditMode.pageWidthZoomOut) - childTop);
		currAnimSet = new AnimationSet(true);
		currAnimSet.setDuration(durationTime);
		// Every animation ends at scale 1 and offset 0, so turning fill-after off still leaves
		// each page at its own layout.
		currAnimSet.setFillAfter(false);
		currAnimSet.addAnimation(currAnim);
		currAnimSet.setInterpolator(aniIpl);
		CurrPage.startAnimation(currAnimSet);

		if (PrevPage!=null){
			// The previous page pivots on its right edge, so it grows and shrinks toward the
			// current page.
			ScaleAnimation prevScaleAnim = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f,Animation.ABSOLUTE,childWidthEditmode,Animation.ABSOLUTE,(float)childTop/(float)(1-LConfig.ScreenEditMode.pageWidthZoomOut) - childTop);
			// The slide starts the previous page further left by the side gap minus the page
			// spacing, which is 100 - 20 = 80 px in the example above with a spacing of 20.
			TranslateAnimation prevAnim = new TranslateAnimation(Animation.ABSOLUTE, -(currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			prevAnimSet = new AnimationSet(true);
			prevAnimSet.setDuration(durationTime);
			prevAnimSet.setFillAfter(false);
			prevAnimSet.addAnimation(prevAnim);
			prevAnimSet.addAnimation(prevScaleAnim);
			prevAnimSet.setInterpolator(aniIpl);
			PrevPage.startAnimation(prevAnimSet);
		}
		if (NextPage!=null){
			// The next page mirrors the previous one: it pivots on its left edge and starts
			// shifted right by the same amount.
			ScaleAnimation nextScaleAnim = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f,Animation.ABSOLUTE,0,Animation.ABSOLUTE,(float)childTop/(float)(1-LConfig.ScreenEditMode.pageWidthZoomOut) - childTop);
			TranslateAnimation nextAnim = new TranslateAnimation(Animation.ABSOLUTE, (currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			nextAnimSet = new AnimationSet(true);
			nextAnimSet.setDuration(durationTime);
			nextAnimSet.setFillAfter(false);
			nextAnimSet.addAnimation(nextAnim);
			nextAnimSet.addAnimation(nextScaleAnim);
			nextAnimSet.setInterpolator(aniIpl);
			NextPage.startAnimation(nextAnimSet);
		}
	}
	/**
	 * This is the reverse zoom. Pages grow from the edit-mode zoom factor to full size, pivoting
	 * around the full parent width rather than the edit-mode width.
	 */
	public void leaveScreenEditMode(ViewGroup PrevPage, ViewGroup CurrPage, ViewGroup NextPage){
		final int currchildLeft = (int)((parent.getWidth() * (1 - LConfig.ScreenEditMode.pageWidthZoomOut)))/2;
		final int childTop = LConfig.HomeAddMode.pageTopMargin;
		final int childWidth = parent.getWidth(); 
		// Here the vertical pivot is childTop / (1 - zoom) without subtracting childTop, so the
		// example values give 200 instead of 160.
		ScaleAnimation currAnim = new ScaleAnimation((float)LConfig.ScreenEditMode.pageWidthZoomOut, 1.0f, (float)LConfig.ScreenEditMode.pageWidthZoomOut, 1.0f,Animation.ABSOLUTE,childWidth/2,Animation.ABSOLUTE,(float)childTop/(float)(1-LConfig.ScreenEditMode.pageWidthZoomOut));
		
		currAnimSet = new AnimationSet(true);
		currAnimSet.setDuration(durationTime);
		currAnimSet.setFillAfter(false);
		currAnimSet.addAnimation(currAnim);
		currAnimSet.setInterpolator(aniIpl);
		CurrPage.startAnimation(currAnimSet);
		
		if (PrevPage!=null){
			ScaleAnimation prevScaleAnim = new ScaleAnimation((float)LConfig.ScreenEditMode.pageWidthZoomOut, 1.0f, (float)LConfig.ScreenEditMode.pageWidthZoomOut, 1.0f,Animation.ABSOLUTE,childWidth,Animation.ABSOLUTE,(float)childTop/(float)(1 - LConfig.ScreenEditMode.pageWidthZoomOut));
			// When leaving, the offsets flip sign: the previous page starts shifted right, toward
			// the current page, and the next page starts shifted left.
			TranslateAnimation prevAnim = new TranslateAnimation(Animation.ABSOLUTE, (currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			prevAnimSet = new AnimationSet(true);
			prevAnimSet.setDuration(durationTime);
			prevAnimSet.setFillAfter(false);
			prevAnimSet.addAnimation(prevAnim);
			prevAnimSet.addAnimation(prevScaleAnim);
			prevAnimSet.setInterpolator(aniIpl);
			PrevPage.startAnimation(prevAnimSet);
		}
		if (NextPage!=null){
			ScaleAnimation nextScaleAnim = new ScaleAnimation((float)LConfig.ScreenEditMode.pageWidthZoomOut, 1.0f, (float)LConfig.ScreenEditMode.pageWidthZoomOut, 1.0f,Animation.ABSOLUTE,0,Animation.ABSOLUTE,(float)childTop/(float)(1-LConfig.ScreenEditMode.pageWidthZoomOut));
			TranslateAnimation nextAnim = new TranslateAnimation(Animation.ABSOLUTE, -(currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			nextAnimSet = new AnimationSet(true);
			nextAnimSet.setDuration(durationTime);
			nextAnimSet.setFillAfter(false);
			nextAnimSet.addAnimation(nextAnim);
			nextAnimSet.addAnimation(nextScaleAnim);
			nextAnimSet.setInterpolator(aniIpl);
			NextPage.startAnimation(nextAnimSet);
		}
		
	}

}
