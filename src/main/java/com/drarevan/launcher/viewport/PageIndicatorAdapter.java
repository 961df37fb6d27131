/*
 * Base for page indicators: a ViewportAdapter that also listens to home, drawer and widget
 * viewport models. It gives empty bodies to page changes, home index changes and page moves, so
 * subclasses react only to the callbacks they override.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.AllAppPageInfo;

public abstract class PageIndicatorAdapter extends ViewportAdapter
  implements HomeViewportModel.HomeViewportModelListener, AppDrawerViewportModel.AppDrawerViewportModelListener,WidgetsViewportModel.WidgetViewportModelListener
{
  public PageIndicatorAdapter(Context context)
  {
    super(context);
  }

  @Override
  public void onPageChanged(AllAppPageInfo pageInfo) {
  }

  @Override
  public void onHomePageIndexChanged(int index) {
  }

  @Override
  public void onPageMoved(int fromPosition, int toPosition) {
  }

}
