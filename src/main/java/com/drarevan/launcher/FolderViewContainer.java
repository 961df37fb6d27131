/*
 * Hosts an open folder above the home screen and tracks its status through BEGIN_OPEN, END_OPEN,
 * BEGIN_CLOSE and END_CLOSE, telling attached observers of each change. openFolder starts the open
 * effect only from END_CLOSE; effectEndCallBack(true) completes an open and
 * effectEndCallBack(false) completes a close, which clears the children, hides the view and
 * returns the window mode to HOME_NORMAL. While the folder is fully open, drag positions from the
 * subscribed DragView go to the folder view when they fall inside the effect's rect. When a drag
 * that has entered the rect moves back out, the folder closes and the dragged item moves to the
 * home page or the dock.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FolderViewContainer extends ViewGroup implements DragView.DragViewObserver,ISubject {

	private static String TAG = "FolderViewContainer";

	/**
	 * notifyFolderState casts every attached listener to this type, so any observer passed to
	 * attach must implement it or notification throws ClassCastException.
	 */
	public interface FolderViewObserver extends IObserver {
		public void onFolderState(ConstVal.FolderStatus folderStatus);
	}

	private FolderButton mFolderButton;

	private FolderView mFolderView;
	private FolderEffect mFolderEffect;
	private Context mContext;

	/**
	 * Starts at END_CLOSE so the first openFolder call passes its guard.
	 */
	private ConstVal.FolderStatus mFolderStatus = ConstVal.FolderStatus.END_CLOSE;

	private HomeScreenWindow mHomeScreen;

	/**
	 * Becomes true once a drag position lands inside the folder rect; only then does leaving the
	 * rect pull the item out of the folder.
	 */
	private boolean isEnter = false;

	public FolderViewContainer(Context context) {
		this(context, null);
	}

	public FolderViewContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private boolean dealImeBackPressFlag = false;

	public FolderViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// subscribeDragView must be called before drag positions reach this container.
		dragView = (DragView) ViewComponentsFactory.createDragView(context);

		setUpEvent();
	}

	public ConstVal.FolderStatus getFolderStatus() {
		return mFolderStatus;
	}

	/**
	 * On close, the folder view and button references are dropped so the next openFolder sets them
	 * again.
	 */
	public void effectEndCallBack(boolean is) {
		if (is) {
			mFolderStatus = ConstVal.FolderStatus.END_OPEN;
			notifyFolderState(mFolderStatus);
		} else {
			removeAllViews();
			setVisibility(View.GONE);
			mFolderStatus = ConstVal.FolderStatus.END_CLOSE;
			notifyFolderState(mFolderStatus);
			WindowSwitcher.getInstance().changeOperationModeTo(
					WindowSwitcher.WindowModeType.HOME_NORMAL);
			mFolderView = null;
			mFolderButton = null;
		}
	}

	public void setHomeScreen(HomeScreenWindow w) {
		mHomeScreen = w;
	}

	public HomeScreenWindow getHomeScreen() {
		return mHomeScreen;
	}

	/**
	 * Has no effect unless the status is END_CLOSE, so a call during an animation or while already
	 * open is ignored; a new effect is created for each open.
	 */
	public void openFolder(FolderView folderView, View v) {
		if (mFolderStatus == ConstVal.FolderStatus.END_CLOSE) {

			WindowSwitcher.getInstance().changeOperationModeTo(
					WindowSwitcher.WindowModeType.FOLDER);

			mFolderEffect = ViewComponentsFactory.createFolderEffect(mContext);
			mFolderView = folderView;
			mFolderButton = (FolderButton) v;

			mFolderStatus = ConstVal.FolderStatus.BEGIN_OPEN;
			mFolderEffect.openFolderEffect(folderView, v);
			notifyFolderState(mFolderStatus);
		}
	}

	/**
	 * Runs only from END_OPEN; clearing isEnter means a later drag must enter the rect again
	 * before leaving it counts.
	 */
	public void closeFolder() {
		if (mFolderStatus == ConstVal.FolderStatus.END_OPEN) {

			dismissSoftInput();
			mFolderStatus = ConstVal.FolderStatus.BEGIN_CLOSE;
			mFolderEffect.closeFolderEffect();
			notifyFolderState(mFolderStatus);
			isEnter = false;
		}
	}

	public void dismissSoftInput() {
		mFolderEffect.dismissSoftInput();
	}

	/**
	 * The touch listener returns false, so touches are not consumed and the click listener still
	 * fires; the effect decides whether a click on the container closes the folder.
	 */
	private void setUpEvent() {
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (ConstVal.DEBUG_EVENT) {
					Log.d(TAG, "onClick");
				}

				if (mFolderEffect.onClickFolderViewContainer()) {
					closeFolder();
				}
			}
		});

		setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Does nothing unless the mode is FOLDER and the status is END_OPEN, so it stops reacting as
	 * soon as closeFolder sets BEGIN_CLOSE; the bounds test is strict, so a point on the rect's
	 * edge counts as outside.
	 */
	public void dragViewPositionChanged(int x, int y) {

		if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.FOLDER
				&& mFolderStatus == ConstVal.FolderStatus.END_OPEN) {

			Rect rect = mFolderEffect.getRect();

			int top = rect.top;
			int bottom = rect.bottom;
			int left = rect.left;
			int right = rect.right;

			// 在folder范围内
			if (y > top && y < bottom && x > left && x < right) {
				isEnter = true;
				mFolderView.dragViewPositionChanged(x, y);

			} else if(isEnter){

				// The item is removed from the folder info with false as the second argument, and
				// the folder button is stored on the drag view in both fields.
				closeFolder();

				((FolderButtonInfo) mFolderButton.getInfo()).removeAppItemInfo(
						dragView.getDndItem().getInfo(), false);

				dragView.mLastFolderButton = mFolderButton;
				dragView.mBackupFolderButton = mFolderButton;

				isEnter = false;
				// Points above screenHeight * splitLine go to the page and the rest go to the
				// dock; for example, a height of 1920 with a splitLine of 0.8 gives 1536.
				if (y < MainWindow.getScreenHeight()
						* LConfig.MainWindow.splitLine) {
					if (mHomeScreen.testCurrentPageVacant()) {
						mHomeScreen.addDragAppItemToPage(x, y);
					} else {
						dragView.getDndItem().setContainer(null);
						isEnter = true;
					}
				} else {
					if (mHomeScreen.testDockVacant())
						mHomeScreen.addDragAppItemToDock(x, y);
					else {
						isEnter = true;
					}
				}
			}

		}

	}

	/**
	 * Each child gets the container's own measure specs, and onLayout places every child at the
	 * origin spanning the container, so all children overlap at full size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * attach skips duplicates; observers are notified in attach order.
	 */
	private ArrayList<IObserver> listeners = new ArrayList<IObserver>();

	private DragView dragView;

	/**
	 * Drops are ignored here; only position changes are handled.
	 */
	@Override
	public void onDragViewDrop(boolean isCompleted) {
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
		dragViewPositionChanged(x, y);
	}

	public void subscribeDragView() {
		dragView.attach(this);
	}

	public void attach(IObserver obs) {
		if (!listeners.contains(obs)) {
			listeners.add(obs);
		}
	}

	public void detach(IObserver obs) {
		if (listeners.contains(obs)) {
			listeners.remove(obs);
		}
	}

	public void detachAll() {
		listeners.clear();
	}

	private void notifyFolderState(ConstVal.FolderStatus folderStatus) {
		for (int i = 0; i < listeners.size(); i++) {
			((FolderViewObserver) listeners.get(i)).onFolderState(folderStatus);
		}
	}

	public void setDealImeBackPressFlag(boolean flag) {
		dealImeBackPressFlag = flag;
	}

	public boolean getDealImeBackPressFlag() {
		return dealImeBackPressFlag;
	}
}
