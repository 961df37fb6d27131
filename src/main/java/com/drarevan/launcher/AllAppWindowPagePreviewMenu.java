/*
 * Shows a strip of page thumbnails with a scroll arrow on each side and, while an item is dragged
 * over it, turns the drag position into delayed page jumps or thumbnail-screen scrolls. init
 * builds the three child containers once, setInfo supplies the owning window and viewport, and
 * updateUI rebuilds one thumbnail bitmap per launcher page, grouped five to a screen.
 * dragViewPositionChanged picks a target from the x coordinate and posts a delayed message to the
 * handler. requestGoPageIndex and requestScrollIntent record what is pending, so a later position
 * change or dragViewExit can cancel it.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarevan.launcher.ConstVal.SwitchPageIntent;
import com.drarevan.launcher.basecomponent.AppItemInfo;
import com.drarevan.launcher.basecomponent.ItemsContainerInfo;
import com.drarevan.launcher.basecomponent.LauncherButtonInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AllAppWindowPagePreviewMenu extends LinearLayout {
	private final String TAG = "AllAppWindowPagePreviewMenu";
	private Context mContext;
	private AllAppWindow mContainer;
	private Viewport mHSViewport;
	private DragView dragView;
	private PageThumbnailContainer pageThumbnailContainer;
	private ArrayList<PageThumbnailItem> mPageThumbList;
	private int menuHeight;
	private LinearLayout leftBtnContainer;
	private LinearLayout rightBtnContainer;
	private boolean uiInit = false;
	/**
	 * Stays -1 until updateUI counts the pages; getMapResult compares mapped indexes against it.
	 */
	private int pageTotalCount = -1;
	ImageView rightScr;
    ImageView leftScr;
	/**
	 * Number of five-thumbnail screens, rounded up; it decides when the left arrow is hidden.
	 */
	private int pageThumbScreenCount = -1;
	/**
	 * -1 means no page jump is pending; otherwise it is the highlighted thumbnail and the page
	 * that message 2 will open.
	 */
	private int requestGoPageIndex = -1;
	/**
	 * Side whose delayed scroll (message 3) is pending; it keeps the same scroll from being posted
	 * again while the drag stays on that side.
	 */
	private ConstVal.SwitchPageIntent requestScrollIntent = ConstVal.SwitchPageIntent.NONE;
	
	public AllAppWindowPagePreviewMenu(Context context) {
		super(context);
		mContext = context;
	}

	public AllAppWindowPagePreviewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AllAppWindowPagePreviewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		mContext = context;
	}
	
	public void init()
	{
		// The guard keeps repeated setInfo calls from adding a second set of children.
		if (!this.uiInit)
		{
			dragView = (DragView)ViewComponentsFactory.CreateDragViewFactory(this.getContext());
			// The menu fills the part of the screen below the split line, so a splitLine of 0.7 on
			// a 2000 px screen gives 600 px.
			menuHeight = (int) (MainWindow.getScreenHeight() * (1 - LConfig.MainWindow.splitLine));
			pageThumbnailContainer = new PageThumbnailContainer(mContext, this);
			// Width is nine tenths of five sixths of the screen: 1080 px gives 900 * 9 / 10 = 810
			// px.
			pTLP = new LinearLayout.LayoutParams(
					(MainWindow.getScreenWidth() * 5 / 6) * 9 / 10, menuHeight);
			pageThumbnailContainer.setLayoutParams(pTLP);
			
			leftBtnContainer = new LinearLayout(mContext);
			// Each side container gets half of the leftover width, so 1080 px leaves (1080 - 810)
			// / 2 = 135 px per side.
			lBCLP = new LinearLayout.LayoutParams(
					(MainWindow.getScreenWidth() - ((MainWindow.getScreenWidth() * 5 / 6) * 9 / 10))/2, menuHeight);
			leftBtnContainer.setLayoutParams(lBCLP);
			leftBtnContainer.setGravity(Gravity.CENTER);
			
			rightBtnContainer = new LinearLayout(mContext);
			rBCLP = new LinearLayout.LayoutParams(
					lBCLP.width, menuHeight);
			rightBtnContainer.setLayoutParams(rBCLP);
			rightBtnContainer.setGravity(Gravity.CENTER);
		
			leftScr = new ImageView(mContext);
			leftScr.setImageResource(R.drawable.setting_choice_btn_normal_left);
			lSLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftScr.setLayoutParams(lSLP);
			rightScr = new ImageView(mContext);
			rightScr.setImageResource(R.drawable.setting_choice_btn_normal);
			rSLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightScr.setLayoutParams(rSLP);
			
			// Returning false leaves the event unconsumed, so the click listener below still fires
			// after the pressed image is shown.
			leftBtnContainer.setOnTouchListener(new View.OnTouchListener() {	
				public boolean onTouch(View v, MotionEvent event) {		
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						leftScr.setImageResource(R.drawable.setting_choice_btn_select_left);
						break;
					case MotionEvent.ACTION_UP:
						leftScr.setImageResource(R.drawable.setting_choice_btn_normal_left);
						break;
					}
					return false;
				}
			});
			
			leftBtnContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Direction 1 is the same scroll that the handler runs for a LEFT drag intent,
					// and 2 below matches RIGHT.
					pageThumbnailContainer.scrollAnimation(0, 1);
			}});
			
			rightBtnContainer.setOnTouchListener(new View.OnTouchListener() {	
				public boolean onTouch(View v, MotionEvent event) {		
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						rightScr.setImageResource(R.drawable.setting_choice_btn_select);
						break;
					case MotionEvent.ACTION_UP:
						rightScr.setImageResource(R.drawable.setting_choice_btn_normal);
						break;
					}
					return false;
				}
			});
			rightBtnContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pageThumbnailContainer.scrollAnimation(0, 2);
			}});
			uiInit = true;
			leftBtnContainer.addView(leftScr);
			rightBtnContainer.addView(rightScr);
			addView(leftBtnContainer);
			addView(pageThumbnailContainer);
			addView(rightBtnContainer);
			setClickable(false);
		}
	}
	
	/**
	 * Must be called before updateUI or any drag callback, because those use mContainer, the
	 * handler targets and the children built by init.
	 */
	public void setInfo(AllAppWindow container, Viewport vp)
	{
		this.mContainer = container;
		this.mHSViewport = vp;
		init();
	}
	
	/**
	 * Empties and drops the thumbnail list; after this, changePageThumbFocus cannot be called
	 * until updateUI builds a new one.
	 */
	private void clearUIAsExit() {
		if (this.mPageThumbList != null) {
			for (int i = mPageThumbList.size() - 1; i >= 0; i--) {
				mPageThumbList.remove(i);
			}
			mPageThumbList = null;
		}
	}
	
	public void updateUI() {
		if (this.mPageThumbList != null) {
			for (int i = mPageThumbList.size() - 1; i >= 0; i--) {
				mPageThumbList.remove(i);
			}
			mPageThumbList = null;
		}

		mPageThumbList = new ArrayList<PageThumbnailItem>();
		// One thumbnail view per launcher page; its size fixes pageTotalCount.
		ArrayList<View> list = mContainer.getLauncherPageListThumb();
		
		pageTotalCount = list.size();
		// Ceiling of pageTotalCount / 5: 12 pages give 2 + 1 = 3 screens, and 10 pages give
		// exactly 2.
		pageThumbScreenCount = pageTotalCount / 5 + ((pageTotalCount % 5 == 0) ? 0 : 1);
		
		for (int i = 0; i < pageTotalCount; i++) {
			PageThumbnailItem item = new PageThumbnailItem(mContext);
			item.setInfo(createBitmap(list.get(i)));
			mPageThumbList.add(item);
		}
		
		pageThumbnailContainer.setData(mPageThumbList);
		
		// Refreshes the arrow visibility for whichever screen the container is on after the new
		// data is set.
		onCurrentThumbContainerChanged(pageThumbnailContainer.getCurrentIndex());
	
	}

	private LinearLayout.LayoutParams lSLP;
	private LinearLayout.LayoutParams rSLP;
	/**
	 * On screen 0 the right arrow is hidden, and on the last screen the left arrow is hidden; with
	 * one screen, both are hidden.
	 */
	public void onCurrentThumbContainerChanged(int index) {
		
			if (index == 0) {
				rightScr.setVisibility(View.INVISIBLE);
			} else {
				rightScr.setVisibility(View.VISIBLE);
			}
			if (index == pageThumbScreenCount - 1) {
				leftScr.setVisibility(View.INVISIBLE);
			}else {
				leftScr.setVisibility(View.VISIBLE);
			}
		
	}
		
	/**
	 * Renders the view through its drawing cache, then copies the result into a separate bitmap,
	 * leaving the view's cache flags and background color as they were.
	 */
	private Bitmap createBitmap(View v) {
		   v.clearFocus();    
		   v.setPressed(false);    
		      
		   boolean willNotCache = v.willNotCacheDrawing();  
		   v.setWillNotCacheDrawing(false);  
		  
		int color = v.getDrawingCacheBackgroundColor();  
		   // The cache background is forced to 0, and an existing cache is dropped if the old
		   // color was nonzero, so buildDrawingCache renders afresh with the new background.
		   v.setDrawingCacheBackgroundColor(0);  
		    
		   if (color != 0) {  
		       v.destroyDrawingCache();  
		   }  
		   
		   v.buildDrawingCache();  
		   BitmapFactory.Options opt = new BitmapFactory.Options();
		   opt.inPurgeable = true;
		   opt.inInputShareable = true;
		   
		   // The cache is encoded to PNG and decoded again because it is destroyed a few lines
		   // later; the decoded bitmap does not depend on it.
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   v.getDrawingCache()
		   .compress(Bitmap.CompressFormat.PNG, 100, baos);
		    
		   v.destroyDrawingCache();  
		   v.setWillNotCacheDrawing(willNotCache);  
		   v.setDrawingCacheBackgroundColor(color);  
		   
		   Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, opt);

		   return bitmap;  
		}

	// message 2: go to the requested page, message 3: scroll the thumbnail container
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Both cases run after a delay posted from the drag callbacks and clear their pending
			// state, so a message that fires late finds nothing to do.
			switch (msg.what) {
			case 2: {
				if (requestGoPageIndex != -1) {
					mContainer.switchToHomeScreenWithPageIndex(requestGoPageIndex);
					requestGoPageIndex = -1;
				}
			}
			break;
			
			case 3: {
				if (requestScrollIntent == SwitchPageIntent.LEFT)
					pageThumbnailContainer.scrollAnimation(0, 1);
				else if (requestScrollIntent == SwitchPageIntent.RIGHT)
					pageThumbnailContainer.scrollAnimation(0, 2);
				
				requestScrollIntent = SwitchPageIntent.NONE;
			}
			break;
			}
			super.handleMessage(msg);
		}
	};
	
	// request switch to specify page
	public void dragViewPositionChanged(int x, int y) {
		// Left of the strip: any pending page jump is dropped and its highlight removed, and a
		// delayed scroll toward the left is requested.
		if (x < pageThumbnailContainer.getLeft()){
			if (requestGoPageIndex != -1) {
				changePageThumbFocus(requestGoPageIndex, false);
				requestGoPageIndex = -1;
				handler.removeMessages(2);
			}
			// Posting only when the intent changes keeps continuous movement on one side from
			// piling up scroll messages.
			if (requestScrollIntent != SwitchPageIntent.LEFT) {
				RequestScrollThumbContainer();
				requestScrollIntent = SwitchPageIntent.LEFT;
			}
		} else if(x > pageThumbnailContainer.getRight()) {
			if (requestGoPageIndex != -1) {
				changePageThumbFocus(requestGoPageIndex, false);
				requestGoPageIndex = -1;
				handler.removeMessages(2);
			}
			if (requestScrollIntent != SwitchPageIntent.RIGHT) {
				RequestScrollThumbContainer();
				requestScrollIntent = SwitchPageIntent.RIGHT;
			}
		} else {
			// Back over the strip, a pending scroll is cancelled so the thumbnails stay still
			// under the finger.
			if (handler.hasMessages(3)) {
				handler.removeMessages(3);
				requestScrollIntent = SwitchPageIntent.NONE;
			}
			
			// If x lies in a slot, that page is highlighted; outside any slot, the highlight and
			// the pending jump are cleared.
			int index = getMapResult(x);
			if (index == -1) {
				if (requestGoPageIndex != -1) {
					changePageThumbFocus(requestGoPageIndex, false);
					requestGoPageIndex = -1;
				}
				if (handler.hasMessages(2)) {
					handler.removeMessages(2);
				}
			} else if (requestGoPageIndex != index){
				RequestGoToPage(index);
			}
		}
	}
	
	private final static int SCROLL_DELAY = 1500;
	private void RequestScrollThumbContainer() {
		handler.sendEmptyMessageDelayed(3, SCROLL_DELAY);
	}
	
	private final static int GOTO_DELAY = 750;
	/**
	 * Moves the highlight from the previous target to the new one and restarts the jump timer, so
	 * only the latest thumbnail is opened.
	 */
	private void RequestGoToPage(int index) {
		if (requestGoPageIndex != -1) {
			changePageThumbFocus(requestGoPageIndex, false);
		}
		
		requestGoPageIndex = index;
		changePageThumbFocus(requestGoPageIndex, true);
		
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		
		handler.sendEmptyMessageDelayed(2, GOTO_DELAY);
	}

	/**
	 * Indexes mPageThumbList directly, so updateUI must have built it and the index must be below
	 * pageTotalCount.
	 */
	private void changePageThumbFocus(int index, boolean focus) {
		mPageThumbList.get(index).changeFocus(focus);
	}
	
	/**
	 * Clears the highlight and any pending page jump; a pending scroll message is left in place.
	 */
	public void dragViewExit() {
		if (requestGoPageIndex != -1) {
			changePageThumbFocus(requestGoPageIndex, false);
			requestGoPageIndex = -1;
		}
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
	}
	
	private LinearLayout.LayoutParams lBCLP;
	private LinearLayout.LayoutParams rBCLP;
	private LinearLayout.LayoutParams pTLP;


	private void addappToLauncherPage() {
		// Copies the dragged app's identity into a new 1x1 launcher button at cell (0, 0), owned
		// by the viewport.
		ItemData newdata = dragView.getDndItem().getInfo().getData();
		ItemData data = new ItemData();
		data.packageName = newdata.packageName;
		data.activityName = newdata.activityName;
		data.cellX = 0;
		data.cellY = 0;
		data.spanX = 1;
		data.spanY = 1;
		data.preInstalled = 0;
		data.owner = "viewport";
		data.preInstalled = 0;
		data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
		data.title = newdata.title;
		data.icon = newdata.icon;
		data.intent = newdata.intent;
		AppItemInfo info = new LauncherButtonInfo(mContext,
				data);

		ItemsContainerInfo pageInfo = (ItemsContainerInfo) mHSViewport.getInfo()
				.getPagesInfo().get((int) requestGoPageIndex);
		pageInfo.addItemInfo(info, 0);
		PageThumbnailItem item = new PageThumbnailItem(mContext);
		// Rebuilds only the changed page's thumbnail so the strip shows the added button.
		item.setInfo(createBitmap((View) mHSViewport.getPageList().get(requestGoPageIndex)));
		pageThumbnailContainer.updateItem(item, requestGoPageIndex);
	}

	// maps x to the page index of one of the five visible thumbnails, or -1
	private int getMapResult(int x) {
		int[] loc = new int[2];
		loc[0] = pageThumbnailContainer.getLeft();
		loc[1] = pageThumbnailContainer.getRight();
		
		int tarIndex = -1;
		// Splits the strip into five equal slots: left 100, right 600 gives dx 100, so x 250 falls
		// in slot 1; on screen 2 that maps to page 11, which becomes -1 if there are only 11
		// pages.
		int dx = (loc[1] - loc[0]) / 5;
		for (int i = 0; i < 5; i++) {
			// Slots are open on the left, so x equal to the strip's left edge maps to -1; pixels
			// left over by the integer division at the right edge also map to -1.
			if (loc[0] + dx * i < x && x <= (loc[0] + dx * (i + 1))) {
				tarIndex = i;
				
				tarIndex += pageThumbnailContainer.getCurrentIndex() * 5;
				if (tarIndex > pageTotalCount - 1) {
					tarIndex = -1;
				}
				
				return tarIndex;
			}
		}
		
		return tarIndex;
	}

}
