/*
 * Draws one dot per page of a ViewportModel along the bottom of a viewport and marks the current
 * page's dot. Model callbacks drive it: onPageAdded and onPageRemoved keep mIndicatorViewList in
 * step with the pages, and onCurrentPageIndexChanged picks which dot shows its hover image. When
 * there are more pages than the maxCount dots that fit in 80% of the screen width, only an odd
 * number of dots is laid out, and in drawer mode the middle pages map onto the center dot. show
 * and hide fade the whole strip through its alpha, and lockVisibility holds that state until
 * unlockVisibility.
 */
package com.drarevan.launcher.viewport;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.R;
import com.drarevan.launcher.WindowSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PageIndicator extends PageIndicatorAdapter
{
  /**
   * Screen width in pixels, read once at construction; maxCount and the overflow left edge in
   * onLayout both come from it.
   */
  int wwidth;
  private final Interpolator mInterpolator;
  private ObjectAnimator indicatorAnimator;
  /**
   * Fade durations in milliseconds; HIDE_DURATION is also the delay before a hide starts fading.
   */
  private final int SHOW_DURATION = 50;
  private final int HIDE_DURATION = 500;
  /**
   * While true, show and hide return at once, so the alpha stays where lockVisibility left it.
   */
  private boolean visibilityLock;
  private Context mContext;
  private ViewportModel mViewportModel;
  private List<PageIndicator.Indicator> mIndicatorViewList;
  WindowManager wm;
  int indicatorSpacing;
  int indicatorWidth;
  /**
   * Past this many pages, onLayout and onCurrentPageIndexChanged switch to the overflow layout.
   */
  int maxCount;

  /**
   * One dot built from two stacked images of the same size, with exactly one of them visible at a
   * time.
   */
  private class Indicator extends ViewGroup
  {
    private ImageView imageNormal;
    private ImageView imageHover;

    public Indicator(Context context)
    {
      super(context);
      this.imageNormal = new ImageView(context);
      this.imageNormal.setImageResource(R.drawable.indicator_normal);
      this.imageHover = new ImageView(context);
      this.imageHover.setImageResource(R.drawable.indicator_hover);
      addView(this.imageNormal);
      addView(this.imageHover);
      setHover(false);
    }

    public void setHover(boolean isHover)
    {
      this.imageNormal.setVisibility(isHover ? View.INVISIBLE : View.VISIBLE);
      this.imageHover.setVisibility(isHover ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
      // Both images are forced to exactly the dot's own bounds, so they overlap fully.
      int width = right - left;
      int height = bottom - top;
      this.imageNormal.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      this.imageNormal.layout(0, 0, width, height);
      this.imageHover.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      this.imageHover.layout(0, 0, width, height);
    }
  }

  public PageIndicator(Context context, ViewportModel viewportModel)
  {
    super(context);
    mInterpolator = new DecelerateInterpolator();
    mIndicatorViewList = new ArrayList<PageIndicator.Indicator>();
    wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    wwidth = wm.getDefaultDisplay().getWidth();

    // maxCount below solves n*width + (n-1)*spacing <= 0.8*wwidth for n: a 1080 px screen with 20
    // px cells and 10 px spacing gives (10 + 864) / 30 = 29.13, truncated to 29.
    indicatorSpacing = LConfig.PageIndicator.spacing;
    indicatorWidth = LConfig.PageIndicator.cellWidth;

    // how many indicators fit into 80% of the screen width
    maxCount = (int) ((indicatorSpacing + wwidth * 0.8) / (indicatorWidth + indicatorSpacing));

    // mContext and mIndicatorViewList must be ready before registering, because addModelListener
    // immediately replays onPageAdded for every existing page and then onCurrentPageIndexChanged,
    // which build and mark the dots.
    this.mContext = context;
    this.mViewportModel = viewportModel;
    viewportModel.addModelListener(this);
    // The strip starts at full alpha and fades out after HIDE_DURATION, as any hide does.
    hide();
  }

  public void show()
  {
    if (visibilityLock) {
      return;
    }
    // Cancelling the running fade keeps a pending delayed hide from dimming the strip after this
    // show.
    if (this.indicatorAnimator != null) {
      this.indicatorAnimator.cancel();
    }
    // With a single target value the animator starts from the current alpha, so a half-faded strip
    // comes back from where it is instead of jumping.
    this.indicatorAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f});

    this.indicatorAnimator.setInterpolator(this.mInterpolator);
    this.indicatorAnimator.setDuration(SHOW_DURATION);
    this.indicatorAnimator.start();
  }

  public void hide()
  {
    if (visibilityLock) {
      return;
    }
    // Alpha is set to full first, so a hide that runs shows the strip for HIDE_DURATION and then
    // fades it over another HIDE_DURATION, 1000 ms in total.
    setAlpha(1.0f);
    if (this.indicatorAnimator != null) {
      this.indicatorAnimator.cancel();
    }
    this.indicatorAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f});

    this.indicatorAnimator.setInterpolator(this.mInterpolator);
    this.indicatorAnimator.setDuration(HIDE_DURATION);
    this.indicatorAnimator.setStartDelay(HIDE_DURATION);
    this.indicatorAnimator.start();
  }

  public void lockVisibility(boolean visible)
  {
    // show or hide runs before the lock is set, because both return early while locked; if the
    // strip is already locked the call changes nothing.
    if (visible)
    {
      show();
      this.visibilityLock = true;
      return;
    }
    hide();
    this.visibilityLock = true;
  }

  public void unlockVisibility(boolean visible)
  {
    // The lock is cleared first so the show or hide below is not skipped.
    this.visibilityLock = false;
    if (visible)
    {
      show();
      return;
    }
    hide();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Centring: the row is count*width plus (count-1)*spacing wide, and half of the leftover width
    // goes on the left.
    int indicatorSpacing = LConfig.PageIndicator.spacing;
    int indicatorWidth = LConfig.PageIndicator.cellWidth;
    int indicatorHeight = bottom - top;
    int count = mIndicatorViewList.size();
    int indicatorLeft = (right - left - count * indicatorWidth - (count - 1) * indicatorSpacing) / 2;
    // Overflow: only the first count dots are placed. An even maxCount drops one so that a center
    // dot exists, e.g. 28 becomes 27 and the row is recentred. An odd maxCount starts at 10% of
    // the screen width, matching the 80% used for maxCount. Dots beyond count are not laid out
    // here.
    if (count > maxCount) {
      count = maxCount;
      if (count % 2 == 0) {
        count -= 1;
        indicatorLeft = (right - left - count * indicatorWidth - (count - 1) * indicatorSpacing) / 2;
      } else {
        indicatorLeft = (int) (wwidth * 0.1);
      }
    }
    for(int i=0;i<count;i++)
    {
      Indicator indicator = mIndicatorViewList.get(i);
      indicator.measure(MeasureSpec.makeMeasureSpec(indicatorWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(indicatorHeight, MeasureSpec.EXACTLY));
      indicator.layout(indicatorLeft, 0, indicatorLeft + indicatorWidth, indicatorHeight);

      indicatorLeft += indicatorWidth + indicatorSpacing;
    }
  }

  @Override
  public void onPageAdded(int index, PageModel info)
  {
    super.onPageAdded(index, info);
    // The new dot is appended at the end of the list whatever index is, and it keeps the non-hover
    // state set by its constructor.
    Indicator indicator = new Indicator(this.mContext);
    mIndicatorViewList.add(indicator);
    addView(indicator);
  }

  @Override
  public void onPageRemoved(int index)
  {
    super.onPageRemoved(index);
    removeView(mIndicatorViewList.remove(index));
    // setCurrentPageIndex ignores an unchanged index, so when the current page itself is removed,
    // the marking is refreshed here for the page that moved into that slot.
    if (index == this.mViewportModel.getCurrentPageIndex()) {
      onCurrentPageIndexChanged(index);
    }
  }

  @Override
  public void onCurrentPageIndexChanged(int index)
  {
    super.onCurrentPageIndexChanged(index);
    boolean isSmall = false;
    // In drawer mode with more pages than maxCount, nMaxCount is made odd to match the dot count
    // onLayout places; every other case marks dots one to one.
    int nMaxCount = maxCount;
    if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER)
    {
      if (maxCount < mIndicatorViewList.size()) {
        if (maxCount % 2 == 0) {
          nMaxCount -= 1;
        }
      }
      else {
        isSmall = true;
      }
    }
    else {
      isSmall = true;
    }

    // Overflow mapping with half = (nMaxCount-1)/2: nMaxCount 5 and 9 pages give half 2, so pages
    // 0 and 1 use dots 0 and 1, pages 2 to 6 use dot 2, and pages 7 and 8 use dots 3 and 4.
    for (int i=0;i<mIndicatorViewList.size();i++)
    {
        if (isSmall) {
          mIndicatorViewList.get(i).setHover(index == i);
        }
        else if (i < (nMaxCount - 1) / 2) {
          mIndicatorViewList.get(i).setHover(index == i);
        }
        else {
          // pages in the middle range all share the center indicator
          if ((i >= (nMaxCount - 1) / 2) && (i < mIndicatorViewList.size() - (nMaxCount - 1) / 2))
          {
            mIndicatorViewList.get((nMaxCount - 1) / 2).setHover((index > (nMaxCount - 1) / 2 - 1) && (index < mIndicatorViewList.size() - (nMaxCount - 1) / 2));
            continue;
          }
          if (i >= mIndicatorViewList.size() - (nMaxCount - 1) / 2) {
            // Tail pages shift left by size - nMaxCount, so the last page lands on the last placed
            // dot, e.g. page 8 of 9 with nMaxCount 5 lands on dot 4.
            mIndicatorViewList.get(i - (mIndicatorViewList.size() - nMaxCount)).setHover(index == i);
          }
        }
    }
  }
}
