/*
 * Lays out the small preview icons inside a folder tile and runs the view animations for hovering
 * over a folder, collapsing a folder into a single button, and turning a button back into a
 * folder. The expand effects move one preview icon into the button's container for its flight.
 * When its scale finishes, they put every icon back into the icon's original parent, walking the
 * list from the last index down. A listener stored by setEffectListener is shared by the three
 * transition effects; each that runs to completion fires it once and then clears it, so callers
 * must set it again before every effect that should report back.
 */
package com.drarevan.launcher.folder;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarevan.launcher.FolderButton;
import com.drarevan.launcher.FolderButtonInfo;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

import java.util.List;

public class NovaFolderIcon implements FolderIconTypeImp{
	
	/**
	 * One-shot completion callback; it is nulled right after being fired, so a later effect stays
	 * silent unless a new listener is set.
	 */
	private Listener mListener;

	@Override
	public void minIconLayout(List<View> iconList, List<FrameLayout.LayoutParams> layoutList, int folderW) {
		// Only a list of exactly five layouts is arranged; any other size leaves the params
		// untouched, and iconList must also hold at least five views.
		if (layoutList.size() == 5) {
			int alliconW = (int) (folderW * 0.93);
			// Worked example with folderW = 100: alliconW = 93, then (int)(93 * 0.8) = 74, and 74
			// * 4 / 5 = 59 in integer math.
			int iconW = (int) (alliconW * 0.8) * 4 / 5;

			for (int i = 0; i < 5; i++) {
				// Each later icon is 10% of iconW smaller, 30% further right and 20% higher; with
				// iconW = 59, icon 2 gets size 47, leftMargin 35 and topMargin (int)(93 - 59 -
				// 23.6) = 10.
				layoutList.get(i).width = (int) (iconW - i * (iconW * 0.1));
				layoutList.get(i).height = (int) (iconW - i * (iconW * 0.1));
				layoutList.get(i).leftMargin = (int) (i * (iconW * 0.3));
				layoutList.get(i).topMargin = (int) (alliconW - iconW - i
						* (iconW * 0.2));

			}
			// Only the first three stacked icons are shown; the fourth and fifth keep their layout
			// but stay hidden.
			iconList.get(3).setVisibility(View.INVISIBLE);
			iconList.get(4).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void changeEnterOrLeaveEffect(boolean isEnter, ImageView bgImage, ImageView folderImage) {
		
		// Nothing happens without a background image, including no visibility changes to
		// folderImage.
		if (bgImage != null) {
			final ImageView backImage = bgImage;
			final ImageView folderBackImage = folderImage;
			if(backImage != null){
				backImage.setImageResource(R.drawable.portal_ring_inner_holo);
			}
			backImage.setBackgroundResource(R.drawable.portal_ring_outer_holo);
			if(folderBackImage != null){
				folderBackImage.setImageResource(R.drawable.portal_ring_inner_holo);
			}
			
			// During the effect the ring image is shown and the folder image is hidden; only the
			// leave path restores them.
			backImage.setVisibility(View.VISIBLE);
			if(folderBackImage != null){
				folderBackImage.setVisibility(View.INVISIBLE);
			}
			
			float bigScale = 1.4f;
			// Entering grows the ring from 1.0 to 1.4 and leaving shrinks it from 1.4 to 1.0,
			// pivoting on the ring's current centre.
			ScaleAnimation a = new ScaleAnimation(isEnter ? 1.0f : bigScale,
					isEnter ? bigScale : 1.0f, 
					isEnter ? 1.0f : bigScale,
					!isEnter ? 1.0f : bigScale,
					backImage.getWidth()/2, backImage.getHeight()/2);
			a.setInterpolator(new AccelerateDecelerateInterpolator());
			a.setDuration(50);
			// fillAfter keeps the 1.4 scale after an enter, so the ring stays enlarged until a
			// leave animation replaces it.
			a.setFillAfter(true);
			backImage.clearAnimation();
			backImage.setAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation){
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The enter path leaves the ring visible; on leave the ring is hidden and the
					// folder image is shown again.
					if(!isEnter){
						backImage.clearAnimation();
						backImage.setVisibility(View.INVISIBLE);
						if(folderBackImage != null){
							folderBackImage.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			a.start();
		}
	}
	
	@Override
	public void folderChangeToButtonEffect(ImageView folderImage, View lastImage) {
		
		// If either view is null no animation runs and the listener is never fired.
		if(folderImage != null && lastImage!= null){
			// Shrinks the folder image to nothing toward its bottom-left corner over 200 ms.
			ScaleAnimation smallFolderAni = new ScaleAnimation(1.0f, 0f,1.0f,0f,0,folderImage.getHeight());
			smallFolderAni.setInterpolator(new AccelerateDecelerateInterpolator());
			smallFolderAni.setDuration(200);
			smallFolderAni.setFillAfter(true);
			folderImage.clearAnimation();
			folderImage.setAnimation(smallFolderAni);
			smallFolderAni.start();
			final View lastView = lastImage;
			// Grows the remaining icon to 1.6 times its size from its bottom-left corner;
			// buttonChangeToFolderEffect starts its first icon at this same 1.6 scale.
			ScaleAnimation minIcon2Scale = new ScaleAnimation(1f,1.6f,1f,1.6f,0,lastView.getHeight());
			minIcon2Scale.setInterpolator(new AccelerateDecelerateInterpolator());
			minIcon2Scale.setDuration(200);
			minIcon2Scale.setFillAfter(true);
			minIcon2Scale.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// A Handler made here uses this thread's looper, so the listener runs as a
					// later message rather than inside the animation callback.
					Handler mHandler = new Handler();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mListener != null){
								mListener.onAnimationEnd();
								mListener = null;
							}
						}
					});
				}
			});
			lastView.clearAnimation();
			lastView.setAnimation(minIcon2Scale);
			minIcon2Scale.start();
		}
		
	}

	@Override
	public void buttonChangeToFolderEffect(final List<View> iconList, final FolderButton button, ImageView folderBg, View dragView) {
		int duration = 150;
		// iconList must hold at least two icons: index 0 only shrinks back, index 1 flies in from
		// the dragged view.
		final View minIcon1 = iconList.get(0);
		
		ScaleAnimation bbnIcon1Scale = new ScaleAnimation(1.6f,1f,1.6f,1f,0,minIcon1.getHeight());
		bbnIcon1Scale.setInterpolator(new AccelerateDecelerateInterpolator());
		bbnIcon1Scale.setDuration(duration );
		bbnIcon1Scale.setFillAfter(true);
		minIcon1.clearAnimation();
		minIcon1.setAnimation(bbnIcon1Scale);
		bbnIcon1Scale.start();
		
		final View minIcon2 = iconList.get(1);
		int minLocation2[] = new int[2];
		int dBoxLocation[] = new int[2];
		int gridLocation[] = new int[2];
		minIcon2.getLocationOnScreen(minLocation2);
		dragView.getLocationOnScreen(dBoxLocation);
		// temp remembers the original parent so the icons can be returned there at the end; if
		// minIcon2 has no parent, gridLocation stays zero and plain screen coordinates are used.
		final ViewParent temp  = minIcon2.getParent();
		if (temp != null) {
			((ViewGroup) temp).removeView(minIcon2);
			button.getContainer().addView(minIcon2);
			button.getContainer().getLocationOnScreen(gridLocation);
		}
		// Converts the icon's screen position into the button container's coordinates.
		minLocation2[0] -= gridLocation[0];
		minLocation2[1] -= gridLocation[1];
		// The start point is the dragged view centred horizontally on an icon-wide box and lowered
		// by 0.2 of the icon width; for example, x = 100, width 120 and iconWidth 80 give 100 + 20
		// = 120 before subtracting the container's x.
		dBoxLocation[0] = (dBoxLocation[0] + (dragView.getWidth() - LConfig.LauncherPage.iconWidth)/2) - gridLocation[0];
		dBoxLocation[1] = (int) (dBoxLocation[1] + (LConfig.LauncherPage.iconWidth * 0.4 / 2)) - gridLocation[1];
		
		// Start scale makes the icon appear 1.1 times a page icon; for example, iconWidth 80 and a
		// 40-pixel icon give 2.2, shrinking to 1.0.
		float scale = (float) (LConfig.LauncherPage.iconWidth * 1.1 / minIcon2.getWidth());
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation minIcon2Scale = new ScaleAnimation(scale, 1.0f, scale, 1.0f, 0, 0);
		minIcon2Scale.setInterpolator(new AccelerateDecelerateInterpolator());
		minIcon2Scale.setDuration(duration);
		minIcon2Scale.setFillAfter(true);
		minIcon2Scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the filled-after transforms and resets scale so the icons draw at their
				// laid-out size.
				minIcon1.clearAnimation();
				minIcon1.setScaleX(1.0f);
				minIcon1.setScaleY(1.0f);
				
				minIcon2.clearAnimation();
				minIcon2.setScaleX(1.0f);
				minIcon2.setScaleY(1.0f);
				// move the icon back from the button into its original container
				ViewParent parent = minIcon2.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(minIcon2);
					((ViewGroup) temp).addView(minIcon2);
				}
				// Re-adding from last to first makes index 0 the last child of temp; minIcon2 is
				// moved again here along with the rest.
				for(int i = iconList.size() - 1; i>-1; i--){
					ViewParent t = iconList.get(i).getParent();
					if (t != null) {
						((ViewGroup) t).removeView(iconList.get(i));
					}
					((ViewGroup) temp).addView(iconList.get(i));
				}
				// Unlike the collapse effect, the listener is called directly inside the animation
				// callback.
				if(mListener != null){
					mListener.onAnimationEnd();
					mListener = null;
				}
			}
		});
		set.addAnimation(minIcon2Scale);
		// Both translation offsets are taken relative to minIcon2's current left and top inside
		// the button container, so the icon moves from the drag point to its old slot.
		TranslateAnimation transA2 = new TranslateAnimation(dBoxLocation[0] - minIcon2.getLeft(),minLocation2[0] - minIcon2.getLeft(),dBoxLocation[1] - minIcon2.getTop(),minLocation2[1] - minIcon2.getTop());
		transA2.setDuration(duration);
		transA2.setFillAfter(true);
		set.addAnimation(transA2);
		minIcon2.clearAnimation();
		minIcon2.setAnimation(set);
		set.start();
		
	}

	@Override
	public void addButtonToFolderEffect(List<View> iconList, FolderButton button, ImageView folderBg, View dragView) {
		int duration = 150;
		
		FolderButtonInfo info = (FolderButtonInfo) button.getInfo();
		// Picks the slot after the existing items, capped at index 3; for example, two items
		// animate iconList.get(2), and an empty folder animates iconList.get(0).
		int length = info.getFolderViewInfo().getItemsInfoList().size();
		if(length > 3){
			length = 3;
		}
		
		final View minIcon2 = iconList.get(length);
		
		if (length > 3){
			minIcon2.setVisibility(View.VISIBLE);
		}
		
		int minLocation2[] = new int[2];
		int dBoxLocation[] = new int[2];
		int gridLocation[] = new int[2];
		minIcon2.getLocationOnScreen(minLocation2);
		dragView.getLocationOnScreen(dBoxLocation);
		final ViewParent temp  = minIcon2.getParent();
		if (temp != null) {
			((ViewGroup) temp).removeView(minIcon2);
			button.getContainer().addView(minIcon2);
			button.getContainer().getLocationOnScreen(gridLocation);
		}
		// From here the flight, the reparenting and the listener handling match
		// buttonChangeToFolderEffect, except that no first icon is scaled.
		minLocation2[0] -= gridLocation[0];
		minLocation2[1] -= gridLocation[1];
		dBoxLocation[0] = (dBoxLocation[0] + (dragView.getWidth() - LConfig.LauncherPage.iconWidth)/2) - gridLocation[0];
		dBoxLocation[1] = (int) (dBoxLocation[1] + (LConfig.LauncherPage.iconWidth * 0.4 / 2)) - gridLocation[1];
		
		float scale = (float) (LConfig.LauncherPage.iconWidth * 1.1 / minIcon2.getWidth());
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation minIcon2Scale = new ScaleAnimation(scale, 1.0f, scale, 1.0f, 0, 0);
		minIcon2Scale.setInterpolator(new AccelerateDecelerateInterpolator());
		minIcon2Scale.setDuration(duration);
		minIcon2Scale.setFillAfter(true);
		minIcon2Scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				minIcon2.clearAnimation();
				minIcon2.setScaleX(1.0f);
				minIcon2.setScaleY(1.0f);
				// move the icon back from the button into its original container
				ViewParent parent = minIcon2.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(minIcon2);
					((ViewGroup) temp).addView(minIcon2);
				}
				for(int i = iconList.size() - 1; i>-1; i--){
					ViewParent t = iconList.get(i).getParent();
					if (t != null) {
						((ViewGroup) t).removeView(iconList.get(i));
					}
					((ViewGroup) temp).addView(iconList.get(i));
				}
				
				if(mListener != null){
					mListener.onAnimationEnd();
					mListener = null;
				}
			}
		});
		set.addAnimation(minIcon2Scale);
		TranslateAnimation transA2 = new TranslateAnimation(dBoxLocation[0] - minIcon2.getLeft(),minLocation2[0] - minIcon2.getLeft(),dBoxLocation[1] - minIcon2.getTop(),minLocation2[1] - minIcon2.getTop());
		transA2.setDuration(duration);
		transA2.setFillAfter(true);
		set.addAnimation(transA2);
		minIcon2.clearAnimation();
		minIcon2.setAnimation(set);
		set.start();
	}
	
	@Override
	public void setEffectListener(Listener listener) {
		// Replaces any pending listener; it is cleared again once an effect fires it.
		mListener = listener;
	}
	
	@Override
	public void updateFolderIconUI(List<View> iconList,ImageView bgImage,ImageView folderImage) {
		// Both images get the inner ring drawable; either may be null.
		if(bgImage != null){
			bgImage.setImageResource(R.drawable.portal_ring_inner_holo);
		}
		
		if(folderImage != null){
			folderImage.setImageResource(R.drawable.portal_ring_inner_holo);
		}
		// The first icon's parent is taken as the container; iconList must not be empty, and if
		// that icon has no parent nothing is reordered.
		ViewParent temp  = iconList.get(0).getParent();
		if (temp != null) {
			// Moves every icon into that container in reverse index order, leaving index 0 as the
			// last child.
			for(int i = iconList.size() - 1; i > - 1 ;i --){
				ViewParent t = iconList.get(i).getParent();
				if (t != null) {
					((ViewGroup) t).removeView(iconList.get(i));
					
				}
				((ViewGroup)temp).addView(iconList.get(i));
			}
		}
	}
}
