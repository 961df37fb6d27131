/*
 * Shows the home screen pages as a full-screen grid of quarter-size snapshots on a 3 by 3 cell
 * map. The user can tap the background or spread two fingers to go back to the current page, tap
 * the trailing tile to append a page, drag a thumbnail to reorder it, or drop it in the top
 * control area to delete it. setInfo must follow construction: it reads the current and home
 * indices from HomeViewportModel and builds the thumbnails. Drag moves arrive through the
 * DragViewObserver callbacks and reorder mPageThumbnailList and the layout as the drag goes. A
 * completed drop updates the model, then renumbers database rows on the launcher's data thread.
 */
package com.drarevan.launcher.pagePreviewMode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.LauncherPageInfo;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.MapResult;
import com.drarevan.launcher.Page;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.WindowSwitcher;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.drarevan.launcher.viewport.HomeViewportModel;

import java.util.ArrayList;

/**
 * Receives drag moves and drops only after pageThumbnailStartDrag attaches it to the shared
 * DragView.
 */
public class PagePreviewWindow extends FrameLayout implements DragView.DragViewObserver
{
	private Context mContext;
	private PagePreviewLayout mLayout;
	protected MainWindow mContainer;
	/**
	 * Stays -1 until setInfo reads the model; removePage sets it back to -1 when the last page
	 * goes, and addNewPage checks for that.
	 */
	private int mCurrentPageIndex = -1;
	private int mHomePageIndex = -1;
	private int pageCount = -1;
	/**
	 * Held in on-screen order; during and after a drag each item's info target index equals its
	 * list position, while its original index is the pageId still stored in the database.
	 */
	private ArrayList<PageThumbnailItem> mPageThumbnailList;
	private ArrayList<Page> mPageList;
	private HomeViewportModel mVpInfo;
	private View mNewPage;
	private DragView mDragView;
	/**
	 * Position where the current drag began, used as the source index for the model's movePage and
	 * removePage.
	 */
	private int dndStartIndex = 0;

	/**
	 * Turns a point in this view into a cell number; margins come from initLayoutParams and the
	 * container size from onLayout.
	 */
	private PagePreviewMap map;
	
	private int mPaddingTop;
	private int mPaddingBottom;
	private int mPaddingLeft;
	private int mPaddingRight;
	private int mPageThumbnailHeight = 0;
	
	/**
	 * Slot 0 holds the first pointer and slot 1 the second, so the two-finger spread at press time
	 * can be compared with the spread during moves.
	 */
	private float[] pointDownX = new float[2];
	private float[] pointDownY = new float[2];
	private float[] pointUpX = new float[2];
	private float[] pointUpY = new float[2];
	private double distanceDown;  
	private double distanceUp;  
	
	public boolean isTwoPointerClicked = false;
	public boolean allowClickEvent = false; // ignores clicks that arrive right after the window is shown
	
	private int permanentHeight = 0;
	private LinearLayout previewIconDescription;
	private TextView textView1 = null;
	private int bottomPadding = 0;
	private int topPadding = 0;
	
	public PagePreviewWindow(Context context,HomeViewportModel vpInfo) {
		super(context);
		
		mContext = context;
		// The description panel sits at the bottom (see onLayout), and its top edge bounds the
		// thumbnail layout.
		previewIconDescription = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.preview_description, null);
		textView1 = new TextView(mContext);
		textView1 = (TextView) previewIconDescription.findViewById(R.id.textView1);
		addView(previewIconDescription);
		
		mVpInfo = vpInfo;
		initLayoutParams();

		mLayout = new PagePreviewLayout(mContext);
		addView(mLayout);
		
		mDragView = (DragView) ViewComponentsFactory.createDragView(mContext);
		
		// A click that ends a two-finger gesture only clears the flag, so a pinch never also
		// counts as a background tap.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isTwoPointerClicked)
					returnToHomeScreenWithIndex(mCurrentPageIndex);
					else 
						isTwoPointerClicked = false;
			}
		});
	}
	/**
	 * Fills the grid from the given pages; clicks stay ignored until 500 ms later, so a tap
	 * already under way when the window opens does not close it.
	 */
	public void setInfo(MainWindow container,ArrayList<Page> pageList){
		
		mContainer = container;
		mPageList = pageList;
		pageCount = mPageList.size();
		mCurrentPageIndex = mVpInfo.getCurrentPageIndex();
		mHomePageIndex = mVpInfo.getHomePageIndex();
		if(mPageThumbnailList == null) mPageThumbnailList = new ArrayList<PageThumbnailItem>();
		createPageThumbnailItems();
		
		postDelayed(new Runnable() {
			@Override
			public void run() {
				allowClickEvent = true;
			}
		}, 500);
	}
	
	/**
	 * Sizes come from the shorter display side, e.g. 1080x1920 gives wmWidth 1080, so cellSpace =
	 * 1080*30/720 = 45 and the bottom margin argument is 1080*0.12 = 129.6.
	 */
	private void initLayoutParams() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int wmWidth = wm.getDefaultDisplay().getWidth();
		int wmHeight = wm.getDefaultDisplay().getHeight();
		if(wmWidth >= wmHeight) wmWidth = wmHeight;
		LConfig.PageThumbnailMode.cellSpace = wmWidth * 30 / 720;
		int pageCellSpace = (int)LConfig.PageThumbnailMode.cellSpace;
		int pageWidth = (MainWindow.getScreenWidth() - LConfig.dpToPix(0) - pageCellSpace) / 3 - pageCellSpace;
		double ratio = (double)MainWindow.getScreenWidth() / (double)(MainWindow.getScreenHeight() * LConfig.MainWindow.splitLine);
		int pageHeight = (int)(pageWidth / ratio);
		int i = MainWindow.getScreenHeight() - pageHeight * 3;
		LConfig.PageThumbnailMode.allPageTopMarginDp = 0;
		LConfig.PageThumbnailMode.allPageBottomMarginDp = (float) (wmWidth * 0.12);

		mPaddingTop = LConfig.dpToPix(LConfig.PageThumbnailMode.allPageTopMarginDp);
		mPaddingBottom = LConfig.dpToPix(LConfig.PageThumbnailMode.allPageBottomMarginDp);
		mPaddingLeft = LConfig.dpToPix(0);
		mPaddingRight = LConfig.dpToPix(0);

		// init PagePreviewMap
		map = new PagePreviewMap();
		// Nine cells in all, which matches the nine-page cap used for the add tile.
		map.columnCount = 3;
		map.rowCount = 3;
		// Each map margin adds one cellSpace to the padding, so edge cells keep the same gap as
		// inner ones.
		map.containerTopMargin = LConfig.dpToPix(LConfig.PageThumbnailMode.allPageTopMarginDp) + pageCellSpace;
		map.containerBottomMargin = LConfig.dpToPix(LConfig.PageThumbnailMode.allPageBottomMarginDp) + pageCellSpace;
		map.containerLeftMargin = LConfig.dpToPix(0) + pageCellSpace;
		map.containerRightMargin = LConfig.dpToPix(0) + pageCellSpace;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs on every layout pass, so bar heights and the description panel position are
		// recomputed each time.
		permanentHeight = b - t - mPaddingBottom - mPaddingTop;
		
		SystemBarTintManager tintManager = new SystemBarTintManager(((LauncherApplication) getContext()).getLauncher());
		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

		// The navigation bar height is reserved only on API 19 and later; the status bar height
		// always offsets the top.
		if (Build.VERSION.SDK_INT >= 19) {
			
			bottomPadding = config.getNavigationBarHeight();
		}
		topPadding = config.getStatusBarHeight();
		
		int conponentHeight = getHeight();
		int textHeight = textView1.getLineHeight()* textView1.getLineCount();
		// A one-line description gets a panel three text heights tall, otherwise two, e.g. line
		// height 40: one line gives 120 px, two lines give 2*80 = 160 px.
		if(textView1.getLineCount() ==1) 
			previewIconDescription.layout(l, conponentHeight - textHeight*3 - bottomPadding, r, conponentHeight - bottomPadding);
		else
			previewIconDescription.layout(l, conponentHeight - textHeight*2 - bottomPadding, r, conponentHeight - bottomPadding);
		// The thumbnail layout fills from below the status bar down to the top of the description
		// panel.
		mLayout.layout(mPaddingLeft, mPaddingTop + topPadding, r-l-mPaddingRight, previewIconDescription.getTop());
		
		// initialize preview map's container size
		int width = getWidth();
		int height = getHeight();
		// The map covers the whole window, not just the thumbnail layout, so mapToSelfAxis
		// measures from this view's corner.
		map.containerHeight = height;
		map.containerWidth = width;
		
		if (Build.VERSION.SDK_INT >= 19) {
			hideStatusBar();
		}
	}
	
	private void hideStatusBar() {
		// Adds the fullscreen flag to the launcher activity's window, not to a separate window.
		WindowManager.LayoutParams attrs = ((LauncherApplication)getContext()).getLauncher().getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		((LauncherApplication)getContext()).getLauncher().getWindow().setAttributes(attrs);
	}

	/**
	 * Rebuilds all thumbnails after a configuration change, keeping the page list but rereading
	 * the current and home indices from the model.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mLayout.removeAllItems();
		pageCount = mPageList.size();
		mCurrentPageIndex = mVpInfo.getCurrentPageIndex();
		mHomePageIndex = mVpInfo.getHomePageIndex();
		if(mPageThumbnailList != null)
			mPageThumbnailList.clear();
		// Deferred to a later message on the UI thread instead of running inside the callback.
		post(new Runnable() {			
			@Override
			public void run() {
				createPageThumbnailItems();
			}
		});
		
		postDelayed(new Runnable() {
			@Override
			public void run() {
				allowClickEvent = true;
			}
		}, 500);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Only records and compares pointer positions, and always passes the event on to the
		// children through super.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
						try {
							pointDownX[0] = ev.getX(0);
							pointDownY[0] = ev.getY(0);
						} catch (Exception e) {e.printStackTrace();}										 
							break;
			case 261: // second pointer down
						isTwoPointerClicked = true;
						try {
							pointDownX[1] = ev.getX(1);
							pointDownY[1] = ev.getY(1);
						} catch (Exception e) {e.printStackTrace();}										
							break;
			case MotionEvent.ACTION_MOVE:
						// The pinch check runs only while more than one pointer is down, and it
						// uses only the first two.
						if (ev.getPointerCount() > 1) 
						{  
							for (int i = 0; i < 2; i++) {
								try {
									pointUpX[i] = ev.getX(i);
									pointUpY[i] = ev.getY(i);
								} catch (Exception e) {e.printStackTrace();}										
							}  	
														  
							distanceDown = Math.sqrt((pointDownX[0] - pointDownX[1])  
									 * (pointDownX[0] - pointDownX[1])  
									+ (pointDownY[0] - pointDownY[1])  
									* (pointDownY[0] - pointDownY[1]));								
							
							distanceUp = Math.sqrt((pointUpX[0] - pointUpX[1])  
									 * (pointUpX[0] - pointUpX[1])  
									+ (pointUpY[0] - pointUpY[1])  
									* (pointUpY[0] - pointUpY[1]));  
							
							// Returns home when the spread grows by more than a third, e.g. 300 px
							// at press time needs more than 400 px now.
							if(distanceUp- distanceDown > distanceDown / 3)
								returnToHomeScreenWithIndex(mCurrentPageIndex);
						}
						break;
		}
		return super.dispatchTouchEvent(ev);
	}
		
	/**
	 * Each page becomes an ImageView whose background is its snapshot, wrapped in a
	 * PageThumbnailItem that knows its index and whether it is the current page. If a snapshot
	 * throws, the method returns, so later pages and the add tile are not added.
	 */
	public void createPageThumbnailItems() {
		// normal page thumbnail screen
		for(int i = 0 ; i<pageCount; i++)
		{
			ImageView item = new ImageView(mContext);
			
			try {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
				lp.gravity =Gravity.CENTER;
				item.setLayoutParams(lp);
				// create page thumbnail by bitmapDrawable
					BitmapDrawable bitmapDrawable = new BitmapDrawable(createBitmap(mPageList.get(i)));
					item.setBackgroundDrawable((Drawable)(bitmapDrawable));
			}
			catch(Exception e)
			{
				return ; 
				}
			PageThumbnailItem pThumbitem = new PageThumbnailItem(mContext, this, item, i, mCurrentPageIndex == i);
				
			if(i == mHomePageIndex){
				pThumbitem.homePageChanged(true);
			}
			mLayout.addItemToLayout(pThumbitem);
			mPageThumbnailList.add(pThumbitem);
		}
		// create 'new screen'
		if(mPageList.size() < 9){
			mNewPage = createViewUseToAddnewPage();
			mLayout.addItemToLayout(mNewPage);
		}
		
		// Runs after every item is placed, so each item updates against the full list.
		for(int i=0;i<mPageThumbnailList.size();i++){
			mPageThumbnailList.get(i).onTargetIndexChanged(); 
		}
		
	}
	
	/**
	 * Draws the view at quarter scale into a bitmap a quarter of its size, e.g. a 1080x1600 page
	 * gives 270x400. The view must already be laid out: a zero width or height makes
	 * Bitmap.createBitmap throw, which the caller catches.
	 */
	private Bitmap createBitmap(ViewGroup v) {
		Bitmap bitmapTmp = Bitmap.createBitmap(v.getWidth() / 4, v.getHeight() / 4,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmapTmp); 
		canvas.save(); 
		canvas.scale( (float) .25, (float) .25);
		v.draw(canvas);
		canvas.restore();

		BitmapDrawable bitmapDrawable= new BitmapDrawable(getResources(), bitmapTmp);
		Bitmap bitmap = bitmapDrawable.getBitmap();
		
		return bitmap;
	}
	
	/**
	 * Renumbers stored pageIds on the launcher's data handler thread and blocks clicks until it
	 * finishes.
	 */
	private void updateData() {
		allowClickEvent = false;
		final Handler handler = new Handler(((LauncherApplication) mContext).getLauncher().getDataHandlerThread().getLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				int[] tmpIndexList  = new int[pageCount];
				int changePageCounts = 0;
				
				// move changed pages to temporary ids first so they don't collide
				for (int i = pageCount - 1; i >= 0 ; i--) {
					PageThumbnailItemInfo info = mPageThumbnailList.get(i).getInfo();
					int orgIndex = info.getOrgIndex();
					int targetIndex = info.getTargetIndex();
					// Items whose original index equals their target, or is -1, have no rows to
					// move.
					if(orgIndex!=targetIndex && orgIndex != -1){
						int id = targetIndex + 100;
						tmpIndexList[changePageCounts] = id;
						changePageCounts ++;
						String savePageIdSql = "update homescreen set pageId = '" + id + "' where pageId = " + orgIndex + " and owner = 'viewport'";
						((LauncherApplication)mContext).getDBService().execSQLCmdSync(savePageIdSql);
					}
				}
				if(changePageCounts != 0){
					for(int i= 0;i < changePageCounts;i++){
						int id = tmpIndexList[i] - 100;
						String reSavePageIdSql = "update homescreen set pageId = " + id + " where pageId = " + tmpIndexList[i] + " and owner = 'viewport'";
						((LauncherApplication)mContext).getDBService().execSQLCmdSync(reSavePageIdSql);
					}
				}
				// After this, original index equals target index, so the next drop compares
				// against the new order.
				resetPageIndex();
				allowClickEvent = true;
				handler.removeCallbacks(this);
			}
		});
	}
	
	/**
	 * Builds the trailing add-page tile: a background image with a centered plus icon.
	 */
	private View createViewUseToAddnewPage(){
		final FrameLayout container = new FrameLayout(mContext);
		FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(containerLP);
		
		final ImageView bgView = new ImageView(mContext);
		FrameLayout.LayoutParams gbViewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		bgView.setBackgroundResource(R.drawable.page_thumbnail_new_screen_normal);
		bgView.setLayoutParams(gbViewLP);
		container.addView(bgView);
		
		ImageView addBtn = new ImageView(mContext);
		FrameLayout.LayoutParams addbLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		addbLP.gravity = Gravity.CENTER;
		addBtn.setLayoutParams(addbLP);
		addBtn.setImageResource(R.drawable.page_thumbnail_new_screen_add);
		container.addView(addBtn);
		
		container.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						// The pressed look appears only for a press more than a twelfth of the
						// screen width right of the tile's left edge (90 px on a 1080 px screen)
						// and within three quarters of the screen height below its top; other
						// presses are rewritten to ACTION_CANCEL.
						if( (int) event.getRawX() > container.getLeft() + MainWindow.getScreenWidth() / 12 &&
							(int) event.getRawY() < container.getTop() + MainWindow.getScreenHeight()*3/4 	) 
							bgView.setBackgroundResource(R.drawable.page_thumbnail_new_screen_pressed);
						else event.setAction(MotionEvent.ACTION_CANCEL);
						break;
					}
					case MotionEvent.ACTION_UP:{
						bgView.setBackgroundResource(R.drawable.page_thumbnail_new_screen_normal);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(allowClickEvent){
					if(!LConfig.isHomeScreenLock){
						addNewPage();
					}
					else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		return container;
	}
	
	/**
	 * Appends an empty page to the model and a thumbnail with no image at the end of the grid,
	 * then brings the add tile back if a cell is still free.
	 */
	private void addNewPage(){
		ArrayList<ItemData> list = new ArrayList<ItemData>();
		LauncherPageInfo prevAddPageInfo = new LauncherPageInfo(mContext,list);
		
		mVpInfo.appendPage(prevAddPageInfo);
		mLayout.removeItemInLayout(mNewPage);
		PageThumbnailItem pThumbitem = new PageThumbnailItem(mContext, this, null, mPageThumbnailList.size(),false);
		mPageThumbnailList.add(pThumbitem);
		// Both indices are -1 only after the last page was removed, so the new first page becomes
		// home and current.
		if(mHomePageIndex == -1 && mCurrentPageIndex == -1){
			mPageThumbnailList.get(0).homePageChanged(true);
			mPageThumbnailList.get(0).currentPageChanged(true);
		}
		mLayout.addItemToLayout(pThumbitem);
		// Counted after the new thumbnail is added, e.g. 7 pages become 8 items and the tile
		// returns, but at 9 it does not.
		if(mLayout.getItemsCount() < 9) 
		{
			mLayout.addItemToLayoutAnimation(mNewPage);
		}
		pageCount ++;
		for(int i=0;i < mPageThumbnailList.size() ;i ++){
			mPageThumbnailList.get(i).onTargetIndexChanged(); 
		}
	}
	
	/**
	 * check if is_in_trash or page_remove
	 */
	private void checkDragViewInControlArea(int dragViewPostionX, int dragViewPostionY)
	{
		// Any point above the trash button height puts the container's top drop target in its
		// active state.
		if(dragViewPostionY < LConfig.DeleteZoneArea.trashButtonHeight)
			mContainer.setDragViewTopControlDropTargetState(true, dragViewPostionX, dragViewPostionY);
		else
			mContainer.setDragViewTopControlDropTargetState(false, dragViewPostionX, dragViewPostionY);
	}
	
	/**
	 * calculate real target index
	 */
	private int calculateRealTargetIndexInLayout(int targetIndex, int pageCounts, int dragViewPostionX){
		// Turns a raw cell number into a list index for small page counts. With 2 pages cells 0-3
		// give 0 and the rest give 1. Split cells use the screen x against half the container
		// width, e.g. width 1080 and x 500 gives 1000 <= 1080, the lower index. From 7 pages the
		// cell is only clamped to the last index.
		if(pageCounts == 1){
			targetIndex = 0;
		}
		else if(pageCounts == 2){
			if(targetIndex < 4 )
				targetIndex = 0;
			else 
				targetIndex = 1;
		}
		else if(pageCounts == 3){
			if(targetIndex < 3 )
				targetIndex = 0;
			else if (targetIndex == 3) 
				targetIndex = 1;
			else if (targetIndex == 4){
				if(dragViewPostionX * 2 <= map.containerWidth)
					targetIndex = 1;
				else 
					targetIndex = 2;
			}
			else 
				targetIndex = 2;
		}
		else if(pageCounts == 4){
			if(targetIndex < 3 )
				targetIndex = 0;
			else if (targetIndex == 3) 
				targetIndex = 1;
			else if (targetIndex == 4)
				targetIndex = 2;
			else 
				targetIndex = 3;
		}
		else if(pageCounts == 5){
			if(targetIndex == 0)
				targetIndex = 0;
			else if (targetIndex == 1) {
				if(dragViewPostionX * 2 <= map.containerWidth)
					targetIndex = 0;
				else 
					targetIndex = 1;
			}
			else if (targetIndex == 2)
				targetIndex = 1;
			else if (targetIndex == 3)
				targetIndex = 2;
			else if (targetIndex == 4) {
				if(dragViewPostionX * 2 <= map.containerWidth)
					targetIndex = 2;
				else 
					targetIndex = 3;
			}
			else if (targetIndex == 5)
				targetIndex = 3;
			else 
				targetIndex = 4;
		}
		else if(pageCounts == 6){
			if(targetIndex == 0)
				targetIndex = 0;
			else if (targetIndex == 1) {
				if(dragViewPostionX * 2 <= map.containerWidth)
					targetIndex = 0;
				else 
					targetIndex = 1;
			}
			else if (targetIndex == 2)
				targetIndex = 1;
			else if (targetIndex == 3)
				targetIndex = 2;
			else if (targetIndex == 4)
				targetIndex = 3;
			else if (targetIndex == 5)
				targetIndex = 4;
			else
				targetIndex = 5;
		}
		else{		
			if(targetIndex >= pageCounts - 1)
				targetIndex = pageCounts - 1;
		}
		return targetIndex;
	}

	/**
	 *  if dragView's position changed
	 */
	public void dragViewPositionChanged(int x, int y) {
		// Drag moves are handled only while the window switcher is in page preview mode.
		if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_PREVIEW){
			checkDragViewInControlArea(x, y);
			int[] position = mapToSelfAxis(x, y);
			MapResult mapResult = map.getCellNumber(position[0], position[1]);		
				PageThumbnailItemInfo dragInfo = (PageThumbnailItemInfo) mDragView.getDndViewInfo();
				if(dragInfo != null){
					int srcIndex = dragInfo.getTargetIndex();
					int count = mPageThumbnailList.size();
					int targetIndex = mapResult.getNum();
					// calculate real target index
					targetIndex = calculateRealTargetIndexInLayout(targetIndex, count, x);						
					// The item moves live during the drag, so the dragged info's target index
					// always tracks where it currently sits.
					if (srcIndex != targetIndex) {
						if(mDragView.getDragViewDropType() == ConstVal.DragViewDropType.NORMAL)
							moveItemTo(srcIndex, targetIndex);				
					}
				}
		}
	}
	
	/**
	 * When the home page is removed, the first remaining page is marked home: index 0, or index 1
	 * if index 0 is the one leaving.
	 */
	private void resetDefaultHomePageIndex(int index) {
		mHomePageIndex = -1;
		if (index != 0) {
			mPageThumbnailList.get(0).homePageChanged(true);
		} else {
			mPageThumbnailList.get(1).homePageChanged(true);
		}
		mVpInfo.setHomePageIndex(mHomePageIndex);
	}

	/**
	 * Makes the first remaining page current, in this window and in the model, using the same
	 * 0-or-1 choice.
	 */
	private void resetDefaultCurrentPageIndex(int index) {
		if (index != 0) {
			setCurrentPage(0);
			mVpInfo.setCurrentPageIndex(0);
			mPageThumbnailList.get(0).currentPageChanged(true);
		} else {
			setCurrentPage(1);
			mVpInfo.setCurrentPageIndex(1);
			mPageThumbnailList.get(1).currentPageChanged(true);
		}

	}

	/**
	 * Order matters: indices are reassigned before the thumbnail leaves the list, and the database
	 * rows are deleted by the page's original index.
	 */
	private void removePage(PageThumbnailItemInfo info) {
		pageCount--;

		int index = info.getTargetIndex();
		if(mPageThumbnailList.size() == 1){
			mHomePageIndex = -1;
			mCurrentPageIndex = -1;
		}
		else{
			if (index == mHomePageIndex) {
				resetDefaultHomePageIndex(index);
			}
			if (index == mCurrentPageIndex) {
				resetDefaultCurrentPageIndex(index);
			}
		}		

		mVpInfo.removePage(dndStartIndex);		
		
		// Folder contents are deleted first because the subquery finds them through the folder
		// rows, which the next delete removes.
		String removeFolderInnerButtons = "delete from homescreen where folderId in (select _id from homescreen where pageId = " + info.getOrgIndex() + " and itemType = 'folderbutton' and owner = 'viewport')";
		((LauncherApplication) mContext).getDBService().execSQLCmd(removeFolderInnerButtons);
		String removePageIdSql = "delete from homescreen where pageId = " + info.getOrgIndex() + " and owner = 'viewport'";
		((LauncherApplication) mContext).getDBService().execSQLCmd(removePageIdSql);
		
		mLayout.removeItem(index);
		mPageThumbnailList.remove(index);

		// Only items after the removed one shift down, so only their target indices are rewritten.
		for (int i = index; i < mPageThumbnailList.size(); i++) {			
			mPageThumbnailList.get(i).getInfo().setTargetIndex(i);			
		}

		// With 8 pages left the add tile was out of the full grid and animates back in; below that
		// it is already present and the layout just reflows.
		if (pageCount < 9) {
			if (mNewPage == null){
				mNewPage = createViewUseToAddnewPage();
				mLayout.cancelLayoutAnimation();
				mLayout.addItemToLayout(mNewPage);				
			}
			else if (pageCount == 8)
				mLayout.addItemToLayoutAnimation(mNewPage);
			else
				mLayout.reLayoutAnimation();
		}	
		
		for(int i=0;i<mPageThumbnailList.size();i++){
			mPageThumbnailList.get(i).onTargetIndexChanged(); 
		}
	}

	/**
	 * Does nothing for an incomplete drop; otherwise it removes or moves the page in the model,
	 * makes sure at least one page exists, and then persists.
	 */
	public void dragViewDrop(boolean isCompleted) {
		if(isCompleted)
		{
			mContainer.dragViewControlAreaEffect(null, false);
			if(mDragView.getDragViewDropType() == ConstVal.DragViewDropType.REMOVE){
				removePage((PageThumbnailItemInfo) mDragView.getDndViewInfo());
			}
			else{
				PageThumbnailItemInfo dragInfo = (PageThumbnailItemInfo) mDragView.getDndViewInfo();
				mVpInfo.movePage(dndStartIndex, dragInfo.getTargetIndex());
			}
			if(mPageThumbnailList.size() == 0){
				addNewPage();
			}
			updateData();
		}		
	}
	
	private void resetPageIndex(){
		for(int i = 0;i<mPageThumbnailList.size();i++){
			// Marks the current order as the stored one; updateData calls this after its database
			// writes.
			mPageThumbnailList.get(i).getInfo().setOrgIndex(mPageThumbnailList.get(i).getInfo().getTargetIndex());
		}
	}
	/**
	 * Remove then insert shifts only the items between the two indices, e.g. moving 1 to 4 shifts
	 * items 2-4 down to 1-3, so target indices 1 to 4 are rewritten.
	 */
	private void moveItemTo(int dragFrom, int dragTo){
		int fromIndex = dragFrom;
		int toIndex = dragTo;
		
		// internal data maintain: 
		// mPageThumbnailList maintain all pages 
		PageThumbnailItem fromItem = mPageThumbnailList.get(fromIndex);
		mPageThumbnailList.remove(fromIndex);
		mPageThumbnailList.add(toIndex, fromItem);
		// update targetIndex of each page thumbnail items
		for(int i=Math.min(fromIndex, toIndex);i<=Math.max(fromIndex, toIndex);i++) 
			mPageThumbnailList.get(i).getInfo().setTargetIndex(i);
		// PagePreviewLayout maintain layouts of all page thumbnail	
		mLayout.moveItemToInLayout(fromIndex, toIndex);
		
		for(int i=0;i<mPageThumbnailList.size();i++){
			mPageThumbnailList.get(i).onTargetIndexChanged(); 
		}
	}


	/**
	 * Converts screen coordinates to this view's coordinates, clamped at zero.
	 */
	private int[] mapToSelfAxis(int x, int y) {
		int[] position = new int[2];
		int[] loc = new int[2];
		getLocationOnScreen(loc);		
		position[0] = Math.max(0, x - loc[0]);
		position[1] = Math.max(0, y - loc[1]);
		
		return position;
	}

	public void setHomePage(int index) {
		if (mHomePageIndex != index) {
			if (mHomePageIndex == -1) {
				mHomePageIndex = index;
			}
			if (index != mHomePageIndex) {
				// The old home mark moves only when the target thumbnail is not already marked
				// home.
				if(!mPageThumbnailList.get(index).isHomePage()){
					mPageThumbnailList.get(mHomePageIndex).homePageChanged(false);
					mPageThumbnailList.get(index).homePageChanged(true);
				}
				mHomePageIndex = index;
				mVpInfo.setHomePageIndex(index);
			}
		}
	}
	
	public void setDndStartIndex(int index){
		// Indices outside the nine cells are ignored and the previous start index is kept.
		if(index >= 0 && index < 9){
			dndStartIndex = index;
		}
	}
	
	public void exitPagePreviewMode(){
		if(mDragView != null){
			// Forces a drop only while a page thumbnail is being dragged, so the drop handling
			// runs before the mode closes.
			if(mDragView.getDndViewInfo() instanceof PageThumbnailItemInfo){
				mDragView.requestForceDrop();
			}
		}
	}
	
	/**
	 * dragViewStartDrag
	 */
	public void pageThumbnailStartDrag() {		
		// Must come before the drag moves, since attaching is what routes DragView callbacks to
		// this window.
		mDragView.attach(this);
		mContainer.dragViewControlAreaEffect(null, true);
	}

	public void setCurrentPage(int index) {
		mCurrentPageIndex = index;
	}

	public int getPageThumbnailCount() {
		return mPageThumbnailList.size() + 1;//1 is used to control the new_page_thumbnail
	}

	public int getPageThumbnailHeight() {
		return mPageThumbnailHeight;
	}
	
	public void returnToHomeScreenWithIndex(int index) {
		// Ignored during the first 500 ms after showing and while updateData is writing.
		if(allowClickEvent)
			((LauncherApplication) mContext).getLauncher().switchToHomeScreenWithPageIndex(index);
	}

	@Override
	public void onDragViewDrop(boolean isCompleted) {
		dragViewDrop(isCompleted);
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
		dragViewPositionChanged(x, y);		
	}
}
