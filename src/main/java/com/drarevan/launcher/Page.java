/*
 * Abstract base for a launcher page view. It holds the page's model and item views, which
 * subclasses set, and supplies empty default drag-and-drop hooks. Every constructor path renders
 * the page into a hardware layer.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.drarevan.launcher.folder.FolderIconTypeImp;
import com.drarevan.launcher.statemachine.wrapper.StatedViewGroup;

import java.util.HashMap;
import java.util.List;

public abstract class Page extends StatedViewGroup {
    protected volatile boolean loaded = false;
    protected Context mContext;
    protected PageModel mPageModel;
    protected List<AppItem> mAppItemList;
    protected DragView dragView;

    public Page(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    public Page(Context context) {
        this(context, null);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public Page(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public abstract void dragViewPositionChanged(int x, int y);

    /**
     * By default any drop is accepted, whatever the item type or span.
     */
    public boolean requestDragViewOnDrop(ConstVal.ItemType type, int spanX, int spanY) {
        return true;
    }

    public void requestDndItemAdded(int x, int y) {
    }

    public void requestDndItemRemoved(int x, int y) {
    }
    
    public void requestDndItemLeaved(){
    }

    public void onDestroy() {
    }

    public void removeItemFromUsr(AppItem item) {
    }

    public List<AppItem> getAppItemsList() {
        return mAppItemList;
    }

    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {

    }

    public PageModel getInfo() {
        return mPageModel;
    }
    
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns true exactly when targetInfo is null. In that case, the first item whose info equals
     * sourceInfo is cast to FolderButton and animated back to a button. When that animation ends,
     * the item is removed from the page model, so the matching item must be a FolderButton.
     */
    protected boolean checkTargetInfoEqualNullOrNot(final AppItemInfo sourceInfo, AppItemInfo targetInfo) {
        if (targetInfo == null) {
            for (AppItem item : mAppItemList) {
                if (item.getInfo().equals(sourceInfo)) {
                    final FolderButton sourceItem = (FolderButton) item;
                    sourceItem.changeToButtonEffect(new FolderIconTypeImp.Listener() {
                        @Override
                        public void onAnimationEnd() {
                            mPageModel.removeItemInfo(sourceItem.getInfo(), true);
                        }
                    });
                    break;
                }
            }

            return true;
        }
        return false;
    }

    protected boolean checkCurrentPageContainsDndItemOrNot(AppItem dndItem) {
        // False for a null item; otherwise true only if this page's model lists that item's info.
        return dndItem != null && mPageModel.getItemsInfoList().contains(dndItem.getInfo()) ;
    }
}
