/*
 * Shows item views as horizontal pages of five and lets a horizontal drag switch between pages.
 * setData splits the items into LinearLayout pages. onLayout places each page one container width
 * from its neighbour, offset by mCurrentIndex. A drag shifts every page with a held translation.
 * On release, scrollAnimation either animates to the next or previous page and tells the owning
 * menu, or snaps back. When the animation ends, the pages are laid out again at their new offsets.
 * setData must run before touch events arrive, since onTouchEvent reads mItemsList.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;

class PageThumbnailContainer extends ViewGroup{
	private Context mContext;
	private AllAppWindowPagePreviewMenu mContainer;
	private ArrayList<PageThumbnailItem> mItemsList;
	private ArrayList<LinearLayout> mContainerList;
	
	private int mCurrentIndex = 0; 
	private int childCount = 0;
	private boolean isAnimationRunning = false;
	
	private boolean mRecodelayoutValue = false;
	private int mLayoutWidth;
	private int mLayoutHeight;
	private int mLayoutLeft;
	
	/**
	 * Direction codes for scrollAnimation: LEFT advances to the next page, RIGHT returns to the
	 * previous one, NOTSWITCH snaps back to the current page.
	 */
	final int VIEW_MOVE_LEFT = 1;
	final int VIEW_MOVE_RIGHT = 2;
	final int VIEW_MOVE_NOTSWITCH= 0;
	
	
	private float mDownMotionX = 0;
	private float mMoveDeltaX = 0;
	
	public PageThumbnailContainer(Context context,AllAppWindowPagePreviewMenu container) {
		super(context);
		mContext = context;
		mContainer = container;
	}
	
	public void setData(ArrayList<PageThumbnailItem> items){
		removeAllViews();
		mItemsList = items;
		initUi();
	}
	
	public void initUi(){
		// Rounds up to whole pages, e.g. 12 items give 12/5 = 2 plus 1 for the remainder, so 3
		// pages.
		childCount = mItemsList.size()/5 + (mItemsList.size()%5 == 0 ? 0:1) ;
		mContainerList = new ArrayList<LinearLayout>();
		
		for(int k = 0 ; k < childCount; k++){
			LinearLayout item = new LinearLayout(mContext);
			// This width only sets the page's layout params; onLayout measures every page exactly
			// to the container's own width.
			ViewGroup.LayoutParams itemLP = new LayoutParams(MainWindow.getScreenWidth()*5/6,LayoutParams.FILL_PARENT);
			int l = k*5;
			int len = (k + 1) *5;
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setLayoutParams(itemLP);
			
			// Adds items l to len-1 that exist, e.g. page 2 of 12 items gets only indexes 10 and
			// 11.
			for(int i = l ; i < mItemsList.size() ; i++){
				if(i < len){	
					item.addView(mItemsList.get(i));
				}	
			}
			
			mContainerList.add(item);
			
			addView(mContainerList.get(k));
		}
		setClickable(false);
	}
	
	//update the thumbnail information
	public void updateItem(PageThumbnailItem item,int index){
		
		// The page is index/5 and the slot is index%5, e.g. index 7 replaces slot 2 of page 1;
		// that slot must already hold a view.
		mContainerList.get(index/5).removeViewAt(index%5);
		mContainerList.get(index/5).addView(item, index%5);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int widthTest = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
		int heightTest = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
		int width = r - l;
		
		// Size and left are recorded only at the first layout; scrollAnimation and its end handler
		// keep using these values after later size changes.
		if(mRecodelayoutValue == false){
			mLayoutWidth = (r-l);
			mLayoutHeight = (b-t);
			mLayoutLeft = l;
			mRecodelayoutValue = true;
		}
		
		if(mContainerList != null){
			for(int k = 0 ; k < mContainerList.size();k++){
				// Page k sits at width*(k-current), e.g. with width 600 and current 1, page 0 is
				// at -600, page 1 at 0 and page 2 at 600.
				int m = width*(k-mCurrentIndex);
				mContainerList.get(k).measure(widthTest, heightTest);
				mContainerList.get(k).layout(m, 0, m+width, b - t);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOnTouch = true;
		// With no items the touch goes to default ViewGroup handling and no paging happens.
		if(mItemsList.size() <= 0)
			isOnTouch = super.onTouchEvent(event);
		else{
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:{
					mDownMotionX = event.getX();
					mMoveDeltaX = 0;
					break;
				}
				
				case MotionEvent.ACTION_MOVE:{
					mMoveDeltaX = event.getX() - mDownMotionX;
					moveAnimation(mMoveDeltaX);
					break;
				}
				case MotionEvent.ACTION_UP:{
					
					// A drag of more than 100 px left advances and more than 100 px right goes
					// back, each only when a page exists that way; shorter drags snap back.
					if(mMoveDeltaX < -100 && mCurrentIndex != childCount -1){
						scrollAnimation(mMoveDeltaX,VIEW_MOVE_LEFT);
					}else if(mMoveDeltaX > 100 && mCurrentIndex != 0){
						scrollAnimation(mMoveDeltaX,VIEW_MOVE_RIGHT);
					}else{
						scrollAnimation(mMoveDeltaX,VIEW_MOVE_NOTSWITCH);
					}
					break;
				}
			}
		}
		return isOnTouch;
	}
	
	public int getCurrentIndex(){
		return mCurrentIndex;
	}
	
	//move animation for view
	public void moveAnimation(float moveValue){
		// Zero duration with fill-after holds every page at the finger offset; each move starts a
		// new animation that replaces the last one.
		TranslateAnimation ma = new TranslateAnimation(moveValue, moveValue, 0, 0);
		ma.setDuration(0);
		ma.setFillAfter(true);
		for(int i = 0 ; i < mContainerList.size() ;i++){
			mContainerList.get(i).startAnimation(ma);
		}
	}
	
	//scroll animation for view
	public void scrollAnimation(float currentDeltaX,int moveStatus){

		if(mCurrentIndex == 0 && moveStatus == VIEW_MOVE_RIGHT){
			//already at the first thumbnail page, nothing to do
			return;
		}else if(mCurrentIndex == childCount -1 && moveStatus == VIEW_MOVE_LEFT){
			//already at the last thumbnail page, nothing to do
			return;
		}else{			
			int movePosition = 0; 
			if(moveStatus == VIEW_MOVE_NOTSWITCH){	
				movePosition = 0;
			}else if(moveStatus == VIEW_MOVE_LEFT){
				movePosition = -mLayoutWidth;
			}else{
				movePosition = mLayoutWidth ;
			}
			
			// Runs from the release offset to one full width away, or back to 0 for NOTSWITCH.
			TranslateAnimation tran = new TranslateAnimation(currentDeltaX, movePosition, 0, 0);
			tran.setDuration(350);
			
			for(int i = 0 ; i < mContainerList.size() ;i++){
				mContainerList.get(i).startAnimation(tran);
			}	
				
			// The index changes at once, so the menu is told the new page and the end handler lays
			// out around it.
			if(moveStatus == VIEW_MOVE_LEFT){
				mCurrentIndex ++;
			}else if(moveStatus == VIEW_MOVE_RIGHT){
				mCurrentIndex --;  
			}
			
			//update the page thumbnail current icon index to out side
			mContainer.onCurrentThumbContainerChanged(mCurrentIndex);
			
			tran.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the translation and re-laying pages at the new offsets keeps the
					// pages where the animation left them once it is removed.
					int widthTest = MeasureSpec.makeMeasureSpec(mLayoutWidth, MeasureSpec.EXACTLY);
					int heightTest = MeasureSpec.makeMeasureSpec(mLayoutHeight, MeasureSpec.EXACTLY);
					
					if(mContainerList != null){
						for(int k = 0 ; k < mContainerList.size();k++){
							mContainerList.get(k).clearAnimation();
							int m = mLayoutWidth*(k-mCurrentIndex);
									
							mContainerList.get(k).measure(widthTest, heightTest);
							mContainerList.get(k).layout(m, 0, m+mLayoutWidth, mLayoutHeight);
						}
					}
				}
			});
		}
	}
}
