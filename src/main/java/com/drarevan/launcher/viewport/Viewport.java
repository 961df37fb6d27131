/*
 * Pages a horizontal row of Page views, each offset one full width from the current page, with a
 * PageIndicator strip across the bottom. onInterceptTouchEvent takes over a horizontal drag, and
 * onSwitchPageReady hands the previous, current and next pages to the PageSwitcher. update then
 * feeds the switcher the logged horizontal delta, and on release end lets it finish while
 * onSwitchPageEnd writes the resulting index to the ViewportModel. The model calls back
 * onCurrentPageIndexChanged, which is where mCurrentPageIndex actually changes. The scroll speed
 * setting in the "Settings" preferences sets the switcher's duration.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Page;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.Window;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.util.MotionLog;
import com.drarevan.launcher.viewport.pageswitcher.BasicSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.PageSwitcher;

import java.util.ArrayList;
import java.util.HashMap;

public class Viewport extends ViewportAdapter
  implements ViewComponentsFactory.PageSwitcherTypeListener, PreferencesManager.OnPreferenceChangedListener
{
  public static final int PAGE_INDICATOR_HEIGHT = 10;
  protected int mCurrentPageIndex;
  protected PageSwitcher mPageSwitcher;
  protected Context mContext;
  protected Window mContainer;
  protected ArrayList<Page> mPageViewList;
  protected PageIndicator mPageIndicator;
  protected ViewportModel mViewportModel;
  protected MotionLog mMotionLog;
  /**
   * volatile so that reads through isLoaded from any thread see the latest value a subclass's
   * onPageLoaded wrote.
   */
  protected volatile boolean loaded;

  /**
   * Leaves mContainer, mViewportModel and mPageIndicator unset and registers with no model or
   * signal; onDestroy checks mContainer for this case.
   */
  public Viewport(Context context)
  {
    super(context);
    this.mPageSwitcher = new BasicSwitcher();
    this.mPageViewList = new ArrayList<Page>();
    this.mMotionLog = new MotionLog();
    this.loaded = false;

    mContext = context;
  }

  public Viewport(Context context, Window parent, ViewportModel viewportModel)
  {
    super(context);
    this.mPageSwitcher = new BasicSwitcher();
    this.mPageViewList = new ArrayList<Page>();
    this.mMotionLog = new MotionLog();
    this.loaded = false;

    // mPageViewList must exist before addModelListener, which at once replays onPageAdded for
    // every existing page into the subclass override, still inside this constructor.
    mContext = context;
    mContainer = parent;
    mViewportModel = viewportModel;
    mViewportModel.addModelListener(this);
    mPageIndicator = new PageIndicator(context, viewportModel);
    addView(mPageIndicator);

    connectStateSignals();
    ViewComponentsFactory.getInstance().addPageSwitcherTypeListener(this);
    PreferencesManager.getInstance().addPreferenceChangedListener(this);
    // Mode 0 is Context.MODE_PRIVATE; a missing setting falls back to "TWO", which
    // screenSpeedChanged maps to 400.
    SharedPreferences preferences = mContext.getSharedPreferences("Settings", 0);
    String scrollSpeed = preferences.getString("scrollSpeedPreference", "TWO");
    screenSpeedChanged(scrollSpeed);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // only lay out pages while the switcher is idle
    if ((mPageSwitcher != null) && (mPageSwitcher.getState() != 0)) {
		return;
	}

    // Each page sits a whole width from the current one: with width 1080 and current index 2, page
    // 0 is laid out at -2160, page 2 at 0 and page 3 at 1080.
    int pageViewWidth = r - l;
    int pageViewHeight = b - t;
    for (int i=0;i<mPageViewList.size();i++)
    {
        View pageView = this.mPageViewList.get(i);
        int pageViewLeft = pageViewWidth * (i - this.mCurrentPageIndex);
        pageView.measure(MeasureSpec.makeMeasureSpec(pageViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pageViewHeight, MeasureSpec.EXACTLY));
        pageView.layout(pageViewLeft, 0, pageViewLeft + pageViewWidth, pageViewHeight);
        // Clears any rotation, scale, alpha and translation a finished switch left behind, so the
        // page rests exactly where it was laid out.
        resetPageState(pageView);
    }

    // The strip takes PAGE_INDICATOR_HEIGHT pixels at the bottom, on top of the full-height pages
    // rather than beside them.
    this.mPageIndicator.measure(MeasureSpec.makeMeasureSpec(pageViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(PAGE_INDICATOR_HEIGHT, MeasureSpec.EXACTLY));
    this.mPageIndicator.layout(l, b - PAGE_INDICATOR_HEIGHT, r, b);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    boolean isIntercept = false;
    ViewConfiguration config = ViewConfiguration.get(mContext);
    int touchSlop = config.getScaledTouchSlop();

    mMotionLog.log(ev, 0);
    switch (ev.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      // A down is taken only while the switcher reports state 2; otherwise the children get it.
      if ((mPageSwitcher != null ) && (mPageSwitcher.getState() == 2)) {
        isIntercept = true;
      }
      break;
    case MotionEvent.ACTION_MOVE:
      // Horizontal travel must beat both the touch slop and the vertical travel: with a slop of
      // 24, dx 30 and dy 10 intercepts, while dx 30 and dy 40 leaves the drag to the child.
      if (Math.abs(mMotionLog.getDeltaX()) > touchSlop && Math.abs(mMotionLog.getDeltaX()) > Math.abs(mMotionLog.getDeltaY())) {
        isIntercept = true;
      } else {
        isIntercept = false;
      }
      break;
    }

    if (isIntercept) {
      // After interception the event is logged again and the switcher readied, since onTouchEvent
      // will not see a down for this gesture.
      mMotionLog.relog(ev, 0);
      onSwitchPageReady();
    }
    return isIntercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    boolean isTouch = false;
    mMotionLog.log(ev, 0);
    switch (ev.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      onSwitchPageReady();
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // The switcher settles from the final delta and velocity, and onSwitchPageEnd then commits
      // the index it chose.
      mPageSwitcher.end(mMotionLog.getDeltaX(), mMotionLog.getVelocityX());
      onSwitchPageEnd();
      break;
    case MotionEvent.ACTION_MOVE:
      // With no view to move, the event is not consumed.
      if (mPageSwitcher.checkViewNull()) {
        return isTouch;
    	}
      mPageSwitcher.update(mMotionLog.getDeltaX());
      break;

    default:
      break;
    }
    // Every other path consumes the event, so the rest of the gesture keeps coming here.
    isTouch = true;
    return isTouch;
  }

  /**
   * Plays a swipe without touch: it readies the switcher, makes a one-unit move, then ends with
   * delta 2 and a velocity of about 2.1e9, far above a real fling. switchRightSmoothly mirrors it
   * with negated values.
   */
  public void switchLeftSmoothly()
  {
    onSwitchPageReady();
    mPageSwitcher.update(1.0F);
    mPageSwitcher.end(2.0F, 2.1474836E09F);
    onSwitchPageEnd();
  }

  public void switchRightSmoothly()
  {
    onSwitchPageReady();
    mPageSwitcher.update(-1.0F);
    mPageSwitcher.end(-2.0F, -2.1474836E09F);
    onSwitchPageEnd();
  }

  public ArrayList<Page> getPageList()
  {
    return this.mPageViewList;
  }

  public int getCurrentPageIndex()
  {
    return this.mCurrentPageIndex;
  }

  public Page getCurrentPage()
  {
    // Throws IndexOutOfBoundsException when mPageViewList has no entry at mCurrentPageIndex,
    // including when it is empty.
    return mPageViewList.get(mCurrentPageIndex);
  }

  public ViewportModel getViewportModel()
  {
    return mViewportModel;
  }

  @Override
  public void onPageRemoved(int index)
  {
    // The page is destroyed before it leaves the list. mCurrentPageIndex is not moved here; the
    // model resets it through onCurrentPageIndexChanged when it falls out of range.
    mPageViewList.get(index).onDestroy();
    removeView(mPageViewList.remove(index));
  }

  @Override
  public void onCurrentPageIndexChanged(int index)
  {
    // Only stores the index; the pages move to match at the next onLayout.
    mCurrentPageIndex = index;
  }

  @Override
  public void onPageSwitcherTypeChanged(ViewComponentsFactory.PageSwitcherTypeInfo info) {
  }

  public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap)
  {
    for (int i=0;i<mPageViewList.size();i++)
    {
      mPageViewList.get(i).changeTheme(themeMap, appMap);
    }
  }

  public void onDestroy()
  {
    // Only the three-argument constructor connects the signals, and it is the one that sets
    // mContainer.
    if (null != mContainer) {
      disconnectStateSignals();
    }
  }

  protected void onSwitchPageReady()
  {
    // With looping off, the switcher receives null for a neighbour at either end.
    mPageSwitcher.ready(getPreviousPage(), this.mPageViewList.get(this.mCurrentPageIndex), getNextPage());
    mPageSwitcher.update(0.0F);
    mPageIndicator.show();
  }

  protected void onSwitchPageEnd()
  {
    // The switcher's direction is subtracted from the index. With looping, 5 pages, index 0 and
    // direction 1 give -1, then (-1 + 5) % 5 = 4; without looping the -1 is clamped to 0. Loop
    // mode needs at least one page, because the modulo divides by the page count.
    int index = mCurrentPageIndex - mPageSwitcher.getDirection();
    if (LConfig.screenScrollLoop)
    {
      index = (index + this.mPageViewList.size()) % this.mPageViewList.size();
    }
    else
    {
      index = Math.min(Math.max(index, 0), this.mPageViewList.size() - 1);
    }
    // The model ignores an unchanged or out-of-range index, so an end that stays on the same page
    // notifies no one.
    mViewportModel.setCurrentPageIndex(index);
    mPageIndicator.hide();
  }

  public Page getPreviousPage()
  {
    int index = mCurrentPageIndex - 1;
    Page page=null;
    if (LConfig.screenScrollLoop)
    {
      // Adding the size before the modulo keeps -1 from staying negative; with a single page, both
      // neighbours wrap to the current page itself.
      page = mPageViewList.get((index + mPageViewList.size()) % mPageViewList.size());
    }
    else if (index < 0)
    {
        page = null;
    }
    else
    {
        page = this.mPageViewList.get(index);
    }
    return page;
  }

  public Page getNextPage()
  {
    int index = mCurrentPageIndex + 1;
    Page page = null;
    if (LConfig.screenScrollLoop)
    {
      page = this.mPageViewList.get(index % this.mPageViewList.size());
    }
    else if (index > this.mPageViewList.size() - 1)
    {
        page = null;
    }
    else
    {
       page = this.mPageViewList.get(index);
    }
    return page;
  }

	protected void resetPageState(View page)
  {
    // The pivot goes back to the page centre, so the next switch rotates and scales around it.
    page.setRotation(0.0F);
    page.setRotationX(0.0F);
    page.setRotationY(0.0F);
    page.setAlpha(1.0F);
    page.setScaleX(1.0F);
    page.setScaleY(1.0F);
    page.setPivotX(page.getWidth() / 2);
    page.setPivotY(page.getHeight() / 2);
    page.setTranslationX(0.0F);
    page.setTranslationY(0.0F);
    page.setVisibility(View.VISIBLE);
  }

  protected void connectStateSignals()
  {
    // State entries of the container are forwarded to this viewport's dndHint and staticHint;
    // disconnectStateSignals undoes exactly these pairs.
    StateSignal.connect(mContainer.dndEntered, dndHint);
    StateSignal.connect(mContainer.staticEntered, staticHint);
  }

  protected void disconnectStateSignals()
  {
    StateSignal.disconnect(mContainer.dndEntered, dndHint);
    StateSignal.disconnect(mContainer.staticEntered, staticHint);
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void onPageLoaded() {
  }

  /**
   * Any unrecognised value falls back to 400, the same as TWO; higher settings give shorter
   * durations.
   */
  private void screenSpeedChanged(String scrollSpeed) {
	    if (scrollSpeed.equals("ONE")) {
	    	mPageSwitcher.setDurationtime(600);
	    } else if (scrollSpeed.equals("TWO")) {
	    	mPageSwitcher.setDurationtime(400);
	    } else if (scrollSpeed.equals("THREE")) {
	    	mPageSwitcher.setDurationtime(200);
	    } else if (scrollSpeed.equals("FOUR")) {
	    	mPageSwitcher.setDurationtime(100);
	    } else {
	    	mPageSwitcher.setDurationtime(400);
	    }
  }

@Override
public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
	// Only ScreenSpeedChanged is handled, and it rereads the same "Settings" key the constructor
	// reads.
	switch(type) {
	case ScreenSpeedChanged:
		SharedPreferences preferences = mContext.getSharedPreferences("Settings", 0);
	    String scrollSpeed = preferences.getString("scrollSpeedPreference", "TWO");
		screenSpeedChanged(scrollSpeed);
		break;
	default:
		break;
	}
}

}
