/*
 * A row of page dots centred horizontally, one CellIndicator per page, with one marked current.
 * Each cell stacks a normal and a hover image and toggles which is visible. Cell size and images
 * come from LConfig and built-in resources unless changeTheme supplied both drawables, kept in
 * dra_n and dra_h and read by every cell. Cells are added and removed at the end to track the page
 * count, and each change relays out at once.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PageIndicator extends ViewGroup {
    private ArrayList<CellIndicator> itemList;
    private int currentIndex = 0;
    private int mSpacing;
    private Context mContext;
    private int cellWidth;
    private int cellHeight;
    private Drawable dra_n = null;
    private Drawable dra_h = null;

    private class CellIndicator extends ViewGroup {
        private ImageView img_n;
        private ImageView img_h;

        public CellIndicator(Context context) {
            this(context, null);
        }

        public CellIndicator(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CellIndicator(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            // Sets the outer indicator's context field.
            mContext = context;
            img_n = new ImageView(context);
            img_h = new ImageView(context);
            addView(img_n);
            addView(img_h);
            changeToNormal();
            // A new cell picks up the current theme drawables, so cells added after a theme change
            // match the rest.
            changeImage();

        }

        public void changeToHover(int num) {
            img_h.setVisibility(View.VISIBLE);
            img_n.setVisibility(View.INVISIBLE);
        }

        public void changeToNormal() {
            img_h.setVisibility(View.INVISIBLE);
            img_n.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            img_n.measure(r - l, b - t);
            img_n.layout(0, 0, r - l, b - t);
            img_h.measure(r - l, b - t);
            img_h.layout(0, 0, r - l, b - t);
        }

        private void changeImage() {
            if (dra_n != null) {
                img_n.setImageDrawable(dra_n);
            } else {
                img_n.setImageResource(R.drawable.indicator_normal);
            }
            if (dra_h != null) {
                img_h.setImageDrawable(dra_h);
            } else {
                img_h.setImageResource(R.drawable.indicator_hover);
            }

        }

        public void changeTheme(HashMap<String, Drawable> themeMap) {
            changeImage();
        }
    }

    public PageIndicator(Context context, int num) {
        super(context);
        mContext = context;
        mSpacing = LConfig.PageIndicator.spacing;
        itemList = new ArrayList<CellIndicator>();
        cellWidth = LConfig.PageIndicator.cellWidth;
        // Cells start square, with both sides taken from cellWidth.
        cellHeight = LConfig.PageIndicator.cellWidth;
        createCellIndicator(num);

    }

    private void createCellIndicator(int num) {
        for (int i = 0; i < num; i++) {
            CellIndicator item = new CellIndicator(mContext);
            addView(item);
            itemList.add(item);
        }

    }

    /**
     * Negative indexes clamp to 0 and an empty row does nothing; num must still be below
     * getCount() or get throws. A currentIndex that is out of range is reset to 0 before the old
     * cell is cleared.
     */
    public void setCurrentIndex(int num) {
        if (num < 0) {
            num = 0;
        }
        if (itemList.size() == 0) {
            return;
        }
        if (currentIndex < 0 || currentIndex >= itemList.size()) {
            currentIndex = 0;
        }
        CellIndicator oldChild = itemList.get(currentIndex);
        CellIndicator newChild = itemList.get(num);
        if (oldChild == null || newChild == null) {
            return;
        }
        oldChild.changeToNormal();
        newChild.changeToHover(num);
        currentIndex = num;

    }

    public void removeCellIndicator(int index) {
        if (index >= 0 && index < itemList.size()) {
            CellIndicator view = itemList.get(index);
            removeView(view);
            itemList.remove(index);
            reLayout();
        }
    }

    /**
     * Appends a new cell after the existing ones and relays out; the new cell starts in the normal
     * state.
     */
    public void addCellIndicator(int index) {
        CellIndicator tmp = new CellIndicator(mContext);
        addView(tmp, getChildCount());
        itemList.add(tmp);
        reLayout();
    }

    /**
     * Grows or shrinks the row by adding or removing cells at the end; going from 5 to 3 removes
     * the last two, and currentIndex is not changed.
     */
    public void resetCount(int num) {
        if (num > getCount()) {
            int currentCount = getCount();
            for (int i = 0; i < num - currentCount; i++) {
                addCellIndicator(0);
            }
        } else if (num < getCount()) {
            int currentCount = getCount();
            for (int i = 0; i < currentCount - num; i++) {
                removeCellIndicator(getCount() - 1);
            }
        }
    }

    public int getCount() {
        return itemList.size();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        reLayout();

    }

    private void reLayout() {
        int childLeft = 0;
        int childTop;
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        View child;
        boolean firstChild = true;
        int childCount = itemList.size();

        int p_h = getHeight();
        // Theme sizes apply only when both drawables exist and the view has a height. The size is
        // the normal drawable's minimum, but a drawable taller than the view becomes a square of
        // the view height: 20x30 in a 24 px view gives 24x24, while 20x16 stays 20x16.
        if (dra_n != null && dra_h != null && p_h != 0) {
            int w = dra_n.getMinimumWidth();
            int h = dra_n.getMinimumHeight();
            cellWidth = h > p_h ? p_h : w;
            cellHeight = h > p_h ? p_h : h;
        } else {
            cellWidth = LConfig.PageIndicator.cellWidth;
            cellHeight = LConfig.PageIndicator.cellWidth;
        }
        for (int i = 0; i < childCount; i++) {
            child = itemList.get(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (firstChild) {
                // Centring counts every cell in itemList, GONE ones included: width 300, 5 cells
                // of 20 and spacing 10 give (300-100-40)/2 = 80, so the cells start at 80, 110,
                // 140, 170 and 200.
                childLeft = (getWidth() - cellWidth * childCount - mSpacing * (childCount - 1)) / 2;
                firstChild = false;
            }
            childTop = getPaddingTop();
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            child.layout(childLeft, childTop, childLeft + cellWidth, childTop + cellHeight);
            childLeft += cellWidth + mSpacing;

        }

    }

    /**
     * A null map, or a map missing a key, falls back to the built-in resources. dra_n and dra_h
     * are set before the cells refresh, because each cell reads those fields rather than the map.
     */
    public void changeTheme(HashMap<String, Drawable> themeMap) {
        if (themeMap == null) {
            dra_n = null;
            dra_h = null;
        } else {
            dra_n = themeMap.get("indicator_normal");
            dra_h = themeMap.get("indicator_hover");
        }
        for (int i = 0; i < itemList.size(); i++) {
            CellIndicator item = itemList.get(i);
            item.changeTheme(themeMap);
        }
        reLayout();
    }
}
