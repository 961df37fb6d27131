/*
 * Callbacks for observers of a container model, mirroring its add, move, remove and button-type
 * operations.
 */
package com.drarevan.launcher.basecomponent;

public interface ItemsContainerInfoListener {
    public void onAddItemInfo(AppItemInfo info, int pos);

    public void onMoveTo(int[] beginPos, int[] targetPos);

    public void onRemoveItemInfo(AppItemInfo info);

    public void onChangeButtonType(AppItemInfo info, AppItemInfo newInfo);
}
