/*
 * Widget item info built on AppItemInfo, with icon refreshing overridden to do nothing.
 */
package com.drarevan.launcher;

import android.content.Context;

public class WidgetItemInfo extends AppItemInfo {


    public WidgetItemInfo(Context context, ItemData data) {
        super(context,data);
    }
    @Override
    public void refreshIcon() {
    }
}
