/*
 * Shows the all-apps page as a grid of AppItem views, one per AppItemInfo in the container info.
 * Items live in mAppItemList and in an AllAppLayout, and an info listener keeps both in step as
 * infos are added, removed or moved. setContainer must run before setInfo, because setInfo links
 * the Viewport's dnd, editable and static signals to this page and then builds the items and the
 * AllAppMap. Each item's dnd signals are also routed to this page's hints, and a new item is given
 * the hint that matches the current state-machine state. Removing an item as a user either opens
 * the system uninstall screen or shows a toast.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarevan.launcher.AllAppMap;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.Viewport;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllAppPage extends ItemsContainer {
	private static final String TAG = "AllAppPage";

	private Viewport mContainer;

	protected boolean isDragViewIn;

	protected Layout mLayout;
	
	/**
	 * Filled with grid size, page size, margins and icon width on every layout pass; it is created
	 * in setInfo, so onLayout relies on setInfo having run first.
	 */
	private AllAppMap map ;

	protected int mPaddingTop = LConfig.AllAppPage.topMargin;
	protected int mPaddingBottom = LConfig.AllAppPage.bottomMargin;
	protected int mPaddingLeft = LConfig.AllAppPage.leftMargin;
	protected int mPaddingRight = LConfig.AllAppPage.rightMargin;

	public AllAppPage(Context context) {
		this(context, null);
	}

	public AllAppPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllAppPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mAppItemList = new ArrayList<AppItem>();

		setupLayout();
		// The shared drag view lets addItem reuse the item being dragged instead of building a new
		// one.
		dragView = (DragView)ViewComponentsFactory.CreateDragViewFactory(getContext());
	}

	public void setInfo(ItemsContainerInfo info) {
		mInfo = info;

		// mContainer is dereferenced here, so setContainer has to be called before this method.
		StateSignal.connect(mContainer, mContainer.dndEntered, this, dndHint);
		StateSignal.connect(mContainer, mContainer.editableEntered, this,
				editableHint);
		StateSignal.connect(mContainer, mContainer.staticEntered, this,
				staticHint);
		
		initUI();
		addInfoListener();
		
		map = new AllAppMap();

	}

	public void setContainer(ViewGroup container) {
		mContainer = (Viewport) container;
	}

	public Viewport getContainer() {
		return mContainer;
	}

	protected void setupLayout() {		
		// Built with the ALLAPP layout type, which moveItemInLayout relies on when it casts
		// mLayout to AllAppLayout.
		mLayout = ViewComponentsFactory.CreateLayoutFactory(this, ConstVal.LayoutType.ALLAPP);
	}

	protected void initUI() {
		List<AppItemInfo> buttonsInfoList = mInfo.getItemsInfoList();

		for (int i = 0; i < buttonsInfoList.size(); i++) {
			AppItemInfo info = buttonsInfoList.get(i);
			addItem(info, i);
		}
	}

	private void addItem(AppItemInfo info, int index) {
		AppItem item = null;
		
		AppItemInfo dragInfo = (AppItemInfo) dragView.getDndViewInfo();

		// In state type 3, an info equal to the one being dragged gets the dragged item itself,
		// re-parented to this page and with its signals reconnected.
		if ((sm.currentState().type() == 3)&&(dragInfo != null)
				&& info.equals(dragInfo)) {
			item = (AppItem) dragView.getDndItem();
			item.setContainer(this);
			item.connectStateSignal();
		} else {
			// Only LAUNCHER_BUTTON infos produce a view; any other type leaves item null, so
			// nothing is added.
			switch (info.getData().type) {
			case LAUNCHER_BUTTON:
				item = (AppItem) ViewComponentsFactory.CreateAppItemFactory(
						mContext, this, info, info.getData().type);
				break;
			}
		}

		if (item != null) {
			addItem(item, index);
			// State type 2 shows the editable hint on the new item, while state type 3 with a copy
			// drag emits pressAndHold on it.
			if (sm.currentState().type() == 2) {
				item.editableHint.emit(info);
			} else if (sm.currentState().type() == 3
					&& dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_COPY) {
				item.pressAndHold.emit(info);
			}
		}
	}

	private void addItem(AppItem item, int index) {
		StateSignal.connect(item, item.dndEntered, this, dndHint);
		StateSignal.connect(item, item.dndExited, this, editableHint);

		// In any state other than type 1, the item is switched into editing through a transition
		// from 1 to 2.
		if (sm.currentState().type() != 1) {
			item.onEditableEntered(1, 2, null);
		}

		mAppItemList.add(index, item);
		addItemToLayout(item);
		// the layout appends the view: move it to the cell its info was given
		int last = mAppItemList.size() - 1;
		// For example, with 4 columns and 6 items after insertion, the view is appended at cell
		// (1,1) (last = 5) and an index of 2 moves it to cell (2,0).
		moveItemInLayout(new int[] { last % LConfig.AllAppPage.column, last / LConfig.AllAppPage.column },
				new int[] { index % LConfig.AllAppPage.column, index / LConfig.AllAppPage.column });
	}

	private void addItemToLayout(View v) {
		if (!mLayout.addItemToLayout(v)) {
			Log.w(TAG, "Failed to add item to All App Page");
		}
	}

	private void removeItem(AppItemInfo info) {
		// Removes only the first item whose info intent matches the given one.
		for (AppItem item : mAppItemList) {
			AppItemInfo itemInfo = item.getInfo();
			if (itemInfo.getData().intent == info.getData().intent) {
				removeItem(item);
				break;
			}
		}

	}

	private void removeItem(AppItem item) {

		// Undoes the connections made in addItem(AppItem, int) before the item is dropped from the
		// list and the layout.
		StateSignal.disconnect(item, item.dndEntered, this, dndHint);
		StateSignal.disconnect(item, item.dndExited, this, editableHint);

		mAppItemList.remove(item);

		item.disconnectStateSignal();
		item.setContainer(null);
		removeItemInLayout(item);
	}

	private void removeItemInLayout(View v) {
		mLayout.removeItemInLayout(v);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mLayout.reLayout();
		int width = getWidth();
		int height = getHeight();
		map.columnCount = LConfig.AllAppPage.column;
		map.rowCount = LConfig.AllAppPage.row;
		map.containerHeight = height;
		map.containerWidth = width;
		map.containerTopMargin = LConfig.AllAppPage.topMargin;
		map.containerBottomMargin = LConfig.AllAppPage.bottomMargin;
		map.containerLeftMargin = LConfig.AllAppPage.leftMargin;
		map.containerRightMargin = LConfig.AllAppPage.rightMargin;
		map.iconWidth = LConfig.AllAppPage.iconWidth;
	}
	
	protected void addInfoListener() {
		mInfo.addInfoListener(new ItemsContainerInfoListener() {
			
			@Override
			public void onAddItemInfo(AppItemInfo info, int position) {
				addItem(info, position);
			}

			@Override
			public void onRemoveItemInfo(AppItemInfo info) {
				removeItem(info);
			}

			@Override
			public void onMoveTo(int[] from, int[] to) {
				moveItemTo(from, to);
				
			}

			@Override
			public void onChangeButtonType(AppItemInfo sInfo, AppItemInfo from) {
			}
			
		});
	}

	private void moveItemTo(int [] from, int [] to) {
		moveItemInLayout(from, to);
	}
	
	private void moveItemInLayout(int[] from, int[] to) {
		((AllAppLayout) mLayout).moveItemToInLayout(from, to);
	}
	
	private int mLastPosition = -1;
	
	private int[] moveSrc = new int[] {-1, -1};
	private int[] moveTar = new int[] {-1, -1};
	
	private Handler moveHandler = new Handler();
	
	/**
	 * Sends a move to the info only when all four coordinates are set and the state is type 3; the
	 * info listener then calls onMoveTo, which moves the view in the layout.
	 */
	private Runnable moveTimer = new Runnable() {
		@Override
		public void run() {
			if ((moveSrc[0] != -1) && (moveSrc[1] != -1)
					&& (moveTar[0] != -1) && (moveTar[1] != -1)) {
				if (sm.currentState().type() == 3) {
					mInfo.moveItemTo(moveSrc, moveTar);									
				}
			}
		}
	};

	@Override
	public void dragViewPositionChanged(int x, int y) {
		if (mContainer.getCurrentPage() != this) {
			return;
		}

		if (dragView.currentTopView == ConstVal.TopComponentType.ALLAPP) {
		}
	}

	@Override
	protected void onDndEntered(int from, int to, Object data) {
	}

	public void dragViewDrop(boolean success) {

		moveHandler.removeCallbacks(moveTimer);
	}

	@Override
	protected void onDndExited(int from, int to, Object data) {
		// Cancels any pending move and resets the last position so that the next drag entry starts
		// fresh.
		moveHandler.removeCallbacks(moveTimer);
		mLastPosition = -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch so it goes no further up the view tree.
		return true;
	}

	@Override
	public void removeItemFromUsr(AppItem item) {
		super.removeItemFromUsr(item);
		// An app with preInstalled 0 is handed to the system uninstall activity through a
		// "package:" URI; any other value only shows a centred message.
		if (item.getInfo().getData().preInstalled == 0) {
			Uri packageURI = Uri.parse("package:"
					+ item.getInfo().getData().packageName);
			Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
			deleteIntent.setData(packageURI);
			mContext.startActivity(deleteIntent);
		} else {
			Toast musicToast = Toast.makeText(mContext.getApplicationContext(),mContext.getResources().getString(R.string.app_can_not_uninstall), Toast.LENGTH_LONG);
			musicToast.setGravity(Gravity.CENTER, 0, 0);
			musicToast.show();
		}
		
	}

	@Override
	public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String,  String> appMap) {
		// Passes the theme and app maps to every item in list order.
		for (int i = 0; i < mAppItemList.size(); i++) {
			mAppItemList.get(i).changeTheme(themeMap, appMap);
		}
	}
	
}
