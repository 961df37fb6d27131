/*
 * Shows one home-screen page: it builds item views from a PageModel, places them in a CellLayout,
 * and handles drag-and-drop through a shared DragView. The model is the source of truth. The
 * public add methods only change the model, and the views follow through the listener installed by
 * addInfoListener. At load time, widgets are attached at once, while other items are created on
 * the launcher's data thread and attached back on this thread. During a drag,
 * dragViewPositionChanged arms either a 250 ms rearrange timer or a 150 ms merge-highlight timer,
 * and dragViewDrop commits the result. setContainer must run before setInfo, because loading calls
 * mContainer.onPageLoaded.
 */
package com.drarevan.launcher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal.DragActionType;
import com.drarevan.launcher.ConstVal.DragViewDropType;
import com.drarevan.launcher.ConstVal.FolderStatus;
import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.ConstVal.LayoutType;
import com.drarevan.launcher.ConstVal.PositionInTheCell;
import com.drarevan.launcher.PreferencesManager.PreferenceChangedType;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.folder.FolderIconTypeImp;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.util.CustomToast;
import com.drarevan.launcher.viewport.HomeViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LauncherPage extends Page implements DragView.DragViewObserver ,PreferencesManager.OnPreferenceChangedListener{

	private static final String TAG = "LauncherPage";
	/**
	 * Viewport that holds this page. Several drag paths compare its current page to this one, so
	 * only the visible page rearranges or accepts drops.
	 */
	private HomeViewport mContainer;
	private CellLayout mLayout;
	/**
	 * Created in the constructor on the constructing thread. The background loader posts finished
	 * items to it, so the list and layout changes happen on that thread.
	 */
	private Handler addItemHandler;
	/**
	 * Lock held while each asynchronously created item is connected, listed and attached.
	 */
	private Object initMute = new Object();
	private Button mPageAddButton;
	private Button mPageRemoveButton;

	/**
	 * Last drag position recorded by dragViewPositionChanged and read by dragViewDrop for its
	 * range check. The value -1 means none; both are reset after a drop.
	 */
	private int mTouchX = -1;
	private int mTouchY = -1;
	/**
	 * Tracks whether the add-mode highlight background is on, so the resource is only swapped when
	 * the state changes.
	 */
	private boolean mIsDragOverlapping = false;
	/**
	 * changeItem is the item currently highlighted as a merge target. previousChangeItem is the
	 * candidate waiting for the 150 ms timer.
	 */
	private AppItem changeItem = null;
	private AppItem previousChangeItem = null;
	private Handler changeButtonTypeHandler = new Handler();
	/**
	 * Promotes the pending candidate to changeItem and plays its enter effect. If
	 * stopChangeButtonTimer cleared the candidate before this fires, it does nothing.
	 */
	private Runnable changeButtonTypeRunnable = new Runnable() {
		public void run() {
			if (previousChangeItem != null) {
				changeItem = previousChangeItem;
				startEnterOrLeaveItemEffect(changeItem, true);
			}
		}
	};

	/**
	 * Cell that the pending rearrange timer was armed for, with {-1, -1} meaning none. It lets
	 * repeated moves inside the same cell skip re-arming the timer.
	 */
	private int[] moveTargetCell = new int[] { -1, -1 };
	private Handler moveHandler = new Handler();
	private Runnable moveRunnable = new Runnable() {
		// Rearranges (mode 0) only if this page is still the current one, an item is still being
		// dragged and a target cell is set, because the state may have changed during the delay.
		public void run() {
			if (mContainer.getCurrentPage() == LauncherPage.this) {
				if (dragView.getDndItem() != null
						&& moveTargetCell[0] != -1 && moveTargetCell[1] != -1) {
					rearrangeCellLayoutForDrag(0);
				}
			}
		}
	};

	/**
	 * Created lazily by checkAddAppItem and reused, so repeated failed drops don't stack "no
	 * space" messages.
	 */
	private CustomToast mToast = null;

	public LauncherPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mAppItemList = new ArrayList<AppItem>();
		// The factory builds the home-screen grid with this page as its parent; every item view is
		// placed through it.
		mLayout = (CellLayout) ViewComponentsFactory.createLayout(this,
				LayoutType.HOMESCREEN);
		dragView = (com.drarevan.launcher.DragView) ViewComponentsFactory
				.createDragView(getContext());
		// Lets child views draw outside the page's own bounds.
		setClipChildren(false);

		addItemHandler = new Handler();
		// Tapping empty page area while in HOME_EDIT mode returns the window to HOME_NORMAL.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WindowSwitcher.getInstance().getCurrentWindowMode().equals(WindowModeType.HOME_EDIT)) {
					WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_NORMAL);
				}
			}
		});
	}

	public LauncherPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LauncherPage(Context context) {
		this(context, null);
	}

	public void setInfo(PageModel info) {
		// Order matters: store the model, build views for its current items, then listen for later
		// model changes and preference changes, and finally link the info back to this page.
		mPageModel = info;
		initLauncherPage();
		addInfoListener();
		PreferencesManager.getInstance().addPreferenceChangedListener(this);

		if (info instanceof LauncherPageInfo) {
			((LauncherPageInfo) info).setLauncherPage(this);
		}
	}

	private void initLauncherPage() {
		// Splits items by type. Widgets are attached synchronously below, and every other type
		// goes to asyncInitItems.
		List<AppItemInfo> widgetInfoList = new ArrayList<AppItemInfo>();
		List<AppItemInfo> buttonInfoList = new ArrayList<AppItemInfo>();
		for (AppItemInfo info : mPageModel.getItemsInfoList()) {
			if (info.getData().type == ItemType.WIDGET) {
				widgetInfoList.add(info);
			} else {
				buttonInfoList.add(info);
			}
		}
		asyncInitItems(buttonInfoList);
		for (int i = 0; i < widgetInfoList.size(); i++) {
			AppItemInfo info = widgetInfoList.get(i);
			AppItem item = ViewComponentsFactory
					.createAppItemBeforeInitialized(mContext, this, info,
							info.getData().type);
			StateSignal.connect(item.dndEntered, dndHint);
			StateSignal.connect(item.dndExited, staticHint);
			mAppItemList.add(item);
			// A failed layout insert is only logged; the item stays in mAppItemList.
			if (!mLayout.addItemToLayout(item)) {
				Log.w(TAG, "Failed to add item to Launcher Page");
			}
			item.onLoaded();
		}
		
		// With no button items the page is complete already. Otherwise asyncInitItems sets loaded
		// when its last item is attached.
		if (buttonInfoList.size() == 0) {
			loaded = true;
		}
		// Called even when buttons are still loading; asyncInitItems calls it again once they
		// finish.
		mContainer.onPageLoaded();
		createEvent();
		
	}

	private void asyncInitItems(final List<AppItemInfo> itemsInfoList) {
		// Handler on the launcher's data thread, so item views are created off this thread. Each
		// finished item is handed back through addItemHandler.
		final Handler handler = new Handler(
				((LauncherApplication) mContext)
						.getLauncher().getDataHandlerThread()
						.getLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < itemsInfoList.size(); i++) {
					final AppItemInfo info = itemsInfoList.get(i);
					if (info.getData().type != ItemType.WIDGET) {
						final AppItem item = ViewComponentsFactory
								.createAppItemBeforeInitialized(
										mContext,
										LauncherPage.this,
										info,
										info.getData().type);
						// Connecting signals, listing and attaching must happen on
						// addItemHandler's thread, under initMute.
						addItemHandler.post(new Runnable() {

							@Override
							public void run() {
								synchronized (initMute) {
									StateSignal.connect(item.dndEntered,
											dndHint);
									StateSignal.connect(item.dndExited,
											staticHint);
									mAppItemList.add(item);
									if (!mLayout
											.addItemToLayout(item)) {
										Log.w(TAG,
												"Failed to add item to Launcher Page");
									}
									item.onLoaded();

									// Marks the page loaded when the attached item's info is the
									// last entry of the list. Because the posts run in order on
									// one handler, the earlier items are attached by then. For
									// example, with three buttons, loaded turns true when the
									// third one's runnable runs.
									if (itemsInfoList.contains(item
											.getInfo())
											&& itemsInfoList
													.indexOf(item
															.getInfo()) == itemsInfoList
													.size() - 1) {
										loaded = true;
										mContainer
												.onPageLoaded();
									}
								}
							}
						});
					}
				}
				handler.removeCallbacks(this);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a launcher, the event is reported as not handled. Otherwise every event first
		// goes to the home screen window's double-tap detection, then to normal view handling.
		if (((LauncherApplication) mContext).getLauncher() == null) {
			return false;
		} else {
			((LauncherApplication) mContext).getLauncher()
					.getMainWindow()
					.getHomeScreenWindow().callDrarevanDoubleTapEvent(ev);
			return super.onTouchEvent(ev);
		}
	}

	private void createEvent() {
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-press enters HOME_EDIT only when the container state is 0 and the home
				// screen isn't locked; when locked it shows a warning instead. It always returns
				// true, so the long press is consumed.
				if (mContainer.getState() == 0) {
					if (!LConfig.isHomeScreenLock) {
						WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_EDIT);
					} else {
						android.widget.Toast
						.makeText(
								mContext,
								mContext.getResources()
										.getString(
												R.string.long_press_disable_warning),
								android.widget.Toast.LENGTH_SHORT)
						.show();
					}
				}
				return true;
			}
		});

	}

	public void setContainer(ViewGroup container) {
		// Connects the viewport's drag and static signals to this page's hint slots; onDestroy
		// disconnects the same pair.
		mContainer = (HomeViewport) container;
		
		if (mContainer != null) {
			StateSignal.connect(mContainer.dndEntered, dndHint);
			StateSignal.connect(mContainer.staticEntered, staticHint);
		}
	}

	@Override
	public void onDestroy() {
		destroyDrawingCache();
		if (mContainer != null) {
			StateSignal.disconnect(mContainer.dndEntered, dndHint);
			StateSignal.disconnect(mContainer.staticEntered, staticHint);
		}
	}

	public HomeViewport getContainer() {
		return this.mContainer;
	}

	public List<AppItem> getLauncherPageButtonList() {
		return this.mAppItemList;
	}

	public void addWidgetFromUsr(int appWidgetId, View widget) {
		AppWidgetProviderInfo awpInfo = AppWidgetManager.getInstance(mContext)
				.getAppWidgetInfo(appWidgetId);
		ItemData data = new ItemData();

		int[] span;
		int requiredWidth;
		int requiredHeight;
		// On SDK 15 and above, the host view's default padding is added to the provider's minimum
		// size. For example, minWidth 250 with 8 px padding on each side gives 266 px, which
		// computeSpanForItem turns into a cell span.
		if (Build.VERSION.SDK_INT >= 15) {
			Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
					mContext, awpInfo.provider, null);
			requiredWidth = awpInfo.minWidth + padding.left + padding.right;
			requiredHeight = awpInfo.minHeight + padding.top + padding.bottom;
		} else {
			requiredWidth = awpInfo.minWidth;
			requiredHeight = awpInfo.minHeight;
		}
		span = mLayout.computeSpanForItem(requiredWidth, requiredHeight);
		data.packageName = awpInfo.provider.getPackageName();
		data.activityName = awpInfo.provider.getClassName();
		// A cell of -1 leaves the position unset here. The vacancy check below only decides
		// whether to add or to show "no space", and its cell result isn't used.
		data.cellX = -1;
		data.cellY = -1;
		data.spanX = span[0];
		data.spanY = span[1];
		data.appWidgetId = appWidgetId;
		data.folderId = -1;
		data.preInstalled = 0;
		data.owner = "viewport";
		data.type = ItemType.WIDGET;

		AppItemInfo info = new HomeWidgetInfo(mContext, data);
		int[] vacantCell = new int[2];
		if (!mLayout.getVacantCell(vacantCell, data.spanX, data.spanY)) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.page_has_no_space),
					Toast.LENGTH_SHORT).show();
		} else {
			// Appends at the end of the current item list. The view itself appears when the model
			// notifies addItem.
			mPageModel.addItemInfo(info, mAppItemList.size());
		}
	}

	public void addWidgetForDrarevanGoogleSearch() {
		ItemData data = new ItemData();
		data.packageName = "com.drarevan.initwidget.search";
		data.activityName = "com.drarevan.initwidget.search";
		data.cellX = -1;
		data.cellY = -1;

		// Fixed 4×1 span and appWidgetId -1 instead of allocating an id. Otherwise it uses the
		// same vacancy check and append as addWidgetFromUsr.
		data.spanX = 4;
		data.spanY = 1;
		data.appWidgetId = -1;
		data.folderId = -1;
		data.preInstalled = 0;
		data.owner = "viewport";
		data.type = ItemType.WIDGET;

		AppItemInfo info = new HomeWidgetInfo(mContext, data);
		int[] vacantCell = new int[2];
		if (!mLayout.getVacantCell(vacantCell, data.spanX, data.spanY)) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.page_has_no_space),
					Toast.LENGTH_SHORT).show();
		} else {
			mPageModel.addItemInfo(info, mAppItemList.size());
		}
	}
	
	public void addWidgetForDrarevanClock() {
		ItemData data = new ItemData();
		data.packageName = "com.drarevan.initwidget.clock";
		data.activityName = "com.drarevan.initwidget.clock";
		data.cellX = -1;
		data.cellY = -1;

		// Same as the search widget path, but with a fixed 4×2 span.
		data.spanX = 4;
		data.spanY = 2;
		data.appWidgetId = -1;
		data.folderId = -1;
		data.preInstalled = 0;
		data.owner = "viewport";
		data.type = ItemType.WIDGET;

		AppItemInfo info = new HomeWidgetInfo(mContext, data);
		int[] vacantCell = new int[2];
		if (!mLayout.getVacantCell(vacantCell, data.spanX, data.spanY)) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.page_has_no_space),
					Toast.LENGTH_SHORT).show();
		} else {
			mPageModel.addItemInfo(info, mAppItemList.size());
		}
	}
	
	public void addWidgetForDrarevanFlickr() {
		ItemData data = new ItemData();
		data.packageName = "com.drarevan.initwidget.flickr";
		data.activityName = "com.drarevan.initwidget.flickr";
		data.cellX = -1;
		data.cellY = -1;

		// Same as the other fixed widgets, but with a fixed 4×5 span, which needs five free rows.
		data.spanX = 4;
		data.spanY = 5;
		data.appWidgetId = -1;
		data.folderId = -1;
		data.preInstalled = 0;
		data.owner = "viewport";
		data.type = ItemType.WIDGET;

		AppItemInfo info = new HomeWidgetInfo(mContext, data);
		int[] vacantCell = new int[2];
		if (!mLayout.getVacantCell(vacantCell, data.spanX, data.spanY)) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.page_has_no_space),
					Toast.LENGTH_SHORT).show();
		} else {
			mPageModel.addItemInfo(info, mAppItemList.size());
		}
	}

	public void addShortcutFromUsr(Intent data) {
		ItemData info = new ItemData();
		info.packageName = "com.drarevan.shortcut";
		info.activityName = "com.drarevan.shortcut";
		info.cellX = -1;
		info.cellY = -1;
		info.spanX = 1;
		info.spanY = 1;
		info.appWidgetId = -1;
		info.folderId = -1;
		info.preInstalled = 0;
		info.owner = "viewport";
		info.type = ItemType.SHORTCUT;

		// Reads the standard install-shortcut extras. For the icon, a bitmap extra wins, then an
		// icon resource from the shortcut's package, then the default activity icon.
		info.intent = (Intent) data
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Parcelable bmp = data
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (bmp != null && bmp instanceof Bitmap) {
			info.iconBitmap = (Bitmap) bmp;
		} else {
			Parcelable extra = data
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra != null && extra instanceof ShortcutIconResource) {
				try {
					ShortcutIconResource iconResource = (ShortcutIconResource) extra;
					final PackageManager packageManager = mContext
							.getPackageManager();
					Resources resources = packageManager
							.getResourcesForApplication(iconResource.packageName);
					// With null type and package, getIdentifier needs a fully qualified resource
					// name; an unknown name gives 0, the drawable lookup then throws, and the
					// catch falls back to the default icon.
					final int id = resources.getIdentifier(
							iconResource.resourceName, null, null);
					Drawable icon = resources.getDrawable(id);
					info.iconBitmap = LauncherUtilities.createIconBitmap(icon,
							mContext);
				} catch (Exception e) {
					e.printStackTrace();
					Log.w(TAG, "Could not load shortcut icon! ");
					IconCache mIconCache = ((LauncherApplication) mContext
							.getApplicationContext()).getIconCache();
					Drawable fallbackIcon = mIconCache
							.getFullResDefaultActivityIcon();
					info.iconBitmap = LauncherUtilities.createIconBitmap(
							fallbackIcon, mContext);
				}
			}
		}
		// Covers the case where neither icon extra was present.
		if (info.iconBitmap == null) {
			IconCache mIconCache = ((LauncherApplication) mContext
					.getApplicationContext()).getIconCache();
			Drawable fallbackIcon = mIconCache
					.getFullResDefaultActivityIcon();
			info.iconBitmap = LauncherUtilities.createIconBitmap(fallbackIcon,
					mContext);
		}

		AppItemInfo itemInfo = new LauncherButtonInfo(mContext, info);
		mPageModel.addItemInfo(itemInfo, mAppItemList.size());
	}

	public void addLauncherButtonFromUsr(ItemData data) {		
		// Only LAUNCHER_BUTTON and WIDGET data are added; any other type is silently ignored.
		if (data.type == ItemType.LAUNCHER_BUTTON) {
			AppItemInfo info = new LauncherButtonInfo(mContext, data);
			mPageModel.addItemInfo(info, mAppItemList.size());
		} else if (data.type == ItemType.WIDGET) {
			AppItemInfo info = new HomeWidgetInfo(mContext, data);
			mPageModel.addItemInfo(info, mAppItemList.size());
		}
	}

	protected void addItem(final AppItemInfo info, final int index) {
		AppItemInfo dragInfo = null;
		if (dragView.getDndItem() != null) {
			dragInfo = dragView.getDndItem().getInfo();
		}
		AppItem item = null;
		// During a move drag (page state 2) whose dragged info is this info, the dragged view
		// itself is reused. It is re-parented and its signals are reconnected, so the object under
		// the finger stays the same.
		if (this.getCurrentState() == 2
				&& (dragInfo != null && info.equals(dragInfo))
				&& dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
			item = dragView.getDndItem();
			item.setContainer(this);
			item.connectStateSignal();
		} else {
			item = ViewComponentsFactory.createAppItemAfterInitialized(
					mContext, this, info, info.getData().type);
			
			if (this.getCurrentState() == 2
					&& dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY) {
				// For a copied widget, the new item is hinted and the drag view is switched to
				// move it. The rest of the drag then handles the placed widget instead of the
				// source.
				if (info.getData().type == ItemType.WIDGET) {
					item.dndHint.emit(info);
					dragView.updateDragViewInfo(item, info, DragActionType.DRAG_ACTION_MOVE);
				}	
			}
		}
		if (item != null) {
			StateSignal.connect(item.dndEntered, dndHint);
			StateSignal.connect(item.dndExited, staticHint);
			mAppItemList.add(item);
			if (!mLayout.addItemToLayout(item)) {
				Log.w(TAG, "Failed to add item to Launcher Page");
			}
			// In edit mode, new items pop in with the bounce zoom.
			if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
				startZoomAnimation(item);
			}
			if (this.getCurrentState() == 2
					&& (dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY
							|| dragView.getDragActionType() == DragActionType.DRAG_ACTION_NEW)) {
				item.dndHint.emit(info);
			}
			// Any successful add clears both folder-button references that the drag logic keeps.
			dragView.mLastFolderButton = null;
			dragView.mBackupFolderButton = null;
		} else {
			Log.d(TAG, "error for creating item");
		}
	}

	private void removeItem(AppItemInfo info) {
		// Removes the first item whose info equals the given one. It unhooks signals, layout and
		// invalidate listeners, then breaks at once, because removing from the list inside a
		// for-each would throw on the next iteration.
		for (AppItem item : mAppItemList) {
			AppItemInfo itemInfo = item.getInfo();
			if (info.equals(itemInfo)) {
				mAppItemList.remove(item);
				item.disconnectStateSignal();
				mLayout.removeItemInLayout(item);
				if (item instanceof LauncherButton) {
					PreferencesManager.getInstance().removeInvalidateListener(
							(LauncherButton) item);
				} else if (item instanceof FolderButton) {
					PreferencesManager.getInstance().removeInvalidateListener(
							(FolderButton) item);
				}
				break;
			}
		}
	}

	private void changeButtonType(AppItemInfo sInfo, AppItemInfo tInfo) {

		// Nothing happens when checkTargetInfoEqualNullOrNot reports true. Otherwise a new view
		// for tInfo replaces the view of sInfo in the list, and the loop breaks right after the
		// swap for the same reason as in removeItem.
		if (checkTargetInfoEqualNullOrNot(sInfo, tInfo)) {
			return;
		}
		AppItem item = ViewComponentsFactory.createAppItemAfterInitialized(
				mContext, LauncherPage.this, tInfo,
				tInfo.getData().type);
		StateSignal.connect(item.dndEntered, dndHint);
		StateSignal.connect(item.dndExited, staticHint);

		for (AppItem sItem : mAppItemList) {
			AppItemInfo itemInfo = sItem.getInfo();

			if (itemInfo.equals(sInfo)) {
				sItem.disconnectStateSignal();
				mAppItemList.remove(sItem);
				mAppItemList.add(item);
				final AppItem sourceItem = sItem;
				final AppItem targetItem = item;
				final AppItemInfo dragInfo = getAppItemInfoFromDragView();
				// A folder turning back into a button swaps the layout only when its collapse
				// animation ends, so the old view stays visible until then.
				if (sourceItem instanceof FolderButton) {
					((FolderButton) sItem).changeToButtonEffect(new FolderIconTypeImp.Listener() {

						@Override
						public void onAnimationEnd() {
							if (sourceItem != null && targetItem != null) {
								mLayout.changeItemTypeInLayout(sourceItem, targetItem);
							}
						}
					});
				} else {
					// A button becoming a folder swaps at once and plays the folder effect. The
					// dragged item's info then moves from the page into the folder, but only while
					// the folder holds fewer than column × row entries.
					if (sourceItem instanceof LauncherButton && targetItem instanceof FolderButton) {
						
						mLayout.changeItemTypeInLayout(sourceItem, targetItem);
						
						((FolderButton) targetItem).changeToFolderEffect(null);
						final FolderButtonInfo folderInfo = (FolderButtonInfo) targetItem.getInfo();
						if (folderInfo.getFolderViewInfo().getItemsInfoList()
								.size() < LConfig.LauncherPage.column
								* LConfig.LauncherPage.row) {
							mPageModel.removeItemInfo(dragInfo, false);
							((FolderButtonInfo) targetItem.getInfo())
							.addAppItemInfo(dragInfo);
							
						}
					}
				}
				// Keeps changeItem pointing at the live view after the swap.
				if (sItem.equals(changeItem)) {
					changeItem = item;
				}
				break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Bottom margin is 3% of the longer screen side. For example, 1920×1080 gives (int) 57.6 =
		// 57.
		int longScreenValue = (wm.getDefaultDisplay().getHeight() > wm
				.getDefaultDisplay().getWidth()) ? wm.getDefaultDisplay()
				.getHeight() : wm.getDefaultDisplay().getWidth();
		LConfig.LauncherPage.bottomMargin = (int) (longScreenValue * 0.03f);

		// The grid is laid out first; the edit buttons are then placed over it.
		mLayout.reLayout();
		if (mPageRemoveButton != null) {
			Button mRemovePageButton = mPageRemoveButton;
			// Remove button sits at the top-right with a 5 dp inset. For example, at density 2
			// with a 40 px button on a 1080 px wide page: left 1030, top 10, right 1070, bottom
			// 50.
			int left = (int) (r
					- l
					- mPageRemoveButton.getMeasuredWidth() - (5 * ((LauncherApplication) mContext).getLauncher().getScreenDensity()));
			int top = (int) (5 * ((LauncherApplication) mContext).getLauncher().getScreenDensity());
			int right = (int) (r - l - (5 * ((LauncherApplication) mContext).getLauncher().getScreenDensity()));
			int bottom = (int) (5 * ((LauncherApplication) mContext).getLauncher().getScreenDensity() + mRemovePageButton.getMeasuredHeight());
			mRemovePageButton.layout(left, top, right, bottom);
			// Brought to front so it draws above the items.
			mPageRemoveButton.bringToFront();
		}
		if (mPageAddButton != null) {
			// Add button is centered in the page.
			mPageAddButton.layout((r - l - mPageAddButton.getMeasuredWidth()) / 2,
					(b - t - mPageAddButton.getMeasuredHeight()) / 2,
					(r - l + mPageAddButton.getMeasuredWidth()) / 2,
					(b - t + mPageAddButton.getMeasuredHeight()) / 2);
		}
	}

	public void showPageRemoveButton() {
		// Created on first show. The hide methods never create a button.
		if (mPageRemoveButton == null) {
			createPageRemoveButton();
		}
		mPageRemoveButton.setVisibility(VISIBLE);
	}

	public void hidePageRemoveButton() {
		if (mPageRemoveButton != null) {
			mPageRemoveButton.setVisibility(GONE);
		}
	}

	public void showPageAddButton() {
		if (mPageAddButton == null) {
			createPageAddButton();
		}
		mPageAddButton.setVisibility(VISIBLE);
	}

	public void hidePageAddButton() {
		if (mPageAddButton != null) {
			mPageAddButton.setVisibility(GONE);
		}
	}

	private void startZoomAnimation(View v) {
		// Both branches grow the view from 10% to full size over 800 ms with a bounce. The legacy
		// branch clears any running view animation and pivots on the view's center.
		if (LConfig.usePropertyAnimation) {
			PropertyValuesHolder ph1 = null;
			PropertyValuesHolder ph2 = null;
			ObjectAnimator ani = null;
			ph1 = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f);
			ph2 = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f);
			ani = ObjectAnimator.ofPropertyValuesHolder(v, ph1, ph2);
			ani.setDuration(800);
			ani.setInterpolator(new BounceInterpolator());
			ani.start();
		} else {
			v.clearAnimation();
			ScaleAnimation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
					v.getWidth() / 2, v.getHeight() / 2);
			scale.setInterpolator(new BounceInterpolator());
			scale.setDuration(800);
			v.startAnimation(scale);
		}
	}

	private void addInfoListener() {
		// Bridge from model to view: every add, remove or type change in the model is mirrored by
		// the matching method here. Moves need no action.
		mPageModel.addInfoListener(new ItemsContainerInfoListener() {

			@Override
			public void onAddItemInfo(AppItemInfo info, int index) {
				addItem(info, index);
			}

			@Override
			public void onMoveTo(int[] sourceLoc, int[] destLoc) {
			}

			@Override
			public void onChangeButtonType(AppItemInfo sInfo,
					AppItemInfo tInfo) {
				changeButtonType(sInfo, tInfo);
			}

			@Override
			public void onRemoveItemInfo(AppItemInfo info) {
				removeItem(info);
				// In state 2, if the removed info is the one shown by the drag view (same object),
				// the drop outline is hidden too.
				if (LauncherPage.this.getCurrentState() == 2) {
					if (dragView.getDndViewInfo() == info) {
						mLayout.setDragOutlineVisibility(INVISIBLE);
					}
				}

			}

		});
	}
	
	@Override
	protected void onDndEntered(int x, int y, Object object) {
		if (ConstVal.DEBUG_STATEMACHINE) {
			Log.d(TAG, this.toString() + ":enter dnd state");
		}
		// Attaches the drag view to this page, then shows the outline at the dragged item's
		// current bounds. This happens only if the item came from a LauncherPage, this page is
		// current and the folder container's status is END_CLOSE.
		dragView.attach(this);
		AppItem item = dragView.getDndItem();
		FolderViewContainer mFolderViewContainer = ViewComponentsFactory.createFolderViewContainer(mContext);
		if (item != null && mContainer.getCurrentPage() == this && mFolderViewContainer.getFolderStatus() == FolderStatus.END_CLOSE) {
			if (item.getContainer() instanceof LauncherPage) {
				mLayout.setDragOutlineBitmap(dragView.mDragOutline);
				mLayout.setDragOutlineLayout(item.getLeft(), item.getTop(), item.getWidth(),
						item.getHeight());
				mLayout.setDragOutlineVisibility(VISIBLE);
			}
		}
	}

	@Override
	protected void onDndExited(int x, int y, Object object) {
		if (ConstVal.DEBUG_STATEMACHINE) {
			Log.d(TAG, this.toString() + ":leave dnd state");
		}
		// Leaving the page cancels both timers, saves the model, hides the outline, undoes any
		// temporary rearrangement, then detaches the drag view.
		stopMoveButtonTimer();
		stopChangeButtonTimer();
		mPageModel.saveData();
		mLayout.setDragOutlineVisibility(INVISIBLE);
		mLayout.revertTempState();
		dragView.detach(this);
	}

	private void stopChangeButtonTimer() {
		// Cancels a pending highlight. If an item was highlighted, it plays the leave effect and
		// restores mLastFolderButton from the backup that startEnterOrLeaveItemEffect cleared.
		changeButtonTypeHandler.removeCallbacks(changeButtonTypeRunnable);
		if (changeItem != null) {
			startEnterOrLeaveItemEffect(changeItem, false);
			changeItem = null;
			dragView.mLastFolderButton = dragView.mBackupFolderButton;
		}
		previousChangeItem = null;
	}

	private void changeButtonTypeForDrop() {

		if (mContainer.getCurrentPage() == this) {
			// A folder button remembered by the drag view takes precedence over the highlighted
			// item as the merge target.
			if (dragView.mLastFolderButton != null) {
				if (changeItem != null && (changeItem instanceof FolderButton)) {
					stopChangeButtonTimer();
				}
				changeItem = dragView.mLastFolderButton;
			}
			if (changeItem != null && dragView.getDndItem() != null) {
				if (changeItem instanceof FolderButton) {
					FolderButtonInfo info = (FolderButtonInfo) ((FolderButton) changeItem).getInfo();
					// Dropping on a folder with maxColumn × maxRow or more entries cancels the
					// merge and leaves the drop unhandled here.
					if (info.getFolderViewInfo().getItemsInfoList()
							.size() >= LConfig.FolderView.maxColumn * LConfig.FolderView.maxRow) {
						stopChangeButtonTimer();
						changeItem = null;
						previousChangeItem = null;
						return;
					}
				}
				dragView.setVisibility(INVISIBLE);
				AppItemInfo targetItemInfo = changeItem.getInfo();
				AppItem dragItem = dragView.getDndItem();
				AppItemInfo itemInfo = getAppItemInfoFromDragView();
				// A move from somewhere other than this page removes the item from its source
				// first.
				if (!checkCurrentPageContainsDndItemOrNot(dragItem) && dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
					dragItem.requestRemove(false);
				}
				// A button or shortcut target is converted to a folder in the model; the listener
				// then calls changeButtonType, which moves the dragged info into the new folder.
				if (targetItemInfo.getData().type == ItemType.LAUNCHER_BUTTON
						|| targetItemInfo.getData().type == ItemType.SHORTCUT) {
					((LauncherPageInfo) mPageModel).changeButtonType(
							targetItemInfo, ItemType.FOLDER_BUTTON);
				} else if (targetItemInfo.getData().type == ItemType.FOLDER_BUTTON) {
					// For an existing folder, the enter effect is reversed and the add effect
					// plays. The dragged info moves into the folder while it has fewer than
					// defaultColumnCount × defaultRowCount entries.
					startEnterOrLeaveItemEffect(changeItem, false);
					((FolderButton) changeItem).addButtonEffect(null);
					if (((FolderButtonInfo) targetItemInfo).getFolderViewInfo()
							.getItemsInfoList().size() < LConfig.LauncherPage.defaultColumnCount
							* LConfig.LauncherPage.defaultRowCount) {
						mPageModel.removeItemInfo(itemInfo, false);
						((FolderButtonInfo) targetItemInfo)
								.addAppItemInfo(itemInfo);
					}
				}
			}
			// Both merge fields are cleared after every drop on the current page, whether or not a
			// merge happened.
			changeItem = null;
			previousChangeItem = null;
		}
	}

	void updateItemLocationsInDatabase() {
		((LauncherPageInfo) mPageModel).updateItemLocationsInDatabase();
	}

	public void stopMoveButtonTimer() {
		// Resetting the target means the next position update re-arms the timer even in the same
		// cell.
		moveHandler.removeCallbacks(moveRunnable);
		moveTargetCell = new int[] { -1, -1 };
	}

	private int[] getPositionInPage(int x, int y) {
		// Converts screen coordinates to page-local ones, clamped at 0. For example, with the page
		// at screen (0, 96), a touch at (300, 80) maps to (300, 0).
		int pos[] = new int[2];
		int loc[] = new int[2];
		getLocationOnScreen(loc);
		pos[0] = Math.max(0, x - loc[0]);
		pos[1] = Math.max(0, y - loc[1]);
		return pos;
	}

	private void startEnterOrLeaveItemEffect(View v, boolean isScaledUp) {
		// On entering, mLastFolderButton is cleared when changeItem is a launcher button or a
		// folder with room. A later drop then merges into changeItem instead of the remembered
		// folder.
		if (isScaledUp) {
			if ((changeItem instanceof FolderButton
					&& ((FolderButtonInfo) ((FolderButton) changeItem).getInfo())
							.getFolderViewInfo().getItemsInfoList().size() < LConfig.FolderView.maxColumn
							* LConfig.FolderView.maxRow) || changeItem instanceof LauncherButton) {
				dragView.mLastFolderButton = null;
			}
		}
		if (v instanceof LauncherButton) {
			((LauncherButton) v).changeEnterOrLeaveEffect(isScaledUp);
		}
		if (v instanceof FolderButton) {
			((FolderButton) v).changeEnterOrLeaveEffect(isScaledUp);
		}

	}

	private MapResult getMapResultForDrag() {
		int[] loc = new int[2];
		dragView.getLocationOnScreen(loc);
		// The probe point is the horizontal center of the drag view, and vertically 0.7 ×
		// iconWidth below its top. For example, with iconWidth 100 and top 500, that is 500 + 50 +
		// 20 = 570.
		int touchX = loc[0] + dragView.getWidth() / 2;
		int touchY = (int) (loc[1] + LConfig.LauncherPage.iconWidth / 2 + LConfig.LauncherPage.iconWidth * 0.4 / 2.0);
		int[] p = getPositionInPage(touchX, touchY);
		MapResult ret = new MapResult();
		// Below the page's measured height, the first vacant 1×1 cell is used. num is its
		// row-major index; for example, column 2, row 3 in a 4-column grid gives 4 × 3 + 2 = 14.
		if (p[1] > getMeasuredHeight()) {
			int[] emptyCell = new int[2];
			mLayout.getVacantCell(emptyCell, 1, 1);
			ret.setColumn(emptyCell[0]);
			ret.setRow(emptyCell[1]);
			ret.setNum(LConfig.LauncherPage.column * emptyCell[1] + emptyCell[0]);
		} else {
			ret = mLayout.getTargetCell(p[0], p[1]);
		}
		return ret;
	}

	public boolean isCurrentPage() {
		// Compares the page id with the viewport's current index, which treats page ids as
		// positions.
		return ((LauncherPageInfo) mPageModel).getPageId() == mContainer
				.getCurrentPageIndex();
	}

	@Override
	public void dragViewPositionChanged(int x, int y) {
		if (mContainer.mIsHomeAddMode) {
			// In add mode, the page background switches between strong and normal highlight only
			// when the pointer crosses the page's horizontal edges.
			if (x >= getLeft() && x < getRight() && !mIsDragOverlapping) {
				setBackgroundResource(R.drawable.homescreen_blue_strong_holo);
				mIsDragOverlapping = true;
			} else if ((x < getLeft() || x > getRight())
					&& mIsDragOverlapping) {
				setBackgroundResource(R.drawable.homescreen_blue_normal_holo);
				mIsDragOverlapping = false;
			}
		}
		// Only the page the viewport currently shows reacts to drag movement.
		if (((LauncherPageInfo) mPageModel).getPageId() == mContainer
				.getCurrentPageIndex()) {
			int[] loc = new int[2];
			getLocationOnScreen(loc);
			int y_boundary = 0;
			y_boundary = loc[1] + getHeight();
			
			mTouchX = x;
			mTouchY = y;
			AppItem dndItem = dragView.getDndItem();
			// Items whose package name is com.drarevan.allapp never trigger rearrangement or
			// merging.
			if (checkDragViewIsInPageRange(x, y) && (dndItem == null || !dndItem.getInfo().getData().packageName.equals("com.drarevan.allapp"))) {
				mLayout.setDragOutlineBitmap(dragView.mDragOutline);
				if (y < y_boundary && dndItem != null) {
					MapResult mapResult = getMapResultForDrag();
					int[] targetCell = new int[2];
					targetCell[0] = mapResult.getColumn();
					targetCell[1] = mapResult.getRow();
					
					View targetItem = mLayout.getAppItem(new int[] { mapResult.getColumn(), mapResult.getRow() });
					
					if (targetItem != null) { 
				        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) targetItem.getLayoutParams();
				        // An item that is temporarily displaced from its real cell doesn't count
				        // as the occupant of the target cell.
				        if (lp.useTmpCoords && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
							targetItem = null;
				        }
					}

					boolean isChangeButtonType = false;
					// Merging is considered only when a launcher button is dragged onto the middle
					// of a different launcher or folder button.
					if (targetItem != null && !targetItem.equals(dndItem)
							&& (targetItem instanceof LauncherButton || targetItem instanceof FolderButton)
							&& dndItem instanceof LauncherButton
							&& mapResult.getPositionInTheCell() == PositionInTheCell.MIDDLE) {
						isChangeButtonType = true;
					}

					// Merge case: cancel any rearrangement and hide the outline. The 150 ms
					// highlight timer is re-armed only when the candidate changes, so hovering
					// over the same item doesn't restart it.
					if (isChangeButtonType) {
						stopMoveButtonTimer();
						mLayout.revertTempState();
						mLayout.setDragOutlineVisibility(INVISIBLE);
						if (!targetItem.equals(previousChangeItem)) {
							stopChangeButtonTimer();
							previousChangeItem = (AppItem) targetItem;
							changeButtonTypeHandler.postDelayed(changeButtonTypeRunnable, 150);
						}
					} else {
						// Rearrange case: drop any merge highlight and arm the 250 ms rearrange
						// timer only when the target cell changed.
						stopChangeButtonTimer();
						if (moveTargetCell[0] != targetCell[0]
								|| moveTargetCell[1] != targetCell[1]) {
							stopMoveButtonTimer();
							moveTargetCell = targetCell;
							moveHandler.postDelayed(moveRunnable, 250);
						}
					}
				}
			} else {
				// Outside the page's drop range, every pending effect and temporary layout change
				// is undone.
				stopMoveButtonTimer();
				stopChangeButtonTimer();
				mLayout.revertTempState();
				mLayout.setDragOutlineVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Lets the cell layout make room for the dragged item under the drag view.
	 * Returns the target cell, or {-1, -1} if there is none.
	 */
	private int[] rearrangeCellLayoutForDrag(int dragMode) {
		AppItem dndItem = dragView.getDndItem();
		int[] currentTargetCell = new int[] { -1, -1 };
		int[] resultSpan = new int[2];
		// A widget uses the span computed for its provider rather than the stored one; a span
		// below 1 in either direction yields no target.
		int spanX = dndItem.getInfo().getData().spanX;
		int spanY = dndItem.getInfo().getData().spanY;
		if (dndItem instanceof WidgetItem) {
			spanX = ((WidgetItem) dndItem).getSpanForWidget()[0];
			spanY = ((WidgetItem) dndItem).getSpanForWidget()[1];
		}

		if (spanX < 1 || spanY < 1) {
			return new int[] { -1, -1 };
		}

		// The center of the drag view is the point handed to the layout for making room.
		int x = dragView.getLeft() + dragView.getWidth() / 2;
		int y = dragView.getTop() + dragView.getHeight() / 2;

		int[] p = getPositionInPage(x, y);
		mLayout.createArea(p[0], p[1], spanX, spanY, spanX, spanY, dndItem,
				currentTargetCell, resultSpan, dragMode);

		// When a cell is found, the remembered folder button is dropped, so the drop becomes a
		// placement; otherwise the backup folder button is restored.
		if (currentTargetCell[0] != -1 && currentTargetCell[1] != -1) {
			dragView.mLastFolderButton = null;
		} else {
			dragView.mLastFolderButton = dragView.mBackupFolderButton;
		}
		return currentTargetCell;
	}

	private boolean checkDragViewIsInPageRange(int x, int y) {
		// Only a NORMAL drop type can be in range. In portrait, y must be above the page bottom
		// and x outside a 5% side strip; for example, at 1080 px width, x must lie within [54,
		// 1026]. Landscape bounds x by the page's right edge minus its margin, and y by 5% of the
		// screen height and the screen height.
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		if (LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE) {
			int x_boundary = loc[0] + getWidth()
					- LConfig.LauncherPage.rightMargin;
			int switchPagePadding = (int) (MainWindow.getScreenHeight() * 0.05f);
			if (dragView.getDragViewDropType() == DragViewDropType.NORMAL) {
				if (x <= x_boundary && y >= switchPagePadding
						&& y <= MainWindow.getScreenHeight()) {
					return true;
				}
			}
		} else {
			int y_boundary = loc[1] + getHeight();
			int switchPagePadding = (int) (MainWindow.getScreenWidth() * 0.05f);
			if (dragView.getDragViewDropType() == DragViewDropType.NORMAL) {
				if (y <= y_boundary && x >= switchPagePadding
						&& x <= MainWindow.getScreenWidth() - switchPagePadding) {
					return true;
				}
			}
		}
		return false;
	}

	public void dragViewDrop(boolean isCompleted) {
		// Pending timers are cancelled before handling the drop, so neither fires afterwards.
		changeButtonTypeHandler.removeCallbacks(changeButtonTypeRunnable);
		stopMoveButtonTimer();
		// The body only handles drops not reported as completed.
		if (!isCompleted) {
			if (mContainer.getCurrentPage().equals(LauncherPage.this)
					&& checkDragViewIsInPageRange(mTouchX, mTouchY)
					&& dragView.getDndItem() != null
					&& !dragView.getDndItem().getInfo().getData().packageName.equals("com.drarevan.allapp")
					&& changeItem == null) {
				AppItem dndItem = dragView.getDndItem();
				if (dndItem != null) {
					// An item not already in this page's model gets a cell from
					// rearrangeCellLayoutForDrag(2). A move removes its source, and the info,
					// carrying that cell, is added to the model before the launcher is asked to
					// add a dragged widget.
					if (!mPageModel.getItemsInfoList().contains(
							dndItem.getInfo())) {
						int[] result = rearrangeCellLayoutForDrag(2);
						if (result[0] != -1 && result[1] != -1) {
							AppItemInfo itemInfo = getAppItemInfoFromDragView();

							if (dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
								dndItem.requestRemove(false);
							}

							itemInfo.getData().cellX = result[0];
							itemInfo.getData().cellY = result[1];
							mPageModel.addItemInfo(itemInfo,
									mAppItemList.size());
							((LauncherApplication) mContext).getLauncher()
									.askForAddDragWidget();
						}
					}
				}
				// Runs the layout once more in mode 1 for every drop accepted by the check above.
				rearrangeCellLayoutForDrag(1);
			}
			mTouchX = -1;
			mTouchY = -1;
			// Pending merges are resolved after the position reset, whether or not the item was
			// placed above.
			changeButtonTypeForDrop();
			// At load time, widgets are appended synchronously before the posted button items, so
			// they lead the list; the loop stops at the first non-widget.
			for (AppItem child : mAppItemList) {
				if (child instanceof HomeWidget) {
					// mark the cells of the leading widgets as occupied again
					mLayout.markCellsAsOccupiedForView(child);
				} else {
					break;
				}
			}
		}
	}

	@Override
	public void removeItemFromUsr(AppItem item) {
		super.removeItemFromUsr(item);
		AppItemInfo info = item.getInfo();
		// The true flag goes to the model along with the removed info.
		mPageModel.removeItemInfo(info, true);
	}

	private boolean checkAddAppItem(ItemType type, int spanX, int spanY) {
		int[] pt = new int[2];
		boolean isAdded = false;
		int x = 1;
		int y = 1;
		// The span is clamped to the grid before looking for room. For example, a 5×2 item on a
		// 4-column grid is checked as 4×2. The toast is shown only if one isn't already showing.
		if (spanX > LConfig.LauncherPage.column) {
			x = LConfig.LauncherPage.column;
		} else {
			x = spanX;
		}

		if (spanY > LConfig.LauncherPage.row) {
			y = LConfig.LauncherPage.row;
		} else {
			y = spanY;
		}

		if (!mLayout.getVacantCell(pt, x, y)) {
			if (mToast == null) {
				mToast = new CustomToast(mContext);
			}
			if (!mToast.isShowing()) {
				mToast.show(R.string.page_has_no_space, Toast.LENGTH_SHORT);
			}
		} else {
			isAdded = true;
		}

		return isAdded;
	}

	@Override
	public boolean requestDragViewOnDrop(ItemType type, int spanX, int spanY) {
		return checkAddAppItem(type, spanX, spanY);
	}

	private AppItemInfo getAppItemInfoFromDragView() {
		AppItem dndItem = dragView.getDndItem();
		AppItemInfo itemInfo = dndItem.getInfo();
		// A move returns the dragged item's own info unchanged; only a copy builds new info.
		if (dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY) {
			ItemData dragData = itemInfo.getData();
			if (dragData.type == ItemType.WIDGET) {
				// A copied widget gets a span from its provider's minimum size, using the same
				// padding rule as addWidgetFromUsr, and a freshly allocated widget id.
				final AppWidgetProviderInfo info = ((WidgetItem) dragView.getDndItem())
						.getItemInfo();
				int requiredWidth;
				int requiredHeight;
				if (Build.VERSION.SDK_INT >= 15) {
					Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
							mContext, info.provider, null);
					requiredWidth = info.minWidth + padding.left
							+ padding.right;
					requiredHeight = info.minHeight + padding.top
							+ padding.bottom;
				} else {
					requiredWidth = info.minWidth;
					requiredHeight = info.minHeight;
				}
				ItemData data = new ItemData();
				int[] span = mLayout.computeSpanForItem(requiredWidth,
						requiredHeight);
				data.packageName = info.provider.getPackageName();
				data.activityName = info.provider.getClassName();
				data.cellX = -1;
				data.cellY = -1;
				data.spanX = span[0];
				data.spanY = span[1];
				data.appWidgetId = ((LauncherApplication) mContext).getLauncher()
						.getWidgetHost().allocateAppWidgetId();
				data.folderId = -1;
				data.preInstalled = 0;
				data.owner = "viewport";
				data.type = ItemType.WIDGET;

				itemInfo = new HomeWidgetInfo(mContext, data);
			}
			if (dragData.type != ItemType.WIDGET) {
				// A copied non-widget keeps the source data but clears its id and cell and takes
				// the current page index, so it is stored as a new item.
				ItemData data = new ItemData(dragData);
				data._id = -1;
				data.cellX = -1;
				data.cellY = -1;

				data.pageId = mContainer.getCurrentPageIndex();
				data.owner = "viewport";
				itemInfo = new LauncherButtonInfo(mContext, data);
			}
		}
		return itemInfo;
	}

	private boolean addDragAppItemToPage() {
		boolean isAdded = false;
		AppItem dndItem = dragView.getDndItem();
		// Adds the dragged item at the first vacant cell, skipping items already on this page and
		// items with the com.drarevan.allapp package name. On a move, the source is removed only
		// after space is confirmed.
		if (!checkCurrentPageContainsDndItemOrNot(dndItem)) {
			AppItemInfo itemInfo = getAppItemInfoFromDragView();
			if (itemInfo != null && (itemInfo == null || !itemInfo.getData().packageName.equals("com.drarevan.allapp"))) {
				isAdded = checkAddAppItem(itemInfo.getData().type,
						itemInfo.getData().spanX, itemInfo.getData().spanY);
				if (isAdded) {
					if (dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
						dndItem.requestRemove(false);
					}
					int[] pt = new int[2];
					mLayout.getVacantCell(pt, itemInfo.getData().spanX,
							itemInfo.getData().spanY);
					itemInfo.getData().cellX = pt[0];
					itemInfo.getData().cellY = pt[1];
					mPageModel.addItemInfo(itemInfo, mAppItemList.size());
				}
			}
		}
		return isAdded;
	}

	private void createPageRemoveButton() {
		mPageRemoveButton = new Button(mContext);
		// 20 dp square, rounded to pixels. For example, density 1.5 gives (int) 30.5 = 30 px.
		int w = 20;
		ViewGroup.LayoutParams buttonLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int widthSpec = MeasureSpec
				.makeMeasureSpec(
						(int) (w
								* ((LauncherApplication) mContext).getLauncher()
										.getScreenDensity() + 0.5),
						MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec
				.makeMeasureSpec(
						(int) (w
								* ((LauncherApplication) mContext).getLauncher()
										.getScreenDensity() + 0.5),
						MeasureSpec.EXACTLY);

		mPageRemoveButton.measure(widthSpec, heightSpec);
		mPageRemoveButton.setLayoutParams(buttonLayoutParams);
		mPageRemoveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A page with items asks for confirmation, and only when it is the page being
				// shown. An empty page is removed at once.
				if (mPageModel.getItemsInfoList().size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							((LauncherApplication) mContext).getLauncher());
					builder.setTitle(mContext.getResources().getString(
							R.string.remove_page_contents));
					builder.setPositiveButton(
							mContext.getResources().getString(
									R.string.remove_page_ok_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the app list dialog, if shown, before the page goes
									// away.
									if (((LauncherApplication) mContext).getLauncher()
											.getMainWindow().getAppListDialog()
											.isShown()) {
										((LauncherApplication) mContext).getLauncher()
												.getMainWindow()
												.disposeAppDialog();
									}

									mContainer.getViewportModel().removePage(((LauncherPageInfo) mPageModel).getPageId());

								}
							});

					builder.setNegativeButton(
							mContext.getResources().getString(
									R.string.remove_page_cancel_button),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							});
					if (mContainer.getCurrentPageIndex() == ((LauncherPageInfo) mPageModel)
							.getPageId()) {
						builder.create().show();
					}
				} else {
					mContainer.getViewportModel().removePage(((LauncherPageInfo) mPageModel).getPageId());
				}
			}
		});

		mPageRemoveButton
				.setBackgroundResource(R.drawable.page_remove_button_selector);
		this.addView(mPageRemoveButton);
	}

	private void createPageAddButton() {
		mPageAddButton = new Button(mContext);
		// Unlike the remove button, this size is used as pixels with no density scaling here.
		int w = LConfig.ScreenEditMode.addButtonWidth;
		ViewGroup.LayoutParams buttonLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int widthSpec = MeasureSpec.makeMeasureSpec(w,
						MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(w,
						MeasureSpec.EXACTLY);

		mPageAddButton.measure(widthSpec, heightSpec);
		mPageAddButton.setLayoutParams(buttonLayoutParams);

		mPageAddButton.setBackgroundResource(R.drawable.page_add_button_selector);
		mPageAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContainer.requestAddPageInEditMode();
			}
		});
		this.addView(mPageAddButton);
	}

	@Override
	public void requestDndItemAdded(int x, int y) {
		// The drop coordinates are ignored; the item goes to the first vacant cell.
		addDragAppItemToPage();
	}

	@Override
	public PageModel getInfo() {
		return this.mPageModel;
	}

	public int getEmptyCellCount() {
		return mLayout.getEmptyCellCount();
	}

	@Override
	public void changeTheme(HashMap<String, Drawable> customDrawableMap,
			HashMap<String, String> customDrawableMappingTable) {
		// Forwards the theme maps to every item on the page.
		for (int i = 0; i < mAppItemList.size(); i++) {
			mAppItemList.get(i).changeTheme(customDrawableMap,
					customDrawableMappingTable);
		}
	}
	
	public CellLayout getCellLayout() {
		return mLayout;
	}

	@Override
	public void requestDndItemLeaved() {
		// The dragged item left, so any pending or shown merge highlight is cancelled.
		stopChangeButtonTimer();
	}

	@Override
	public void onDragViewDrop(boolean isCompleted) {
		dragViewDrop(isCompleted);
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
	}

	@Override
	public void onPreferenceChanged(PreferenceChangedType changedType) {
		// Grid or margin changes only need a new layout pass; onLayout then recomputes the margin
		// and calls reLayout on the grid.
		switch (changedType) {
			case DesktopGridChanged:
			case HomeScreenWidthMarginChanged:
				requestLayout();
				break;
			default:
				break;
		}
	}
}
