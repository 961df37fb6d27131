/*
 * A drawer page that shows the app items of one PageModel on the grid built by setupLayout and
 * keeps them in step with the model. setContainer must come before setInfo, which hooks the
 * container's drag signals, starts loading items and registers the listener that passes add,
 * remove and move events on to the layout. Items are built on the launcher's data thread and
 * attached on the thread that built the page, and loaded is set once the last item is in. onLayout
 * refreshes the AllAppMap used to turn drag positions into cells.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.viewport.AppDrawerViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AllAppPage extends Page {
    private final static String TAG = "AllAppPage";

    /**
     * Lock held while each loaded item is attached; every such runnable is posted through
     * addItemHandler.
     */
    private Object initMute = new Object();
    private AllAppMap map;
    protected boolean isDragViewIn;
    /**
     * Drag source and target as [column, row]; -1 marks a value that is not set, and moveTimer
     * acts only when all four values are set.
     */
    private int[] moveSrc = {-1, -1};
    private int[] moveTar = {-1, -1};
    private Handler moveHandler = new Handler();
    private AppDrawerViewport mContainer;
    protected Layout mLayout;
    private Handler addItemHandler;
    /**
     * Asks the model to move the item only while getCurrentState() is 2, the same state in which
     * addItem reuses the dragged item.
     */
    private Runnable moveTimer = new Runnable() {
        @Override
        public void run() {
            if (moveSrc[0] != -1 && moveSrc[1] != -1 && moveTar[0] != -1 && moveTar[1] != -1) {
                if (getCurrentState() == 2) {
                    mPageModel.moveItemTo(moveSrc, moveTar);
                }
            }
        }
    };

    /**
     * Page margins are read from LConfig when the page is created.
     */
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
        dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
        // Created on the constructing thread, so items posted to it are attached on that thread,
        // in posting order.
        addItemHandler = new Handler();
        this.setClipChildren(false);
    }

    /**
     * Needs mContainer from setContainer; map is created here, so onLayout depends on this call
     * having run.
     */
    public void setInfo(PageModel info) {
        mPageModel = info;
        StateSignal.connect(mContainer.dndEntered, dndHint);
        StateSignal.connect(mContainer.staticEntered, staticHint);
        initUI();

        map = new AllAppMap();
        addInfoListener();
    }

    public void setContainer(ViewGroup container) {
        mContainer = (AppDrawerViewport) container;
    }

    public AppDrawerViewport getContainer() {
        return mContainer;
    }

    protected void setupLayout() {
        mLayout = ViewComponentsFactory.createLayout(this, ConstVal.LayoutType.ALLAPP);
    }

    protected void initUI() {
        if(mPageModel.getItemsInfoList().size() > 0) {
            asyncInitItems(mPageModel.getItemsInfoList());
        }

        // An empty page reports itself loaded at once, through onPageLoaded_ rather than the
        // onPageLoaded used after asynchronous loading.
        if(mPageModel.getItemsInfoList().size() == 0) {
            loaded = true;
            mContainer.onPageLoaded_();
        }
    }

    private void asyncInitItems(final List<AppItemInfo> itemsInfoList) {
        // mContext must be the LauncherApplication, since this cast is how the launcher's data
        // thread is reached.
        final Handler handler = new Handler(((LauncherApplication)mContext).getLauncher().getDataHandlerThread().getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < itemsInfoList.size(); i++) {
                    final AppItemInfo info = itemsInfoList.get(i);
                    // The view is created on the data thread; only attaching it is posted back.
                    final AppItem item = ViewComponentsFactory.createAppItemBeforeInitialized(mContext, AllAppPage.this, info, info.getData().type);
                    addItemHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (initMute) {
                                StateSignal.connect(item.dndEntered, dndHint);
                                StateSignal.connect(item.dndExited, staticHint);
                                mAppItemList.add(item);
                                addItemToLayout(item);
                                item.onLoaded();
                                // Loading is reported when the attached item's info is the last
                                // entry of the list; posts run in order, so that item is the last
                                // one attached.
                                if(itemsInfoList.contains(item.getInfo()) && itemsInfoList.indexOf(item.getInfo()) == itemsInfoList.size() - 1) {
                                    loaded = true;
                                    mContainer.onPageLoaded();
                                }
                            }
                        }});
                }
                handler.removeCallbacks(this);
            }});
    }

    private void addItem(AppItemInfo info, int index) {
        AppItem item = null;
        AppItemInfo dragInfo = null;
        Object dndViewInfo = dragView.getDndViewInfo();
        if (dndViewInfo instanceof AppItemInfo) {
            dragInfo = (AppItemInfo) dndViewInfo;
        }
        // In state 2, an added entry equal to the dragged info reuses the dragged item and rebinds
        // it to this page instead of building a new one.
        if(getCurrentState() == 2 && dragInfo != null && info.equals(dragInfo)) {
            item = dragView.getDndItem();
            item.setContainer(this);
            item.connectStateSignal();
        } else {
            // Only LAUNCHER_BUTTON entries produce a view; other types add nothing.
            switch (info.getData().type) {
                case LAUNCHER_BUTTON :
                    item = ViewComponentsFactory.createAppItemAfterInitialized(mContext, this, info, info.getData().type);
                    break;
                default : break;
            }
        }

        if (item != null) {
            addItem(item, index);
        }
    }

    private void addItem(AppItem item, int index) {
        StateSignal.connect(item.dndEntered, dndHint);
        StateSignal.connect(item.dndExited, staticHint);
        // New items go to the end of both the item list and the layout.
        mAppItemList.add(item);
        addItemToLayout(item);
    }

    private void addItemToLayout(View v) {
        if(!mLayout.addItemToLayout(v)) {
            Log.w(TAG, "Failed to add item to All App Page");
        }
    }

    private void removeItem(AppItemInfo info) {
        for(Iterator<AppItem> iter = mAppItemList.iterator(); iter.hasNext();) {
            AppItem item = iter.next();
            AppItemInfo itemInfo = item.getInfo();
            /*
             * the item is identified by its intent instead of
             * appItemInfo.equals
             */
            if (itemInfo.getData().intent == info.getData().intent) {
                // The match above compares intents with ==, so only the same object matches, and
                // only the first match is removed; signals are cut before the item leaves the list
                // and the layout.
                StateSignal.disconnect(item.dndEntered, dndHint);
                StateSignal.disconnect(item.dndExited, staticHint);
                iter.remove();
                item.disconnectStateSignal();
                item.setContainer(null);
                removeItemInLayout(item);
                if (item instanceof LauncherButton) {
                    // Buttons also stop receiving preference invalidations.
                    PreferencesManager.getInstance().removeInvalidateListener((LauncherButton)item);
                }
                break;
            }
        }
    }

    private void removeItemInLayout(View v) {
        mLayout.removeItemInLayout(v);
    }

    @Override
    public void onDestroy() {
        destroyDrawingCache();
        if(mContainer != null) {
            // Only the container hooks made in setInfo are undone here.
            StateSignal.disconnect(mContainer.dndEntered, dndHint);
            StateSignal.disconnect(mContainer.staticEntered, staticHint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A full placement pass at the page's current size runs before the map is updated.
        mLayout.reLayout();

        int width = getWidth();
        int height = getHeight();
        // The map is refreshed on every layout, so drag coordinates match the page's current size
        // and the current LConfig values.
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
        // Model changes reach the view only through this listener; button type changes are
        // ignored.
        mPageModel.addInfoListener(new ItemsContainerInfoListener() {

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

    private void moveItemTo(int[] from, int[] to) {
        moveItemInLayout(from, to);
    }

    /**
     * The cast requires setupLayout to have produced an AllAppLayout.
     */
    private void moveItemInLayout(int[] from, int[] to) {
        ((AllAppLayout) mLayout).moveItemToInLayout(from, to);
    }

    @Override
    public void dragViewPositionChanged(int x, int y) {
        if(mContainer.getCurrentPage() != this || WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER) {
        }
    }

    @Override
    protected void onDndEntered(int from, int to, Object data) {
    }

    public void dragViewDrop(boolean success) {
        // A drop, like an exit, cancels any pending run of moveTimer.
        moveHandler.removeCallbacks(moveTimer);
    }

    @Override
    protected void onDndExited(int from, int to, Object data) {
        moveHandler.removeCallbacks(moveTimer);
    }

    @Override
    public void removeItemFromUsr(AppItem item) {
        super.removeItemFromUsr(item);
    }

    @Override
    public void changeTheme(HashMap<String,Drawable> themeMap, HashMap<String,String> appMap) {
        // The theme maps are passed to each item in list order.
        for (int i = 0; i < mAppItemList.size(); i++) {
            AppItem appItem = mAppItemList.get(i);
            appItem.changeTheme(themeMap, appMap);
        }
    }
}
