/*
 * Runs the 350 ms linear transitions into and out of home-screen edit mode. On enter, the current
 * page and its neighbours shrink from 1.25x to their laid-out edit size, the indicator fades in,
 * the dock slides down by its own height and the edit menu slides up into place. On leave, the
 * pages grow from 0.8x and the dock and menu slides are reversed. Both directions give each page
 * the edit background and report start and end to a ScreenEditModeAnimationListener. setListener
 * must be called before either transition, because the start callbacks call the listener directly.
 */
package com.drarevan.launcher.screenEditmode;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

public class ScreenEditModeAnimation{
	private View parent;
	private AnimationSet prevAnimSet;
	private AnimationSet currAnimSet;
	private AnimationSet nextAnimSet;
	
	private AnimationSet indicatorAnimSet;
	private AnimationSet dockAnimSet;
	private AnimationSet editMenuAnimSet;
	
	/**
	 * Set by an onAnimationStart and cleared after the end report, so each end report is tied to
	 * an earlier start.
	 */
	private boolean start = false;
	
	private long durationTime = 350;
	private Interpolator aniIpl = new LinearInterpolator();

	private ScreenEditModeAnimationListener mlistener;
	
	public ScreenEditModeAnimation(View p){	
		parent =p;
	}
	
	public void setListener(ScreenEditModeAnimationListener l){
		mlistener = l;
	}

	public void enterScreenEditMode(final ViewGroup PrevPage,final ViewGroup CurrPage,final ViewGroup NextPage,
			final ViewGroup indicatorView,final ViewGroup dockView,final ViewGroup editMenuView){
		//curr page animation
		int currchildLeft = (((int) ((1 - 0.8)*(double)parent.getWidth())))/2;
		int childTop = LConfig.ScreenEditMode.pageTopMargin;
		int childWidthEditmode = (int) (0.8 * parent.getWidth());
		// Scaling from 1.25 (that is, 1/0.8) back to 1 makes the page start at full-screen size.
		// The pivot x is the centre of the 0.8-wide page. The pivot y is 4*childTop, so the local
		// top edge starts at 4t+1.25*(0-4t)=-t, which is childTop above its laid-out position, and
		// ends there.
		ScaleAnimation currAnim = new ScaleAnimation(1.25f,1.0f,1.25f,1.0f,childWidthEditmode/2,childTop /0.2f- childTop);
		

		currAnimSet = new AnimationSet(true) ;
		currAnimSet.setDuration(durationTime);
		currAnimSet.setFillAfter(false);
		currAnimSet.addAnimation(currAnim);
		currAnimSet.setInterpolator(aniIpl);
		CurrPage.startAnimation(currAnimSet);
		CurrPage.setBackgroundResource(R.drawable.screen_edit_bg);

		
		//prv page animation
		if (PrevPage != null){
			// The pivot is at the page's right edge, so the left-hand neighbour grows outward from
			// the side facing the current page.
			ScaleAnimation prevScaleAnim = new ScaleAnimation(1.25f,1.0f,1.25f,1.0f,
					childWidthEditmode,childTop /0.2f- childTop);
			

			// The page starts shifted left by currchildLeft minus the page gap and slides back to
			// 0. With an inset of 108 and a gap of 20, it starts 88 pixels left.
			TranslateAnimation prevAnim = new TranslateAnimation(-(currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin), 0, 0, 0);

			prevAnimSet = new AnimationSet(true) ;
			prevAnimSet.setDuration(durationTime);
			prevAnimSet.setFillAfter(false);
			prevAnimSet.addAnimation(prevAnim);
			prevAnimSet.addAnimation(prevScaleAnim);
			prevAnimSet.setInterpolator(aniIpl);

			PrevPage.startAnimation(prevAnimSet);
			PrevPage.setBackgroundResource(R.drawable.screen_edit_bg);
		}        
		//next page animation
		if (NextPage != null){
			// The pivot is at the left edge, which mirrors the previous page so the right-hand
			// neighbour grows from the side facing the current page.
			ScaleAnimation nextScaleAnim = new ScaleAnimation(1.25f,1.0f,1.25f,1.0f,
					0,childTop /0.2f- childTop);
			

			TranslateAnimation nextAnim = new TranslateAnimation(currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin, 0, 0, 0);

			nextAnimSet = new AnimationSet(true);
			nextAnimSet.setDuration(durationTime);
			nextAnimSet.setFillAfter(false);
			nextAnimSet.addAnimation(nextAnim);
			nextAnimSet.addAnimation(nextScaleAnim);
			nextAnimSet.setInterpolator(aniIpl);

			NextPage.startAnimation(nextAnimSet);
			NextPage.setBackgroundResource(R.drawable.screen_edit_bg);
		}

		AlphaAnimation indicatorAlpha = new AlphaAnimation(0.0F, 1.0F);
		indicatorAnimSet=new AnimationSet(true);
		indicatorAnimSet.setDuration(durationTime);
		indicatorAnimSet.setFillAfter(false);
		indicatorAnimSet.addAnimation(indicatorAlpha);
		indicatorAnimSet.setInterpolator(aniIpl);
		indicatorView.startAnimation(indicatorAnimSet);
		
		
		// The dock moves down by its own height. Because fill-after is off and the animation is
		// cleared at the end, it is then drawn at its laid-out position again.
		TranslateAnimation dockAnim=new TranslateAnimation(0, 0, 0, dockView.getBottom()-dockView.getTop());
		dockAnimSet=new AnimationSet(true);
		dockAnimSet.setDuration(durationTime);
		dockAnimSet.setFillAfter(false);
		dockAnimSet.addAnimation(dockAnim);
		dockAnimSet.setInterpolator(aniIpl);
		dockView.startAnimation(dockAnimSet);
		
		// The menu starts one menu height below its laid-out place and rises into it.
		TranslateAnimation editMenuAnim=new TranslateAnimation(0,0,editMenuView.getBottom()-editMenuView.getTop(),0);
		editMenuAnimSet=new AnimationSet(true);
		editMenuAnimSet.setDuration(durationTime);
		editMenuAnimSet.setFillAfter(false);
		editMenuAnimSet.addAnimation(editMenuAnim);
		editMenuAnimSet.setInterpolator(aniIpl);
		editMenuView.startAnimation(editMenuAnimSet);
		
		// All sets share one duration and are started together, so the end of the menu's set marks
		// the end of the whole transition. Attaching the listener after startAnimation still
		// works, because the start callback only fires when the view next draws.
		editMenuAnimSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				start = true;
				mlistener.onStartScreenEditModeEnterAnim();
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				// The cleanup and the end report run only when a listener is present.
				if(mlistener!=null){
					//clear all animation
					indicatorView.clearAnimation();
					dockView.clearAnimation();
					editMenuView.clearAnimation();
					if (PrevPage != null) PrevPage.clearAnimation();
					if (NextPage != null) NextPage.clearAnimation();
					CurrPage.clearAnimation();
					
					if(start){
						mlistener.onEndScreenEditModeEnterAnim();
						start = false;
					}
				}
			}
		});
		
	}
	    
	public void leaveScreenEditMode(final ViewGroup PrevPage,final ViewGroup CurrPage,
			final ViewGroup NextPage,final ViewGroup indicatorView,final ViewGroup dockView,
			final ViewGroup editMenuView){
		int currchildLeft = (((int) ((1 - 0.8)*(double)parent.getWidth())))/2;
		int childTop = LConfig.ScreenEditMode.pageTopMargin;
		// Leaving returns the pages to full parent width, so the pivots below use this width
		// instead of the 0.8 width.
		int childWidth = parent.getWidth();
		
		TranslateAnimation editMenuAnim=new TranslateAnimation(0,0,0,editMenuView.getBottom()-editMenuView.getTop());
		editMenuAnimSet=new AnimationSet(true);
		editMenuAnimSet.setDuration(durationTime);
		editMenuAnimSet.setFillAfter(false);
		editMenuAnimSet.addAnimation(editMenuAnim);
		editMenuAnimSet.setInterpolator(aniIpl);
		editMenuView.startAnimation(editMenuAnimSet);
		
		
		// curr page animation
		ScaleAnimation currAnim = new ScaleAnimation(0.8f,1.0f,0.8f,1.0f, childWidth/2,childTop /0.2f);

		currAnimSet = new AnimationSet(true) ;
		currAnimSet.setDuration(durationTime);
		currAnimSet.setFillAfter(false);
		currAnimSet.addAnimation(currAnim);
		currAnimSet.setInterpolator(aniIpl);
		CurrPage.startAnimation(currAnimSet);
		CurrPage.setBackgroundResource(R.drawable.screen_edit_bg);
		
		// This listener only reports the start of the leave transition. The end report comes from
		// the edit menu's set further down.
		currAnimSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				start = true;
				mlistener.onStartScreenEditModeLeaveAnim();
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				
			}
	});
		
		//prv page animation
		if (PrevPage != null){
			// The pivot at the right edge of the full-width page keeps the left neighbour growing
			// from the side facing the current page.
			ScaleAnimation prevScaleAnim = new ScaleAnimation(0.8f,1.0f,0.8f,1.0f,childWidth,childTop /0.2f);
			

			// This mirrors the entry offset: the page starts shifted right by currchildLeft minus
			// the gap and settles at 0.
			TranslateAnimation prevAnim = new TranslateAnimation(currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin, 0, 0, 0);

			prevAnimSet = new AnimationSet(true) ;
			prevAnimSet.setDuration(durationTime);
			prevAnimSet.setFillAfter(false);
			prevAnimSet.addAnimation(prevAnim);
			prevAnimSet.addAnimation(prevScaleAnim);
			prevAnimSet.setInterpolator(aniIpl);

			PrevPage.startAnimation(prevAnimSet);
			PrevPage.setBackgroundResource(R.drawable.screen_edit_bg);
		}
		
		//next page animation
		if (NextPage != null){
			ScaleAnimation nextScaleAnim = new ScaleAnimation(0.8f,1.0f,0.8f,1.0f,0,childTop /0.2f);
			
			
			TranslateAnimation nextAnim = new TranslateAnimation(-(currchildLeft - LConfig.ScreenEditMode.pageSpaceMargin), 0, 0, 0);

			nextAnimSet = new AnimationSet(true) ;
			nextAnimSet.setDuration(durationTime);
			nextAnimSet.setFillAfter(false);
			nextAnimSet.addAnimation(nextAnim);
			nextAnimSet.addAnimation(nextScaleAnim);
			nextAnimSet.setInterpolator(aniIpl);

			NextPage.startAnimation(nextAnimSet);
			NextPage.setBackgroundResource(R.drawable.screen_edit_bg);
		}
		
		AlphaAnimation indicatorAlpha = new AlphaAnimation(0.0F, 1.0F);
		indicatorAnimSet=new AnimationSet(true);
		indicatorAnimSet.setDuration(durationTime);
		indicatorAnimSet.setFillAfter(false);
		indicatorAnimSet.addAnimation(indicatorAlpha);
		indicatorAnimSet.setInterpolator(aniIpl);
		indicatorView.startAnimation(indicatorAnimSet);
		
		
		// The dock rises from one dock height below its laid-out place, which reverses the entry
		// slide.
		TranslateAnimation dockAnim=new TranslateAnimation(0,0,dockView.getBottom()-dockView.getTop() ,0);
		dockAnimSet=new AnimationSet(true);
		dockAnimSet.setDuration(durationTime);
		dockAnimSet.setFillAfter(false);
		dockAnimSet.addAnimation(dockAnim);
		dockAnimSet.setInterpolator(aniIpl);
		dockView.startAnimation(dockAnimSet);
		
		
		// Here onAnimationStart only sets the flag, because currAnimSet's listener has already
		// made the start report.
		editMenuAnimSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				start = true;
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				if(mlistener!=null){
					//clear all animation
					indicatorView.clearAnimation();
					dockView.clearAnimation();
					editMenuView.clearAnimation();
					if (PrevPage != null) PrevPage.clearAnimation();
					if (NextPage != null) NextPage.clearAnimation();
					CurrPage.clearAnimation();
					
					if(start){
						mlistener.onEndScreenEditModeLevaeAnim();
						start = false;
					}
				}
			}
		});
		
	}
}
