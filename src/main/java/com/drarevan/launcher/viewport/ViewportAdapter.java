/*
 * A view group that receives viewport model page events through empty default handlers, so a
 * subclass overrides only the callbacks it needs.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.statemachine.wrapper.StatedViewGroup;

public abstract class ViewportAdapter extends StatedViewGroup
  implements ViewportModel.ViewportModelListener
{
  public ViewportAdapter(Context context)
  {
    super(context);
  }

  @Override
  public void onPageAdded(int index, PageModel pageinfo) {}

  @Override
  public void onPageRemoved(int index) {}

  @Override
  public void onCurrentPageIndexChanged(int index) {}

  /**
   * Like the other handlers, this one does nothing unless a subclass overrides it.
   */
  @Override
  public void onAppsHiddenChanged(){
  }

}
