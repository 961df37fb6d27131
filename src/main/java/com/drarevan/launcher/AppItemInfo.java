/*
 * Base metadata for an item, pairing a Context with its ItemData; the no-argument constructor
 * leaves both null.
 */
package com.drarevan.launcher;

import android.content.Context;

public abstract class AppItemInfo {
	
	protected Context mContext;
	
	public AppItemInfo() {
		
	}
	
	public AppItemInfo(Context context,ItemData data) {
		mItemData = data;
		mContext = context;
	}

	private ItemData mItemData;
	
	public ItemData getData() {
		return mItemData;
	}

	public abstract void refreshIcon();

}
