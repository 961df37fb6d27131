/*
 * Shows one home-screen page of app items, shortcuts, folders and widgets laid out on a CellLayout
 * grid, and keeps that grid in step with an ItemsContainerInfo model. setInfo builds one view per
 * model entry and registers a listener, so every later add, remove, move or type change goes
 * through mInfo first and comes back through the listener to addItem, removeItem or
 * changeButtonType. During a drag, dragViewPositionChanged turns the pointer into a grid cell
 * through AllAppMap, which onLayout fills. It then either posts moveTimer to shift the dragged
 * item or marks a hovered item in changeItem, which changeButtonForTimeout can turn into a folder
 * or fill. setContainer must run before long clicks, drags or the drag-state hooks arrive, because
 * they dereference mContainer; setInfo must run before anything that reads mInfo.
 */
package com.drarevan.launcher.basecomponent;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.launcher.AllAppMap;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.ConstVal.DragActionType;
import com.drarevan.launcher.ConstVal.DragObjectRelativePosition;
import com.drarevan.launcher.ConstVal.FolderStatus;
import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.ConstVal.ItemsContainerType;
import com.drarevan.launcher.ConstVal.LayoutType;
import com.drarevan.launcher.ConstVal.OperatingModeType;
import com.drarevan.launcher.ConstVal.TopComponentType;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.FolderViewContainer;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.MapResult;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.Viewport;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.widgetList.WidgetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page container whose view list mAppItemList is ordered like the model's item list, and whose
 * grid positions come from mLayout.
 */
public class LauncherPage extends ItemsContainer {
    @SuppressWarnings("unused")
    private static final String TAG = "LauncherPage";
    /**
     * Owning viewport, null until setContainer. Most drag logic compares
     * mContainer.getCurrentPage() with this page so that only the visible page reacts.
     */
    private Viewport                      mContainer;
    /**
     * Grid that places item views and answers vacancy, span and cell lookups; it is built by the
     * factory for the HOMESCREEN layout type.
     */
    private CellLayout                    mLayout;
    /**
     * Cell number (row * column + column index) the drag was over at the previous position update,
     * or -1 for none; it lets timers be posted only when the drag enters a new cell.
     */
    private int                           mLastPosition   = -1;
    /**
     * Part of that cell (LEFT, MIDDLE, RIGHT and so on) at the previous update, compared so that a
     * hover or move is not re-armed on every motion event.
     */
    private DragObjectRelativePosition    mLastRP         =
                                                              DragObjectRelativePosition.NONE;
    /**
     * Item the drag currently hovers over in its middle, shown enlarged; changeButtonForTimeout
     * merges the dragged item into it, and stopChangeButtonTimer shrinks it back and clears it.
     */
    private AppItem                       changeItem      = null;
    
    /**
     * Converts page pixel coordinates into a cell and relative position; its geometry fields are
     * refreshed on every onLayout, so it is only correct after a layout pass.
     */
    private AllAppMap                     map;
    /**
     * Outline image marking where the dragged item sits on the grid; it is a child of this page
     * and starts hidden.
     */
    private ImageView                     mIndicatorItem;

    /*
     * timer for animation transition while hovering on the appitem, changing
     * item after some times
     */
    private Handler                       aniHandler      = new Handler();
    /**
     * Runs changeButtonForTimeout unless the launcher is in HOMESCREEN_EDIT mode; it is removed
     * from aniHandler by stopChangeButtonTimer and dragViewDrop.
     */
    private Runnable                      aniTimer        = new Runnable() {
                                                              public void run() {
                                                                  if (((Launcher) mContext)
                                                                          .getCurrentOperationMode() !=
                                                                          OperatingModeType.HOMESCREEN_EDIT)
                                                                      changeButtonForTimeout();
                                                              }
                                                          };
    /* move button from (x,y) to (x+1,y) */
    private int[]                         moveSrc         =
                                                              new int[] { -1,
                                                                      -1 };
    /**
     * Target cell as {column, row}; -1 marks it unset. dragViewPositionChanged replaces both
     * arrays with fresh ones before posting moveTimer.
     */
    private int[]                         moveTar         =
                                                              new int[] { -1,
                                                                      -1 };
    private Handler                       moveHandler     = new Handler();
    /**
     * Fires 150 ms after being posted. Because the && chain stops at the first false test, the
     * layout moves the dragged view only when both cells are set, this page is still current and
     * the state type is 3. The model is told about the move only if the layout accepted it, and
     * the model's onMoveTo callback then repositions the indicator.
     */
    private Runnable                      moveTimer       = new Runnable() {
                                                              public void run() {
                                                                  if (moveSrc[0] != -1 &&
                                                                          moveSrc[1] != -1 &&
                                                                          moveTar[0] != -1 &&
                                                                          moveTar[1] != -1
                                                                          && mContainer
                                                                                  .getCurrentPage() == LauncherPage.this
                                                                          && (sm.currentState()
                                                                                  .type() == 3)
                                                                          && (mLayout
                                                                                  .moveItemTo(
                                                                                          (AppItem) dragView
                                                                                                  .getDndItem(),
                                                                                          moveSrc,
                                                                                          moveTar)))
                                                                      mInfo.moveItemTo(
                                                                              moveSrc,
                                                                              moveTar);
                                                              }
                                                          };

    /**
     * Widget id allocated when a widget is copy-dragged onto the page;
     * askForAddDragWidgetHeightApi binds it later.
     */
    private int                           dragToHome_WidgetId   = -1;
    /**
     * Provider of that dragged widget, passed with the id when binding.
     */
    private ComponentName                 dragToHome_provider   = null;
    /**
     * Set by a widget copy drop in requestDndItemAdded; askForAddDragWidget acts on it once and
     * clears it.
     */
    private boolean                       isDragToHome          = false;

    public LauncherPage(Context context) {
        this(context, null);
    }

    public LauncherPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the list, grid and drag view through the factory before anything else can touch
     * them. setClipChildren(false) lets child views draw past the page's bounds, and the hidden
     * indicator is added as an ordinary child view.
     */
    public LauncherPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAppItemList = new ArrayList<AppItem>();
        mLayout =
                (CellLayout) ViewComponentsFactory
                        .CreateLayoutFactory(this, LayoutType.HOMESCREEN);
        map = new AllAppMap();
        dragView =
                (DragView) ViewComponentsFactory
                        .CreateDragViewFactory(getContext());
        this.setClipChildren(false);
        mIndicatorItem = new ImageView(mContext);
        mIndicatorItem.setVisibility(INVISIBLE);
        addView(mIndicatorItem);
    }

    /**
     * Stores the model, builds views for its current entries, then listens for later changes; the
     * entries must be built before the listener is added so they are not created twice.
     */
    public void setInfo(ItemsContainerInfo info) {
        mInfo = info;
        initLauncherPage();
        addInfoListener();
    }

    /**
     * Passing the list index as the insert position keeps mAppItemList in the same order as the
     * model list; the long-click handler is installed only after the items exist.
     */
    private void initLauncherPage() {
        List<AppItemInfo> itemsInfoList = mInfo.getItemsInfoList();
        for (int i = 0; i < itemsInfoList.size(); i++) {
            AppItemInfo info = itemsInfoList.get(i);
            addItem(info, i);
        }
        createEvent();
    }

    private void createEvent() {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Switches to edit mode only when the viewport state is 0; returning false leaves
                // the long click unconsumed.
                if (mContainer.getState() == 0) {
                    ((Launcher) mContext)
                            .switchOperationMode(OperatingModeType.HOMESCREEN_EDIT);

                }
                return false;
            }
        });
    }

    /**
     * Hooks the viewport's dnd, editable and static state signals to this page's hint slots; a
     * null container skips the hookup and leaves mContainer null.
     */
    public void setContainer(ViewGroup container) {
        mContainer = (Viewport) container;
        if (mContainer != null) {
            StateSignal.connect(mContainer, mContainer.dndEntered, this,
                    dndHint);
            StateSignal.connect(mContainer, mContainer.editableEntered, this,
                    editableHint);
            StateSignal.connect(mContainer, mContainer.staticEntered, this,
                    staticHint);
        }
    }

    /**
     * Disconnects exactly the three signal pairs setContainer connected, so the viewport stops
     * calling into a destroyed page.
     */
    public void onDestroy() {
        destroyDrawingCache();
        if (mContainer != null) {
            StateSignal.disconnect(mContainer, mContainer.dndEntered, this,
                    dndHint);
            StateSignal.disconnect(mContainer, mContainer.editableEntered, this,
                    editableHint);
            StateSignal.disconnect(mContainer, mContainer.staticEntered, this,
                    staticHint);
        }
    }

    public Viewport getContainer() {
        return mContainer;
    }

    public List<AppItem> getLauncherPageButtonList() {
        return mAppItemList;
    }

    /**
     * Sizes the widget from its provider's minimum width and height, placing it at cell 0,0 as its
     * starting value. If the grid has no vacant area of that span, a toast is shown and nothing is
     * added. Otherwise the info is appended to the model, whose listener creates the view through
     * addItem.
     */
    public void addWidgetFromUsr(int appWidgetId, View widget) {
        AppWidgetProviderInfo awpInfo =
                AppWidgetManager.getInstance(mContext).getAppWidgetInfo(
                        appWidgetId);
        ItemData data = new ItemData();
        int[] dimension = mLayout.computeSpanForItem(awpInfo.minWidth, awpInfo.minHeight);
        data.packageName = awpInfo.provider.getPackageName();
        data.activityName = awpInfo.provider.getClassName();
        data.cellX = 0;
        data.cellY = 0;
        data.spanX = dimension[0];
        data.spanY = dimension[1];
        data.appWidgetId = appWidgetId;
        data.folderId = -1;
        data.preInstalled = 0;
        data.owner = "viewport";
        data.type = ItemType.WIDGET;

        AppItemInfo info = new HomeWidgetInfo(mContext, data);
        int[] vacant = new int[2];
        if (!mLayout.getVacantCell(vacant, data.spanX, data.spanY)) {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.page_has_no_space),
                    Toast.LENGTH_SHORT).show();
        } else
            mInfo.addItemInfo(info, mAppItemList.size());
    }

    /**
     * Builds a 1x1 shortcut from the standard shortcut extras. The icon comes from the bitmap
     * extra, or else from the icon resource in the owning package, or else the default icon if
     * that package cannot be found. If neither extra is present, data.icon is left as ItemData set
     * it. Unlike addWidgetFromUsr, no vacancy check is made before appending to the model.
     */
    public void addShortcutFromUsr(Intent shortcutIntent) {
        ItemData data = new ItemData();
        
        data.packageName = "com.drarevan.shortcut";
        data.activityName = "com.drarevan.shortcut";
        data.cellX = 0;
        data.cellY = 0;
        data.spanX = 1;
        data.spanY = 1;
        data.appWidgetId = -1;
        data.folderId = -1;
        data.preInstalled = 0;
        data.owner = "viewport";
        data.type = ItemType.SHORTCUT;
        data.intent = (Intent) shortcutIntent
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        data.title = shortcutIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable iconBitmap = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if( iconBitmap != null && iconBitmap instanceof Bitmap ){
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), (Bitmap)iconBitmap);
            data.icon =  bitmapDrawable;
        }else{
            Parcelable extraResource =
                    shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if(extraResource != null && (extraResource instanceof Intent.ShortcutIconResource)){
                try {
                    Intent.ShortcutIconResource iconResource =
                            (Intent.ShortcutIconResource) extraResource;
                    PackageManager packageManager = mContext.getPackageManager();
                    Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
                    final int rid =
                            resources.getIdentifier(iconResource.resourceName, null, null);
                    data.icon =  resources.getDrawable(rid);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Could not load shortcut icon! ");
                    data.icon =  mContext.getResources().getDrawable(R.drawable.default_appicon);
                }
            }
        }
        AppItemInfo info = new LauncherButtonInfo(mContext, data);
        mInfo.addItemInfo(info, mAppItemList.size());
    }

    /**
     * Called by initLauncherPage and by the model listener. While state type 3 holds with a move
     * drag, the dragged view itself is re-parented into this page instead of creating a new view,
     * so the item the user holds stays the same object. The new item's dnd signals are wired to
     * this page, it is inserted at index and placed on the grid, and a hint matching the current
     * state is emitted so it looks like its neighbours.
     */
    protected void addItem(AppItemInfo info, int index) {
        AppItemInfo dragInfo = null;
        if (dragView.getDndViewInfo() instanceof AppItemInfo)
            dragInfo = (AppItemInfo) dragView.getDndViewInfo();
        AppItem item;
        /* dnd */
        if ((sm.currentState().type() == 3)
                && (dragInfo != null) && dragInfo.equals(dragInfo)
                && (dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE)) {
            if (ConstVal.DEBUG_DRAG)
                Log.d(TAG, " drag in " + info.getData().type);
            item = dragView.getDndItem();
            item.setContainer(this);
            item.connectStateSignal();
        } else{
             item =
                    (AppItem) ViewComponentsFactory.CreateAppItemFactory(
                            mContext, this, info, info.getData().type);
        }
        if (item != null) {
            StateSignal.connect(item, item.dndEntered, this, dndHint);
            StateSignal.connect(item, item.dndExited, this, editableHint);

            mAppItemList.add(index, item);
            if (!mLayout.addItemToLayout(item))
                Log.w(TAG, "Failed to add item to Launcher Page");
            // State type 2 gives the editable hint. State type 3 with a copy or new drag gives
            // pressAndHold, because the item just created is the one being dragged. Any other
            // type-3 case gives editable. Other states emit nothing.
            if (sm.currentState().type() == 2)
                item.editableHint.emit(info);
            else if ((sm.currentState().type() == 3)
                    && (dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY || dragView
                            .getDragActionType() == DragActionType.DRAG_ACTION_NEW))
                item.pressAndHold.emit(info);
            else if ((sm.currentState().type() == 3))
                item.editableHint.emit(info);

        } else
            Log.d(TAG, "error for creating item");
    }

    /**
     * Removes only the first item whose info equals the given one; with no match nothing changes.
     * The break is required, because continuing the for-each after remove would throw
     * ConcurrentModificationException.
     */
    private void removeItem(AppItemInfo info) {
        AppItem item;
        for (AppItem _item : mAppItemList) {
            item = _item;
            AppItemInfo itemInfo = item.getInfo();
            if (info.equals(itemInfo)) {
                mAppItemList.remove(item);
                item.disconnectStateSignal();
                mLayout.removeItemInLayout(item);
                break;
            }
        }
    }

    /**
     * Replaces the item at sInfo's cell with a new view of tInfo's type. The old item plays its
     * change effect at once, and the grid swap happens 300 ms later. If a launcher button became a
     * folder that still has room, the dragged item's info then moves from the page model into that
     * folder. For example, with 4 columns and 5 rows, a folder holding fewer than 20 entries
     * accepts it.
     */
    private void changeButtonType(AppItemInfo sInfo, AppItemInfo tInfo) {
        Log.d(TAG, this.toString() + "change button type");
        AppItem item =
                (AppItem) ViewComponentsFactory.CreateAppItemFactory(mContext,
                        this, tInfo, tInfo.getData().type);
        // Every state type except 1 shows the new item in editable form right away.
        if (sm.currentState().type() != 1)
            item.editableHint.emit(null);
        StateSignal.connect(item, item.dndEntered, this, dndHint);
        StateSignal.connect(item, item.dndExited, this, editableHint);
        AppItem sItem;
        for (AppItem _sItem : mAppItemList) {
            sItem = _sItem;
            AppItemInfo itemInfo = sItem.getInfo();
            if (itemInfo.getData().cellX == sInfo.getData().cellX
                    && itemInfo.getData().cellY == sInfo.getData().cellY) {
                sItem.disconnectStateSignal();
                mAppItemList.remove(sItem);
                // The new item is appended at the end of the list rather than at the old item's
                // index, so the list order no longer matches grid order after a type change.
                mAppItemList.add(item);
                /* item animation */
                final AppItem sourceItem = sItem;
                final AppItem targetItem = item;
                // The dragged item's info is captured now, so the delayed runnable still moves the
                // right entry even if the drag view changes within the 300 ms.
                final AppItemInfo dragInfo =
                        dragView.getDndItem().getInfo();
                if (sourceItem instanceof FolderButton)
                    ((FolderButton) sItem).changeTypeEffect();
                else if (sourceItem instanceof LauncherButton)
                    ((LauncherButton) sourceItem).changeTypeEffect();
                Handler handlers = new Handler();
                handlers.postDelayed(new Runnable() {
                    public void run() {
                        if (sourceItem != null
                                && targetItem != null) {
                            mLayout.changeItemTypeInLayout(
                                    sourceItem,
                                    targetItem);
                            if (sourceItem instanceof LauncherButton
                                    && targetItem instanceof FolderButton
                                    && ((FolderButtonInfo) targetItem
                                            .getInfo())
                                            .getFolderViewInfo()
                                            .getItemsInfoList()
                                            .size() < (LConfig.LauncherPage.column * LConfig.LauncherPage.row)) {
                                mInfo.removeItemInfo(dragInfo,
                                        false);

                                ((FolderButtonInfo) targetItem
                                        .getInfo())
                                        .addAppItemInfo(dragInfo);

                            }
                        }
                    }
                }, 300);
                // If the replaced item was the hover target, the hover target now refers to its
                // replacement, so later cleanup scales the view that is actually on screen.
                if (sItem.equals(changeItem))
                    changeItem = item;
                // The break is required for the same ConcurrentModificationException reason as in
                // removeItem.
                break;
            }
        }
    }

    /**
     * Re-lays out the grid, then refreshes the pixel-to-cell map with the page's current size and
     * the configured grid, margins and icon width, so drag coordinates map correctly after any
     * resize.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mLayout.reLayout();

        int width = getWidth();
        int height = getHeight();
        map.columnCount = LConfig.LauncherPage.column;
        map.rowCount = LConfig.LauncherPage.row;
        map.containerHeight = height;
        map.containerWidth = width;
        map.containerTopMargin = LConfig.LauncherPage.topMargin;
        map.containerBottomMargin = LConfig.LauncherPage.bottomMargin;
        map.containerLeftMargin = LConfig.LauncherPage.leftMargin;
        map.containerRightMargin = LConfig.LauncherPage.rightMargin;
        map.iconWidth = LConfig.LauncherPage.iconWidth;
    }

    /**
     * Mirrors model events into views; every model-driven add, remove, move or type change on this
     * page reaches the views through this listener.
     */
    private void addInfoListener() {
        mInfo.addInfoListener(new ItemsContainerInfoListener() {
            @Override
            public void onAddItemInfo(AppItemInfo info, int position) {
                addItem(info, position);
                /* show the item Where DragItem place */
                if (sm.currentState().type() == 3) {
                    // During state type 3, the indicator takes the dragged item's outline and
                    // bounds, so the drop spot is visible where the item now sits on the grid.
                    AppItem item = dragView.getDndItem();
                    mIndicatorItem
                            .setImageBitmap(LConfig.createDragOutline(item));
                    mIndicatorItem.layout(item.getLeft(), item.getTop(),
                            item.getRight(), item.getBottom());
                    mIndicatorItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRemoveItemInfo(AppItemInfo info) {
                removeItem(info);
                if (sm.currentState().type() == 3) {
                    // This is an identity comparison: the indicator is hidden only when the
                    // removed info is the very object being dragged.
                    if( dragView.getDndViewInfo() == info)
                        mIndicatorItem.setVisibility(View.INVISIBLE);
                }

            }

            // The views have already been moved by mLayout in moveTimer, so only the indicator
            // needs to follow the dragged item's new bounds.
            @Override
            public void onMoveTo(int[] from, int[] to) {
                /* show the item Where DragItem place */
                if (sm.currentState().type() == 3) {
                    AppItem item = dragView.getDndItem();
                    mIndicatorItem.layout(item.getLeft(), item.getTop(),
                            item.getRight(), item.getBottom());
                    mIndicatorItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChangeButtonType(AppItemInfo sInfo, AppItemInfo tInfo) {
                changeButtonType(sInfo, tInfo);
            }
        });
    }

    @Override
    protected void onDndEntered(int from, int to, Object data) {
        if (ConstVal.DEBUG_STATEMACHINE)
            Log.d(TAG, this.toString() + ":" + "enter dnd state");
        // Subscribes dragViewDrop to the drag view's drop signal by its string name, so this
        // literal and the method name must stay in step.
        dragView.dropSignal.connect(this, "dragViewDrop");
        AppItem item = (AppItem) dragView.getDndItem();
        FolderViewContainer mFolderViewContainer =
                (FolderViewContainer) ViewComponentsFactory
                        .CreateFolderViewContainer(mContext);
        // The outline is shown only when this page is current, the folder view is fully closed and
        // the dragged item belongs to a launcher page, so drags from folders or other sources show
        // no indicator here.
        if (item != null
                && mContainer.getCurrentPage() == this
                && mFolderViewContainer.getFolderStatus() == FolderStatus.END_CLOSE
                && item.getContainer() instanceof LauncherPage) {
            mIndicatorItem.setImageBitmap(LConfig.createDragOutline(item));
            mIndicatorItem.layout(item.getLeft(), item.getTop(),
                    item.getRight(), item.getBottom());
            mIndicatorItem.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDndExited(int from, int to, Object data) {
        if (ConstVal.DEBUG_STATEMACHINE)
            Log.d(TAG, this.toString() + ":" + "leave dnd state");
        // Resetting these makes the next position update count as entering a new cell.
        mLastRP = DragObjectRelativePosition.NONE;
        mLastPosition = -1;
        stopChangeButtonTimer();
        // Persists the model once the drag is over, after the hover has been cancelled so that no
        // pending change is left half done.
        mInfo.saveData();
        /* hide the dragIcon when exit or disable the item DragItem place */
        mIndicatorItem.setVisibility(View.INVISIBLE);

    }

    /**
     * Acts only on the current page with a hover target. In state type 3, when the target is not
     * the dragged item, a launcher button or shortcut is asked to become a folder; the model
     * callback then runs changeButtonType, which adds the dragged item into it. Any other target
     * is treated as a folder: it is shrunk and, if it holds fewer than column * row entries,
     * receives the dragged item's info. In every other state the target is just shrunk. changeItem
     * is cleared on all these paths, but kept if the page is not current.
     */
    private void changeButtonForTimeout() {
        if (changeItem != null
                && mContainer.getCurrentPage() == LauncherPage.this) {
            AppItem item = changeItem;
            if (sm.currentState().type() == 3
                    && !changeItem.equals(dragView.getDndItem())) {
                AppItemInfo info = item.getInfo();
                // The cast requires mInfo to be a LauncherPageInfo, which owns the type-change
                // operation.
                if ((info.getData().type == ItemType.LAUNCHER_BUTTON) || (info.getData().type == ItemType.SHORTCUT))
                    ((LauncherPageInfo) mInfo).changeButtonType(info,
                            ItemType.FOLDER_BUTTON);
                else {
                    scaleEffect(changeItem, false);
                    if (((FolderButtonInfo) info).getFolderViewInfo()
                            .getItemsInfoList().size() < (LConfig.LauncherPage.column * LConfig.LauncherPage.row)) {
                        mInfo.removeItemInfo(dragView.getDndItem()
                                .getInfo(), false);
                        ((FolderButtonInfo) info)
                                .addAppItemInfo(dragView.getDndItem()
                                        .getInfo());
                    }
                }
                changeItem = null;
            } else {
                scaleEffect(changeItem, false);
                changeItem = null;
            }

        }

    }

    /**
     * Cancels any pending aniTimer run and undoes the hover enlargement, so no stale target can be
     * changed later; this is safe to call when nothing is hovering.
     */
    private void stopChangeButtonTimer() {
        aniHandler.removeCallbacks(aniTimer);
        if (changeItem != null) {
            scaleEffect(changeItem, false);
            changeItem = null;
        }
    }

    /**
     * Subtracts the page's on-screen origin and clamps each result at 0. Example: with the page at
     * screen (0,120), point (50,100) becomes (50,0), so points above or left of the page land on
     * its first row or column.
     */
    private int[] mapToSelfAxis(int x, int y) {
        int[] position = new int[2];

        // Convert to local coordinates, taking into account the offset.
        int offsetX = 0, offsetY = 0;
        int[] loc = new int[2];

        this.getLocationOnScreen(loc);
        offsetX = loc[0];
        offsetY = loc[1];

        x -= offsetX;
        y -= offsetY;

        position[0] = Math.max(0, x);
        position[1] = Math.max(0, y);

        return position;
    }

    /**
     * true plays the enter (enlarge) effect and false the leave effect; views that are neither a
     * LauncherButton nor a FolderButton are ignored.
     */
    private void scaleEffect(View v, boolean enterOrLeave) {
        if (v instanceof LauncherButton)
            ((LauncherButton) v).changeEnterOrLeaveEffect(enterOrLeave);
        if (v instanceof FolderButton)
            ((FolderButton) v).changeEnterOrLeaveEffect(enterOrLeave);
    }

    @Override
    public void dragViewPositionChanged(int x, int y) {

        // Once the drag asks to delete, a pending move and any hover are cancelled so the grid
        // does not react while the item is being removed.
        if (dragView.getRequestToDelete()) {
            moveHandler.removeCallbacks(moveTimer);
            stopChangeButtonTimer();
        } else if (mContainer.getCurrentPage() == this
                && dragView.currentTopView == TopComponentType.HOMESCREEN
                && dragView.getDndItem().getContainer() == this ) {
        
            final int mColumn = LConfig.LauncherPage.column;
            final int mRow = LConfig.LauncherPage.row;
            int targetNum;
            AppItemInfo dragInfo = (AppItemInfo)dragView.getDndViewInfo();
            DragObjectRelativePosition r_p;
            int[] registration = dragView.getRegistrationPos();
            ItemData data = dragInfo.getData();
            // A 1x1 item is tracked by a reference point on its icon, not by the touch point.
            // Outside HOMESCREEN mode, y first gains the status bar height. Then x gains half the
            // drag view width minus registration x, and y gains 0.7 of the icon width minus
            // registration y. Example: width 100, registration (30,40), iconWidth 80, x=200, y=300
            // gives x=220 and y=316.
            if (data.spanX <= 1
                    && data.spanY <= 1) { 
                int _x, _y;
                if (((Launcher) mContext).getCurrentOperationMode() != OperatingModeType.HOMESCREEN)
                    y = LConfig.statusBarHeight + y;
                _x =
                        x
                                + ((dragView.getWidth() / 2) - registration[0]);
                _y = y + (int)(LConfig.LauncherPage.iconWidth*0.7) - registration[1];
                x = _x;
                y = _y;
            } else {
                // Larger items subtract half the registration offset. Example: registration
                // (60,40) shifts the point by (-30,-20).
                int pointX, pointY;
                pointX = registration[0] / 2;
                pointY = registration[1] / 2;
                x = x - pointX;
                y = y - pointY;
            }
            int[] position = mapToSelfAxis(x, y); // touched x and y
            MapResult mapResult = new MapResult();
            // A point below the page's measured height is snapped to the first vacant 1x1 cell,
            // and its number is row * column + column index.
            if ( position[1] > this.getMeasuredHeight() ){
                int[] vacant = new int[2];
                mLayout.getVacantCell(vacant, 1, 1);
                mapResult.setColumn(vacant[0]);
                mapResult.setRow(vacant[1]);
                mapResult.setNum(LConfig.LauncherPage.column*vacant[1]+vacant[0]);
            }else{
                mapResult = map.getCellNumber(position[0],
                        position[1]);
            }
            int[] target = new int[2];
            target[0] = mapResult.getColumn();
            target[1] = mapResult.getRow();
            // Example: with 4 columns, cell (column 1, row 2) gives targetNum 9; the source cell
            // uses the same numbering.
            targetNum = target[1] * mColumn + target[0];
            r_p = mapResult.getRelativePosition();
            // A cell outside the grid, or missing drag info, cancels the hover but still records
            // the position below.
            if (!((mapResult.getColumn() > -1 && mapResult.getColumn() < mColumn) 
                    && (mapResult.getRow() > -1 && mapResult.getRow() < mRow))
                    || dragInfo == null) {
                stopChangeButtonTimer();
            } else {
                int[] src = new int[2];
                int srcNum;
                
                src[0] = data.cellX;
                src[1] = data.cellY;
                srcNum = src[1] * mColumn + src[0];

                // A new cell cancels the move posted for the previous one, so only the latest cell
                // can fire.
                if (mLastPosition != targetNum) {
                    moveHandler.removeCallbacks(moveTimer);
                }
                // Hovering over the dragged item's own cell schedules nothing.
                if ( srcNum != targetNum ) {
                    View targetItem = mLayout.getAppItem(target);
                    // A launcher button or shortcut over an occupied non-widget cell can either
                    // merge or push. The middle starts a hover only when first entering the middle
                    // of this cell. An edge cancels the hover and schedules a shift only when the
                    // pointer is on the far side of the target in the direction of travel: LEFT
                    // when moving to a lower cell number, RIGHT when moving to a higher one.
                    if ((dragInfo.getData().type == ItemType.LAUNCHER_BUTTON || dragInfo.getData().type == ItemType.SHORTCUT)
                            && !(targetItem instanceof HomeWidget) && targetItem != null) {

                        if (r_p == DragObjectRelativePosition.MIDDLE) {
                            if (mLastPosition != targetNum
                                    || mLastRP != DragObjectRelativePosition.MIDDLE) {
                                stopChangeButtonTimer();
                                scaleEffect(targetItem, true);
                                targetItem = (AppItem) targetItem;
                                changeItem = (AppItem) targetItem;
                            }
                        } else {
                            stopChangeButtonTimer();
                            if (((r_p == DragObjectRelativePosition.LEFT) && (srcNum > targetNum))
                                    || ((r_p == DragObjectRelativePosition.RIGHT) && (srcNum < targetNum)))
                                if (mLastPosition != targetNum
                                        || mLastRP != r_p) {
                                    moveSrc = src;
                                    moveTar = target;
                                    moveHandler.postDelayed(moveTimer, 150);
                                }
                        }
                    }else {
                        stopChangeButtonTimer();
                        if (mLastPosition != targetNum) {
                            moveSrc = src;
                            moveTar = target;
                            moveHandler.postDelayed(moveTimer, 150);
                        }
                    }
                }
            }
            // Stored after every in-page update so the next call can tell whether the drag changed
            // cell or side.
            mLastPosition = targetNum;
            mLastRP = r_p;
        }else {
            // For a drag that is not on this page, any pending move is cancelled, and the
            // indicator is hidden when the dragged item belongs to another container.
            moveHandler.removeCallbacks(moveTimer);
            if ( dragView.getDndItem().getContainer()!=this)
                mIndicatorItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always cancels aniTimer and hides the indicator. When droped is false, the pending move is
     * cancelled and a hover target is merged now, unless it is a folder already holding row *
     * column entries. In that case the method returns early and leaves changeItem set, skipping
     * the widget check. Model adds use index mAppItemList.size(), so a widget just dropped is the
     * last item, which is why only the last item is checked.
     */
    public void dragViewDrop(boolean droped) {
        aniHandler.removeCallbacks(aniTimer);

        /* hide the dragIcon DragItem place */
        mIndicatorItem.setVisibility(View.INVISIBLE);
        if (!droped) {
            moveHandler.removeCallbacks(moveTimer);
            if (changeItem != null) {
                if (changeItem instanceof FolderButton && ((FolderButtonInfo) ((FolderButton) changeItem)
                        .getInfo()).getFolderViewInfo().getItemsInfoList()
                        .size() >= LConfig.LauncherPage.row * LConfig.LauncherPage.column)
                    return;
                changeButtonForTimeout();
                dragView.setVisibility(View.INVISIBLE);
            }
            if (!mAppItemList.isEmpty()
                    && mAppItemList.get(mAppItemList.size() - 1) instanceof HomeWidget)
                askForAddDragWidget();
        }
    }

    /**
     * Runs only once after a widget copy drop. On SDK levels above 15 the allocated id is bound;
     * otherwise the last item is removed. The flag is cleared either way.
     */
    public void askForAddDragWidget() {
        if (isDragToHome) {
            if (Integer.valueOf(Build.VERSION.SDK_INT) > 15)
                askForAddDragWidgetHeightApi();
            else
                removeErrorWidget();
            isDragToHome = false;
        }
    }

    /**
     * bindAppWidgetIdIfAllowed returns true when binding is already permitted. Otherwise the
     * system bind activity is started with the id and provider, and its result goes to the
     * Launcher activity under request code 13.
     */
    public void askForAddDragWidgetHeightApi() {
        boolean isAllow =
                AppWidgetManager.getInstance(mContext)
                        .bindAppWidgetIdIfAllowed(dragToHome_WidgetId,
                                dragToHome_provider);
        if (!isAllow) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    dragToHome_WidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER,
                    dragToHome_provider);
            ((Launcher) mContext).startActivityForResult(intent,
                    13);
        }
    }

    /**
     * Removes the last item, which dragViewDrop has just checked to be a HomeWidget; an empty list
     * would make get(-1) throw.
     */
    public void removeErrorWidget() {
        removeItemFromUsr(mAppItemList.get(mAppItemList.size() - 1));
    }

    /**
     * Tells the viewport that a drag pressed in this content belongs to the launcher-page
     * container type; the coordinates are not used.
     */
    @Override
    public void pressEventInContentHandler(int x, int y) {
        mContainer
                .setDragViewInViewportComponent(ItemsContainerType.LAUNCHER_PAGE);
    }

    /**
     * The superclass step runs first, then the model removal; the model listener then detaches the
     * view through removeItem.
     */
    @Override
    public void removeItemFromUsr(final AppItem item) {
        super.removeItemFromUsr(item);
        AppItemInfo info = item.getInfo();
        mInfo.removeItemInfo(info, true);
    }

    /* Launcherpage override method */

    @Override
    public boolean requestDragViewOnDrop(ItemType type, int spanX, int spanY) {
        int[] vacant = new int[2];
        return mLayout.getVacantCell(vacant, spanX, spanY);
    }

    /**
     * Builds the model entry for a drop according to the drag action. NEW uses the drag view's
     * info when it is an AppItemInfo. MOVE reuses the dragged item's own info, so addItem
     * re-parents the same view. COPY builds fresh info, and the result is appended at the end of
     * the model.
     */
    @Override
    public void requestDndItemAdded(int x, int y) {
        AppItemInfo itemInfo = null;
        switch (dragView.getDragActionType()) {
        case DRAG_ACTION_NEW:
            if (dragView.getDndViewInfo() instanceof AppItemInfo)
                itemInfo = (AppItemInfo) dragView.getDndViewInfo();
            break;
        case DRAG_ACTION_MOVE:// current page's item
            itemInfo = dragView.getDndItem().getInfo();
            break;
        case DRAG_ACTION_COPY:
            // A widget copy allocates a new host widget id and records the id, provider and flag,
            // so that dragViewDrop can later ask to bind it.
            if (dragView.getDndItem().getInfo().getData().type == ItemType.WIDGET) {
                isDragToHome = true;
                AppWidgetProviderInfo info =
                        ((WidgetItem) dragView.getDndItem()).getItemInfo();
                ItemData data = new ItemData();
                int[] dimension = mLayout.computeSpanForItem(info.minWidth, info.minHeight);
                dragToHome_provider = info.provider;
                data.packageName = info.provider.getPackageName();
                data.activityName = info.provider.getClassName();
                data.cellX = 0;
                data.cellY = 0;
                data.spanX = dimension[0];
                data.spanY = dimension[1];
                data.appWidgetId =
                        ((Launcher) mContext).getWidgetHost()
                                .allocateAppWidgetId();
                dragToHome_WidgetId = data.appWidgetId;
                data.folderId = -1;
                data.preInstalled = 0;
                data.owner = "viewport";
                data.type = ItemType.WIDGET;

                itemInfo = new HomeWidgetInfo(mContext, data);

            } else {
                // Any other copy clones the dragged data into a new LauncherButtonInfo with _id -1
                // and the current page index, so it gets its own model entry instead of sharing
                // the source's.
                ItemData data = new ItemData();
                ItemData dragData = dragView.getDndItem().getInfo().getData();
                
                data._id = -1;
                data.cellX = 0;
                data.cellY = 0;
                data.spanX = dragData.spanX;
                data.spanY = dragData.spanY;
                data.intent = dragData.intent;
                data.appWidgetId = dragData.appWidgetId;
                data.folderId = dragData.folderId;
                data.activityName = dragData.activityName;
                data.packageName = dragData.packageName;
                data.pageId = mContainer.getCurrentPageIndex();
                data.owner = "viewport";
                data.preInstalled = dragData.preInstalled;
                data.title = dragData.title;
                data.type = dragData.type;
                data.icon = dragData.icon;
                itemInfo = new LauncherButtonInfo(mContext, data);
            }
            break;
        default:
            break;
        }

        mInfo.addItemInfo(itemInfo, mAppItemList.size());
    }

    /**
     * The drag left this page: the hover, the pending move and the indicator are cleared, then the
     * dragged info is removed from the model, whose listener detaches the view.
     */
    @Override
    public void requestDndItemRemoved(int x, int y) {
        stopChangeButtonTimer();
        moveHandler.removeCallbacks(moveTimer);
        mIndicatorItem.setVisibility(View.INVISIBLE);
        mInfo.removeItemInfo(dragView.getDndItem().getInfo(), false);
    }

    /**
     * True only while this page is the viewport's current page.
     */
    @Override
    public boolean isActivityState() {
        return mContainer.getCurrentPage() == this;
    }

    public ItemsContainerInfo getInfo() {
        return mInfo;
    }

    public int getEmptyCellCount() {
        return mLayout.getEmptyCellCount();
    }

    /**
     * Forwards the theme maps to each item in list order; the page itself keeps no theme state.
     */
    @Override
    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
        for (int i = 0; i < mAppItemList.size(); i++) {
            mAppItemList.get(i).changeTheme(themeMap, appMap);
        }

    }

    /**
     * Unlike requestDndItemRemoved, this only cancels the hover; the pending move, the indicator
     * and the model entry stay as they are.
     */
    @Override
    public void requestDndItemLeaved() {
        stopChangeButtonTimer();
    }
}
