/*
 * Hosts one home-screen widget inside an AppItem and handles its touch, drag and layout behaviour.
 * setInfo must run first: it stores the HomeWidgetInfo and builds the hosted view, either from
 * ViewComponentsFactory.createInitWidget or as a system app widget made by the launcher. setUp
 * then creates the drag view and the smart-icon listener that later methods use.
 * dispatchTouchEvent records press coordinates and schedules longPressRunnable, which emits
 * dndHint to start a drag. onDndEntered and onDndExited show the drag view, toggle the status bar
 * and may open a resize frame, while onLayout sizes the hosted view for the current window mode.
 */
package com.drarevan.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.initwidget.ClockWidget;
import com.drarevan.launcher.smartIcon.ClockSmartIcon;
import com.drarevan.launcher.smartIcon.SmartIconsController;

import java.util.Iterator;
import java.util.List;

public class HomeWidget extends AppItem implements DragView.DragViewObserver {

	/**
	 * Set only by setInfo; most methods dereference it, so they assume setInfo has already run.
	 */
	private HomeWidgetInfo mInfo;
	private View widgetHostView;
	private AppWidgetProviderInfo mAppWidgetInfo;
	/**
	 * Registered in connectStateSignal and removed in disconnectStateSignal, and only when the
	 * hosted view is a ClockWidget.
	 */
	private SmartIconsController mSmartIconsController;
	private AppWidgetManager mAppWidgetManager;
	private SmartIconsController.UpdateControllerListener mSmartIconsControllerListener;
	private RelativeLayout.LayoutParams widgetLayoutParams;
	/**
	 * Raw screen coordinates of the most recent touch event of any action, overwritten on every
	 * dispatch; used as the drag start point and by the long-press distance check.
	 */
	private float mMotionDownX;
	private float mMotionDownY;

	public HomeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView later casts this context to LauncherApplication for system widgets, so that
		// cast requires the application context.
		mContext = context;
	}

	public HomeWidget(Context context) {
		this(context, null);
	}

	private void initView(Context context) {

		// The package name is matched by substring, so any package containing this marker takes
		// the built-in widget path.
		if (mInfo.getData().packageName.contains("com.drarevan.initwidget")) {
			widgetHostView = ViewComponentsFactory.createInitWidget(context,
					mInfo.getData().packageName);
			// A placeholder view is used when the factory returns null, so addView and onLayout
			// always have a non-null child.
			if (widgetHostView == null) {
				TextView tmp = new TextView(context);
				tmp.setText("loading...");
				widgetHostView = tmp;
			}
		} else {
			int appWidgetId = mInfo.getData().appWidgetId;
			mAppWidgetManager = AppWidgetManager.getInstance(context);

			// Look up the provider matching this item's package and class
			if (mAppWidgetInfo == null) {
				List<AppWidgetProviderInfo> list = mAppWidgetManager.getInstalledProviders(); 
				for (AppWidgetProviderInfo info : list) {
				    if (info.provider.getPackageName().equals(mInfo.getData().packageName)&&info.provider.getClassName().equals(mInfo.getData().activityName)) {
				    	mAppWidgetInfo = info;
				    	break;
				    }
				}
			}

			widgetHostView = ((LauncherApplication) mContext).getLauncher()
					.createWidget(appWidgetId, mAppWidgetInfo);
		}
		// MATCH_PARENT is only a default, because onLayout measures and places the hosted view
		// explicitly.
		widgetLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		widgetHostView.setLayoutParams(widgetLayoutParams);
		addView(widgetHostView);
		// setUp must follow addView so that dragView and the controller exist before onLoaded
		// calls connectStateSignal.
		setUp();

	}

	private void connectInfoListener() {
		mInfo.addInfoListener(new HomeWidgetInfo.HomeWidgetInfoListener() {
		});

	}

	@Override
	public void connectStateSignal() {
		super.connectStateSignal();
		if (widgetHostView != null && widgetHostView instanceof ClockWidget) {
			mSmartIconsController.addListener(mSmartIconsControllerListener);
		}
	}

	@Override
	public void disconnectStateSignal() {
		super.disconnectStateSignal();
		if (widgetHostView != null && widgetHostView instanceof ClockWidget) {
			mSmartIconsController
					.removeListener(mSmartIconsControllerListener);
		}
	}

	/**
	 * Each call replaces the drag view, the controller and the listener, so any listener
	 * registered earlier is no longer the one removed by disconnectStateSignal.
	 */
	private void setUp() {
		dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
		mSmartIconsController = ViewComponentsFactory
				.createSmartIconsController();

		mSmartIconsControllerListener = new SmartIconsController.UpdateControllerListener() {

			@Override
			public void startUpdate() {
				if (widgetHostView != null
						&& widgetHostView instanceof ClockSmartIcon) {
					((ClockWidget) widgetHostView).startAutoUpdate();
				}
			}

			@Override
			public void stopUpdate() {
				if (widgetHostView != null
						&& widgetHostView instanceof ClockSmartIcon) {
					((ClockWidget) widgetHostView).stopAutoUpdate();
				}
			}
		};
	}

	public AppWidgetProviderInfo getProviderInfo() {
		return mAppWidgetInfo;
	}

	@Override
	public void setInfo(AppItemInfo info) {
		mInfo = (HomeWidgetInfo) info;
		initView(mContext);
		connectInfoListener();
	}

	@Override
	public AppItemInfo getInfo() {
		return mInfo;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mMotionDownX = ev.getRawX();
		mMotionDownY = ev.getRawY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			pressX = ev.getRawX();
			pressY = ev.getRawY();
			isTouchUp = false;
			// A long press is scheduled only when the state is 1, after 60% of the system
			// long-press timeout; a 500 ms timeout gives 300 ms.
			if (getCurrentState() == 1) {
				postDelayed(longPressRunnable,
						(int) (ViewConfiguration.getLongPressTimeout() * 0.60));
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// Straight-line distance from the press point, truncated to int; moves of 3 px and 4
			// px give 5.
			int sqrtValue = (int) Math.sqrt((ev.getRawX() - pressX)
					* (ev.getRawX() - pressX)
					+ (ev.getRawY() - pressY)
					* (ev.getRawY() - pressY));
			// Passing the slop cancels the pending long press and sets isTouchUp, so a runnable
			// already running cannot start a drag.
			if (sqrtValue > LConfig.pageSwitchTouchSlop) {
				isTouchUp = true;
				isLongPress = false;
				removeCallbacks(longPressRunnable);
			}
			break;
		// Covers UP, CANCEL and any other action. After a long press or in edit mode the action
		// becomes CANCEL, so the hosted widget does not treat the release as a click.
		default:
			isTouchUp = true;
			removeCallbacks(longPressRunnable);
			if (isLongPress || WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_EDIT) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				isLongPress = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every event keeps the rest of the gesture routed to this item.
		return true;
	}

	@Override
	public void connectDragViewPostitionChangedSiganl() {
		dragView.attach(this);
	}

	@Override
	public void connectDragViewDropSignal() {
		dragView.attach(this);
	}

	@Override
	public void disconnectDragViewPostitionChangedSiganl() {
		dragView.detach(this);
	}

	@Override
	public void disconnectDragViewDropSignal() {
		dragView.detach(this);
	}

	@Override
	protected void onDndEntered(int side, int id, Object data) {
		// The drag view starts at the raw coordinates of the last touch event.
		dragView.show(this, data, (int) mMotionDownX, (int) mMotionDownY,
				ConstVal.DragActionType.DRAG_ACTION_MOVE);
		// A reference comparison, so the item vibrates only when the dragged data is this item's
		// own info.
		if ((HomeWidgetInfo) data == mInfo) {
			vibrator.vibrate(15);
		}
		connectDragViewDropSignal();
		// From API 19 the status bar is hidden during the drag; onDndExited may show it again.
		if (Build.VERSION.SDK_INT >= 19) {	
			this.hideStatusBar();
		}
	}

	@Override
	protected void onDndExited(int side, int id, Object data) {
		// Three outcomes: REMOVE deletes the item from its container, SHOW_INFO skips this block,
		// and anything else makes the item visible again.
		if (dragView != null
				&& dragView.getDragViewDropType() == ConstVal.DragViewDropType.REMOVE) {
			mContainer.removeItemFromUsr(this);
		} else if (dragView == null
				|| dragView.getDragViewDropType() != ConstVal.DragViewDropType.SHOW_INFO) {

			setVisibility(VISIBLE);

			// A missing preference counts as true, so resizing is on by default.
			boolean isShowResizeFrame = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
					.getBoolean("resizeWidgetsPref", true);
			// The resize frame opens only on API 16 or later, on the current LauncherPage, in
			// normal mode, and for packages not containing "adwidget".
			if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() >= 16 && mContainer instanceof LauncherPage && isShowResizeFrame) {
				if (((LauncherPage) mContainer).isCurrentPage()
						&& WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_NORMAL
						&& !mInfo.getData().packageName.contains("adwidget")) {					
					LauncherPage launcherPage = (LauncherPage) getContainer();
					CellLayout cellLayout = launcherPage.getCellLayout();
					WidgetResizeFrameContainer wrfc = ViewComponentsFactory
							.CreateWidgetResizeFrameContainer(mContext);
					wrfc.addResizeFrame(widgetHostView, this, cellLayout);
					wrfc.showWidgetResizeFrame();
				}
			}
			// With resizing turned off, a toast is shown in place of the frame.
			if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() >= 16 && mContainer instanceof LauncherPage && !isShowResizeFrame) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.resize_widget_disable_warning),
						Toast.LENGTH_SHORT).show();
			}
		}
		if (Build.VERSION.SDK_INT >= 19) {
			// The status bar comes back only when the visibility preference is false (its default)
			// and the launcher is not in edit mode.
			boolean statusBarInvisible = ((LauncherApplication)getContext()).getLauncher().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("statusBarVisibilityPref", false);
			if (!statusBarInvisible && WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_EDIT) {
				this.showStatusBar();
			}	
		}
	}

	private void hideStatusBar() {
		WindowManager.LayoutParams params = ((LauncherApplication)getContext()).getLauncher().getWindow().getAttributes();
		// The flag change takes effect only when the modified attributes are passed back to the
		// window with setAttributes.
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		((LauncherApplication)getContext()).getLauncher().getWindow().setAttributes(params);
	}

	private void showStatusBar() {
		WindowManager.LayoutParams params = ((LauncherApplication)getContext()).getLauncher().getWindow().getAttributes();
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((LauncherApplication)getContext()).getLauncher().getWindow().setAttributes(params);
	}

	@Override
	public void dragViewDrop(boolean completed) {
		if(completed) {
			// Only a completed drop emits the hint.
			staticHint.emit(null);
		}
	}
	
	/**
	 * These stay -1 until the first normal-mode layout, so earlier scaled layouts compute a width
	 * and height of 0.
	 */
	private int normalSizeLayoutLeftValue = -1;
	private int normalSizeLayoutRightValue = -1;
	private int normalSizeLayoutTopValue = -1;
	private int normalSizeLayoutBottomValue = -1;
	
	private void restoreLayoutValues(int l, int t, int r, int b) {
		
		normalSizeLayoutLeftValue = l;
		normalSizeLayoutTopValue = t;
		normalSizeLayoutRightValue = r;
		normalSizeLayoutBottomValue = b;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (widgetHostView != null) {

			WindowSwitcher.WindowModeType type = WindowSwitcher.getInstance()
					.getCurrentWindowMode();
			// A top-left pivot makes scaling shrink toward the origin, which matches laying out at
			// 0,0.
			widgetHostView.setPivotX(0);
			widgetHostView.setPivotY(0);
			// Outside normal mode, and outside a LauncherPage, the widget keeps its last normal
			// size and is scaled to fit instead of being re-measured smaller.
			if (type != WindowSwitcher.WindowModeType.HOME_NORMAL
					&& !(mContainer instanceof LauncherPage)) {
				
				// Lay out at the last normal size, then scale down
				int width = normalSizeLayoutRightValue - normalSizeLayoutLeftValue;
				int height = normalSizeLayoutBottomValue -normalSizeLayoutTopValue;
				widgetHostView.measure(
						MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				widgetHostView.layout(0, 0, width, height);
				
				if (type == WindowSwitcher.WindowModeType.HOME_EDIT) {
					widgetHostView
							.setScaleX((float) LConfig.ScreenEditMode.pageWidthZoomOut);
					widgetHostView
							.setScaleY((float) LConfig.ScreenEditMode.pageHeightZoomOut);
				} else if (type == WindowSwitcher.WindowModeType.HOME_PREVIEW
						|| type == WindowSwitcher.WindowModeType.DRAWER
						|| type == WindowSwitcher.WindowModeType.HOME_ADD) {
					// getWidth now equals the stored normal width, so a 400x200 widget given
					// 100x50 gets a scale of 0.25 on both axes.
					float scaleX = ((float) (r - l))
							/ ((float) widgetHostView.getWidth());
					float scaleY = ((float) (b - t))
							/ ((float) widgetHostView.getHeight());
					widgetHostView.setScaleX(scaleX);
					widgetHostView.setScaleY(scaleY);
				}
			} else {
				// Only this branch records bounds, so the stored size always comes from a
				// normal-mode layout or a LauncherPage.
				restoreLayoutValues(l, t, r, b);
				widgetHostView.setScaleX(1);
				widgetHostView.setScaleY(1);
				widgetHostView.measure(
						MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
				widgetHostView.layout(0, 0, r - l, b - t);
			}
		}
	}

	@Override
	public Bitmap getViewBitmap() {
		// The drawing cache is switched on only for this capture and then switched off, which
		// releases it.
		if (!isDrawingCacheEnabled()) {
			setDrawingCacheEnabled(true);
		}
		Bitmap bitmap = getDrawingCache();
		if (bitmap != null) {
			// The cache bitmap is copied before caching is disabled, so the returned bitmap
			// outlives the cache; it is null if no cache was produced.
			bitmap = Bitmap.createBitmap(bitmap);
		}
		setDrawingCacheEnabled(false);

		return bitmap;
	}

	@Override
	public void onDragViewDrop(boolean isCompleted) {
		dragViewDrop(isCompleted);
		
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
		
	}


	private boolean isLongPress = false;
	private boolean isTouchUp = false;
	private float pressX = 0;
	private float pressY = 0;
	/**
	 * Runs after the delayed timeout. It acts only if the latest event lies within 10 px
	 * horizontally of the press point and the touch has not ended or passed the slop.
	 */
	private Runnable longPressRunnable = new Runnable() {
		
		@Override
		public void run() {			
			if(Math.abs(pressX - mMotionDownX) < 10 && !isTouchUp) {
				// Preview and drawer modes never start a drag from here.
				if (WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_PREVIEW 
						&& WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.DRAWER) {
					isLongPress = true;
					// A locked home screen shows a warning toast instead of emitting the drag
					// hint.
					if (!LConfig.isHomeScreenLock) {					
						dndHint.emit(mInfo);
					}else {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
						
					}
					// A long press in edit mode also switches the launcher back to normal mode.
					if (WindowSwitcher.getInstance().getCurrentWindowMode().equals(WindowSwitcher.WindowModeType.HOME_EDIT)) {
						WindowSwitcher.getInstance().changeOperationModeTo(WindowSwitcher.WindowModeType.HOME_NORMAL);
					}
				}
			}
		}
	};

	@Override
	public void onLoaded() {
		// Loading registers the clock listener only after setInfo has built the hosted view.
		connectStateSignal();
	}

}
