/*
 * Holds the app widget id read from the item data at construction on top of the base item info;
 * listener registration and icon refresh do nothing here.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;

import com.drarevan.launcher.ItemData;

public class HomeWidgetInfo extends AppItemInfo {
    public static interface HomeWidgetInfoListener {
    }

    private int mAppWidgetId;

    public void addInfoListener(HomeWidgetInfoListener listener) {
    }

    public HomeWidgetInfo(Context context, ItemData data) {
        super(context, data);
        this.mAppWidgetId = data.appWidgetId;
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    @Override
    public void refreshIcon() {
    }
}
