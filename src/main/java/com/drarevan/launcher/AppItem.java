/*
 * Base view for an item placed on a page; it keeps its containing Page and a vibrator fetched at
 * construction, while subclasses supply the info record, drag signal wiring, drop handling and a
 * bitmap snapshot. Call setContainer before connectStateSignal or disconnectStateSignal, because
 * both dereference the container. Both grid-scale methods compare configured grid sizes with the
 * default launcher grid and store the result in the shared gridScalePercent field.
 */
package com.drarevan.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.statemachine.wrapper.StatedViewGroup;

import java.util.HashMap;

public abstract class AppItem extends StatedViewGroup {
	public AppItem(Context context) {
		this(context, null);
	}

	public AppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	protected Page mContainer;
	
	protected DragView dragView;
	
	protected Context mContext;

	public void connectStateSignal() {
		// Links this item's staticHint to the container's staticEntered signal; pair it with
		// disconnectStateSignal on the same container.
		StateSignal.connect(mContainer.staticEntered, staticHint);
	}

	public void disconnectStateSignal() {
		StateSignal.disconnect(mContainer.staticEntered, staticHint);
	}
		
	public void setContainer(Page pager) {
		mContainer = pager;
	}
	
	public Page getContainer() {
		return mContainer;
	}

	public abstract void onLoaded();

	public abstract AppItemInfo getInfo();

	public abstract void setInfo(AppItemInfo info);

	protected Vibrator vibrator;
	
	protected ObjectAnimator editableObjAni;
		
	protected static final int VIBRATOR_DURATION = 15;	

	public void requestRemove(final boolean isDeleteDB) {
		// For an item with no container the request does nothing.
		if (mContainer != null) {
			AppItemInfo info = this.getInfo();
			mContainer.getInfo().removeItemInfo(info, isDeleteDB);
		}
	}
			
	public abstract void connectDragViewPostitionChangedSiganl();

	public abstract void disconnectDragViewPostitionChangedSiganl();

	public abstract void connectDragViewDropSignal();

	public abstract void disconnectDragViewDropSignal();

	public abstract void dragViewDrop(boolean success);

	public void changeTheme(HashMap<String, Drawable> iconPacks,HashMap<String, String> rightTop){}
	
	public abstract Bitmap getViewBitmap();
	
	protected float gridScalePercent ;

	/** Items on a launcher page are scaled when the grid is denser than the default one. */
	protected boolean checkScaleOrNotForGrid(){
		boolean needScale = false;
		// A grid larger than the default in either dimension triggers scaling, e.g. a default of 4
		// columns by 5 rows against a 4x6 grid.
		if(LConfig.LauncherPage.defaultColumnCount < LConfig.LauncherPage.column || LConfig.LauncherPage.defaultRowCount < LConfig.LauncherPage.row){
			needScale = mContainer instanceof LauncherPage;
		}
		return needScale;
	}

	protected float getGridScalePercent(){
		float f = 1.0f; 
		int xDefaultGridCount = LConfig.LauncherPage.defaultColumnCount;
		int yDefaultGridCount = LConfig.LauncherPage.defaultRowCount;
		int xGridCount = LConfig.LauncherPage.column;
		int yGridCount = LConfig.LauncherPage.row;
		// landscape
		if(getResources().getConfiguration().orientation == 2){
			f = 0.7f;
		}
		// Uses the larger side of each grid, e.g. a default of 4x5 and a grid of 5x6 in portrait
		// gives 1.0*5/6 ≈ 0.83. This overwrites the shared field, so the scale method called last
		// decides its value.
		gridScalePercent = (f * Math.max(xDefaultGridCount, yDefaultGridCount)) / Math.max(xGridCount, yGridCount);
		return gridScalePercent;
	}
	
	protected float getAppGridScalePercent(){
		float f = 1.0f; 
		int xDefaultGridCount = LConfig.LauncherPage.defaultColumnCount;
		int yDefaultGridCount = LConfig.LauncherPage.defaultRowCount;
		int xGridCount = LConfig.AllAppPage.column;
		int yGridCount = LConfig.AllAppPage.row;
		// landscape
		if(getResources().getConfiguration().orientation == 2){
			f = 0.67f;
		}
		// Measured against the all-apps grid, e.g. a default of 4x5 and an all-apps grid of 5x6 in
		// landscape gives 0.67*5/6 ≈ 0.56.
		gridScalePercent = (f * Math.max(xDefaultGridCount, yDefaultGridCount)) / Math.max(xGridCount, yGridCount);
		return gridScalePercent;
	}

}
