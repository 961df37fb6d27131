/*
 * Abstract contract for a page's item model: an ordered list of item infos that can be added,
 * removed, moved, retyped and saved, with listeners attachable.
 */
package com.drarevan.launcher;

import java.util.List;

public abstract class PageModel {

    public abstract void removeItemInfo(AppItemInfo item, boolean isDeletePackage);

    public abstract void addItemInfo(AppItemInfo item, int index);

    public abstract List<AppItemInfo> getItemsInfoList();

    public abstract void addInfoListener(ItemsContainerInfoListener listener);

    public abstract void saveData();

    public abstract void moveItemTo(int[] oldCoordinate, int[] newCoordinate);

    public abstract void removeAllItems();

    public abstract void changeButtonType(AppItemInfo info, ConstVal.ItemType type);
}
