/*
 * Abstract ViewGroup that moves between a list of page views with horizontal drags. A subclass
 * supplies the pages through setPageList and an optional indicator through setIndicator. Each
 * touch event is recorded in a MotionLog. A gesture is taken over once its horizontal movement
 * passes the touch slop and exceeds its vertical movement. From then on, each move feeds the x
 * delta to the PageSwitcher (cross-fade by default). On up or cancel, the switcher receives the
 * delta and the velocity, and the current index shifts by the switcher's direction.
 * LConfig.screenScrollLoop chooses between wrapping around and stopping at either end.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.drarevan.launcher.util.MotionLog;
import com.drarevan.launcher.viewport.pageswitcher.CrossFadeSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.PageSwitcher;

import java.util.ArrayList;

public abstract class BasicViewport extends ViewGroup {
    private Context mContext;
    /**
     * Must be set before any touch arrives, since onTouchEvent and the page lookups read it
     * without a null check.
     */
    private ArrayList<View> mPageList;
    private PageSwitcher pageSwitcher = new CrossFadeSwitcher();
    protected int mCurrentPageIndex = 0;
    protected int pointerIndex = 0;
    protected PageIndicator mPageIndicator;

    public BasicViewport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public BasicViewport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicViewport(Context context) {
        this(context, null);
    }

    protected void setPageList(ArrayList<View> pageList) {
        mPageList = pageList;
    }

    protected void setCurrentPageIndex(int currentIndex) {
        // An out-of-range index is ignored, leaving both the current page and the indicator
        // unchanged.
        if (currentIndex < 0 || currentIndex > mPageList.size() - 1)
            return;

        mCurrentPageIndex = currentIndex;
        if (mPageIndicator != null)
            mPageIndicator.setCurrentIndex(mCurrentPageIndex);
    }

    private MotionLog motionLog = new MotionLog();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        motionLog.log(ev, pointerIndex);
        int scaledTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE:
                // intercept only a mostly horizontal drag beyond the touch slop
                if (Math.abs(motionLog.getDeltaX()) > scaledTouchSlop
                        && Math.abs(motionLog.getDeltaX()) > Math.abs(motionLog.getDeltaY())) {
                    isIntercept = true;
                }
                break;
        }

        // Once the gesture is taken, the switcher is readied with the neighbouring pages, so that
        // the following onTouchEvent moves drive it from here.
        if (isIntercept) {
            motionLog.relog(ev, pointerIndex);
            onSwitchPageReady();
        }
        return isIntercept;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, the touch is not consumed. This also keeps
        // mPageList.get(mCurrentPageIndex) from running on an empty list.
        if (mPageList.size() < 1)
            return false;
        motionLog.log(ev, pointerIndex);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onSwitchPageReady();
                break;
            case MotionEvent.ACTION_MOVE:
                pageSwitcher.update(motionLog.getDeltaX());
                onSwitchPageUpdate();
                break;
            // Up and cancel both end the switch. The fall-through into default only breaks.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pageSwitcher.end(motionLog.getDeltaX(), motionLog.getVelocityX());
                onSwitchPageEnd();
            default:
                break;
        }

        return true;
    }

    private View getPreviousPage() {
        int tmpIndex = mCurrentPageIndex - 1;
        if (LConfig.screenScrollLoop) {
            // When looping, the page before index 0 is the last page; otherwise there is no
            // previous page and null is passed to the switcher.
            return mPageList.get((tmpIndex < 0) ? mPageList.size() - 1 : tmpIndex);
        } else {
            return (tmpIndex < 0) ? null : mPageList.get(tmpIndex);
        }
    }

    private View getNextPage() {
        int tmpIndex = mCurrentPageIndex + 1;
        if (LConfig.screenScrollLoop) {
            return mPageList.get((tmpIndex >= mPageList.size()) ? 0 : tmpIndex);
        } else {
            return (tmpIndex >= mPageList.size()) ? null : mPageList.get(tmpIndex);
        }
    }

    private void onSwitchPageReady() {
        // The switcher gets the previous, current and next pages, and is then updated at once with
        // the current delta.
        pageSwitcher.ready(getPreviousPage(), mPageList.get(mCurrentPageIndex), getNextPage());
        pageSwitcher.update(motionLog.getDeltaX());
    }

    private void onSwitchPageUpdate() {

    }

    private void onSwitchPageEnd() {
        // A positive direction moves back one page and a negative one moves forward. For example,
        // with current 2 and direction -1, the result is 3. Without looping, current 0 with
        // direction 1 gives -1, which is clamped to 0.
        int tmpIndex = mCurrentPageIndex - pageSwitcher.getDirection();
        if (!LConfig.screenScrollLoop) {
            if (tmpIndex < 0) {
                tmpIndex = 0;
            } else if (tmpIndex >= mPageList.size()) {
                tmpIndex = mPageList.size() - 1;
            }
        } else {
            // When looping, stepping back past the first page lands on the last, and stepping past
            // the last lands on index 0.
            if (tmpIndex < 0) {
                tmpIndex = mPageList.size() - 1;
            } else if (tmpIndex >= mPageList.size()) {
                tmpIndex = 0;
            }
        }
        setCurrentPageIndex(tmpIndex);
    }

    protected void setIndicator(PageIndicator pageIndicator) {
        mPageIndicator = pageIndicator;
    }
}
