package com.drarevan.launcher.widgetList;

import android.content.Context;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.basecomponent.AppItemInfo;

public class WidgetItemInfo extends AppItemInfo {

    public WidgetItemInfo(Context context, ItemData item) {
        super(context, item);
    }

    @Override
    public void refreshIcon(){};

}
