/*
 * Builds one page of widget items from a PageModel and keeps it in step with that model. setInfo
 * stores the model and hooks the container's drag signals, so setContainer must run first. It then
 * registers a listener so that model add, remove and move events update the page, and starts
 * building items. Items are created on the launcher's data handler thread, then posted back to the
 * constructing thread's handler to join the list and layout. Preview images load in a serial
 * AsyncTask guarded by hasLoad under the mute lock, and clearBitmap resets that flag so a later
 * load can start.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.viewport.WidgetsViewport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WidgetPage extends Page{
	
	private static final String TAG = "WidgetPage";
	private WidgetsViewport mContainer;
	/**
	 * True from the moment a preview task is scheduled until clearBitmap resets it, so repeat load
	 * requests in between start nothing.
	 */
	private boolean hasLoad = false;
	/**
	 * Lock object that makes the check and set of hasLoad in prepareLoadWidgetPreviewsTask one
	 * step.
	 */
	Object mute = new Object();
	
	private AppsCustomizeAsyncTask asyncTask;
	
	/**
	 * Source and target cells for a pending move; -1 in either slot means that cell is unset.
	 */
	private int[] moveSrc = {-1, -1};
	private int[] moveTar = {-1, -1};
	private Handler moveHandler = new Handler();

	
	/* 指定item呆在某个格子多长时间后认为要move */
	private Runnable moveTimer = new Runnable(){

		@Override
		public void run() {
			if(moveSrc[0] != -1 && moveSrc[1] != -1
					&& moveTar[0] != -1 && moveTar[1] != -1 && getCurrentState() == 2){
				mPageModel.moveItemTo(moveSrc, moveTar);
			}
		}
	
	};
	
	
	protected int mPaddingTop = LConfig.WidgetPage.topMargin;
	protected int mPaddingBottom = LConfig.WidgetPage.bottomMargin;
	protected int mPaddingLeft = LConfig.WidgetPage.leftMargin;
	protected int mPaddingRight = LConfig.WidgetPage.rightMargin;
	protected boolean isDragViewIn;
	protected Layout mLayout;
	private Handler addItemHandler;
	
	public WidgetPage(Context context){
		this(context, null);
	}
	
	public WidgetPage(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public WidgetPage(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);	

		mAppItemList = new ArrayList<AppItem>();
		setupLayout();			
		dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
		// A Handler made with no Looper binds to the thread running the constructor, so item
		// insertion later runs on that thread.
		addItemHandler = new Handler();
	}
	
	public void setInfo(PageModel info){
		mPageModel = info;
		// Dereferences mContainer, which is why setContainer has to be called before setInfo.
		StateSignal.connect(mContainer.dndEntered, dndHint);	
        StateSignal.connect(mContainer.staticEntered, staticHint);
		addInfoListener();
		initUI();
	}

	public void setContainer(ViewGroup container){
		mContainer = (WidgetsViewport) container;
	} 
	
	public WidgetsViewport getContainer(){
		return mContainer;
	}

	protected void setupLayout(){
		mLayout = ViewComponentsFactory.createLayout(WidgetPage.this, ConstVal.LayoutType.WIDGET);
		
	}

	protected void initUI() {
		final List<AppItemInfo> widgetsInfoList = this.mPageModel.getItemsInfoList();
		asyncInitItems(widgetsInfoList);

	}
	
	public void loadWidgetPreviews(){
		prepareLoadWidgetPreviewsTask();
	}

	public void clearWidgetPreviews(){
		clearBitmap();
	}
	
	/**
	 * cancel(true) also asks for the worker thread to be interrupted if the task is already
	 * running.
	 */
	public void clearAsyncTask(){
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
	}
	
	private void asyncInitItems(final List<AppItemInfo> widgetsInfoList){
		// Posts to the launcher's data handler thread so the item objects are built off the
		// constructing thread.
		final Handler handler = 
				new Handler(((LauncherApplication)mContext).getLauncher().getDataHandlerThread().getLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < widgetsInfoList.size(); i ++) {
					final AppItemInfo info = widgetsInfoList.get(i);
					final AppItem item = new WidgetItem(mContext);
					item.setContainer(WidgetPage.this);
					((WidgetItem)item).setMaxWidthHeight(((AllAppLayout) mLayout).getCellWidth(), ((AllAppLayout) mLayout).getCellHeight());
	                item.setInfo(info);
	                
					// Adding to mAppItemList and the layout is posted to addItemHandler, so the
					// list and views change only on the constructing thread.
					addItemHandler.post(new Runnable() {
						
						@Override
						public void run() {
							StateSignal.connect(item.dndEntered, dndHint);	
			                StateSignal.connect(item.dndExited, staticHint);
							mAppItemList.add(item);
							addItemToLayout(item);
							item.onLoaded();
							// Marks the page loaded when the item being added is the last in the
							// list; with three infos, the one at index 2 triggers it.
							if (widgetsInfoList.contains(info) && widgetsInfoList.indexOf(info) == widgetsInfoList.size()-1) {
								loaded = true;
								// In drawer mode the previews are rebuilt at once so the newly
								// loaded items get images.
								if (WindowSwitcher.getInstance().getCurrentWindowMode() == 
										WindowSwitcher.WindowModeType.DRAWER){
									clearBitmap();
									prepareLoadWidgetPreviewsTask();
								}
								mContainer.onPageLoaded();
							}                    
						}
					});
					
				}
				// Drops any other pending copy of this runnable from the data thread's queue.
				handler.removeCallbacks(this);
			}
		});
	}
	
	private void prepareLoadWidgetPreviewsTask(){
		// hasLoad is set under the lock before the task is created, so two callers racing here
		// start at most one task.
		synchronized (mute) {
			if (!hasLoad) {
				hasLoad = true;
				AsyncTaskPageData asyncTaskPageData = new AsyncTaskPageData(
	                    // loadWidgetPreviewsInBackground
	            		new AsyncTaskCallback() {
	        				@Override
							public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
	        					// Exceptions from the background load are printed, not thrown, so
	        					// they don't propagate out of the background callback.
	        					try {
	        						loadWidgetPreviewsInBackground(task, data);
	        					} catch (java.lang.Exception e) {
	        						e.printStackTrace();
	        					}
	        				}
	            		},	                
	                    // On post execute
	            		new AsyncTaskCallback() {
	        				@Override
	    					public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
	        					onSyncWidgetPageItems(data);
	        				}
	            		});
	                  
				asyncTask = new AppsCustomizeAsyncTask();
				// SERIAL_EXECUTOR runs this after any earlier task on that executor has finished,
				// never at the same time.
				asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, asyncTaskPageData);
			}
		}
		
	}
	
    private void loadWidgetPreviewsInBackground(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
		for (int i = 0; i < mAppItemList.size(); i ++){
			WidgetItem item = (WidgetItem)mAppItemList.get(i);
			item.loadWidgetPreviewsInBackground(task, data);
		}
    }
    
    public void onSyncWidgetPageItems(AsyncTaskPageData data) {
        // cleanup runs in finally, so the page data is released even if an item throws while
        // syncing.
        try {
    		for (int i = 0; i < mAppItemList.size(); i ++){
    			WidgetItem item = (WidgetItem)mAppItemList.get(i);
    			item.onSyncWidgetPageItems(data);
    		}
    		hasLoad = true;
        } finally {
            data.cleanup(false);
        }
    }
    
    /**
     * Resets every item's view to its initial state, recycles the last task's data and clears
     * hasLoad so the next prepareLoadWidgetPreviewsTask can schedule again.
     */
    public void clearBitmap(){
		for (int i = 0; i < mAppItemList.size(); i ++){
			WidgetItem item = (WidgetItem)mAppItemList.get(i);
			item.removeAllViews();
			item.initView();
		}
		if (asyncTask != null) {
			asyncTask.doRecycle();
		}
		hasLoad = false;
    }
	
	private void addItem(AppItemInfo info, int index) {
		
		AppItem item = null;
		AppItemInfo dragInfo = (AppItemInfo) dragView.getDndViewInfo();
		// While getCurrentState() is 2 and the added info equals the dragged info, the dragged
		// item itself is reused instead of building a new view.
		if(getCurrentState() == 2 && dragInfo != null && info.equals(dragInfo)){
			item = dragView.getDndItem();
			
			item.setContainer(this);
			item.connectStateSignal();
		}else{
			item = new WidgetItem(mContext);			
			item.setContainer(this);
			item.connectStateSignal();
			((WidgetItem)item).setMaxWidthHeight(((AllAppLayout)mLayout).getCellWidth(), ((AllAppLayout)mLayout).getCellHeight());
			item.setInfo(info);
		}
		
		if(null != item)
			this.addItem(item, index);
	}
	
	private void addItem(AppItem item, int index){
//		 Connect a slot to a signal in order to communicate with others 
		StateSignal.connect(item.dndEntered, dndHint);	
		StateSignal.connect(item.dndExited, staticHint);
		this.mAppItemList.add(index,item);
		addItemToLayout(item);
		// In drawer mode all previews are cleared and reloaded so the inserted item also gets one.
		if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER){
			clearBitmap();
			prepareLoadWidgetPreviewsTask();
		}
	}

	private void addItemToLayout(View v) {
		
		if(!this.mLayout.addItemToLayout(v))
			Log.w(TAG, "Failed to add item to All App Page");
	}
	
	/**
	 * Stops at the first item whose intent matches; it detaches signals, list entry, container,
	 * layout view and, for widget items, the preferences listener.
	 */
	private void removeItem(AppItemInfo info) {
		Iterator<AppItem> iter = this.mAppItemList.iterator();
		while(iter.hasNext()){
			AppItem item = iter.next();
			AppItemInfo itemInfo = item.getInfo();
			if(itemInfo.getData().intent == info.getData().intent){
				StateSignal.disconnect(item.dndEntered, this.dndHint);
				StateSignal.disconnect(item.dndExited, this.staticHint);
				iter.remove();
				item.disconnectStateSignal();
				item.setContainer(null);					
				this.removeItemInLayout(item);
				if(item instanceof WidgetItem){
					PreferencesManager.getInstance().removeInvalidateListener((WidgetItem)item);
				}
				break;
			}
		}
	}
    
	private  void removeItemInLayout(View v) {
		mLayout.removeItemInLayout(v);
	}	
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores the given bounds and lets the layout object place every child.
		this.mLayout.reLayout();
    }
	
	protected void addInfoListener(){
		this.mPageModel.addInfoListener(new ItemsContainerInfoListener() {
			
			@Override
			public void onRemoveItemInfo(AppItemInfo info) {
				WidgetPage.this.removeItem(info);
			}
			
			@Override
			public void onMoveTo(int[] from, int[] to) {
				WidgetPage.this.moveItemTo(from, to);				
			}
			
			@Override
			public void onChangeButtonType(AppItemInfo sInfo,
					AppItemInfo from) {
				// do nothing for now
			}
			
			@Override
			public void onAddItemInfo(AppItemInfo info, int position) {
				WidgetPage.this.addItem(info, position);
			}
		});
	}
	
	/* set the dragged item move to target cell */
	private void moveItemTo(int[] from, int[] to){
		this.moveItemInLayout(from, to);
	}
	
	private void moveItemInLayout(int[] from, int[] to){
		((AllAppLayout)this.mLayout).moveItemToInLayout(from,to);
	}





	@Override
	protected void onDndEntered(int x, int y, Object extraData){
	}
	
	@Override
	public void dragViewPositionChanged(int x, int y){
		if(mContainer.getCurrentPage() != this){
			return ;
		}
		
	}
	
	public void dragViewDrop(boolean removeOld){
		// A drop cancels any pending moveTimer so no move runs after the item lands.
		moveHandler.removeCallbacks(moveTimer);
	}

	@Override
	protected void onDndExited(int x, int y, Object extraData){	
		moveHandler.removeCallbacks(moveTimer);
	}

	@Override
	public void removeItemFromUsr(AppItem appItem) {
		super.removeItemFromUsr(appItem);

        // Items with preInstalled equal to 0 open the system uninstall screen for their package;
        // any other value only shows a centered toast.
        if (appItem.getInfo().getData().preInstalled == 0) {
            Uri packageURI = Uri.parse("package:" + appItem.getInfo().getData().packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
            ((LauncherApplication) mContext).getLauncher().enhancedStartActivity(intent);
        } else {
            Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.app_can_not_uninstall), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
	}
}
