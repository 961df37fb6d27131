/*
 * Widget-page base viewport: the generic page-added callback casts its PageModel to WidgetPageInfo
 * and hands it to a typed overload that does nothing here, for subclasses to fill. A PageModel of
 * another type throws ClassCastException at the cast.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.WidgetPageInfo;
import com.drarevan.launcher.Window;

public abstract class WidgetsViewportAdapter extends Viewport
  implements WidgetsViewportModel.WidgetViewportModelListener
{
  public WidgetsViewportAdapter(Context context, Window parent, WidgetsViewportModel viewportModel)
  {
    super(context, parent, viewportModel);
  }

  @Override
  public void onPageAdded(int index, PageModel info)
  {
    onPageAdded(index, (WidgetPageInfo)info);
  }

  public void onPageAdded(int index, WidgetPageInfo info)
  {
  }
}
