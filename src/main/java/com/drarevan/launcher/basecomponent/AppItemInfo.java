/*
 * Holds the ItemData and Context behind a launcher item; subclasses supply icon refresh.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;

import com.drarevan.launcher.ItemData;

public abstract class AppItemInfo {

    private ItemData mItemData;
    protected Context mContext;

    public AppItemInfo(Context context, ItemData data) {
        mItemData = data;
        mContext = context;
    }

    /**
     * The private data field is never set here, so getData returns null.
     */
    public AppItemInfo(){}
    public ItemData getData() {
        return mItemData;
    }

    public abstract void refreshIcon();
}
