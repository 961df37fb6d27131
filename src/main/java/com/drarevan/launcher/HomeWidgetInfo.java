/*
 * Launcher item for an app widget: it stores the widget id taken from its ItemData, has no icon to
 * refresh, and accepts listeners without keeping them.
 */
package com.drarevan.launcher;

import android.content.Context;

public class HomeWidgetInfo extends AppItemInfo {

	private int mAppWidgetId;

	public HomeWidgetInfo(Context context , ItemData data) {
		super(context, data);
		mAppWidgetId = data.appWidgetId;
	}

	@Override
	public void refreshIcon() {
		/*
		 * Note: HomeWidgetInfo doesn't has iconBitmap.
		 */
	}
	
	public interface HomeWidgetInfoListener {
		
	}
	public void addInfoListener(HomeWidgetInfoListener l) {
		
	}

	public int getAppWidgetId() {
		return mAppWidgetId;
	}

}
