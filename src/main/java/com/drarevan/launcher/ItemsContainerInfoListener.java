package com.drarevan.launcher;

public interface ItemsContainerInfoListener {

    void onRemoveItemInfo(AppItemInfo info);

    void onAddItemInfo(AppItemInfo info, int indexInScreen);

    void onMoveTo(int[] from, int[] to);

    void onChangeButtonType(AppItemInfo oldInfo, AppItemInfo newInfo);

}
