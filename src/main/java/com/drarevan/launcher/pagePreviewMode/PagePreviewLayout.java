/*
 * Arranges a list of child views in a grid of mCountX by mCountY slots, placing small counts in
 * centered patterns and larger counts row by row. Items enter through addItemToLayout or
 * addItemToLayoutAnimation, which append to mItemsList and the view hierarchy and then recompute
 * positions. reLayout snaps views into place, while reLayoutAnimation and the partial
 * reLayout(from, to) move them with either property animators or translate animations, chosen by
 * LConfig.usePropertyAnimation. Running property animators are kept in mReorderAnimators, and
 * while any exist onLayout leaves the children alone. The partial relayout reuses cell sizes
 * cached by the last full pass, so a full pass must have run first.
 */
package com.drarevan.launcher.pagePreviewMode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Layout;

import java.util.ArrayList;
import java.util.HashMap;

public class PagePreviewLayout extends ViewGroup implements Layout{
    /**
     * Size each child is measured and laid out at: one spacing smaller than the slot pitch in
     * mWidth and mHeight.
     */
    private int mCellWidth;
    private int mCellHeight;
    private int mCellSpace;

    /**
     * Slot pitch, one cell plus one spacing. For example, width 310 with spacing 10 and 3 columns
     * gives mWidth 100 and mCellWidth 90, so column 2 spans 210 to 300.
     */
    private int mWidth;
    private int mHeight;

    /**
     * List order defines each item's slot index. GONE views stay in the list and still count
     * toward the pattern choice.
     */
    private ArrayList<View> mItemsList = new ArrayList<View>();

    /**
     * Property animator currently moving each child. Entries leave on cancel or on end.
     */
    private HashMap<View, ObjectAnimator> mReorderAnimators = new HashMap<View, ObjectAnimator>();

    /**
     * Default 3 by 3 grid. The patterns for four to seven items are worked out for exactly three
     * rows and three columns.
     */
    private int mCountX = 3;
    private int mCountY = 3;

    public PagePreviewLayout(Context context) {
        super(context);

        mCellSpace = (int) LConfig.PageThumbnailMode.cellSpace;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped while property animators run, so a framework layout pass does not jump children
        // to their targets mid-move.
        if(!LConfig.usePropertyAnimation || mReorderAnimators.isEmpty()) {
            reLayout();
        }
    }

    /**
     * Takes effect at the next relayout only. Both values must be positive, since reLayout divides
     * by them.
     */
    public void setLayoutConfig(int column, int row){
        mCountX = column;
        mCountY = row;
    }

    public void removeAllItems() {
        // Walks from the end so each removal does not shift indices still to be visited.
        for(int i = mItemsList.size() - 1; i >= 0; i--) {
            removeItem(i);
        }
    }

    public void removeItem(int index) {
        // An index outside the list throws IndexOutOfBoundsException from the list lookup.
        removeItemInLayout(mItemsList.get(index));
    }

    @Override
    public void reLayout() {
        int w = getWidth();
        int h = getHeight();
        // Before the view has been sized, nothing is placed. The later onLayout pass runs this
        // again.
        if(w <= 0 || h <=0) return;
        mWidth = (w - mCellSpace) / mCountX;
        mCellWidth = mWidth - mCellSpace;

        mHeight = (h - mCellSpace)/ mCountY;
        mCellHeight = mHeight - mCellSpace;

        int x, y;

        int count = mItemsList.size();
        for(int i = 0; i < count; i++) {
            View child = mItemsList.get(i);
            // A GONE item is skipped but keeps its index i, so later items still leave its slot
            // empty.
            if(child.getVisibility() == GONE) continue;

            int widthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
            int heightSpec=  MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);

            // Up to three items sit centered in the middle row; four to seven items
            // are spread over the rows with half-cell offsets; more fill the grid.
            if (count <= 3) {
                // With 3 columns and count 2, the offset is mWidth/2, so items start at 0.5 and
                // 1.5 slot widths and sit centered.
                x = (i % mCountX) * mWidth + (mWidth * (mCountX- count) )/ 2;
                y = mHeight;
            } else if (count > 3 && count < 8) {
                // With 3 rows, this yields row lists 0,1,1,2 for four items; 0,1,1,1,2 for five;
                // 0,0,1,1,2,2 for six; and 0,0,1,1,1,2,2 for seven.
                int rowNum = (i + (count % mCountY)) / (count - (count / mCountY) * 2);
                y = rowNum * mHeight;
                // Four items form a diamond: the first and last go in the middle column, and the
                // middle pair go at 0.5 and 1.5 slots.
                if (count == 4) {
                    if (i == 0 || i == count - 1) {
                        x = mWidth;
                    } else {
                        x = (i / 2) * mWidth + mWidth / 2;
                    }
                } else if (count == 5) {
                    // Five items form a cross: the first and last go in the middle column, and
                    // items 1 to 3 fill the middle row's columns 0 to 2.
                    if (i == 0 || i == count - 1) {
                        x = mWidth;
                    } else {
                        x = (i - 1) * mWidth;
                    }
                } else if (count == 6) {
                    // Six items form two half-offset columns, at 0.5 and 1.5 slots, in each of
                    // three rows.
                    x = (i % 2) * mWidth + mWidth / 2;
                } else {
                    // For seven items, items 2 to 4 fill the middle row. The outer pairs sit at
                    // 0.5 and 1.5 slots; for example, i 5 gives 5 % 5 = 0, so it lands at 0.5.
                    if (i > 1 && i < 5) {
                        x = (i - 2) * mWidth;
                    } else {
                        x = (i % (count - 2)) * mWidth + mWidth / 2;
                    }
                }
            } else {
                // Eight or more items fill the grid row-major from the top left.
                x = (i % mCountX) * mWidth;
                y = (i / mCountX) * mHeight;
            }
            // The extra spacing before each cell leaves a gap at the left and top edges. The pitch
            // leaves the matching gap between cells.
            child.layout(x + mCellSpace, y + mCellSpace, x + mCellSpace + mCellWidth, y + mCellSpace + mCellHeight);
        }
    }

    @Override
    public boolean addItemToLayout(View v) {
        // Always returns true. The new item is placed by the full relayout that follows.
        mItemsList.add(v);

        addView(v);

        reLayout();

        return true;
    }

    /**
     * Computes the same targets as reLayout but moves each child there with an animation instead
     * of snapping it.
     */
    public void reLayoutAnimation() {
        int w = getWidth();
        int h = getHeight();
        if(w <= 0 || h <=0) return;

        mWidth = (w - mCellSpace) / mCountX;
        mCellWidth = mWidth - mCellSpace;

        mHeight = (h - mCellSpace)/ mCountY;
        mCellHeight = mHeight - mCellSpace;

        int x, y;

        int count = mItemsList.size();
        for(int i = 0; i < count; i++) {
            View child = mItemsList.get(i);
            if(child.getVisibility() == GONE) continue;

            int widthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
            int heightSpec=  MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);

            if (count <= 3) {
                x = (i % mCountX) * mWidth + (mWidth * (mCountX - count)) / 2;
                y = mHeight;
            } else if (count > 3 && count < 8) {
                int rowNum = (i + (count % mCountY)) / (count - (count / mCountY) * 2);
                y = rowNum * mHeight;
                if (count == 4) {
                    if (i == 0 || i == count - 1) {
                        x = mWidth;
                    } else {
                        x = (i / 2) * mWidth + mWidth / 2;
                    }
                } else if (count == 5) {
                    if (i == 0 || i == count - 1) {
                        x = mWidth;
                    } else {
                        x = (i - 1) * mWidth;
                    }
                } else if (count == 6) {
                    x = (i % 2) * mWidth + mWidth / 2;
                } else {
                    if (i > 1 && i < 5) {
                        x = (i - 2) * mWidth;
                    } else {
                        x = (i % (count - 2)) * mWidth + mWidth / 2;
                    }
                }
            } else {
                x = (i % mCountX) * mWidth;
                y = (i / mCountX) * mHeight;
            }
            // Offsets are added here because the animators and direct layout below take absolute
            // bounds.
            x += mCellSpace;
            y += mCellSpace;

            if(LConfig.usePropertyAnimation) {
                // Any running move for this child is cancelled first, so two animators never drive
                // the same bounds.
                if(mReorderAnimators.containsKey(child)) {
                    mReorderAnimators.get(child).cancel();
                    mReorderAnimators.remove(child);
                }
                ObjectAnimator oa = createRelayoutAnimator(child, x, y, mCellWidth, mCellHeight);
                // A child that is not visible gets a zero-length animator and jumps straight to
                // its slot.
                if(child.getVisibility() != View.VISIBLE) {
                    oa.setDuration(0);
                }
                mReorderAnimators.put(child, oa);
                oa.start();
            } else {
                // View animations only translate the drawing. The listener in
                // createRelayoutViewAnimation moves the real bounds once the animation ends.
                if (child.getVisibility() == View.VISIBLE) {
                    Animation oa = createRelayoutViewAnimation(child, x, y, mCellWidth, mCellHeight);
                    oa.start();
                } else {
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                    child.layout(x, y, x + mCellWidth, y + mCellHeight);
                }
            }
        }
    }

    /**
     * Same as addItemToLayout, except existing items glide to their new slots.
     */
    public boolean addItemToLayoutAnimation(View v) {
        mItemsList.add(v);
        addView(v);
        reLayoutAnimation();

        return true;
    }

    /**
     * Stops moves in progress without re-placing anything, so children keep whatever bounds the
     * cancellation left them with.
     */
    public void cancelLayoutAnimation() {
        if(LConfig.usePropertyAnimation) {
            if(!mReorderAnimators.isEmpty()) {
                int count = mItemsList.size();
                for(int i = 0; i < count; i++) {
                    View child = mItemsList.get(i);
                    if(mReorderAnimators.containsKey(child)) {
                        mReorderAnimators.get(child).cancel();
                        mReorderAnimators.remove(child);
                    }
                }
            }
        } else {
            int count = mItemsList.size();
            for(int i = 0; i < count; i++) {
                View child = mItemsList.get(i);
                if(child.getVisibility() == View.VISIBLE) {
                    child.setAnimation(null);
                }
            }
        }
    }

    @Override
    public void removeItemInLayout(View v) {
        // Only detaches the view. The remaining items keep their old positions until a relayout is
        // called.
        if(mItemsList.contains(v)) {
            int index = mItemsList.indexOf(v);
            mItemsList.remove(v);
            if (index == mItemsList.size()) {
            }
            removeView(v);
        }
    }

    /**
     * Requests with either index out of range are silently ignored.
     */
    public void moveItemToInLayout(int from, int to) {
        if(from >= 0 && from < mItemsList.size()
                && to >= 0 && to < mItemsList.size()) {
            View v = mItemsList.get(from);

            // Moving from 1 to 4 shifts the items at 2, 3 and 4 down by one and puts the moved
            // item at 4. Only slots 1 to 4 change.
            mItemsList.remove(from);
            mItemsList.add(to, v);

            reLayout(from, to);
        }
    }

    /**
     * Repositions only the indices from min(from, to) to max(from, to). It relies on mWidth,
     * mHeight and the cell sizes cached by the last full pass, and it does not skip GONE children.
     */
    protected void reLayout(int from, int to) {
        if(getWidth() <= 0 || getHeight() <= 0) return;

        int start = Math.min(from, to);
        int end = Math.max(from, to);

        int x, y;

        for(int i = start; i <= end; i++) {
            View child =mItemsList.get(i);
            int count = mItemsList.size();
            if (count <= 3) {
                x = (i % mCountX) * mWidth + (mWidth * (mCountX- count)) / 2;
                y = mHeight;
            } else if (count > 3 && count < 8) {
                int rowNum = (i + (count % mCountY)) / (count - (count / mCountY) * 2);
                y = rowNum * mHeight;
                if (count == 4) {
                    if (i == 0 || i == count - 1) {
                        x = mWidth;
                    } else {
                        x = (i / 2) * mWidth + mWidth / 2;
                    }
                } else if (count == 5) {
                    if (i == 0 || i == count - 1) {
                        x = mWidth;
                    } else {
                        x = (i - 1) * mWidth;
                    }
                } else if (count == 6) {
                    x = (i % 2) * mWidth + mWidth / 2;
                } else {
                    if (i > 1 && i < 5) {
                        x = (i - 2) * mWidth;
                    } else {
                        x = (i % (count - 2)) * mWidth + mWidth / 2;
                    }
                }
            } else {
                x = (i % mCountX) * mWidth;
                y = (i / mCountX) * mHeight;
            }
            x += mCellSpace;
            y += mCellSpace;

            if(LConfig.usePropertyAnimation) {
                if(mReorderAnimators.containsKey(child)) {
                    mReorderAnimators.get(child).cancel();
                    mReorderAnimators.remove(child);
                }
                ObjectAnimator oa = createRelayoutAnimator(child, x, y, mCellWidth, mCellHeight);
                if(child.getVisibility() != View.VISIBLE) {
                    oa.setDuration(0);
                }
                mReorderAnimators.put(child, oa);
                oa.start();
            } else {
                if (child.getVisibility() == View.VISIBLE) {
                    Animation oa = createRelayoutViewAnimation(child, x, y, mCellWidth, mCellHeight);
                    oa.start();
                } else {
                    int widthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
                    child.measure(widthSpec, heightSpec);
                    child.layout(x, y, x + mCellWidth, y + mCellHeight);
                }
            }
        }
    }

    /**
     * The property names resolve to View setLeft, setTop, setRight and setBottom. With only end
     * values given, each animates from the view's current bounds over 350 ms.
     */
    private ObjectAnimator createRelayoutAnimator(final View v, int x, int y, int w, int h) {
        final int left = x;
        final int top = y;
        final int right = x + w;
        final int bottom = y + h;
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("left", left);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("top", top);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofInt("right", right);
        PropertyValuesHolder pvhB = PropertyValuesHolder.ofInt("bottom", bottom);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY, pvhR, pvhB);
        oa.setDuration(350);
        // Android's Animator calls onAnimationEnd after a cancel as well, so the map entry is
        // cleared on both paths.
        oa.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!cancelled) {
                }
                if(mReorderAnimators.containsKey(v)) {
                    mReorderAnimators.remove(v);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
        return oa;
    }

    private Animation createRelayoutViewAnimation(final View item, final int l, final int t, final int width, final int height) {
        // Deltas are relative to the current layout position. A view at left 100 with target 300
        // slides 200 pixels right.
        int xDelta = l - item.getLeft();
        int yDelta = t - item.getTop();
        TranslateAnimation tran =new TranslateAnimation(0, xDelta, 0, yDelta);
        tran.setDuration(350);
        // Fill-after keeps the view drawn at the target until the listener lays it out there.
        tran.setFillAfter(true);

        item.setAnimation(tran);

        tran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the real layout, so the translation is not
                // applied on top of the new bounds.
                item.clearAnimation();

                int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int heightSpec=  MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                item.measure(widthSpec, heightSpec);

                item.layout(l, t, l + width, t + height);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return tran;
    }

    /**
     * Counts every listed item, including GONE ones.
     */
    public int getItemsCount() {
        return mItemsList.size();
    }

}
