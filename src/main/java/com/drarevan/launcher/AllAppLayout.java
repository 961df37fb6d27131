/*
 * Places a container's child views on a fixed grid of equal cells, filling rows left to right in
 * list order, and animates items into new slots when the order changes. reLayout() takes the
 * container's size minus the margins for that container class, works out the cell size and places
 * every child. The two-index reLayout re-places only a span of slots, using the cell size, margins
 * and spacing stored by the last full pass. Add, remove and move calls keep mItemsList and the
 * container's children in step. mReorderAnimators holds at most one property animator per view, so
 * a new move cancels the one still running.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;

public class AllAppLayout implements Layout {
    private ViewGroup mContainer;
    private int mCellWidth;
    private int mCellHeight;
    private int mCountX;
    private int mCountY;

    private float spacing;
    private int top;
    private int left;
    /**
     * Selects the WIDGET grid size in the constructor and in moveItemToInLayout; any other type
     * uses the all-apps grid.
     */
    private ConstVal.LayoutType mType;

    /**
     * The order of this list is the slot order: index i goes to column i % mCountX and row i /
     * mCountX, whatever the container's own child order is.
     */
    private ArrayList<View> mItemsList = new ArrayList<View>();
    /**
     * Property animators still running, keyed by view; an entry is removed when its animation ends
     * or is replaced.
     */
    private HashMap<View, ObjectAnimator> mReorderAnimators = new HashMap<View, ObjectAnimator>();


    public AllAppLayout(ViewGroup container, ConstVal.LayoutType type) {
        mContainer = container;
        mType = type;
        mCountX = LConfig.AllAppPage.column;
        mCountY = LConfig.AllAppPage.row;
        if (mType == ConstVal.LayoutType.WIDGET) {
            mCountX = LConfig.WidgetPage.column;
            mCountY = LConfig.WidgetPage.row;
        }
    }

    /**
     * Counts set here hold only until reLayout() runs on an AllAppPage container, which reloads
     * them from LConfig.
     */
    public void setLayoutConfig(int column, int row) {
        mCountX = column;
        mCountY = row;
    }

    /**
     * reLayout.(non-Javadoc)
     * @see com.drarevan.launcher.Layout#reLayout()
     */
    @Override
    public void reLayout() {
        int layoutWidth = mContainer.getWidth();
        int layoutHeight = mContainer.getHeight();
        // Until the container has a size there is nothing to divide, so cell sizes and child
        // positions stay as they were.
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }

        if (mContainer instanceof AllAppPage) {
            mCountX = LConfig.AllAppPage.column;
            mCountY = LConfig.AllAppPage.row;
            layoutWidth = layoutWidth - LConfig.AllAppPage.leftMargin - LConfig.AllAppPage.rightMargin;
            layoutHeight = layoutHeight - LConfig.AllAppPage.topMargin - LConfig.AllAppPage.bottomMargin;
            left = LConfig.AllAppPage.leftMargin;
            top = LConfig.AllAppPage.topMargin;
        } else if (mContainer instanceof FolderView) {
            layoutWidth = layoutWidth - LConfig.FolderView.leftMargin - LConfig.FolderView.rightMargin;
            layoutHeight = layoutHeight - LConfig.FolderView.topMargin - LConfig.FolderView.bottomMargin;
            left = LConfig.FolderView.leftMargin;
            top = LConfig.FolderView.topMargin;
        } else if (mContainer instanceof WidgetPage) {
            layoutWidth = layoutWidth - LConfig.WidgetPage.leftMargin - LConfig.WidgetPage.rightMargin;
            layoutHeight = layoutHeight - LConfig.WidgetPage.topMargin - LConfig.WidgetPage.bottomMargin;
            left = LConfig.WidgetPage.leftMargin;
            top = LConfig.WidgetPage.topMargin;
        }

        // Integer division drops the remainder, so a usable width of 1000 px gives 250 px cells
        // over 4 columns, or 333 px cells over 3 columns with 1 px left over.
        mCellWidth = layoutWidth / mCountX;
        mCellHeight = layoutHeight / mCountY;

        // The leftover width is split over mCountX + 1 gaps in integer arithmetic before the float
        // store, so 1 px left over across 4 gaps gives a spacing of 0.
        spacing = (layoutWidth - mCellWidth * mCountX) / (mCountX + 1);

        int count = mItemsList.size();
        for (int i = 0; i < count; i++) {
            View child = mItemsList.get(i);
            // GONE children are not placed but keep their index, so the next child does not move
            // into their slot.
            if (child.getVisibility() != View.GONE) {
                int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mCellWidth, View.MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mCellHeight, View.MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                // Row-major slot: with 4 columns, i = 6 lands in column 2, row 1.
                int c = i % mCountX;
                int r = i / mCountX;
                //setup deal with left margin
                int l = (int) (left + mCellWidth * c + spacing * (c + 1));
                int t = top + mCellHeight * r;
                child.layout(l, t, mCellWidth + l, mCellHeight + t);
            }
        }
    }

    /**
     * addItemToLayout.(non-Javadoc)
     * @see com.drarevan.launcher.Layout#addItemToLayout(android.view.View)
     */
    @Override
    public boolean addItemToLayout(View v) {
        // A view can have only one parent, and addView throws if it already has one, so the view
        // is detached first.
        if (v.getParent() != null) {
            ((ViewGroup)v.getParent()).removeView(v);
        }
        mItemsList.add(v);
        mContainer.addView(v);
        // Every add runs a full placement pass, which does nothing if the container has no size
        // yet; the method always reports success.
        reLayout();
        return true;
    }

    /**
     * removeItemInLayout.(non-Javadoc)
     * @see com.drarevan.launcher.Layout#removeItemInLayout(android.view.View)
     */
    @Override
    public void removeItemInLayout(View v) {
        int index = -1;
        // A view that is not in the list is ignored, and the container is left untouched.
        if (mItemsList.contains(v)) {
            index = mItemsList.indexOf(v);
            mItemsList.remove(v);
            // After the removal, an index equal to the new size means the removed view was last,
            // so no later item has to shift; removing index 4 of 5 items leaves a size of 4.
            if (index == mItemsList.size()) {
                index = -1;
            }
            mContainer.removeView(v);
        }
        if (index != -1) {
            // Only the items that followed the removed one move up, each by one slot, so removing
            // index 1 of 5 re-places indices 1 to 3.
            reLayout(index, mItemsList.size() - 1);
        }
    }

    /**
     * from and to are [column, row], and the index uses the LConfig column count for this layout
     * type, not mCountX; with 4 columns, [1, 0] is index 1 and [0, 1] is index 4.
     */
    public void moveItemToInLayout(int[] from, int[] to) {
        int fromIndex = from[1] * LConfig.AllAppPage.column + from[0];
        int toIndex = to[1] * LConfig.AllAppPage.column + to[0];
        if (mType == ConstVal.LayoutType.WIDGET) {
            fromIndex = from[1] * LConfig.WidgetPage.column + from[0];
            toIndex = to[1] * LConfig.WidgetPage.column + to[0];
        }

        // A source or target out of range, such as an empty cell past the last item, ends the call
        // with nothing changed.
        if(fromIndex < 0 || fromIndex >= mItemsList.size()) {
            return;
        }

        if(toIndex < 0 || toIndex >= mItemsList.size()) {
            return;
        }

        View v = mItemsList.get(fromIndex);
        // Removing and then inserting shifts every item between the two indices by one slot toward
        // the source, so the whole span has to be re-placed.
        mItemsList.remove(fromIndex);
        mItemsList.add(toIndex, v);

        reLayout(fromIndex, toIndex);
    }

    /**
     * Re-places slots from..to inclusive, given in either order, with the cell size, margins and
     * spacing from the last full reLayout(), and animates items toward their targets.
     */
    @SuppressLint("NewApi")
    protected void reLayout(int from, int to) {
        if (mContainer.getWidth() <= 0 || mContainer.getHeight() <= 0) {
            return;
        }

        int fromIndex = Math.min(from, to);
        int toIndex = Math.max(from, to);

        for (int i = fromIndex; i <= toIndex; i++) {
            View child = mItemsList.get(i);
            int l;
            int t;
            int c = i % mCountX;
            l = (int) (left + mCellWidth * c + spacing * (c + 1));
            t = top + (i / mCountX) * mCellHeight;

            int w = mCellWidth;
            int h = mCellHeight;

            if (LConfig.usePropertyAnimation) {
                // Cancelling an animator still in flight keeps two animators from driving the same
                // view's bounds at once.
                if (mReorderAnimators.containsKey(child)) {
                    mReorderAnimators.get(child).cancel();
                    mReorderAnimators.remove(child);
                }

                //use property animation
                ObjectAnimator oa = createRelayoutAnimator(child, l, t, w, h);
                // Items that are not visible get zero duration, so they jump straight to their
                // slot.
                if (child.getVisibility() != View.VISIBLE) {
                    oa.setDuration(0);
                }

                // Recorded so that a later move of the same view can cancel this one; the end
                // listener removes the entry.
                mReorderAnimators.put(child, oa);
                oa.start();
            } else {
                //use view animation
                if (child.getVisibility() == View.VISIBLE) {
                    // Visible items slide by translation and take their real bounds when the
                    // translation ends.
                    Animation oa = createRelayoutViewAnimation(child, l, t, w, h);
                    oa.start();
                } else {
                    // Items that are not visible are measured and placed at once, with no
                    // animation.
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                    child.layout(l, t, l + w, t + h);
                }
            }
        }
    }

    /**
     * Builds an animator, not yet started, that moves the view's left, top, right and bottom from
     * their current values to the target rectangle over 350 ms.
     */
    @SuppressLint("NewApi")
    private ObjectAnimator createRelayoutAnimator(final View v, int left, int top, int width, int height) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("left", left);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("top", top);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofInt("right", left + width);
        PropertyValuesHolder pvhB = PropertyValuesHolder.ofInt("bottom", top + height);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY, pvhR, pvhB);
        oa.setDuration(350);
        oa.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                }

                // This runs after a cancel as well as after a normal end, so a finished or
                // cancelled animator leaves the map.
                if (mReorderAnimators.containsKey(v)) {
                    mReorderAnimators.remove(v);
                }
            }

            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        return oa;
    }

    /**
     * The translation runs from the view's current left and top to the target, and setFillAfter
     * keeps it drawn there until the end listener lays the view out at the target.
     */
    private Animation createRelayoutViewAnimation(final View item, final int l, final int t, final int width, final int height) {
        int xDelta = l - item.getLeft();
        int yDelta = t - item.getTop();
        TranslateAnimation tran = new TranslateAnimation(0f, xDelta, 0f, yDelta);
        tran.setDuration(350);
        tran.setFillAfter(true);
        item.setAnimation(tran);
        tran.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation first drops the translation, so the new layout bounds are
                // not shifted a second time.
                item.clearAnimation();
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                item.measure(widthMeasureSpec, heightMeasureSpec);
                item.layout(l, t, l + width, t + height);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return tran;
    }

    /**
     * @return the cellWidth
     */
    public int getCellWidth() {
        // Stays 0 until a full reLayout has run on a container that has a size.
        return mCellWidth;
    }

    /**
     * @return the cellHeight
     */
    public int getCellHeight() {
        return mCellHeight;
    }
}
