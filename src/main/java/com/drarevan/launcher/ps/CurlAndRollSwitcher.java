/*
 * Animates a page switch in which the app items of the current page, and of the neighbour being
 * swiped in, leave their grid cells, gather on a circle in the middle of the page, orbit it and
 * then settle. ready caches the item lists of the three pages, the grid size and the page size,
 * and must run before update or end because both read those lists. update runs while dragging and
 * pins each item at the pose for the current drag progress using zero-length animations. end
 * builds timed animations from that progress to 0 (cancel) or 1 (complete) and then hands off to
 * runAnimation. Both builders use the same geometry: items spaced evenly by index on the circle, a
 * spin about their own center, an orbit about the circle center from setRotatePivot, and a shrink
 * to one grid cell for widgets.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;
import com.drarevan.launcher.basecomponent.LauncherPage;

import java.util.List;

/**
 * Per-call results are written into shared fields (RADIUS, fullDegree, durationTime, the page
 * size), so the animation builders depend on the order in which they run.
 */
public class CurlAndRollSwitcher extends BasicSwitcher{


	private int rowNumber = LConfig.AllAppPage.row;
	private int colNumber = LConfig.AllAppPage.column;
	
	/**
	 * Loop scratch only: each of these holds the item currently being animated in update or end
	 * and carries no meaning between calls.
	 */
	private ViewGroup currBtns;
	private int		currBtnCount;
	private List<AppItem> currBtnsList;
	
	private ViewGroup prevBtns;
	private int		prevBtnCount;
	private List<AppItem> prevBtnsList;
	
	private ViewGroup nextBtns;
	private int		nextBtnCount;
	private List<AppItem> nextBtnsList;
	
	/**
	 * Overwritten in end with 150 ms for a cancel or 450 ms for a completed switch before any end
	 * animation is built.
	 */
	private long durationTime = 900/2;
	
	private float RADIUS = 100;
	/**
	 * Progress split points: with KEY 0.4 the current page spends 0–0.4 moving to the circle and
	 * 0.4–1 orbiting, while a neighbour orbits over 0–0.6 (RESTKEY) and returns to its grid over
	 * 0.6–1.
	 */
	private float KEY = 0.4f;
	private float RESTKEY = 1f-KEY;
	private float CIRCLE = 0;
	private float ANGLE = 360f;
	
	/**
	 * Signed full orbit: set to +360 for a leftward or zero drag and -360 otherwise, by each
	 * builder before it is used.
	 */
	private float fullDegree = ANGLE;

	private float pageWidth = 0;
	private float pageHeight = 0;
    
	/**
	 * Grid size is reloaded first because the widget cell size and the orbit radius depend on it;
	 * a null neighbour gets a null list and a zero count, so its loops in update and end never
	 * run.
	 */
	@Override
	public void ready(View previous, View current, View next) {
		// reload layout column and row
		reLoadLconfig(current);
		// reload view size;
		pageWidth = current.getWidth();
		pageHeight = current.getHeight();
		
		// Every page passed in must be an ItemsContainer, and each listed item must be an AppItem
		// that is also a ViewGroup.
		currBtnsList = ((ItemsContainer)current).getAppItemsList();
		currBtnCount = currBtnsList.size();
		if(previous != null){
			prevBtnsList = ((ItemsContainer)previous).getAppItemsList();
			prevBtnCount = prevBtnsList.size();
		}else{
			prevBtnsList = null;
			prevBtnCount = 0;
		}
		if(next != null){
			nextBtnsList = ((ItemsContainer)next).getAppItemsList();
			nextBtnCount = nextBtnsList.size();
		}else{
			nextBtnsList = null;
			nextBtnCount = 0;
		}
		super.ready(previous,current, next);
	}
	
	@Override
	public void update(float dx) {
		// Progress is the drag distance scaled by fraction and page width; for example, fraction
		// 1, dx -360 on a 720-wide page gives 0.5.
		super.update(dx);
		// calculate fromProcess
		float offset = Math.abs(fraction*dx/current.getWidth());
		// left或right
		boolean isLeft = dx<=0?true:false;
		
		// reload view size;
		pageWidth = current.getWidth();
		pageHeight = current.getHeight();
		// current page
		for(int i=0; i<currBtnCount; i++){
			currBtns = currBtnsList.get(i);
			if(currBtns.getVisibility() != View.INVISIBLE){
				AnimationSet animCurr = getUpdateAnim(currBtns, offset, i,currBtnCount, 0, isLeft);
				currBtns.startAnimation(animCurr);
			}
		}
		// previous page
		if(previous != null && dx>0){
			for(int i=0; i<prevBtnCount; i++){
				prevBtns = prevBtnsList.get(i);
				if(prevBtns.getVisibility() != View.INVISIBLE){
					AnimationSet animPrev = getUpdateAnim(prevBtns, offset, i, prevBtnCount, 1, isLeft);
					prevBtns.startAnimation(animPrev);
				}
			}
		}
		// next page
		if(next != null && dx<0){
			for(int i=0; i<nextBtnCount; i++){
				nextBtns = nextBtnsList.get(i);
				if(nextBtns.getVisibility() != View.INVISIBLE){
					AnimationSet animNext = getUpdateAnim(nextBtns, offset,i, nextBtnCount, 2, isLeft);
					nextBtns.startAnimation(animNext);
				}
			}
		}
	}
	
	/**
	 * Uses the same progress formula as update, so the end animations start from the last pose
	 * that update pinned.
	 */
	@Override
	public void end(float dx, float speed) {
		super.end(dx, speed);
		// calculate process
		float offset = Math.abs(fraction*dx/current.getWidth());
		// direction 0 means the switch is cancelled: items go back to progress 0 over 150 ms; any
		// other value completes to progress 1 over 450 ms.
		durationTime = direction==0?150:450;
		
		boolean isLeft = dx<=0?true:false;
		// 结束后，往哪个方向转，0_关闭，1开启
		int toProcess = direction == 0?0:1;
		
		// reload view size;
		pageWidth = current.getWidth();
		pageHeight = current.getHeight();
		
		for(int i=0; i<currBtnCount; i++){
			float fromProcess = offset;
			currBtns = currBtnsList.get(i);
			if(currBtns.getVisibility() != View.INVISIBLE){
				AnimationSet anim = getEndAnim(currBtns, fromProcess, toProcess, i,currBtnCount, 0, isLeft);
				
				// Not kept after finishing, so once the animation ends each item is drawn at its
				// laid-out position again.
				anim.setFillAfter(false);
				currBtns.startAnimation(anim);
			}
		}
		// previous page
		if(previous != null && dx>0){
			for(int i=0; i<prevBtnCount; i++){
				float fromProcess = offset;
				prevBtns = prevBtnsList.get(i);
				if(prevBtns.getVisibility() != View.INVISIBLE){
					AnimationSet animPrev = getEndAnim(prevBtns, fromProcess, toProcess, i,prevBtnCount, 1, isLeft);
					animPrev.setFillAfter(false);
					prevBtns.startAnimation(animPrev);
				}
				
			}
		}
		// next page
		if(next != null && dx<0){
			for(int i=0; i<nextBtnCount; i++){
				float fromProcess = offset;
				nextBtns = nextBtnsList.get(i);
				if(nextBtns.getVisibility() !=View.INVISIBLE){
					AnimationSet animNext = getEndAnim(nextBtns, fromProcess,toProcess, i,nextBtnCount, 2, isLeft);
					animNext.setFillAfter(false);
					nextBtns.startAnimation(animNext);
				}
			}
		}
		
		// only run here when this class is not subclassed
		if(this.getClass().getName()==CurlAndRollSwitcher.class.getName())
			runAnimation();
	}
	
	// update 时的动画
	public AnimationSet getUpdateAnim(ViewGroup btn, float fromProcess,int index, int total,
			int pageState, boolean reverse){
		// Builds an instantaneous pose for one item at progress fromProcess; pageState 0 means the
		// page is leaving, 1 or 2 a neighbour arriving, and reverse (a leftward drag) mirrors the
		// circle and the orbit direction.
		AppItem tmpItem = (AppItem)btn;
		boolean isWidget = tmpItem.getInfo().getData().type == ConstVal.ItemType.WIDGET?true:false;
		// for widget scale
		float mix = 0;
		float cellWidth = (float) 0;
		float cellHeight = (float) 0;
		// widgets are scaled down to the size of one cell
		if(isWidget){
			// A widget is treated as a one-cell box: for a 400x200 widget with cellWidth 100, mix
			// = 100/400 = 0.25, the scale it shrinks to on the circle.
			cellWidth = (current.getWidth()-LConfig.LauncherPage.leftMargin-LConfig.LauncherPage.rightMargin)/colNumber;
			cellHeight = (current.getHeight()-LConfig.LauncherPage.topMargin-LConfig.LauncherPage.bottomMargin)/rowNumber;
			if(btn.getWidth()>btn.getHeight()){
				mix = cellWidth/btn.getWidth();
			}else{
				mix = cellHeight/btn.getHeight();
			}
		}
				

		// 翻转的弧度
		float fc = CIRCLE;
		
		// rotation direction
		if(reverse)
			fullDegree = ANGLE;
		else
			fullDegree = -ANGLE;
		
		float btnHalfHeight = btn.getHeight()/2;
		
		// RADIUS must be set before setRotatePivot, which reads this field; for a 720-wide page
		// and a 120-tall item, RADIUS = 360 - 60 = 300.
		RADIUS = pageWidth/2 - btnHalfHeight;

		if(isWidget){
			RADIUS = pageWidth/2-cellHeight/2;
		}
		// 旋转中心点坐标
		float rotatePivotX;
		float rotatePivotY;
		
		
		// Offset from the item toward the circle center, used as the orbit pivot so all items
		// swing around one shared point.
		float[] rotatePivot = setRotatePivot(index,total, reverse);
		rotatePivotX = rotatePivot[0];
		rotatePivotY = rotatePivot[1];
		
		float mLeft = btn.getLeft();
		float mTop = btn.getTop();
		float centerX = btn.getWidth()/2;
		float centerY = btn.getHeight()/2;
		
		// 按总的个数圆形分布后所占角度
		float ang = (float) (2*Math.PI/total*index);
		
		// 现在转到哪个角度
		float N = fromProcess;
		ang = ang+fc;
		if(reverse){
			ang = -ang;
		}
		float Ang = ang/(float)Math.PI*180;
		
		// Target top-left on the circle: with RADIUS 300 on a 720-wide page, index 0 gives ang 0,
		// so left = -300 + 360 - 60 = 0 and top = pageHeight/2, the left edge at mid-height.
		float left = (float) (-RADIUS*Math.cos(ang));
		float top = (float) (RADIUS*Math.sin(ang));
		
		if(isWidget){
			mLeft = btn.getLeft()+centerX-cellWidth/2;
			mTop = btn.getTop()+centerY-cellHeight/2;
			left += pageWidth/2-cellHeight/2;
			top += pageHeight/2;

		}else{
			left += pageWidth/2-btnHalfHeight;
			top += pageHeight/2;
		}
		// Spin angle in degrees: index 0 gets 90, and an item placed at 90 degrees around the
		// circle gets 0.
		Ang = 90-Ang;
		
		float scalePro;
		// 关闭
		if(pageState==0){
			// Leaving page before KEY: the item slides a fraction N/KEY of the way to its circle
			// spot, e.g. N 0.2 gives halfway, and a widget's scale at that point is 0.25 + 0.75 *
			// 0.5 = 0.625.
			if(N<KEY){
				float pro = N/KEY;
				left = (left-mLeft)*pro;
				top = (top-mTop)*pro;
				scalePro = mix + (1-mix)*(1-pro);
			}else{
				left = left-mLeft;
				top = top-mTop;
				scalePro = mix;
			}
		}else{
			// Progress above 1 is folded back, e.g. 1.3 becomes 0.7, so a neighbour that
			// overshoots moves back toward the circle.
			if(N>1){
				N = 2-N;
			}
			// Arriving page after RESTKEY: the item returns from the circle to its cell, with pro
			// falling from 1 to 0; N 0.8 gives pro 0.5, halfway.
			if(N>RESTKEY){
				float pro = 1-(N-RESTKEY)/KEY;
				left = (left-mLeft)*pro;
				top = (top-mTop)*pro;
				scalePro = mix + (1-mix)*(1-pro);
			}else{
				left = left-mLeft;
				top = top-mTop;
				scalePro = mix;
			}
		}
		
		RotateAnimation rotate;
		RotateAnimation rotateSelf;
		TranslateAnimation translate;
		ScaleAnimation scale = null;

		// 关闭：前半圆
		if(pageState==0){
			// Leaving page: spin grows during the move phase with no orbit; after KEY the item
			// keeps its full spin and orbits.
			if(N<KEY){
				rotateSelf = new RotateAnimation(N/KEY*Ang,
						N/KEY*Ang, centerX, centerY);  // 自旋转
				rotate = new RotateAnimation(0f,0f, centerX+rotatePivotX,
						centerY+rotatePivotY);        // 公转同时自旋转
				translate = new TranslateAnimation(left, left, top, top);
				if(isWidget){
					scale = new ScaleAnimation(scalePro,scalePro, scalePro,scalePro, centerX,centerY);
				}
			}else{
				rotateSelf = new RotateAnimation(Ang,
						Ang, centerX, centerY);  // 自旋转
				// With fullDegree 360, N 0.7 gives an orbit of -360 * 0.3 / 0.6 = -180 degrees.
				rotate = new RotateAnimation(-fullDegree*(N-KEY)/RESTKEY,-fullDegree*(N-KEY)/RESTKEY, centerX+rotatePivotX,
						centerY+rotatePivotY);        // 公转同时自旋转
				translate = new TranslateAnimation(left, left, top, top);
				if(isWidget){
					scale = new ScaleAnimation(scalePro,scalePro, scalePro,scalePro, centerX,centerY);
				}
			}
		}else{ // 开启：后半圆
			if(N<RESTKEY){
				rotateSelf = new RotateAnimation(Ang,
						Ang, centerX, centerY);  // 自旋转
				// Arriving page unwinds the orbit as N rises, e.g. N 0.3 leaves 360 * 0.5 = 180
				// degrees; after RESTKEY the spin unwinds instead, N 0.8 leaving half of Ang.
				rotate = new RotateAnimation(fullDegree*(1-(N/RESTKEY)),fullDegree*(1-(N/RESTKEY)), centerX+rotatePivotX,
						centerY+rotatePivotY);        // 公转同时自旋转
				translate = new TranslateAnimation(left, left, top, top);
				if(isWidget){
					scale = new ScaleAnimation(scalePro,scalePro, scalePro,scalePro, centerX,centerY);
				}
			}else{
				rotateSelf = new RotateAnimation(Ang*(1-(N-RESTKEY)/KEY),
						Ang*(1-(N-RESTKEY)/KEY), centerX, centerY);  // 自旋转
				rotate = new RotateAnimation(0f,0f, centerX+rotatePivotX,
						centerY+rotatePivotY);        // 公转同时自旋转
				translate = new TranslateAnimation(left, left, top, top);
				if(isWidget){
					scale = new ScaleAnimation(scalePro,scalePro, scalePro,scalePro, centerX,centerY);
				}
			}
		}
		
		// Each child animation has the same start and end value, so the set just applies a fixed
		// pose.
		AnimationSet animSet = new AnimationSet(true);
		
		animSet.addAnimation(rotateSelf);
		if(isWidget)
			animSet.addAnimation(scale);
		animSet.addAnimation(rotate);
		animSet.addAnimation(translate);
		
		// Zero duration with fill-after holds the pose immediately until the next update or end
		// replaces it.
		animSet.setDuration(0);
		animSet.setFillAfter(true);
		
		return animSet;
	}
	
	/**
	 * Builds the timed animation from fromProcess to toProcess (0 or 1) for one item, using the
	 * same geometry and phases as getUpdateAnim and the durationTime set in end; the remaining
	 * time is split between phases in proportion to the progress each still has to cover.
	 */
	public AnimationSet getEndAnim(ViewGroup btn, float fromProcess, float toProcess,
			int index, int total,int pageState, boolean reverse){
		AppItem tmpItem = (AppItem)btn;
		boolean isWidget = tmpItem.getInfo().getData().type == ConstVal.ItemType.WIDGET?true:false;
		// for widget scale
		float mix = 0;
		float cellWidth = (float) 0;
		float cellHeight = (float) 0;
		// widgets are scaled down to the size of one cell
		if(isWidget){
			cellWidth = (current.getWidth()-LConfig.LauncherPage.leftMargin-LConfig.LauncherPage.rightMargin)/colNumber;
			cellHeight = (current.getHeight()-LConfig.LauncherPage.topMargin-LConfig.LauncherPage.bottomMargin)/rowNumber;
			if(btn.getWidth()>btn.getHeight()){
				mix = cellWidth/btn.getWidth();
			}else{
				mix = cellHeight/btn.getHeight();
			}
		}
		
		
		AnimationSet animSet = new AnimationSet(true);

		// 翻转的弧度
		float fc = CIRCLE;
		
		// rotation direction
		if(reverse)
			fullDegree = ANGLE;
		else
			fullDegree = -ANGLE;
		
		float btnHalfHeight = btn.getHeight()/2;
		
		RADIUS = pageWidth/2 - btnHalfHeight;
		if(isWidget){
			RADIUS = pageWidth/2-cellHeight/2;
		}
		// 旋转中心点坐标
		float rotatePivotX;
		float rotatePivotY;
		
		
		float[] rotatePivot = setRotatePivot(index,total, reverse);
		rotatePivotX = rotatePivot[0];
		rotatePivotY = rotatePivot[1];
		
		float mLeft = btn.getLeft();
		float mTop = btn.getTop();
		float centerX = btn.getWidth()/2;
		float centerY = btn.getHeight()/2;
		
		// 按总的个数圆形分布后所占角度
		float ang = (float) (2*Math.PI/total*index);
		
		// 现在转到哪个角度
		float fromPro = fromProcess; 
		float toPro = toProcess;
		ang = ang+fc;
		if(reverse){
			ang = -ang;
		}
		float Ang = ang/(float)Math.PI*180;
		
		float left = (float) (-RADIUS*Math.cos(ang));
		float top = (float) (RADIUS*Math.sin(ang));
		
		if(isWidget){
			mLeft = btn.getLeft()+centerX-cellWidth/2;
			mTop = btn.getTop()+centerY-cellHeight/2;
			left += pageWidth/2-cellHeight/2;
			top += pageHeight/2;
		}else{
			left += pageWidth/2-btnHalfHeight;
			top += pageHeight/2;
		}
		Ang = 90-Ang;
		
		// 关闭或者开启前开始时的Left和Top值	
		float fromLeft,fromTop;
		float fromScale;
		// Start pose computed exactly as in getUpdateAnim, so the item continues from the pose
		// update last pinned.
		if(pageState==0){
			if(fromPro<KEY){
				float pro = fromPro/KEY;
				fromLeft = (left-mLeft)*pro;
				fromTop = (top-mTop)*pro;
				fromScale = mix + (1-mix)*(1-pro);
			}else{
				fromLeft = left-mLeft;
				fromTop = top-mTop;
				fromScale = mix;
			}
		}else{
			if(fromPro>1){
				fromPro = 2-fromPro;
			}
			if(fromPro>RESTKEY){
				float pro = 1-(fromPro-RESTKEY)/KEY;
				fromLeft = (left-mLeft)*pro;
				fromTop = (top-mTop)*pro;				
				fromScale = mix + (1-mix)*(1-pro);
			}else{
				fromLeft = left-mLeft;
				fromTop = top-mTop;
				fromScale = mix;
			}
		}
		
		// 关闭或者开启后结束时的Left和Top值	
		float toLeft,toTop;
		float toScale;
		// End pose: toPro 1 leaves a leaving item on the circle at scale mix and brings an
		// arriving item back to offset 0 at scale 1; toPro 0 does the reverse.
		if(pageState==0){
			if(toPro<KEY){
				float pro = toPro/KEY;
				toLeft = (left-mLeft)*pro;
				toTop = (top-mTop)*pro;
				toScale = mix + (1-mix)*(1-pro);
			}else{
				toLeft = left-mLeft;
				toTop = top-mTop;
				toScale = mix;
			}
		}else{
			if(toPro>1){
				toPro = 2-toPro;
			}
			if(toPro>RESTKEY){
				float pro = 1-(toPro-RESTKEY)/KEY;
				toLeft = (left-mLeft)*pro;
				toTop = (top-mTop)*pro;
				toScale = mix + (1-mix)*(1-pro);
			}else{
				toLeft = left-mLeft;
				toTop = top-mTop;
				toScale = mix;
			}
		}
		
		RotateAnimation rotate = null;
		RotateAnimation rotateSelf = null;
		TranslateAnimation translate = null;
		ScaleAnimation scale = null;
		
		// Completing the switch: the leaving page reaches a full orbit, and the arriving page ends
		// unrotated in its grid cell.
		if(toProcess==1){	// 打开
			if(pageState==0){
				if(fromPro<KEY){
					// The first part of the remaining time goes to reaching the circle: fromPro
					// 0.2 over 450 ms gives 0.2 / 0.8 * 450 = 112 ms, and then the orbit runs for
					// the other 338 ms.
					long delayTime = (long) ((KEY-fromPro)/(1-fromPro)*durationTime);
					
					rotateSelf = new RotateAnimation((fromPro/KEY)*Ang,
							Ang, centerX, centerY);  // 自旋转
					rotateSelf.setDuration(delayTime); 
					translate = new TranslateAnimation(fromLeft, toLeft, fromTop, toTop);
					translate.setDuration(delayTime);
					rotate = new RotateAnimation(0f,-fullDegree, centerX+rotatePivotX,
							centerY+rotatePivotY);        // 公转同时自旋转
					rotate.setStartOffset(delayTime);  // 公转需要等自转结束后才开始
					rotate.setDuration(durationTime-delayTime);
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(delayTime); 
					}
				}else{
					rotateSelf = new RotateAnimation(Ang,
							Ang, centerX, centerY);  // 自旋转
					rotateSelf.setDuration(0); 
					translate = new TranslateAnimation(fromLeft, toLeft, fromTop, toTop);
					translate.setDuration(0);
					// Already on the circle: the pose is applied at once and only the orbit runs,
					// from its current angle to the full turn.
					rotate = new RotateAnimation(-fullDegree*((fromPro-KEY)/RESTKEY),-fullDegree, centerX+rotatePivotX,
							centerY+rotatePivotY);        // 公转同时自旋转
					rotate.setDuration(durationTime);
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(0); 
					}
				}
			}else{
				if(fromPro<RESTKEY){
					// Orbit first, then the return to the grid: fromPro 0.2 over 450 ms gives 0.4
					// / 0.8 * 450 = 225 ms of orbit.
					long delayTime = (long) ((RESTKEY-fromPro)/(1-fromPro)*durationTime);
					rotate = new RotateAnimation(fullDegree*((RESTKEY-fromPro)/RESTKEY),
							0, centerX+rotatePivotX,
							centerY+rotatePivotY);  // 公转
					rotate.setDuration(delayTime);
					
					rotateSelf = new RotateAnimation(Ang, 0, centerX,
							centerY);  // 自旋转需要等公转结束后才开始
					rotateSelf.setStartOffset(delayTime);
					rotateSelf.setDuration(durationTime - delayTime);
					translate = new TranslateAnimation(fromLeft, toLeft, fromTop, toTop);
					translate.setStartOffset(delayTime);
					translate.setDuration(durationTime - delayTime);
					
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(durationTime - delayTime); 
					}
				}else{
					rotate = new RotateAnimation(0f,0f, centerX+rotatePivotX,
							centerY+rotatePivotY);  // 公转
					rotate.setDuration(durationTime);
					
					// Already in the return phase: no orbit is left, and spin, translation and
					// scale all finish over the full duration.
					rotateSelf = new RotateAnimation((1-fromPro)/KEY*Ang, 0, centerX,
							centerY);  // 自旋转
					rotateSelf.setDuration(durationTime);
					translate = new TranslateAnimation(fromLeft, toLeft, fromTop, toTop);
					translate.setDuration(durationTime);
					
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(durationTime); 
					}
				}
				
			}
		}
		
		// Cancelling: the leaving page goes back to its grid, and the arriving neighbour goes back
		// to the circle and orbits away.
		if(toProcess==0){	// 关闭
			if(pageState==0){
				if(fromPro<KEY){
					rotateSelf = new RotateAnimation((fromPro/KEY)*Ang, 0,
							centerX, centerY);  // 自旋转
					rotateSelf.setDuration(durationTime); 
					
					translate = new TranslateAnimation(fromLeft, 0, fromTop, 0);
					translate.setDuration(durationTime); 
					rotate = new RotateAnimation(0f,0f, centerX+rotatePivotX,
							centerY+rotatePivotY);        // 公转同时自旋转
					rotate.setStartOffset(0);
					rotate.setDuration(0);
					if(isWidget){
						
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(durationTime); 
					}
				}else{
					// Orbit unwinds first, then the item slides home: fromPro 0.8 over 150 ms
					// gives 0.4 / 0.8 * 150 = 75 ms of unwinding.
					long delayTime = (long) ((fromPro-KEY)/fromPro*durationTime);
					rotate = new RotateAnimation(-fullDegree*((fromPro-KEY)/RESTKEY),
							0f, centerX+rotatePivotX,
							centerY+rotatePivotY);  // 公转
					rotate.setDuration(delayTime);
					
					rotateSelf = new RotateAnimation(Ang, 0, centerX, centerY);
					rotateSelf.setStartOffset(delayTime);
					rotateSelf.setDuration(durationTime-delayTime);
					translate = new TranslateAnimation(fromLeft, 0, fromTop, 0);
					translate.setStartOffset(delayTime);
					translate.setDuration(durationTime-delayTime); 
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(durationTime-delayTime); 
					}
				}
			}else{
				// Still orbiting: the arriving item keeps its spin and position and turns the rest
				// of the way to fullDegree over the full duration.
				if(fromPro<RESTKEY){
					rotate = new RotateAnimation(fullDegree*((RESTKEY-fromPro)/RESTKEY),
							fullDegree, centerX+rotatePivotX,
							centerY+rotatePivotY);  // 公转
					rotate.setDuration(durationTime);
					
					rotateSelf = new RotateAnimation(Ang,
							Ang, centerX, centerY);  // 自旋转
					rotateSelf.setDuration(0);
					translate = new TranslateAnimation(fromLeft, fromLeft, fromTop, fromTop);
					translate.setDuration(0);
					
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(0); 
					}
				}else{
					// Back out to the circle, then orbit: fromPro 0.8 over 150 ms gives 0.2 / 0.8
					// * 150 = 37 ms before the orbit starts.
					long delayTime = (long) ((fromPro-RESTKEY)/fromPro*durationTime);
					rotateSelf = new RotateAnimation((1-fromPro)/KEY*Ang,
							Ang, centerX, centerY);  // 自旋转
					rotateSelf.setDuration(delayTime);
					translate = new TranslateAnimation(fromLeft, toLeft, fromTop, toTop);
					translate.setDuration(delayTime);
					
					
					rotate = new RotateAnimation(0f,-fullDegree,
							centerX+rotatePivotX,
							centerY+rotatePivotY);  // 公转
					rotate.setStartOffset(delayTime);  // 公转需要等自转结束后才开始
					rotate.setDuration(durationTime-delayTime);
					
					
					if(isWidget){
						scale = new ScaleAnimation(fromScale,toScale, fromScale,toScale, centerX,centerY);
						scale.setDuration(delayTime); 
					}
				}
				
			}
		}
		
		if(isWidget)
			animSet.addAnimation(scale);
		animSet.addAnimation(rotateSelf);
		animSet.addAnimation(rotate);
		animSet.addAnimation(translate);
		
		// Not kept after finishing, matching the setFillAfter(false) calls in end.
		animSet.setFillAfter(false);
		
		return animSet;
	}
	
	
	/**
	 * Returns the offset, scaled by RADIUS, from an item on the circle to the circle's center, for
	 * the item at index out of total.
	 */
	public float[] setRotatePivot(int index, int total, boolean reverse){
		float ang = (float) (2*Math.PI/total);  // angle per item
		float currAng = index*ang;
		float rotatePivotX;
		float rotatePivotY;
		float[] rotatePivot = new float[2];
		// All four quadrant branches come to the same result: (cos a, -sin a) when not reversed
		// and (cos a, sin a) when reversed, the negation of the item's position in getUpdateAnim
		// and getEndAnim.
		if(!reverse){
			if(currAng<(float)(Math.PI/2.0)){
				rotatePivotX = (float) Math.cos(currAng);
				rotatePivotY = -(float) Math.sin(currAng);
			}else if(currAng>=(float)(Math.PI/2.0) && currAng <(float)Math.PI){
				rotatePivotX = -(float) Math.cos((float)Math.PI-currAng);
				rotatePivotY = -(float) Math.sin((float)Math.PI-currAng);
			}else if(currAng>=(float)Math.PI && currAng <(float)(3*Math.PI/2.0)){
				rotatePivotX = -(float) Math.cos(currAng-(float)Math.PI);
				rotatePivotY = (float) Math.sin(currAng-(float)Math.PI);
			}else{
				rotatePivotX = (float) Math.cos((float)(2*Math.PI)-currAng);
				rotatePivotY = (float) Math.sin((float)(2*Math.PI)-currAng);
			}
		}else{
			if(currAng<(float)(Math.PI/2.0)){
				rotatePivotX = (float) Math.cos(currAng);
				rotatePivotY = (float) Math.sin(currAng);
			}else if(currAng>=(float)(Math.PI/2.0) && currAng <(float)Math.PI){
				rotatePivotX = -(float) Math.cos((float)Math.PI-currAng);
				rotatePivotY = (float) Math.sin((float)Math.PI-currAng);
			}else if(currAng>=(float)Math.PI && currAng <(float)(3*Math.PI/2.0)){
				rotatePivotX = -(float) Math.cos(currAng-(float)Math.PI);
				rotatePivotY = -(float) Math.sin(currAng-(float)Math.PI);
			}else{
				rotatePivotX = (float) Math.cos((float)(2*Math.PI)-currAng);
				rotatePivotY = -(float) Math.sin((float)(2*Math.PI)-currAng);
			}
		}
		
		// Reads the RADIUS field as last set by the caller, so the caller must set it first.
		rotatePivotX = RADIUS*rotatePivotX;
		rotatePivotY = RADIUS*rotatePivotY;
		
		rotatePivot[0] = rotatePivotX;
		rotatePivot[1] = rotatePivotY;
		
		return rotatePivot;
		
	}
	
	/**
	 * Home-screen pages use the LauncherPage grid size; any other page uses the AllAppPage grid.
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
