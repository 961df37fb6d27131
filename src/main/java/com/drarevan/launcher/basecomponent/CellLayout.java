package com.drarevan.launcher.basecomponent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;

import java.util.ArrayList;

public class CellLayout implements Layout {
    private int mRow;
    private int mColumn;
    private ViewGroup mContainer;
    private int mCellWidth;
    private int mCellHeight;
    private ArrayList<View> mItemsList = new ArrayList<View>();
    private View[] mCellViews;
    private boolean[][] mOccupied;

    public CellLayout(ViewGroup container) {
        mContainer = container;
        mRow = LConfig.LauncherPage.row;
        mColumn = LConfig.LauncherPage.column;
        mOccupied = new boolean[mColumn][mRow];
        mCellViews = new View[mRow * mColumn];
    }

    public void reLayout() {
        int width = mContainer.getWidth();
        int height = mContainer.getHeight();
        if (width > 0 && height > 0) {
            mCellWidth = (width - LConfig.LauncherPage.leftMargin - LConfig.LauncherPage.leftMargin)/mColumn;
            mCellHeight = (height - LConfig.LauncherPage.topMargin - LConfig.LauncherPage.bottomMargin)/mRow;
            int count = mItemsList.size();
            for (int i = 0; i < count; i++) {
                View v = mItemsList.get(i);
                if (v.getVisibility() == View.GONE) {
                    continue;
                }
                AppItemInfo appItemInfo = ((AppItem)v).getInfo();
                ItemData itemData=appItemInfo.getData();
                int w = itemData.spanX * mCellWidth;
                int h = itemData.spanY * mCellHeight;
                int x = itemData.cellX * mCellWidth + LConfig.LauncherPage.leftMargin;
                int y = itemData.cellY * mCellHeight + LConfig.LauncherPage.topMargin;

                int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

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
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            mContainer.addView(v);
            mItemsList.add(v);
            reLayoutItem(v, false);
            updateViewMap();
            return true;
        }else
            return false;
    }

    public void removeItemInLayout(View v) {
        if (mItemsList.contains(v)) {
            mItemsList.remove(v);
            mContainer.removeView(v);
            updateViewMap();
        }
    }

    public void changeItemTypeInLayout(AppItem sItem, AppItem tItem) {
        removeItemInLayout(sItem);
        addItemToLayout(tItem);
    }

    public View getAppItem(int[] dragCell) {
        return mCellViews[dragCell[1] * mColumn + dragCell[0]];
    }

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

    public boolean getVacantCell(int[] cellXY, int spanX, int spanY) {
        updateViewMap();
        return findVacantCell(cellXY, spanX, spanY, mColumn, mRow, mOccupied);
    }

    public int[] computeSpanForItem(int width, int height) {
        int spanX = (int) FloatMath.ceil((float) width / (float) LConfig.systemCellWidth);
        int spanY = (int) FloatMath.ceil((float) height / (float) LConfig.systemCellWidth);
        if (spanX > mColumn) {
            spanX = mColumn;
        }
        if (spanY > mRow) {
            spanY = mRow;
        }
        return new int[]{spanX, spanY};
    }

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

    private boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount, int yCount, boolean[][] occupied) {
        boolean clear;
        for (int y = 0; y + spanY - 1 < yCount; y++) {
            for (int x = 0; x + spanX - 1 < xCount; x++) {
                clear = !occupied[x][y];
                for (int dx = x; dx < x + spanX; dx++) {
                    for (int dy = y; dy < y + spanY; dy++) {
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

    private void reLayoutItem(View v, boolean isAnimate) {

        AppItem appItem=(AppItem) v;
        AppItemInfo appItemInfo=appItem.getInfo();
        ItemData itemData=appItemInfo.getData();
        int w = itemData.spanX * mCellWidth;
        int h = itemData.spanY * mCellHeight;
        int x = itemData.cellX * mCellWidth + LConfig.LauncherPage.leftMargin;
        int y = itemData.cellY * mCellHeight + LConfig.LauncherPage.topMargin;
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

    private void createRelayoutAnimator(final View v, final int left,
                                        final int top, final int width, final int height) {

        if (LConfig.usePropertyAnimation){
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
                    v.layout(left, top, left + width, top + height);
                    cancelled = true;
                }
            });
            oa.start();
        }else {
            int dx = left - v.getLeft();
            int dy = top - v.getTop();
            TranslateAnimation tran = new TranslateAnimation(0, dx, 0, dy);
            tran.setDuration(200);
            tran.setFillAfter(true);
            tran.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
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

    public boolean moveItemTo(View item, int[] fromCell, int[] toCell) {
        int[] rBToCell = new int[2];
        int[] spans = new int[2];
        AppItemInfo appItemInfo=((AppItem)item).getInfo();
        ItemData itemData=appItemInfo.getData();
        spans[0] = (int) itemData.spanX;
        spans[1] = (int) itemData.spanY;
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

        View[] cellViewsTmp = new View[mColumn * mRow];
        for (int i = 0; i < mColumn * mRow; i++) {
            cellViewsTmp[i] = mCellViews[i];
        }

        for (int j = fromCell[0]; j < fromCell[0] + spans[0]; j++) {
            for (int k = fromCell[1]; k < fromCell[1] + spans[1]; k++) {
                if (j >= mColumn || k >= mRow){continue;}
                cellViewsTmp[mColumn * k + j] = null;
            }
        }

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
                for (int j = vItemData.cellX; j < vItemData.cellX + vItemData.spanX; j++) {
                    for (int k = vItemData.cellY; k < vItemData.cellY + vItemData.spanY; k++) {
                        if (j >= mColumn || k >= mRow){continue;}
                        cellViewsTmp[mColumn * k + j] = null;
                    }
                }

                for (int j = rBToCell[0]; j < rBToCell[0] + spans[0]; j++) {
                    for (int k = rBToCell[1]; k < rBToCell[1] + spans[1]; k++) {
                        if (j >= mColumn || k >= mRow){continue;}
                        cellViewsTmp[mColumn * k + j] = item;
                    }
                }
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
                    boolean canMove = testCells(v, tmp2, directions[i], cellViewsTmp);
                    if (canMove) {
                        cList.add(tmp2);
                        dList[cList.size() - 1] = directions[i];
                        i = 4;
                    }
                }
            }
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
                    moveItems(v, cell, dir);
                }
                moved = true;
            } else {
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

                        int cellX = fromCell[0] + (int) vItemData.cellX -  rBToCell[0];
                        int cellY = fromCell[1] + (int) vItemData.cellY -  rBToCell[1];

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
                    for(int i = 0; i < vTmpList.size(); i++) {
                        AppItem v = (AppItem)vTmpList.get(i);
                        AppItemInfo vvItemInfo=v.getInfo();
                        ItemData vvItemData=vvItemInfo.getData();
                        int cellX = fromCell[0] + (int) vvItemData.cellX -  rBToCell[0];
                        int cellY = fromCell[1] + (int) vvItemData.cellY -  rBToCell[1];

                        boolean find = false;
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
            int[] cellYX = new int[]{(int) cItemData.cellX, cItemData.cellY - span[1]};
            if (direction == 0) {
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
            if (x > -1 && y > -1) {
                for (int j = x; j < x + w; j++) {
                    for (int k = y; k < y + h; k++) {
                        mOccupied[j][k] = true;
                        mCellViews[mColumn * k + j] = ((View)mItemsList.get(i));
                    }
                }
            }
        }
    }
}
