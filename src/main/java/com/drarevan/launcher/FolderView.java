/*
 * Page showing an open folder's contents: it builds one item view for each entry of its
 * FolderViewInfo and keeps that view list in step with the model through an info listener for add,
 * remove and move events. Layout arranges the items in a grid with LConfig.FolderView.column
 * columns and as many rows as needed. It records that geometry in an AllAppMap, which drag
 * handling uses to turn a screen point into a cell and reorder items. setInfo and setFolderButton
 * must run before use, and onDestroy undoes the signal connections made in setContainer.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderView extends Page {
	private static final String TAG = "FolderView";
	/**
	 * Grid geometry refreshed on every layout pass; it is created in initUI, so setInfo must run
	 * before layout or drag tracking.
	 */
	private AllAppMap map;
	private FolderViewInfo mInfo;
	private Layout mLayout;
	private Page mContainer;
	private FolderButton mFolderButton;

	public FolderView(Context context) {
		this(context, null);
	}

	public FolderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		dragView = (DragView)ViewComponentsFactory.createDragView(getContext());
	}
	
	public void setContainer(ViewGroup container){
		mContainer = (Page)container;
		
		if(mContainer != null){
			// Container state changes drive this page's hints; onDestroy disconnects these same
			// pairs.
			StateSignal.connect(mContainer.dndEntered, dndHint);
			StateSignal.connect(mContainer.staticEntered, staticHint);
		}
	}
	
	public void onDestroy() {
		if(mContainer != null){
			StateSignal.disconnect(mContainer.dndEntered, dndHint);
			StateSignal.disconnect(mContainer.staticEntered, staticHint);
		}
	}
	
	public void setInfo(PageModel info){
		mInfo = (FolderViewInfo)info;
		initUI();
		addInfoListener();
	}
	
	public FolderViewInfo getInfo() {
		return mInfo;
	}
	
	public void setFolderButton(FolderButton item){
		mFolderButton = item;
	}

	/**
	 * Each view is created before initialization, placed in the layout and list, and only then has
	 * onLoaded called.
	 */
	private void initUI() {
		mAppItemList = new ArrayList<AppItem>();
		mLayout = ViewComponentsFactory.createLayout(this, ConstVal.LayoutType.FOLDER);

		List<AppItemInfo> buttonsInfoList = mInfo.getItemsInfoList();

		for(int i=0;i<buttonsInfoList.size();i++){

			AppItemInfo info = buttonsInfoList.get(i);
			
			AppItem item = ViewComponentsFactory.createAppItemBeforeInitialized(mContext, this, info, info.getData().type);

			StateSignal.connect(item.dndEntered, dndHint);
			StateSignal.connect(item.dndExited, staticHint);

			mLayout.addItemToLayout(item);
			mAppItemList.add(item);
			
			item.onLoaded();
		}
		map = new AllAppMap();
	}
	
	/**
	 * If the info is the one being dragged with a move action while in the drag state, the
	 * existing dragged view is reused and rewired to this page. Otherwise, a new view is created,
	 * which is done only for launcher buttons and shortcuts.
	 */
	private void addItem(final AppItemInfo info, int index){
		AppItem item = null;
		AppItemInfo dragInfo = null;
		
		if(dragView.getDndItem()!= null)
			dragInfo = (AppItemInfo)dragView.getDndItem().getInfo();
		
		// state 2: drag and drop in progress
		if(getCurrentState() == 2 && info.equals(dragInfo) && dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_MOVE){
			
			item = dragView.getDndItem();
			item.setContainer(this);
			item.connectStateSignal();
			item.connectDragViewDropSignal();
			
			// A reused launcher button registers for preference changes again.
			if(item instanceof LauncherButton){
				PreferencesManager.getInstance().addPreferenceChangedListener((LauncherButton)item);
			}
			
		}else if(info.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON || info.getData().type == ConstVal.ItemType.SHORTCUT ){
			item = ViewComponentsFactory.createAppItemAfterInitialized(mContext, this, info, info.getData().type);
		} 
		StateSignal.connect(item.dndEntered, dndHint);
		StateSignal.connect(item.dndExited, staticHint);
		
		mLayout.addItemToLayout(item);
		mAppItemList.add(item);

	}

	private void addInfoListener(){
		mInfo.addInfoListener(new ItemsContainerInfoListener() {

			@Override
			public void onAddItemInfo(AppItemInfo info, int index) {
				addItem(info,index);
			}

			@Override
			public void onRemoveItemInfo(AppItemInfo info) {
				// Matches by cell coordinates, not by identity, and removes the first view at the
				// same cellX and cellY; the break stops iteration right after the list is
				// modified.
				for(AppItem item:mAppItemList){
					AppItemInfo itemInfo = item.getInfo();
					if(itemInfo.getData().cellX == info.getData().cellX && itemInfo.getData().cellY == info.getData().cellY ){
						StateSignal.disconnect(item.dndEntered, dndHint);
						StateSignal.disconnect(item.dndExited, staticHint);
						
						mAppItemList.remove(item);
						mLayout.removeItemInLayout(item);
						break;
					}
				}		
			}

			@Override
			public void onMoveTo(int[] from, int[] to) {
				// Only the first element of each pair is read, as a flat index; the view list and
				// the layout are reordered the same way.
				int indexFrom = from[0];
				int indexTo = to[0];
				AppItem item = mAppItemList.remove(indexFrom);
				mAppItemList.add(indexTo, item);
				((FolderViewLayout)mLayout).moveItemToInLayout(from, to);
				
			}

			@Override
			public void onChangeButtonType(AppItemInfo sInfo, AppItemInfo from) {
			}
		});
		
		// consume clicks on the folder background
		this.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int mPaddingTop=LConfig.FolderView.topMargin;
		int mPaddingBottom=LConfig.FolderView.bottomMargin;
		int mPaddingLeft=LConfig.FolderView.leftMargin;
		int mPaddingRight=LConfig.FolderView.rightMargin;
		
		// Rows round up; for example, 7 items in 4 columns gives ceil(1.75) = 2 rows.
		int row=(int)Math.ceil((double)mAppItemList.size()/LConfig.FolderView.column);
		int column=LConfig.FolderView.column;

		((FolderViewLayout)mLayout).setLayoutConfig(column, row);
		mLayout.reLayout();

		// Stores the same grid, size and margins used for drawing so that getCellNumber maps touch
		// points onto the cells shown.
		map.columnCount=column;
		map.rowCount=row;
		map.containerHeight=b-t;
		map.containerWidth=r-l;
		map.containerTopMargin=mPaddingTop;
		map.containerBottomMargin=mPaddingBottom;
		map.containerLeftMargin=mPaddingLeft;
		map.containerRightMargin=mPaddingRight;
		map.iconWidth=LConfig.LauncherPage.iconWidth;
	}
	
	@Override
	protected void onDndExited(int xInPage, int yInPage, Object pass) {
		// Leaving the drag state saves the folder contents, and the status bar is shown again
		// unless the stored statusBarVisibilityPref flag is true.
		mInfo.saveData();
		if(Build.VERSION.SDK_INT >= 19){	
		boolean statusBarInvisible = mContext.getSharedPreferences("Settings", 0).getBoolean("statusBarVisibilityPref", false);
		if(!statusBarInvisible)
			showStatusBar();
		}
	}

	@Override
	protected void onDndEntered(int xInPage, int yInPage, Object pass) {
		// Connects the folder button to the drag view's drop signal when a drag enters, so
		// setFolderButton must have been called.
		mFolderButton.connectDragViewDropSignal();
		if(Build.VERSION.SDK_INT >= 19)
			hideStatusBar();
	}

	private void hideStatusBar(){
		final WindowManager.LayoutParams attrs = ((LauncherApplication)getContext()).getLauncher().getWindow().getAttributes();
		// Adding FLAG_FULLSCREEN hides the status bar; setAttributes is needed for the window to
		// apply the change.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		((LauncherApplication)getContext()).getLauncher().getWindow().setAttributes(attrs);
	}

	private void showStatusBar(){		
		 final WindowManager.LayoutParams attrs = ((LauncherApplication)getContext()).getLauncher().getWindow().getAttributes();
		 attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 ((LauncherApplication)getContext()).getLauncher().getWindow().setAttributes(attrs);	
	}
	

	@Override
	public void dragViewPositionChanged(int x, int y) {
		// Reacts only while the window switcher is in folder mode.
		if(WindowSwitcher.getInstance().getCurrentWindowMode() != com.drarevan.launcher.WindowSwitcher.WindowModeType.FOLDER) return;
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		Rect rect = new Rect();
		int width = getWidth();
		int height = getHeight();

		rect.set(loc[0], loc[1], loc[0]+width, loc[1]+height);

		if (rect.contains(x, y)) {
			// Offsets are clamped to zero so a point on the top or left edge maps to the first
			// cell.
			int xInPage = (x-loc[0]<0)?0:x-loc[0];
			int yInPage = (y-loc[1]<0)?0:y-loc[1];

			MapResult mapResult=map.getCellNumber(xInPage, yInPage);
			int folderRow=(int)Math.ceil((double)mAppItemList.size()/LConfig.FolderView.column);
			// Points outside the used columns or the filled rows are ignored.
			if(mapResult.getColumn()>=0 && mapResult.getColumn()<=LConfig.FolderView.column-1 && mapResult.getRow()>=0
					&& mapResult.getRow()<=folderRow-1){
				AppItemInfo dragInfo =(AppItemInfo) dragView.getDndViewInfo();
				if(dragInfo!=null){
					// The first element is the dragged view's current flat index in the list.
					int[] src = new int[] { mAppItemList.indexOf(dragView.getDndItem()), dragInfo.getData().cellY };
					int[] target={mapResult.getColumn(),mapResult.getRow()};
					// A cell past the last item snaps to the last item's cell. For example, with 6
					// items in 4 columns, column 3 of row 1 (flat 7) becomes column 1 of row 1
					// (flat 5).
					if(target[1]*LConfig.FolderView.column+target[0]>mAppItemList.size()-1){
						target[1]=(mAppItemList.size()-1)/LConfig.FolderView.column;
						target[0]=(mAppItemList.size()-1)%LConfig.FolderView.column;
					}
					// target[0] becomes the flat index row * column + col, and a move is requested
					// only when it differs from the source.
					target[0]=target[1]*LConfig.FolderView.column+target[0];
					if(src[0]!=target[0])
						mInfo.moveItemTo(src, target);;
				}

			}


		}

	}
	@Override
	public void removeItemFromUsr(AppItem items){	
		// After the base removal, the folder button model drops the item as well and notifies its
		// own listener.
		super.removeItemFromUsr(items);
		AppItemInfo info = (AppItemInfo)items.getInfo();
		((FolderButtonInfo)mFolderButton.getInfo()).removeAppItemInfo(info, true);
	}

	@Override
	public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
		// Each item view applies the theme to itself.
		for(int i=0; i<mAppItemList.size(); i++){
			mAppItemList.get(i).changeTheme(themeMap, appMap);
		}
	}
}
