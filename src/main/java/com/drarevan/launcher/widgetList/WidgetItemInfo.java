/*
 * Item info for a picker widget; refreshIcon is overridden to do nothing.
 */
package com.drarevan.launcher.widgetList;

import android.content.Context;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.basecomponent.AppItemInfo;

public class WidgetItemInfo extends AppItemInfo {

	public WidgetItemInfo(Context context, ItemData data) {
		super(context, data);
	}

	@Override
	public void refreshIcon() {

	}
}
