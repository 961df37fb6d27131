/*
 * Drawer viewport whose pages are WidgetPage views. Each page added to the model becomes a
 * WidgetPage wired to this viewport's drag-and-drop and static hint signals. After every page
 * switch, once the switcher's animation ends, previews are loaded 100 ms later for the current
 * page and its direct neighbours. onPageLoaded marks the viewport loaded, and tells the launcher,
 * only when every page reports loaded.
 */
package com.drarevan.launcher.viewport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;

import com.drarevan.launcher.DrawerWindow;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.WidgetPage;
import com.drarevan.launcher.statemachine.StateSignal;

public class WidgetsViewport extends WidgetsViewportAdapter
{
  public WidgetsViewport(Context context, DrawerWindow parent, WidgetsViewportModel model)
  {
    super(context, parent, model);
  }

  @Override
  public void onPageAdded(int index, PageModel info)
  {
    WidgetPage page = new WidgetPage(mContext);
    page.setContainer(this);
    page.setInfo(info);
    StateSignal.connect(page.dndEntered, this.dndHint);
    StateSignal.connect(page.staticEntered, this.staticHint);
    mPageViewList.add(page);
    addView(page);
  }

  @Override
  public void onPageSwitcherTypeChanged(ViewComponentsFactory.PageSwitcherTypeInfo info) {
    // The factory builds a switcher for the drawer type, and it replaces the one made in the
    // constructor.
    mPageSwitcher = ViewComponentsFactory.getInstance().createPageSwitcher(info.mDrawerPageSwitcherType);
  }

  @Override
  protected void onSwitchPageEnd() {
    // The index is committed first. The runnable reads the current page when it runs, 100 ms after
    // the animation ends.
    super.onSwitchPageEnd();
    mPageSwitcher.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // new Handler() binds to the looper of the thread running onAnimationEnd.
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
          @Override
          public void run() {
            WidgetsViewport.this.asyncLoadWidgetPreviews(WidgetsViewport.this.getCurrentPageIndex());
          }
        };
        handler.postDelayed(runnable,100L);
      }
    });
  }

  public void asyncLoadWidgetPreviews(int index)
  {
    ((WidgetPage)this.mPageViewList.get(index)).loadWidgetPreviews();
    // Neighbours do not wrap: with 4 pages, index 0 loads pages 0 and 1, and index 3 loads pages 2
    // and 3. index itself must be valid.
    int localPageLogicIndexLeft = index - 1;
    int localPageLogicIndexRight = index + 1;
    if (localPageLogicIndexLeft >= 0) {
      ((WidgetPage)this.mPageViewList.get(localPageLogicIndexLeft)).loadWidgetPreviews();
    }
    if (localPageLogicIndexRight < this.mPageViewList.size())
      ((WidgetPage)this.mPageViewList.get(localPageLogicIndexRight)).loadWidgetPreviews();
  }

  public void clearAllWidgetPreviews()
  {
    // For each page, the pending async task is cleared before its previews are.
    for (int i=0;i<mPageViewList.size(); i++)
    {
      ((WidgetPage)mPageViewList.get(i)).clearAsyncTask();
      ((WidgetPage)mPageViewList.get(i)).clearWidgetPreviews();
    }
  }

  @Override
  public void onPageLoaded() {
    // loaded drops to false first, and the first page not yet loaded returns early and leaves it
    // false; an empty list counts as all loaded.
    this.loaded = false;
    for (int i = 0; i < mPageViewList.size(); i++) {
    	WidgetPage page = (WidgetPage)this.mPageViewList.get(i);
      if (!page.isLoaded()) {
        return;
      }
    }
    // Reached only when every page is loaded. The cast below needs mContext to be the
    // LauncherApplication, or it throws ClassCastException.
    this.loaded = true;
    ((LauncherApplication)mContext).getLauncher().initCompleted();
  }
}
