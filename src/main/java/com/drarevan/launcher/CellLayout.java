/*
 * Places launcher items on a grid of rows and columns inside a container view, and keeps two maps
 * of that grid, mOccupied and mCellViews, which updateViewMap rebuilds from each item's ItemData
 * after most changes of cells. reLayout and reLayoutItem turn cells into pixel rectangles from the
 * cell size and the page margins, with optional animation. There are two drag paths. moveItemTo
 * pushes or swaps the items under a dragged item, testing in a trial map with testCells and then
 * moving with moveItems. createArea uses findArea and findReorderSolution to work out new cells
 * for every other item; it shows them at temporary cells during a drag and keeps them on drop.
 * reLayout must run with a measured container before pixel positions are right, since the cell
 * size starts at zero.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Grid size comes from LConfig.LauncherPage at construction and is checked again by reLayout.
 * Every item in mItemsList is cast to AppItem throughout, so only AppItem views may be added.
 */
public class CellLayout implements Layout {
    /**
     * Grid size in use; onGridChanged replaces it, and both maps, when LConfig.LauncherPage
     * changes.
     */
    private int mRow;
    private int mColumn;
    private ViewGroup mContainer;
    /**
     * Pixel size of one cell, set by reLayout from the container size minus margins; it is zero
     * until the container has been measured, so items laid out earlier get zero size.
     */
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Every item view in the layout, in insertion order; updateViewMap, reLayout and the drag code
     * all iterate over it.
     */
    private ArrayList<View> mItemsList = new ArrayList<View>();
    /**
     * For each cell, the item covering it or null, indexed row-major as row * mColumn + column.
     */
    private View[] mCellViews;
    /**
     * True for each covered cell, indexed [column][row], which is the transpose of the mCellViews
     * order.
     */
    private boolean[][] mOccupied;
    // shows where the dragged item would be dropped
    private ImageView mDragOutline;

    // modes of createArea
    private static final int MODE_DRAG_OVER = 0;
    private static final int MODE_ON_DROP = 1;
    private static final int MODE_ON_DROP_EXTERNAL = 2;

    /**
     * The drag outline is added to the container as a child but not to mItemsList, so the grid
     * maps and reLayout never see it.
     */
    public CellLayout(ViewGroup container) {
        mContainer = container;
        mRow = LConfig.LauncherPage.row;
        mColumn = LConfig.LauncherPage.column;
        mOccupied = new boolean[mColumn][mRow];
        mCellViews = new View[mRow * mColumn];
        mDragOutline = new ImageView(container.getContext());
        // Stays hidden until createArea finds an area in drag-over mode.
        mDragOutline.setVisibility(View.INVISIBLE);
        mContainer.addView(mDragOutline);
    }

    /**
     * Cell coordinates of an item in the layout; while a drag makes room for the
     * dragged item, the item is shown at the temporary cell tmpCellX/tmpCellY.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Mirror of the item's ItemData cell, copied in by updateViewMap.
         */
        public int cellX;
        public int cellY;
        /**
         * Cell where a drag preview shows the item; read only while useTmpCoords is true.
         */
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;

        /**
         * Temporary cells start equal to the real ones, so turning useTmpCoords on without setting
         * them moves nothing.
         */
        public LayoutParams(int cellX, int cellY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.cellX = cellX;
            this.cellY = cellY;
            tmpCellX = cellX;
            tmpCellY = cellY;
        }
    }

    /**
     * Checks the grid size first, so the cell sizes below divide by the current counts. If the
     * container has no size yet, the old cell size and positions stay. Example: width 1080,
     * leftMargin 40 and 4 columns give cellWidth (1080 - 40 - 40) / 4 = 250.
     */
    public void reLayout() {
        if (mRow != LConfig.LauncherPage.row || mColumn != LConfig.LauncherPage.column) {
            onGridChanged();
        }
        int width = mContainer.getWidth();
        int height = mContainer.getHeight();
        if (width > 0 && height > 0) {
            mCellWidth = (width - LConfig.LauncherPage.leftMargin - LConfig.LauncherPage.leftMargin)/mColumn;
            mCellHeight = (height - LConfig.LauncherPage.topMargin - LConfig.LauncherPage.bottomMargin)/mRow;
            int count = mItemsList.size();
            for (int i = 0; i < count; i++) {
                View v = mItemsList.get(i);
                // Gone items keep their cells but are neither measured nor placed.
                if (v.getVisibility() == View.GONE) {
                    continue;
                }
                AppItemInfo appItemInfo = ((AppItem)v).getInfo();
                ItemData itemData=appItemInfo.getData();
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                int w = itemData.spanX * mCellWidth;
                int h = itemData.spanY * mCellHeight;
                // During a drag preview the temporary cell wins over the stored one, so pushed
                // items show where they would go.
                int x = (lp.useTmpCoords ? lp.tmpCellX : itemData.cellX) * mCellWidth + LConfig.LauncherPage.leftMargin;
                int y = (lp.useTmpCoords ? lp.tmpCellY : itemData.cellY) * mCellHeight + LConfig.LauncherPage.topMargin;

                int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

                // Exact specs force the item to fill its span of whole cells.
                v.measure(widthSpec,heightSpec);
                v.layout(x, y, x + w, y + h);
            }
        }
    }

    /**
     * 在布局上增加一个应用程序.
     *
     * @param v 视图或组件
     * @return 成功返回true, 失败返回false
     */
    public boolean addItemToLayout(View v) {
        // Only AppItem views with info are accepted. The item's ItemData is changed in place:
        // spans out of range become the full grid size, and the cell is replaced by the first
        // vacant one when it is unset, overflows the grid or is already taken. Example on a 4x4
        // grid: spanX 0 becomes 4, so the item needs a vacant full-width row.
        if (v instanceof AppItem){
            AppItem appItem=(AppItem) v;
            AppItemInfo appItemInfo=appItem.getInfo();
            if (appItem.getInfo() == null) {
                return false;
            }

            ItemData itemData=appItemInfo.getData();
            if (itemData.spanX < 1 || itemData.spanX > mColumn) {
                itemData.spanX = mColumn;
            }
            if (itemData.spanY < 1 || itemData.spanY > mRow) {
                itemData.spanY = mRow;
            }

            int[] vacantCell = new int[2];
            // Fails when no vacant area of this span exists anywhere, before the item's own cell
            // is even looked at; the call also refreshes the maps that the occupation check below
            // reads.
            if (!getVacantCell(vacantCell, itemData.spanX, itemData.spanY)) {
                return false;
            }

            if (itemData.cellX < 0 || itemData.cellY < 0) {
                itemData.cellX = vacantCell[0];
                itemData.cellY = vacantCell[1];
            }

            if (itemData.cellX + itemData.spanX > mColumn ||
                    itemData.cellY + itemData.spanY > mRow) {
                itemData.cellX = vacantCell[0];
                itemData.cellY = vacantCell[1];
            }
            // True means at least one cell of the area is taken, and the item then goes to the
            // vacant cell found above.
            boolean isOk = checkCellsOccupation(itemData.cellX, itemData.cellY,
                    itemData.spanX, itemData.spanY);
            if (isOk) {
                itemData.cellX = vacantCell[0];
                itemData.cellY = vacantCell[1];
            }

            if (itemData.cellX < 0 ||
                    itemData.cellX + itemData.spanX > mColumn ||
                    itemData.cellY < 0 ||
                    itemData.cellY + itemData.spanY > mRow) {
                return false;
            }
            // A view can have only one parent, so it is detached from any previous container
            // first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            v.setLayoutParams(new LayoutParams(itemData.cellX, itemData.cellY));
            mContainer.addView(v);
            mItemsList.add(v);
            // Placed without animation; its size depends on the cell size from the last reLayout.
            reLayoutItem(v, false);
            // Rebuilds the maps so the new item's cells count as taken for the next add.
            updateViewMap();
            return true;
        }else
            return false;
    }

    /**
     * Views not in the list are ignored; the maps are rebuilt so the freed cells are vacant at
     * once.
     */
    public void removeItemInLayout(View v) {
        if (mItemsList.contains(v)) {
            mItemsList.remove(v);
            mContainer.removeView(v);
            updateViewMap();
        }
    }

    /**
     * Removal comes first, so sItem's cells are free and tItem can take the same cells if its
     * ItemData points there.
     */
    public void changeItemTypeInLayout(AppItem sItem, AppItem tItem) {
        removeItemInLayout(sItem);
        addItemToLayout(tItem);
    }

    /**
     * dragCell is {column, row}; the answer comes from the map as of its last rebuild, and cells
     * outside the grid give null instead of an index error.
     */
    public View getAppItem(int[] dragCell) {
        if (dragCell[0] < 0 || dragCell[0] >= mColumn || dragCell[1] < 0 || dragCell[1] >= mRow) {
            return null;
        }
        return mCellViews[dragCell[1] * mColumn + dragCell[0]];
    }

    /**
     * Counts free cells in mOccupied, so the result is only as current as the last updateViewMap
     * or markCellsAsOccupiedForView.
     */
    public int getEmptyCellCount() {
        int count = 0;
        for (int i = 0; i < mColumn; i++) {
            for (int j = 0; j < mRow; j++) {
                if (!mOccupied[i][j]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Rebuilds the maps before searching, so the answer reflects every item's current ItemData;
     * cellXY receives {column, row}.
     */
    public boolean getVacantCell(int[] cellXY, int spanX, int spanY) {
        updateViewMap();
        return findVacantCell(cellXY, spanX, spanY, mColumn, mRow, mOccupied);
    }

    /**
     * Width and height are both divided by LConfig.systemCellWidth and passed through Math.ceil,
     * then capped at the grid size.
     */
    public int[] computeSpanForItem(int width, int height) {
        int spanX = (int) Math.ceil(width / LConfig.systemCellWidth);
        int spanY = (int) Math.ceil(height / LConfig.systemCellWidth);
        if (spanX > mColumn) {
            spanX = mColumn;
        }
        if (spanY > mRow) {
            spanY = mRow;
        }
        return new int[]{spanX, spanY};
    }

    /**
     * Returns true as soon as any cell of the area is taken; indices are not checked, so callers
     * must keep the area inside the grid.
     */
    private boolean checkCellsOccupation(int cellX, int cellY, int spanH, int spanV) {
        for (int i = cellY; i < cellY + spanV; i++) {
            for (int j = cellX; j < cellX + spanH; j++) {
                if (mOccupied[j][i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First fit: rows from the top, then columns from the left, so the result is the topmost, then
     * leftmost, area that is wholly free. Example: on a 4-column grid with only (0,0) taken, a 2x1
     * span gives (1,0). The loop bounds keep every tested cell inside xCount by yCount.
     */
    private boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount, int yCount, boolean[][] occupied) {
        boolean clear;
        for (int y = 0; y + spanY - 1 < yCount; y++) {
            for (int x = 0; x + spanX - 1 < xCount; x++) {
                clear = !occupied[x][y];
                for (int dx = x; dx < x + spanX; dx++) {
                    for (int dy = y; dy < y + spanY; dy++) {
                        // Once a taken cell is found, clear stays false and the breaks end both
                        // inner loops.
                        clear = clear ? !occupied[dx][dy] : clear;
                        if (!clear) {
                            break;
                        }
                    }
                    if (!clear) {
                        break;
                    }
                }
                if (clear) {
                    vacant[0] = x;
                    vacant[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Computes the pixel rectangle the same way reLayout does, measures the view, and then either
     * places it at once or animates it there.
     */
    private void reLayoutItem(View v, boolean isAnimate) {

        AppItem appItem=(AppItem) v;
        AppItemInfo appItemInfo=appItem.getInfo();
        ItemData itemData=appItemInfo.getData();
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        int w = itemData.spanX * mCellWidth;
        int h = itemData.spanY * mCellHeight;
        int x = (lp.useTmpCoords ? lp.tmpCellX : itemData.cellX) * mCellWidth + LConfig.LauncherPage.leftMargin;
        int y = (lp.useTmpCoords ? lp.tmpCellY : itemData.cellY) * mCellHeight + LConfig.LauncherPage.topMargin;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        v.measure(widthSpec,heightSpec);

//        セルに対しての位置を再設定
        if (!isAnimate) {
            v.layout(x, y, x + w, y + h);
        } else {
            createRelayoutAnimator(v, x, y, w, h);
        }

    }

    /**
     * Both branches end with the view laid out at the target rectangle, so its real bounds match
     * the cell once the animation is over.
     */
    private void createRelayoutAnimator(final View v, final int left,
                                        final int top, final int width, final int height) {

        if (LConfig.usePropertyAnimation){
            // Animates the four bounds through View's setLeft, setTop, setRight and setBottom;
            // with one value given, each starts from the view's current bound.
            PropertyValuesHolder holderLeft =
                    PropertyValuesHolder.ofInt("left", left);
            PropertyValuesHolder holderTop =
                    PropertyValuesHolder.ofInt("top", top);
            PropertyValuesHolder holderRight =
                    PropertyValuesHolder.ofInt("right", left + width);
            PropertyValuesHolder holderBottom =
                    PropertyValuesHolder.ofInt("bottom", top + height);

            ObjectAnimator oa  = ObjectAnimator.ofPropertyValuesHolder(v,
                    holderLeft, holderTop, holderRight, holderBottom);
            oa.setDuration(350);
            oa.setInterpolator(new AccelerateDecelerateInterpolator());

            oa.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    v.layout(left, top, left + width, top + height);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel also lays out the final rectangle, so an interrupted move does not
                    // leave the view halfway.
                    v.layout(left, top, left + width, top + height);
                    cancelled = true;
                }
            });
            oa.start();
        }else {
            // TranslateAnimation only moves the drawing, so the offset is taken from the current
            // real position to the target.
            int dx = left - v.getLeft();
            int dy = top - v.getTop();
            TranslateAnimation tran = new TranslateAnimation(0, dx, 0, dy);
            tran.setDuration(200);
            // Fill-after keeps the moved drawing in place until the listener below lays the view
            // out for real.
            tran.setFillAfter(true);
            tran.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before the layout so the translation is not added
                    // on top of the new bounds.
                    v.clearAnimation();
                    v.layout(left, top, left + width, top + height);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(tran);
        }
    }

    /**
     * Moves item from fromCell to the area at toCell, both given as {column, row}. It first tries
     * to push every item under the target area one step aside. If that fails and all of those
     * items lie fully inside the area, it swaps them into the space the item leaves. Returns true
     * when something moved, and false when the target equals the start or no arrangement is found.
     */
    public boolean moveItemTo(View item, int[] fromCell, int[] toCell) {
        int[] rBToCell = new int[2];
        int[] spans = new int[2];
        AppItemInfo appItemInfo=((AppItem)item).getInfo();
        ItemData itemData=appItemInfo.getData();
        spans[0] = (int) itemData.spanX;
        spans[1] = (int) itemData.spanY;
        // Shifts the target area back so it fits in the grid. Example: 4 columns, spanX 2 and
        // toCell column 3 give 3 + 2 > 4, so the area starts at column 2.
        if (toCell[0] + spans[0] <= mColumn && toCell[1] + spans[1] <= mRow) {
            rBToCell[0] = toCell[0];
            rBToCell[1] = toCell[1];
        } else if (toCell[0] + spans[0] <= mColumn  && toCell[1] + spans[1] > mRow) {
            rBToCell[0] = toCell[0];
            rBToCell[1] = mRow - spans[1];
        } else if (toCell[0] + spans[0] > mColumn && toCell[1] + spans[1] <= mRow) {
            rBToCell[0] = mColumn - spans[0];
            rBToCell[1] = toCell[1];
        } else if (toCell[0] + spans[0] > mColumn && toCell[1] + spans[1] > mRow) {
            rBToCell[0] = mColumn - spans[0];
            rBToCell[1] = mRow - spans[1];
        } else {
            return false;
        }
        if (fromCell[0] == rBToCell[0] && fromCell[1] == rBToCell[1]) { // 拖动后还在原位置
            return false;
        }
        // Directions are 0 up, 1 down, 2 left and 3 right, as testCells and moveItems use them.
        // The order first tries to push covered items toward the side the item came from: a move
        // left tries right first, a move right tries left first, a move up tries down first, and
        // any other move tries up first.
        int[] directions = new int[]{0, 1, 2, 3};
        if (fromCell[0] > rBToCell[0]) {
            int[] dir = new int[]{3, 2, 0, 1};
            directions = dir;
        } else if (fromCell[0] < rBToCell[0]) {
            int[] dir = new int[]{2, 3, 0, 1};
            directions = dir;
        } else if (fromCell[1] > rBToCell[1]) {
            int[] dir = new int[]{1, 0, 2, 3};
            directions = dir;
        }

        // Trial copy of the map, so pushes can be tested without touching mCellViews.
        View[] cellViewsTmp = new View[mColumn * mRow];
        for (int i = 0; i < mColumn * mRow; i++) {
            cellViewsTmp[i] = mCellViews[i];
        }

        // The item's own cells count as free in the trial, so it can push items into the space it
        // leaves.
        for (int j = fromCell[0]; j < fromCell[0] + spans[0]; j++) {
            for (int k = fromCell[1]; k < fromCell[1] + spans[1]; k++) {
                if (j >= mColumn || k >= mRow){continue;}
                cellViewsTmp[mColumn * k + j] = null;
            }
        }

        // Distinct items under the target area, in column-by-column scan order.
        ArrayList<View> vList = new ArrayList<View>();
        for (int j = rBToCell[0]; j < rBToCell[0] + spans[0]; j++) {
            for (int k = rBToCell[1]; k < rBToCell[1] + spans[1]; k++) {
                View v = cellViewsTmp[mColumn * k + j];
                if (v != null && !vList.contains(v)) {
                    vList.add(v);
                }
            }
        }

        ArrayList<int[]> cList = new ArrayList<int[]>();
        int[] dList = new int[mRow * mColumn];
        int count = vList.size();
        boolean moved = false;
        if (count > 0) {
            for (int dd = 0; dd < count; dd++) {
                View v = vList.get(dd);
                if (v == null) {
                    continue;
                }
                AppItemInfo vItemInfo=((AppItem)v).getInfo();
                ItemData vItemData=vItemInfo.getData();
                // Frees this covered item's cells in the trial map before testing where it can go.
                for (int j = vItemData.cellX; j < vItemData.cellX + vItemData.spanX; j++) {
                    for (int k = vItemData.cellY; k < vItemData.cellY + vItemData.spanY; k++) {
                        if (j >= mColumn || k >= mRow){continue;}
                        cellViewsTmp[mColumn * k + j] = null;
                    }
                }

                // The target area is claimed for the dragged item, so no push can land there.
                for (int j = rBToCell[0]; j < rBToCell[0] + spans[0]; j++) {
                    for (int k = rBToCell[1]; k < rBToCell[1] + spans[1]; k++) {
                        if (j >= mColumn || k >= mRow){continue;}
                        cellViewsTmp[mColumn * k + j] = item;
                    }
                }
                // Candidate cells just beyond the target area: cellYX0 to the left, cellYX1 below,
                // cellYX2 to the right and cellYX3 above. The array below lists them by direction
                // number, so directions[i] picks the matching one.
                int[] cellYX0 = new int[]{rBToCell[0] - vItemData.spanX, vItemData.cellY};
                int[] cellYX1 = new int[]{vItemData.cellX, rBToCell[1] + spans[1]};
                int[] cellYX2 = new int[]{rBToCell[0] + spans[0], vItemData.cellY};
                int[] cellYX3 = new int[]{vItemData.cellX, rBToCell[1] - vItemData.spanY};

                int[][] cellYX = new int[][]{cellYX3, cellYX1, cellYX0, cellYX2};
                int[][] cellYXTmp = new int[4][2];

                for (int i = 0; i < 4; i++) {
                    cellYXTmp[i] = cellYX[directions[i]];
                }
                for (int i = 0; i < 4; i++) {
                    int[] tmp2 = cellYXTmp[i];
                    // On success testCells also claims the cells in the trial map, so later items
                    // see this one as placed.
                    boolean canMove = testCells(v, tmp2, directions[i], cellViewsTmp);
                    if (canMove) {
                        cList.add(tmp2);
                        dList[cList.size() - 1] = directions[i];
                        // Setting i to 4 ends the loop after the first direction that works.
                        i = 4;
                    }
                }
            }
            // Every covered item could be pushed, so the trial results are replayed on the real
            // data.
            if (count == cList.size() && count > 0) {
                AppItemInfo itemToItemInfo=((AppItem)item).getInfo();
                ItemData itemToItemData=itemToItemInfo.getData();
                itemToItemData.cellX=rBToCell[0];
                itemToItemData.cellY = rBToCell[1];
                reLayoutItem(item, false);
                for (int i = 0; i < count; i++) {
                    View v = vList.get(i);
                    int dir = dList[i];
                    int[] cell = cList.get(i);
                    // moveItems reads mCellViews, which keeps the positions from before this move
                    // until the rebuild below.
                    moveItems(v, cell, dir);
                }
                moved = true;
            } else {
                // Fallback swap, allowed only when every covered item lies fully inside the target
                // area; isOver marks one that sticks out, and then nothing moves and false is
                // returned.
                boolean isOver = false;
                for (int i = 0; i < vList.size(); i++) {
                    AppItem vv = (AppItem)vList.get(i);
                    ItemData vvData = vv.getInfo().getData();
                    if (vvData.cellX < rBToCell[0] || vvData.cellX + vvData.spanX > rBToCell[0] + spans[0]
                            || vvData.cellY < rBToCell[1] || vvData.cellY + vvData.spanY > rBToCell[1] + spans[1]) {
                        isOver = true;
                    }
                }
                if (!isOver) {
                    AppItemInfo itemToItemInfo=((AppItem)item).getInfo();
                    ItemData itemToItemData=itemToItemInfo.getData();
                    itemToItemData.cellX=rBToCell[0];
                    itemToItemData.cellY = rBToCell[1];
                    reLayoutItem(item, false);
                    ArrayList<View> vTmpList = new ArrayList<View>();
                    for (int i = 0; i < vList.size(); i++) {

                        AppItem v = (AppItem)vList.get(i);
                        AppItemInfo vItemInfo=v.getInfo();
                        ItemData vItemData=vItemInfo.getData();

                        // Shifts the covered item back by the offset the dragged item moved.
                        // Example: a 1x1 item moved from (0,0) to (2,0) over another 1x1 at (2,0)
                        // sends that one to (0 + 2 - 2, 0) = (0,0), a swap.
                        int cellX = fromCell[0] + (int) vItemData.cellX -  rBToCell[0];
                        int cellY = fromCell[1] + (int) vItemData.cellY -  rBToCell[1];

                        // When the shifted area still lies inside the target area, as happens when
                        // the start and target areas overlap, the item is handled below once the
                        // map is rebuilt.
                        if (cellX >= rBToCell[0]
                                && cellX + vItemData.spanX <= rBToCell[0] + spans[0]
                                && cellY >= rBToCell[1]
                                && cellY + vItemData.spanY <= rBToCell[1] + spans[1]) {

                            vTmpList.add(v);
                        } else {
                            vItemData.cellX = cellX;
                            vItemData.cellY = cellY;
                            reLayoutItem(v, true);
                        }
                    }
                    // Rebuilt before the search below, so the search sees the dragged item and the
                    // swapped items at their new cells.
                    updateViewMap();
                    for(int i = 0; i < vTmpList.size(); i++) {
                        AppItem v = (AppItem)vTmpList.get(i);
                        AppItemInfo vvItemInfo=v.getInfo();
                        ItemData vvItemData=vvItemInfo.getData();
                        int cellX = fromCell[0] + (int) vvItemData.cellX -  rBToCell[0];
                        int cellY = fromCell[1] + (int) vvItemData.cellY -  rBToCell[1];

                        boolean find = false;
                        // Scans the start area, row by row, for the first free spot of this item's
                        // span that is not wholly inside the target area.
                        search:
                        for(int tt = fromCell[1] ; tt + vvItemData.spanY <= fromCell[1] + spans[1]; tt ++) {
                            for(int t = fromCell[0]; t + vvItemData.spanX <= fromCell[0] + spans[0]; t ++) {
                                find = mOccupied[t][tt];
                                for (int dx = t; dx < t + vvItemData.spanX; dx++) {
                                    for (int dy = tt; dy < tt + vvItemData.spanY; dy++) {
                                        find = find ? find : mOccupied[dx][dy];
                                        if (find) {
                                            break;
                                        }
                                    }
                                    if (find) {
                                        break;
                                    }
                                }
                                if(!find){
                                    if ( (t < rBToCell[0] || t + vvItemData.spanX > rBToCell[0] + spans[0] ||
                                            tt < rBToCell[1] || tt + vvItemData.spanY > rBToCell[1] + spans[1])) {
                                        cellX = t;
                                        cellY = tt;
                                        vvItemData.cellX = cellX;
                                        vvItemData.cellY = cellY;
                                        reLayoutItem(v, true);
                                        updateViewMap();
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    moved = true;
                } else {
                    return false;
                }
            }
            updateViewMap();
        } else {
            // Nothing lies under the target area, so the item just moves there.
            AppItemInfo itemToItemInfo=((AppItem)item).getInfo();
            ItemData itemToItemData=itemToItemInfo.getData();
            itemToItemData.cellX=rBToCell[0];
            itemToItemData.cellY = rBToCell[1];
            reLayoutItem(item, false);
            moved = true;
            updateViewMap();
        }

        return moved;

    }

    /**
     * Recursive trial push on cellViewsTmp. It checks that v fits at toCell inside the grid and,
     * when other items are there, tries to push each of them further in the same direction. Only
     * occupants lying fully inside the area are pushed; an occupant that sticks out is skipped, so
     * the number of successes cannot reach vList.size() and the call returns false. On success the
     * area is marked as v's, and marks made by successful inner calls stay even when the outer
     * call fails.
     */
    private boolean testCells(View v, int[] toCell, int direction, View[] cellViewsTmp) {
        AppItemInfo vItemInfo=((AppItem)v).getInfo();
        ItemData vItemData=vItemInfo.getData();
        ArrayList<Boolean> result = new ArrayList<Boolean>();
        int[] span = new int[]{(int) vItemData.spanX, (int) vItemData.spanY};
        if (toCell[0] < 0 || toCell[1] < 0 || toCell[0] + span[0] > mColumn || toCell[1] + span[1] > mRow) {
            return false;
        }
        ArrayList<View> vList = new ArrayList<View>();

        for (int j = toCell[0]; j < toCell[0] + span[0]; j++) {
            for (int k = toCell[1]; k < toCell[1] + span[1]; k++) {
                View v2 = cellViewsTmp[mColumn * k + j];
                if (v2 != null && !vList.contains(v2) && v2 != v) {
                    vList.add(v2);
                }
            }
        }
        if (vList.size() == 0) {
            for (int j = toCell[0]; j < toCell[0] + span[0]; j++) {
                for (int k = toCell[1]; k < toCell[1] + span[1]; k++) {
                    if (j >= mColumn || k >= mRow){continue;}
                    cellViewsTmp[mColumn * k + j] = v;
                }
            }
            return true;
        }
        for (int i = 0; i < vList.size(); i++) {
            View tmpV = vList.get(i);
            if (tmpV == null) {
                continue;
            }
            AppItemInfo cItemInfo=((AppItem)tmpV).getInfo();
            ItemData cItemData=cItemInfo.getData();
            if (cItemData.cellX < toCell[0] ||
                    cItemData.cellX + cItemData.spanX > toCell[0] + vItemData.spanX ||
                    cItemData.cellY < toCell[1]	||
                    cItemData.cellY + cItemData.spanY > toCell[1] + vItemData.spanY
                    ) {
                continue;
            }
            // Each direction from 0 to 3 replaces this default below.
            int[] cellYX = new int[]{(int) cItemData.cellX, cItemData.cellY - span[1]};
            if (direction == 0) {
                // Direction 0 places the occupant right above the area, 1 right below it, 2 to its
                // left and 3 to its right.
                cellYX = new int[]{(int) cItemData.cellX, toCell[1] - cItemData.spanY};
            } else if (direction == 1) {
                cellYX = new int[]{(int) cItemData.cellX, toCell[1] + span[1]};
            } else if (direction == 2) {
                cellYX = new int[]{toCell[0] - (int) cItemData.spanX, cItemData.cellY};
            } else if (direction == 3) {
                cellYX = new int[]{toCell[0] + span[0], cItemData.cellY};
            }
            boolean canMove = testCells(tmpV, cellYX, direction, cellViewsTmp);
            if (canMove) {
                result.add(true);
            }
            // Checked after each occupant, so the call succeeds once the last one has been pushed.
            if(result.size() == vList.size()){
                for (int j = toCell[0]; j < toCell[0] + span[0]; j++) {
                    for (int k = toCell[1]; k < toCell[1] + span[1]; k++) {
                        if (j >= mColumn || k >= mRow){continue;}
                        cellViewsTmp[mColumn * k + j] = v;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Real counterpart of testCells: it moves v to toCell, first pushing, recursively in the same
     * direction, the items it finds there in mCellViews. It returns without moving v when the
     * target leaves the grid. ItemData changes at once, but mCellViews is not rebuilt here, so the
     * recursion sees the map from before the whole move.
     */
    private void moveItems(View v, int[] toCell, int direction) {
        ArrayList<View> vList = new ArrayList<View>();
        AppItemInfo vItemInfo=((AppItem)v).getInfo();
        ItemData vItemData=vItemInfo.getData();
        if (toCell[0] < 0 || toCell[1] < 0 || toCell[0] +  vItemData.spanX > mColumn || toCell[1] + vItemData.spanY > mRow) {
            return;
        }

        for (int j = toCell[0]; j < toCell[0] + vItemData.spanX; j++) {
            for (int k = toCell[1]; k < toCell[1] + vItemData.spanY; k++) {
                View v2 = mCellViews[mColumn * k + j];
                if (v2 != null && !vList.contains(v2) && v2 != v) {
                    vList.add(v2);
                    AppItemInfo cItemInfo=((AppItem)v2).getInfo();
                    ItemData cItemData=cItemInfo.getData();

                    // Only items lying fully inside the target area are pushed further
                    if (cItemData.cellX >= toCell[0] &&
                            cItemData.cellX + cItemData.spanX <= toCell[0] + vItemData.spanX
                            && cItemData.cellY >= toCell[1] &&
                            cItemData.cellY + cItemData.spanY <= toCell[1] + vItemData.spanY) {

                        int[] cellYX = new int[]{(int) cItemData.cellX, cItemData.cellY - vItemData.spanY};
                        if (direction == 0) {
                            cellYX = new int[]{(int) cItemData.cellX, toCell[1] - cItemData.spanY};
                        } else if (direction == 1) {
                            cellYX = new int[]{(int) cItemData.cellX, toCell[1] + vItemData.spanY};
                        } else if (direction == 2) {
                            cellYX = new int[]{toCell[0] - (int) cItemData.spanX, cItemData.cellY};
                        } else if (direction == 3) {
                            cellYX = new int[]{toCell[0] + (int) vItemData.spanX, cItemData.cellY};
                        }
                        moveItems(v2, cellYX, direction);
                    }
                }
            }
        }

        vItemData.cellX=toCell[0];
        vItemData.cellY = toCell[1];
        reLayoutItem(v, true);
    }

    /**
     * Clears both maps and refills them from every item's ItemData, also copying the cell into its
     * LayoutParams. Items with a negative cell are left out. Where items overlap, mCellViews holds
     * the one that comes later in mItemsList.
     */
    private void updateViewMap() {
        for (int i = 0; i < mRow; i++) {
            for (int j = 0; j < mColumn; j++) {
                mOccupied[j][i] = false;
                mCellViews[mColumn * i +j] = null;
            }
        }
        for (int i = 0; i < mItemsList.size(); i++) {
            AppItemInfo appItemInfo=((AppItem) mItemsList.get(i)).getInfo();
            ItemData appItemData =appItemInfo.getData();
            int x = (int) appItemData.cellX;
            int y = (int) appItemData.cellY;
            int w = (int) appItemData.spanX;
            int h = (int) appItemData.spanY;
            LayoutParams lp = (LayoutParams) mItemsList.get(i).getLayoutParams();
            lp.cellX = x;
            lp.cellY = y;
            if (x > -1 && y > -1) {
                for (int j = x; j < x + w; j++) {
                    for (int k = y; k < y + h; k++) {
                        // cells beyond a grid made smaller stay out of the map
                        if (j >= mColumn || k >= mRow) {
                            continue;
                        }
                        mOccupied[j][k] = true;
                        mCellViews[mColumn * k + j] = ((View)mItemsList.get(i));
                    }
                }
            }
        }
    }

    // the grid size was changed in the settings: items that no longer fit go to vacant cells
    private void onGridChanged() {
        // New maps are allocated for the new size. Items whose area overflows the new grid are
        // taken out of the list, so the vacant search sees only the items that still fit.
        mRow = LConfig.LauncherPage.row;
        mColumn = LConfig.LauncherPage.column;
        mOccupied = new boolean[mColumn][mRow];
        mCellViews = new View[mRow * mColumn];
        ArrayList<View> outside = new ArrayList<View>();
        for (View v : mItemsList) {
            ItemData itemData = ((AppItem) v).getInfo().getData();
            if (itemData.cellX + itemData.spanX > mColumn || itemData.cellY + itemData.spanY > mRow) {
                outside.add(v);
            }
        }
        mItemsList.removeAll(outside);
        // Each overflowing item is put back into the list right after its search, so the next
        // search counts its cells as taken. An item with no vacant area keeps its old cell, and
        // updateViewMap leaves out the part of it beyond the grid.
        for (View v : outside) {
            ItemData itemData = ((AppItem) v).getInfo().getData();
            itemData.spanX = Math.min(itemData.spanX, mColumn);
            itemData.spanY = Math.min(itemData.spanY, mRow);
            int[] vacantCell = new int[2];
            if (getVacantCell(vacantCell, itemData.spanX, itemData.spanY)) {
                itemData.cellX = vacantCell[0];
                itemData.cellY = vacantCell[1];
            }
            mItemsList.add(v);
        }
        updateViewMap();
    }

    /**
     * Maps a point of the page to a cell, and tells where the point lies relative
     * to the icon in that cell (MIDDLE = on the icon).
     */
    public MapResult getTargetCell(int x, int y) {
        MapResult mapResult = new MapResult();
        float cellW = mCellWidth;
        float cellH = mCellHeight;
        float posX = x - LConfig.LauncherPage.leftMargin;
        float posY = y - LConfig.LauncherPage.topMargin;

        // Points outside the grid are clamped to the edge cell, so the result is always a valid
        // cell.
        int column = Math.max(0, Math.min((int) Math.floor(posX / cellW), mColumn - 1));
        int row = Math.max(0, Math.min((int) Math.floor(posY / cellH), mRow - 1));
        mapResult.setColumn(column);
        mapResult.setRow(row);
        mapResult.setNum(mColumn * row + column);

        // Example: cell width 100, leftMargin 20, iconWidth 60 and x = 175 give posX 155, column 1
        // and modWidth 55. The icon spans 20 to 80 across the cell, so this point is on it
        // horizontally, and vertically the icon runs from 12 to 72 pixels down the cell.
        float modWidth = posX - column * cellW;
        float modHeight = posY - row * cellH;
        float iconW = LConfig.LauncherPage.iconWidth;
        float buttonLeftLine = (cellW - iconW) / 2;
        float buttonRightLine = buttonLeftLine + iconW;
        // The icon box starts 0.2 icon widths below the top of the cell and is one icon width
        // tall.
        float buttonTopLine = iconW * 0.4f / 2;
        float buttonBottomLine = buttonTopLine + iconW;
        if (modWidth < buttonLeftLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.LEFT);
        } else if (modWidth > buttonRightLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.RIGHT);
        } else if (modHeight < buttonTopLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.TOP);
        } else if (modHeight > buttonBottomLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.BOTTOM);
        } else {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.MIDDLE);
        }
        return mapResult;
    }

    /**
     * Finds the cells for the dragged item (spanX x spanY, centred at x, y of the page),
     * moving other items out of the way when needed, else the nearest vacant area.
     * MODE_DRAG_OVER shows the other items at their temporary cells and the drag outline
     * at the result; MODE_ON_DROP keeps the new cells and moves the dragged item, which
     * is in this layout, there; MODE_ON_DROP_EXTERNAL keeps the new cells of the other
     * items so that a new item can be added at resultCell. resultCell is {-1, -1} when
     * there is no room.
     */
    public void createArea(int x, int y, int minSpanX, int minSpanY, int spanX, int spanY,
                           AppItem dragItem, int[] resultCell, int[] resultSpan, int mode) {
        // Receives the new cells of every item except the dragged one.
        HashMap<View, int[]> solution = new HashMap<View, int[]>();
        int[] cell = findArea(x, y, spanX, spanY, dragItem, solution);
        resultCell[0] = cell[0];
        resultCell[1] = cell[1];
        // Spans are -1 as well when there is no room.
        resultSpan[0] = cell[0] == -1 ? -1 : spanX;
        resultSpan[1] = cell[0] == -1 ? -1 : spanY;

        boolean ownItem = mItemsList.contains(dragItem);
        // No room, or a drop of an item this layout does not hold: previews are undone and nothing
        // is kept.
        if (cell[0] == -1 || (mode == MODE_ON_DROP && !ownItem)) {
            revertTempState();
            if (mode == MODE_DRAG_OVER) {
                setDragOutlineVisibility(View.INVISIBLE);
            }
            return;
        }

        if (mode == MODE_DRAG_OVER) {
            for (View v : mItemsList) {
                if (v == dragItem) {
                    continue;
                }
                // Never null here, since solution holds every item except the dragged one.
                int[] target = solution.get(v);
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                int shownX = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
                int shownY = lp.useTmpCoords ? lp.tmpCellY : lp.cellY;
                lp.tmpCellX = target[0];
                lp.tmpCellY = target[1];
                lp.useTmpCoords = true;
                // Only items whose shown cell changes are animated, so repeated drag-over calls at
                // the same spot do not restart animations.
                if (shownX != target[0] || shownY != target[1]) {
                    reLayoutItem(v, true);
                }
            }
            setDragOutlineLayout(cell[0] * mCellWidth + LConfig.LauncherPage.leftMargin,
                    cell[1] * mCellHeight + LConfig.LauncherPage.topMargin,
                    spanX * mCellWidth, spanY * mCellHeight);
            setDragOutlineVisibility(View.VISIBLE);
        } else {
            // MODE_ON_DROP and MODE_ON_DROP_EXTERNAL: the new cells are kept
            for (View v : mItemsList) {
                ItemData itemData = ((AppItem) v).getInfo().getData();
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                int shownX = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
                int shownY = lp.useTmpCoords ? lp.tmpCellY : lp.cellY;
                // In an external drop the dragged item is not in the list, so every item here
                // takes its cell from solution.
                int[] target = (v == dragItem) ? cell : solution.get(v);
                itemData.cellX = target[0];
                itemData.cellY = target[1];
                // Temporary cells are dropped because the new cell is now the stored one.
                lp.useTmpCoords = false;
                if (v == dragItem) {
                    // the drop animation needs the item at its place now
                    reLayoutItem(v, false);
                } else if (shownX != target[0] || shownY != target[1]) {
                    reLayoutItem(v, true);
                }
            }
            // The maps and the stored locations follow the new cells; the cast requires the
            // container to be a LauncherPage.
            updateViewMap();
            ((LauncherPage) mContainer).updateItemLocationsInDatabase();
        }
    }

    /**
     * Returns {-1, -1} when the span is larger than the grid or no vacant area exists. It first
     * tries to put the item at the cell nearest x, y and move the items it covers. If that fails,
     * it takes the vacant area whose centre is nearest x, y and keeps every other item where it
     * is.
     */
    private int[] findArea(int x, int y, int spanX, int spanY, View dragItem, HashMap<View, int[]> solution) {
        if (spanX > mColumn || spanY > mRow) {
            return new int[] { -1, -1 };
        }
        int[] cell = findNearestCell(x, y, spanX, spanY);
        if (findReorderSolution(cell[0], cell[1], spanX, spanY, dragItem, solution)) {
            return cell;
        }

        // no room at the nearest cell: the nearest vacant area, nothing moved
        solution.clear();
        boolean[][] occupied = new boolean[mColumn][mRow];
        for (View v : mItemsList) {
            if (v == dragItem) {
                continue;
            }
            ItemData itemData = ((AppItem) v).getInfo().getData();
            markCells(occupied, itemData.cellX, itemData.cellY, itemData.spanX, itemData.spanY);
            solution.put(v, new int[] { itemData.cellX, itemData.cellY });
        }
        int[] best = new int[] { -1, -1 };
        float bestDistance = Float.MAX_VALUE;
        for (int cy = 0; cy + spanY <= mRow; cy++) {
            for (int cx = 0; cx + spanX <= mColumn; cx++) {
                if (isAreaVacant(occupied, cx, cy, spanX, spanY)) {
                    // Squared pixel distance from the area's centre to the point. Example:
                    // leftMargin 0, cell width 100, spanX 2 and cx 1 put the centre at x = (1 + 1)
                    // * 100 = 200. Strict less-than keeps the first area found on ties.
                    float dx = LConfig.LauncherPage.leftMargin + (cx + spanX / 2f) * mCellWidth - x;
                    float dy = LConfig.LauncherPage.topMargin + (cy + spanY / 2f) * mCellHeight - y;
                    float distance = dx * dx + dy * dy;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best[0] = cx;
                        best[1] = cy;
                    }
                }
            }
        }
        return best;
    }

    // the top left cell of the spanX x spanY area whose centre is nearest to x, y
    private int[] findNearestCell(int x, int y, int spanX, int spanY) {
        // Subtracting half of the extra span centres the area on the point. Example: cell width
        // 100, margin 0, x = 250 and spanX 2 give posX 2.5, minus 0.5, which is column 2. The
        // clamp below keeps the whole area in the grid.
        float posX = (float) (x - LConfig.LauncherPage.leftMargin) / mCellWidth;
        float posY = (float) (y - LConfig.LauncherPage.topMargin) / mCellHeight;
        int cellX = (int) Math.floor(posX - (spanX - 1) / 2f);
        int cellY = (int) Math.floor(posY - (spanY - 1) / 2f);
        cellX = Math.max(0, Math.min(cellX, mColumn - spanX));
        cellY = Math.max(0, Math.min(cellY, mRow - spanY));
        return new int[] { cellX, cellY };
    }

    /**
     * Puts the dragged item at cellX, cellY and every item it covers at the nearest
     * vacant cells; solution gets the cells of all items but the dragged one.
     */
    private boolean findReorderSolution(int cellX, int cellY, int spanX, int spanY, View dragItem,
                                        HashMap<View, int[]> solution) {
        // The dragged item's area is marked first, so no covered item can be placed into it.
        boolean[][] occupied = new boolean[mColumn][mRow];
        markCells(occupied, cellX, cellY, spanX, spanY);
        ArrayList<View> covered = new ArrayList<View>();
        for (View v : mItemsList) {
            if (v == dragItem) {
                continue;
            }
            ItemData itemData = ((AppItem) v).getInfo().getData();
            // Strict overlap test: items that only touch the area's edge are not covered.
            if (itemData.cellX < cellX + spanX && itemData.cellX + itemData.spanX > cellX
                    && itemData.cellY < cellY + spanY && itemData.cellY + itemData.spanY > cellY) {
                covered.add(v);
            } else {
                markCells(occupied, itemData.cellX, itemData.cellY, itemData.spanX, itemData.spanY);
                solution.put(v, new int[] { itemData.cellX, itemData.cellY });
            }
        }

        // the big items first, they are the hardest to place
        Collections.sort(covered, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                ItemData da = ((AppItem) a).getInfo().getData();
                ItemData db = ((AppItem) b).getInfo().getData();
                return db.spanX * db.spanY - da.spanX * da.spanY;
            }
        });
        // Each covered item goes to the vacant area nearest its own cell by squared cell distance,
        // and on ties the first in scan order wins. Placed items are marked, so later ones cannot
        // use their cells.
        for (View v : covered) {
            ItemData itemData = ((AppItem) v).getInfo().getData();
            int[] best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int cy = 0; cy + itemData.spanY <= mRow; cy++) {
                for (int cx = 0; cx + itemData.spanX <= mColumn; cx++) {
                    if (isAreaVacant(occupied, cx, cy, itemData.spanX, itemData.spanY)) {
                        int dx = cx - itemData.cellX;
                        int dy = cy - itemData.cellY;
                        if (dx * dx + dy * dy < bestDistance) {
                            bestDistance = dx * dx + dy * dy;
                            best = new int[] { cx, cy };
                        }
                    }
                }
            }
            // If one item cannot be placed, the whole solution fails.
            if (best == null) {
                return false;
            }
            markCells(occupied, best[0], best[1], itemData.spanX, itemData.spanY);
            solution.put(v, best);
        }
        return true;
    }

    /**
     * Clips the area to the grid, so negative or overflowing cells mark only the part inside it.
     */
    private void markCells(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
        for (int x = Math.max(cellX, 0); x < cellX + spanX && x < mColumn; x++) {
            for (int y = Math.max(cellY, 0); y < cellY + spanY && y < mRow; y++) {
                occupied[x][y] = true;
            }
        }
    }

    /**
     * No clipping here: callers only pass areas that lie inside the grid.
     */
    private boolean isAreaVacant(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds one item's cells to both maps without clearing them first; items not in this layout are
     * ignored.
     */
    public void markCellsAsOccupiedForView(AppItem view) {
        if (!mItemsList.contains(view)) {
            return;
        }
        ItemData itemData = view.getInfo().getData();
        for (int x = Math.max(itemData.cellX, 0); x < itemData.cellX + itemData.spanX && x < mColumn; x++) {
            for (int y = Math.max(itemData.cellY, 0); y < itemData.cellY + itemData.spanY && y < mRow; y++) {
                mOccupied[x][y] = true;
                mCellViews[mColumn * y + x] = view;
            }
        }
    }

    // moves the items shown at temporary cells back to their cells
    public void revertTempState() {
        // Only items in preview are touched, and only those whose temporary cell differed are
        // animated back.
        for (View v : mItemsList) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (lp.useTmpCoords) {
                boolean moved = lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY;
                lp.useTmpCoords = false;
                lp.tmpCellX = lp.cellX;
                lp.tmpCellY = lp.cellY;
                if (moved) {
                    reLayoutItem(v, true);
                }
            }
        }
    }

    public void setDragOutlineBitmap(Bitmap outline) {
        mDragOutline.setImageBitmap(outline);
    }

    /**
     * Measures the outline with exact specs, then places it at the pixel rectangle; createArea
     * passes cell positions times the cell size, plus the margins.
     */
    public void setDragOutlineLayout(int left, int top, int width, int height) {
        mDragOutline.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mDragOutline.layout(left, top, left + width, top + height);
    }

    public void setDragOutlineVisibility(int visibility) {
        mDragOutline.setVisibility(visibility);
    }
}
