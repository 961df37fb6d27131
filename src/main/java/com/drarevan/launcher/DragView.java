/*
 * Shows a floating bitmap copy of a dragged launcher item that follows the finger, then animates
 * the drop and tears itself down. show() records where the source view sits relative to the main
 * window, snapshots it into mBitmap, lays this view out over it and starts a short pickup scale
 * animation. move() relays out at the touch point minus the registration offset and reports the
 * touch to observers. delete() reports an unfinished drop, picks a target location, animates there
 * (or fades in drawer mode), and then reports a completed drop and calls destroy(), which clears
 * the drag state, the observers and the bitmap. Every attached observer must implement
 * DragViewObserver, because the notify methods cast each one.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.drarevan.launcher.pagePreviewMode.PageThumbnailItemInfo;
import com.drarevan.launcher.viewport.DockViewport;

import java.util.ArrayList;

/**
 * Acts as the subject for drag observers held in listeners; mDragging marks the span from the
 * first show() until the drop or destroy().
 */
public class DragView extends View implements ISubject{
	private String TAG = "DragView";
	private int dragSourceX;
	private int dragSourceY;
	private int dragSourceWidth;
	private int dragSourceHeight;
    private int  mMotionDownX;
    private int  mMotionDownY;
    /**
     * Offset from the dragged image's top-left corner to the finger. Layout uses left = touch
     * minus registration, so the finger stays on the same spot of the image; e.g. source at x=100,
     * touch at 130 gives 30, and a later touch at 200 puts the left edge at 170.
     */
    private int  registrationX;
    private int  registrationY;
    
	/**
	 * Built once by createOutline and kept until destroy() nulls it, so a repeated show() during a
	 * drag reuses it.
	 */
	public Bitmap mDragOutline;
	private Paint mPaint;
	
	private boolean useTintColor = false;
    /**
     * -1 means no tint; resetTintColor returns to it, and onDraw applies the colour only while
     * useTintColor is set.
     */
    private int mTintColor = -1;
    private ValueAnimator mAnim;
    
	private View mDndView = null;
	private Object mDndViewInfo = null;
	private AppItem mDndItem=null;
	
	private WidgetItem mAllappWidgetItem = null;
	
	/**
	 * While true, show() only swaps the drag info and keeps the current bitmap and position.
	 */
	private boolean mDragging=false;
    private ConstVal.DragActionType mDraggingActionType = ConstVal.DragActionType.DRAG_ACTION_MOVE;
    private ObjectAnimator ani=null;
    
    private Context mContext;
    private Bitmap mBitmap;
    private ArrayList<IObserver> listeners = new ArrayList<IObserver>();
    /**
     * When non-null, delete() uses this button's screen location as the drop target instead of the
     * item's.
     */
    public FolderButton mLastFolderButton;
    public FolderButton mBackupFolderButton;
    /**
     * last known location of the main window on screen. <br/>
     * [0] is x cord on screen. <br/>
     * [1] is y cord on screen. <br/>
     */
    private int[] mMainWindowLoc;
    
    /**
     * Reset to NORMAL by every show(); any other value makes delete() finish at once without an
     * animation.
     */
    private ConstVal.DragViewDropType mDropType = ConstVal.DragViewDropType.NORMAL;
    private FolderViewContainer mFolderViewContainer;
    
	public DragView(Context context) {
		super(context);
		mContext = context;

		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mAnim = new ValueAnimator();
        mAnim.setFloatValues(0f, 1f);
        mAnim.setDuration(150);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {                            
            	// Ratio that grows the width by 15 density-scaled pixels; e.g. width 100 and
            	// density 2 give 130/100 = 1.3, and value 0..1 moves the scale from 1 to 1.3.
            	// show() lays the view out before starting this animator, so getWidth reflects the
            	// snapshot.
            	float scale = (float) ((getWidth() + LConfig.density*15) / (float)getWidth());
                float value = (Float) animation.getAnimatedValue();
                setScaleX(1f + (value*(scale-1f)));
                setScaleY(1f + (value*(scale-1f)));           
            }
        });

	}
	
	/**
	 * Fades out over 200 ms, then reports a completed drop and calls destroy().
	 */
	private void startDropAnimationAlpha(){
		PropertyValuesHolder alp = PropertyValuesHolder.ofFloat("alpha",1f, 0f);
		ani = ObjectAnimator.ofPropertyValuesHolder(this, alp);
		ani.setDuration(200);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.start();
		ani.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (ConstVal.DEBUG_DRAG) Log.d(TAG, "onAnimation end!");
				notifyDrop(true);
				destroy();
			}
		});	
	}
	
	/**
	 * Moves X/Y from the drop point to the target while shrinking from a slight enlargement back
	 * to 1; the alpha holder runs 1 to 1, so the view stays fully opaque.
	 */
	private void startDropAnimation(int srcTransX, int destTransX, int srcTransY, int destTransY){
		float scaleValue = 1.1f;
		
		if ((getDndItem() instanceof AppItem)){
			// Items as wide as the whole page column count get a smaller 1.03 enlargement.
			if (((AppItem)getDndItem()).getInfo().getData().spanX == LConfig.LauncherPage.column){
				scaleValue = 1.03f;
			}
		} 
		
		PropertyValuesHolder scaX = PropertyValuesHolder.ofFloat("scaleX", scaleValue, 1f);
		PropertyValuesHolder scaY = PropertyValuesHolder.ofFloat("scaleY", scaleValue, 1f);
		PropertyValuesHolder alp = PropertyValuesHolder.ofFloat("alpha",1f, 1f);
		PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("X",srcTransX,destTransX);
		PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("Y", srcTransY,destTransY);
		ani = ObjectAnimator.ofPropertyValuesHolder(this, scaX,scaY,alp,transX,transY);
		ani.setDuration(200);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.start();
		ani.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (ConstVal.DEBUG_DRAG) Log.d(TAG, "onAnimation end!");
				notifyDrop(true);
				destroy();
			}
		});	
	}
	
	/**
	 * Always turns tinting on but redraws only when the colour changes; postInvalidate allows
	 * calls from any thread.
	 */
	public void setTintColor(int color) {
		useTintColor = true;
        if (mTintColor != color) {
            mTintColor = color;
            postInvalidate();
        }
    }

    public void resetTintColor() {
    	useTintColor = false;
        if (mTintColor != -1) {
            mTintColor = -1;
            postInvalidate();
        }
    }


	@Override
	protected void onDraw(Canvas canvas) {
		// A fresh Paint each frame ensures a filter from an earlier tinted frame is gone after
		// resetTintColor.
		mPaint=new Paint(Paint.FILTER_BITMAP_FLAG);
		if (useTintColor) {
			ColorFilter filter = new LightingColorFilter(mTintColor,1);
	        mPaint.setColorFilter(filter);
		} 
        // mBitmap is set by show() and nulled by destroy(), which also hides this view.
        canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
	}
    
	/**
	 * Re-anchors the image so the given point falls at about two thirds of the source width and
	 * height (integer math: width 100 gives 100/3*2 = 66). It recomputes the registration from the
	 * original touch and needs mDndView set by show().
	 */
	public void setSoucePosition(float sourcePosX, float sourcePosY){
		dragSourceX = (int) (sourcePosX -(mDndView.getWidth()/3*2));
        dragSourceY = (int) (sourcePosY -(mDndView.getHeight()/3*2));
        registrationX = mMotionDownX - dragSourceX;
        registrationY = mMotionDownY - dragSourceY;
        
        layout(mMotionDownX - registrationX,mMotionDownY - registrationY,
				mMotionDownX - registrationX +mDndView.getWidth(),mMotionDownY - registrationY + mDndView.getHeight());	
	}
	
	public void show(View v, Object dragInfo, int motionDownX, int motionDownY, ConstVal.DragActionType type) {
		bringToFront();
        // Runs on both branches; it does nothing once an outline exists.
        createOutline(v);

        setDragViewDropType(ConstVal.DragViewDropType.NORMAL);
        
        if (mDragging) {
        	// A drag is already running, so only the item, info and action type change.
        	updateDragViewInfo(v, dragInfo, type);
        } else {
        	mAllappWidgetItem = null;
	        int[] itemLoc = new int[2];
	        v.getLocationOnScreen(itemLoc);
	        
	        int[] mainWindowLoc = new int[2];
	        ((LauncherApplication)mContext).getLauncher().getMainWindow().getLocationOnScreen(mainWindowLoc);	        
	        
	        mMainWindowLoc = new int[2];
	        mMainWindowLoc[0] = mainWindowLoc[0];
	        mMainWindowLoc[1] = mainWindowLoc[1];
	        
	        // Source position relative to the main window; the registration below subtracts it
	        // from the touch coordinates.
	        dragSourceX = itemLoc[0] - mainWindowLoc[0];
	        dragSourceY = itemLoc[1] - mainWindowLoc[1];
	        dragSourceWidth = v.getMeasuredWidth();
	        dragSourceHeight = v.getMeasuredHeight();
	        
	        mMotionDownX = motionDownX;
	        mMotionDownY = motionDownY;
	        registrationX = mMotionDownX - dragSourceX;
	        registrationY = mMotionDownY - dragSourceY;
	        setAlpha(1.0f);
	        
	        try {
	        	Bitmap tmp = LauncherUtilities.createBitmap(v);
                mBitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), null, true);
	        } catch(java.lang.Exception e){
	        	Bitmap bitmapTmp = Bitmap.createBitmap(LConfig.MainWindow.screenWidth*2, LConfig.MainWindow.screenHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bitmapTmp);
				v.draw(canvas);

	            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapTmp);
	            mBitmap = drawable.getBitmap(); 
			}
	        
	        // Touch minus registration equals dragSource, so this places the image exactly over
	        // the source view.
	        layout(mMotionDownX - registrationX,mMotionDownY - registrationY,
					mMotionDownX - registrationX +v.getWidth(),mMotionDownY - registrationY + v.getHeight());
	        
	        mDndViewInfo = dragInfo;
	        
	        // mDndItem is set only for AppItem views; destroy() nulls it, so other drags leave it
	        // null.
	        if (v instanceof AppItem) {
	        	mDndItem = (AppItem)v;	
	        } 
	        mDndView = v;
			
	        // A drop animation moves X/Y; setting them here keeps the shown position equal to the
	        // layout position.
	        if (LConfig.usePropertyAnimation) {
	        	setX(mMotionDownX - registrationX);
	        	setY(mMotionDownY - registrationY);
	        }
	        // Move and page-preview drags hide the source so only the floating copy shows; other
	        // action types leave it visible.
	        if (type == ConstVal.DragActionType.DRAG_ACTION_MOVE ||
	        	type == ConstVal.DragActionType.DRAG_ACTION_PAGE_PREVIEW) {
	        	v.clearAnimation();
	        	v.setVisibility(View.INVISIBLE);
	        }
	        setVisibility(View.VISIBLE);
	        mAnim.start();
	        mDragging = true;
	        mDraggingActionType = type;
	        
	        // A new folder container is made for each fresh drag; destroy() calls detachAll at the
	        // end.
	        mFolderViewContainer = ViewComponentsFactory.createFolderViewContainer(mContext);
	        mFolderViewContainer.subscribeDragView();
        }
	}
	
	/**
	 * If the main window moved on screen since the last check, the new window origin is subtracted
	 * from the registration; e.g. registration 30 and window x moving to 20 give 10, so the image
	 * shifts 20 right. Needs mMainWindowLoc from show().
	 */
	public void updateRegistrationLocation() {
		int[] mainWindowLoc = new int[2];
        ((LauncherApplication)mContext).getLauncher().getMainWindow().getLocationOnScreen(mainWindowLoc);	    
        
        if(mMainWindowLoc[0] != mainWindowLoc[0] ||
        	mMainWindowLoc[1] != mainWindowLoc[1]) {
        	registrationX -= mainWindowLoc[0];
        	registrationY -= mainWindowLoc[1];
        	
        	mMainWindowLoc[0] = mainWindowLoc[0];
        	mMainWindowLoc[1] = mainWindowLoc[1];	        	
        }
	}
	
	/**
	 * mDndView is replaced only for AppItem views, but v is hidden whatever the action type.
	 */
	public void updateDragViewInfo(View v, Object dragInfo, ConstVal.DragActionType type) {
		mDndViewInfo = dragInfo;
		if (v instanceof AppItem) {
        	mDndItem = (AppItem)v;
        	mDndView = v;
        } 
		mDraggingActionType = type;
		v.setVisibility(View.INVISIBLE);
	}
	
	public void updateDragActionType(ConstVal.DragActionType type) {
		mDraggingActionType = type;
	}
	
	public ConstVal.DragActionType getDragActionType() {
		return mDraggingActionType;
	}
	
	public boolean isDragging() {
		return mDragging;
	}
	
	public Object getDndViewInfo(){
		return mDndViewInfo;
	}
	public AppItem getDndItem(){
		return mDndItem;
	}

	public void move(int touchX, int touchY) {
		if (mDragging) {
			updateRegistrationLocation();
			layout(touchX - registrationX,
					touchY - registrationY, touchX - registrationX + getWidth(),
					touchY - registrationY + getHeight());

			// Observers receive the raw touch point, not the image's corner.
			notifyPositionChanged(touchX, touchY);
		}
	}
	
	public void delete(final int dropX, final int dropY){
		if (mDragging) {
			// Observers first hear an unfinished drop; the completed one follows when the
			// animation ends.
			notifyDrop(false);
			mDragging = false;
			/*
			 * target location: taken from mDndItem if set, <br/>
			 * otherwise from the dragged page thumbnail view. <br/>
			 */
			
			int[] loc = new int[2];
			// If neither branch applies, loc stays at 0,0.
			if (mDndItem != null) {				
				mDndItem.getLocationOnScreen(loc);
			} else if (mDndViewInfo != null && mDndViewInfo instanceof PageThumbnailItemInfo) {
				mDndView.getLocationOnScreen(loc);
			}
			
			// drop folder animation:from mDndItem to lastFolderButton's container
			if (mLastFolderButton != null) {
				mLastFolderButton.getLocationOnScreen(loc);
			}
			
			if (getDragViewDropType() == ConstVal.DragViewDropType.NORMAL) {
				int[] mainWindowLoc = new int[2];
		        ((LauncherApplication)mContext).getLauncher().getMainWindow().getLocationOnScreen(mainWindowLoc);
				// Target in main-window coordinates, the same frame as the layout.
				float targetX = loc[0] - mainWindowLoc[0];
				float targetY = loc[1] - mainWindowLoc[1];
				
				if (mDndItem != null && mDndItem.getContainer() instanceof Dock && targetX <= 0f && targetY <= 0f) {
					// drop to left side or right side.  x <= 0 && y <= 0
					Dock dock = (Dock)mDndItem.getContainer();
					DockViewport dvp = dock.getContainer();
					// A dock page before the current one sends the item off the left edge at -100,
					// otherwise past the right edge; Y goes to the splitLine fraction of the
					// screen height.
					int currentIndex = dvp.getCurrentPageIndex();	
					int index = dvp.getIndexForDock(dock);
					if (index < currentIndex) {
						targetX = -100;
					} else {
						targetX = MainWindow.getScreenWidth() + 100;
					}
					targetY = (float) (MainWindow.getScreenHeight() * LConfig.MainWindow.splitLine);
					
					// In drawer mode every branch fades in place instead of moving.
					if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER) {
						startDropAnimationAlpha();
					} else {
						// The X target is shifted by half the size difference so the image centres
						// on the item; e.g. item 120 wide and snapshot 100 wide give +10.
						startDropAnimation(dropX - registrationX, (int)targetX + (mDndItem.getMeasuredWidth() - dragSourceWidth) / 2, dropY - registrationY, (int)targetY);
					}
				} else if (mDndItem != null && mDndItem.getMeasuredWidth() != dragSourceWidth) {
					if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER) {
						startDropAnimationAlpha();
					} else {
						startDropAnimation(dropX - registrationX, (int)targetX + (mDndItem.getMeasuredWidth() - dragSourceWidth) / 2, dropY - registrationY, (int)targetY);
					}
				} else {
					if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER) {
						startDropAnimationAlpha();
					} else {
						startDropAnimation(dropX - registrationX, (int)targetX, dropY - registrationY, (int)targetY);
					}
				}
        		
			} else {
				notifyDrop(true);
				destroy();
			}
		}
	}
	
	/**
	 * Reports a completed drop but leaves the drag view and its state in place.
	 */
	public void dropHint() {
		notifyDrop(true);
	}
	
	public void requestForceDrop() {
		notifyDrop(true);
		destroy();
	}

	/**
	 * Callers notify observers before this runs, because detachAll removes them all. The bitmap is
	 * recycled only once the view is GONE, so onDraw no longer touches it.
	 */
	private void destroy() {
		mDragging = false;
		mDndView = null;
		mDndViewInfo = null;
		mDndItem = null;
		mDragOutline = null;
		mLastFolderButton = null;
		mBackupFolderButton = null;
		
		detachAll();
		
		setVisibility(View.GONE);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public void setDragViewDropType(ConstVal.DragViewDropType type) {
		mDropType = type;
	}
	
	public ConstVal.DragViewDropType getDragViewDropType() {
		return mDropType;
	}
	
    /**********************************Observer Interface*****************************************************/
	
	public static interface DragViewObserver extends IObserver{
		public void onDragViewPositionChanged(int x, int y);
		/**
		 * Called with false when delete() starts and with true once the drop finishes.
		 */
		public void onDragViewDrop(boolean dropSuccess);
	}

	@Override
	public void attach(IObserver obs) {
		// Duplicate attach calls are ignored, so an observer is notified once per event.
		if (!listeners.contains(obs)) {
			listeners.add(obs);
    	}
	}

	@Override
	public void detach(IObserver obs) {
		if (listeners.contains(obs)) {
			// Only the first matching entry is removed; attach's duplicate check keeps it unique.
			listeners.remove(obs);
    	}
	}

	@Override
	public void detachAll() {
		listeners.clear();
	}
	
	private void notifyDrop(boolean isCompleted) {
		// The index loop reads size() each pass, and the cast throws for an observer that is not a
		// DragViewObserver.
		for(int i = 0; i < listeners.size(); i++) {
    		DragViewObserver o = (DragViewObserver) listeners.get(i);
    		o.onDragViewDrop(isCompleted);
		}
	}
	
	private void notifyPositionChanged(int x, int y) {
		for(int i = 0; i < listeners.size(); i++) {
    		DragViewObserver o = (DragViewObserver) listeners.get(i);
    		o.onDragViewPositionChanged(x, y);
		}
	}
	
	
	public void setWidgetItem(WidgetItem item) {
		mAllappWidgetItem = item;
	}
	
	public WidgetItem getWidgetItem() {
		return mAllappWidgetItem;
	}
	
	/**
	 * Widgets get a grid of stroked rectangles, one per span cell; e.g. iconWidth 80 and span 2x1
	 * give a 160x80 bitmap with cells 76 wide starting at x=2 and x=78.
	 */
	private void createOutline(View v) {
		if (mDragOutline == null) {
			if (v instanceof WidgetItem) {
				WidgetItem dndWidgetItem = (WidgetItem) v;
				int spanX = dndWidgetItem.getSpanForWidget()[0];
				int spanY = dndWidgetItem.getSpanForWidget()[1];
				int strokeWidth = 2;
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				int outlineColor = getContext().getResources().getColor(android.R.color.holo_blue_light);
				paint.setColor(outlineColor);
				Canvas canvas = new Canvas();
				Bitmap bitmap = Bitmap.createBitmap(LConfig.LauncherPage.iconWidth * spanX, LConfig.LauncherPage.iconWidth * spanY, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(bitmap);
				canvas.save();
				int cellW = LConfig.LauncherPage.iconWidth - 4;
				int cellH = LConfig.LauncherPage.iconWidth - 4;
				for(int i = 0; i < spanX; i++) {
					for(int j = 0; j < spanY; j++) {
						canvas.drawRect(i*cellW+strokeWidth, j*cellH+strokeWidth, 
								i*cellW+cellW+strokeWidth, j*cellH+cellH+strokeWidth, paint);
					}
				}
				canvas.restore();
				mDragOutline = bitmap;
			} else if (v instanceof HomeWidget && 
					 (v.getWidth() > LConfig.MainWindow.screenWidth || 
					  v.getHeight() > LConfig.MainWindow.screenHeight)) {
				// A HomeWidget larger than the screen gets a 1x1 placeholder instead of a
				// full-size outline.
				mDragOutline = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);				
			} else {
				mDragOutline = LConfig.createDragOutline(v);
			}
	        
		}
	}
}
