/*
 * Shows a folder's app items in a four-column grid and keeps them in step with a FolderViewInfo
 * model. setInfo builds one item per supported entry in the model, then listens for later add,
 * remove and move events and applies them to mAppItemList and the layout. setContainer forwards
 * the parent container's state changes to this view's hints, and onDestroy undoes exactly those
 * connections. While dragging, dragViewPositionChanged turns the pointer into a cell through the
 * AllAppMap and asks the model to move the dragged item; the move returns through onMoveTo.
 * onLayout recomputes the row count and refreshes that map.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drarevan.launcher.AllAppMap;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MapResult;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderView extends ItemsContainer {
    private static final String TAG = "FolderView";

    /**
     * Parent container whose dnd, editable and static entry signals drive this view's hints;
     * onDestroy disconnects only from the container held here at that moment.
     */
    private ItemsContainer mContainer;
    /**
     * Button whose FolderButtonInfo also drops an entry when the user removes an item here.
     */
    private FolderButton mFolderButton;
    private FolderViewInfo mInfo;
    private Layout mLayout;
    /**
     * Pixel-to-cell mapper used by dragViewPositionChanged; its grid and size are only filled in
     * by onLayout, so hit tests before the first layout use unset values.
     */
    private AllAppMap map;

    public FolderView(Context context) {
        this(context, null);
    }

    public FolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setContainer(ItemsContainer container) {
        mContainer = container;
        if (mContainer != null) {
            StateSignal.connect(mContainer, mContainer.dndEntered, this, dndHint);
            StateSignal.connect(mContainer, mContainer.editableEntered, this, editableHint);
            StateSignal.connect(mContainer, mContainer.staticEntered, this, staticHint);
        }
    }

    public void onDestroy() {
        if (mContainer != null) {
            StateSignal.disconnect(mContainer, mContainer.dndEntered, this, dndHint);
            StateSignal.disconnect(mContainer, mContainer.editableEntered, this, editableHint);
            StateSignal.disconnect(mContainer, mContainer.staticEntered, this, staticHint);
        }
    }

    /**
     * initUI runs before the listener is registered, so entries already in the model are built
     * once and only later changes arrive through the listener.
     */
    public void setInfo(FolderViewInfo info) {
        mInfo = info;
        initUI();
        addInfoListener();
    }

    public FolderViewInfo getInfo() {
        return mInfo;
    }

    public void setFolderButton(FolderButton item) {
        mFolderButton = item;
    }

    /**
     * Replaces any previous item list, so items built by an earlier setInfo are no longer tracked
     * here.
     */
    private void initUI() {
        mAppItemList = new ArrayList<AppItem>();
        mLayout = ViewComponentsFactory.CreateLayoutFactory(this, ConstVal.LayoutType.ALLAPP);
        List<AppItemInfo> buttonsInfoList = mInfo.getItemsInfoList();
        for (int i = 0; i < buttonsInfoList.size(); i++) {
            AppItemInfo info = buttonsInfoList.get(i);
            addItem(info, i);
        }

        dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
        map = new AllAppMap();

    }

    private void addItem(AppItemInfo info, int index) {
        AppItem item;
        // In state 3, which syncCurrentState also treats as the dnd state, a moved drag whose info
        // is this entry reuses the dragged AppItem: it is taken out of its old container and
        // rewired to this folder instead of building a new view.
        if (sm.currentState().type() == 3
                && info == dragView.getDndItem().getInfo()
                && dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_MOVE) {
            if (dragView.getDndItem().getContainer() != null) {
                dragView.getDndItem().getContainer().requestDndItemRemoved(0, 0);
            }
            item = dragView.getDndItem();
            item.setContainer(this);
            item.connectStateSignal();
            item.connectDragViewDropSignal();
        } else {
            // Only launcher buttons and shortcuts get a view; any other type is logged and
            // skipped, so it has no AppItem even though its info stays in the model.
            if (info.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON
                    || info.getData().type == ConstVal.ItemType.SHORTCUT) {
                item = ViewComponentsFactory.CreateAppItemFactory(
                        mContext, this, info, info.getData().type);
            } else {
                Log.d(TAG, "only support button in folder view");
                return;
            }
        }
        // Hovering a drag over the item puts the folder into its dnd hint and leaving returns it
        // to editable; onRemoveItemInfo disconnects both.
        StateSignal.connect(item, item.dndEntered, this, dndHint);
        StateSignal.connect(item, item.dndExited, this, editableHint);
        mLayout.addItemToLayout(item);
        mAppItemList.add(item);
        // Brings the new item into the current mode: the editable hint in state 2, or
        // press-and-hold when a copy drag is under way in state 3.
        if (sm.currentState().type() == 2) {
            item.editableHint.emit(info);
        } else if (sm.currentState().type() == 3
                && dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_COPY) {
            item.pressAndHold.emit(info);
        }
    }

    private void addInfoListener() {
        mInfo.addInfoListener(new ItemsContainerInfoListener() {
            @Override
            public void onRemoveItemInfo(AppItemInfo info) {
                // Matches by cell position rather than identity and removes only the first match;
                // the break is required because removing from the list inside a for-each loop
                // would throw on the next iteration.
                for (AppItem item : mAppItemList) {
                    AppItemInfo itemInfo = item.getInfo();
                    if (itemInfo.getData().cellX == info.getData().cellX
                            && itemInfo.getData().cellY == info.getData().cellY) {
                        StateSignal.disconnect(item, item.dndEntered, FolderView.this, dndHint);
                        StateSignal.disconnect(item, item.dndExited, FolderView.this, editableHint);
                        mAppItemList.remove(item);
                        mLayout.removeItemInLayout(item);
                        break;
                    }
                }
            }

            @Override
            public void onAddItemInfo(AppItemInfo info, int position) {
                addItem(info, position);
            }

            @Override
            public void onMoveTo(int[] from, int[] to) {
                // Linear index in the four-column grid is row times 4 plus column, for example
                // cell {2, 1} gives 6.
                int indexFrom = from[1] * 4 + from[0];
                int indexTo = to[1] * 4 + to[0];
                // Removing then inserting shifts every item between the two indices by one, which
                // keeps the list order equal to grid order.
                AppItem item = mAppItemList.remove(indexFrom);
                mAppItemList.add(indexTo, item);

                ((AllAppLayout) mLayout).moveItemToInLayout(from, to);
            }

            @Override
            public void onChangeButtonType(AppItemInfo sInfo, AppItemInfo from) {
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mPaddingTop = LConfig.FolderView.topMargin;
        int mPaddingBottom = LConfig.FolderView.bottomMargin;
        int mPaddingLeft = LConfig.FolderView.leftMargin;
        int mPaddingRight = LConfig.FolderView.rightMargin;
        // Rows are rounded up, so 9 items give 3 rows, 8 give 2 and an empty folder gives 0.
        int row = (int) Math.ceil(mAppItemList.size() / 4.0);
        int column = 4;
        ((AllAppLayout) mLayout).setLayoutConfig(column, row);
        mLayout.reLayout();

        // map's config.
        map.columnCount = column;
        map.rowCount = row;
        // The map gets the full view size plus the folder margins from LConfig, while icon width
        // comes from the launcher page settings.
        map.containerHeight = b - t;
        map.containerWidth = r - l;
        map.containerTopMargin = mPaddingTop;
        map.containerBottomMargin = mPaddingBottom;
        map.containerLeftMargin = mPaddingLeft;
        map.containerRightMargin = mPaddingRight;
        map.iconWidth = LConfig.LauncherPage.iconWidth;
    }

    @Override
    protected void onDndExited(int from, int to, Object data) {
        // Persists the model when a drag leaves, so moves made during the drag are saved.
        mInfo.saveData();
    }

    @Override
    public void dragViewPositionChanged(int x, int y) {
        // Reacts only when the folder is the top component; otherwise pointer moves are ignored.
        if (dragView.currentTopView == ConstVal.TopComponentType.FOLDER) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            Rect rect = new Rect();
            int width = getWidth();
            int height = getHeight();
            // Both the rectangle and x, y are in screen coordinates, so the offsets below are
            // relative to the view's top-left corner.
            rect.set(loc[0], loc[1], loc[0] + width, loc[1] + height);
            if (rect.contains(x, y)) {
                int xInPage = Math.max(0, x - loc[0]);
                int yInPage = Math.max(0, y - loc[1]);
                MapResult mapResult = map.getCellNumber(xInPage, yInPage);
                // The cell bounds come from the all-apps page's column and row counts, not from
                // this folder's computed row count.
                if (mapResult.getColumn() >= 0 && mapResult.getColumn() <= LConfig.AllAppPage.column - 1
                        && mapResult.getRow() >= 0 && mapResult.getRow() <= LConfig.AllAppPage.row - 1) {
                    AppItemInfo dragInfo = (AppItemInfo) dragView.getDndViewInfo();

                    if (dragInfo != null) {
                        int[] src = new int[] {
                                dragInfo.getData().cellX, dragInfo.getData().cellY
                        };
                        int[] target = new int[] {
                                mapResult.getColumn(), mapResult.getRow()
                        };
                        // A cell past the last item is clamped to the last occupied cell; with 4
                        // columns and 6 items, cell {3, 2} gives index 11, above 5, so the target
                        // becomes row 1, column 1.
                        if (target[1] * LConfig.AllAppPage.column + target[0] > mAppItemList.size() - 1) {
                            target[1] = (mAppItemList.size() - 1) / LConfig.AllAppPage.column;
                            target[0] = (mAppItemList.size() - 1) % LConfig.AllAppPage.column;
                        }
                        // Skips the move when the pointer is still over the dragged item's own
                        // cell, so moving within one cell does not change the model again.
                        if (src[0] != target[0] || src[1] != target[1]) {
                            mInfo.moveItemTo(src, target);
                        }
                    }
                }
            }
        }
    }

    /**
     * After the base removal, the entry is also taken out of the folder button's info so the
     * button and the folder agree.
     */
    @Override
    public void removeItemFromUsr(AppItem items) {
        super.removeItemFromUsr(items);
        AppItemInfo info = items.getInfo();
        ((FolderButtonInfo) mFolderButton.getInfo()).removeAppItemInfo(info, true);
    }

    /**
     * Only the value 3 triggers a hint here; any other value does nothing.
     */
    public void syncCurrentState(int to) {
        if (to == 3) {
            dndHint.emit(null);
        }
    }

    @Override
    public int getCurrentState() {
        return sm.currentState().type();
    }

    @Override
    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
        // Forwards the theme to each item in list order; skipped, unsupported entries have no item
        // and receive nothing.
        for (int i = 0; i < mAppItemList.size(); i++) {
            mAppItemList.get(i).changeTheme(themeMap, appMap);
        }
    }
}
