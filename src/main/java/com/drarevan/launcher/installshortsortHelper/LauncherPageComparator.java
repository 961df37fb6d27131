/*
 * Sorts page wrappers by the absolute distance between each wrapper's position and a fixed current
 * page index, so sorting puts nearer pages first.
 */
package com.drarevan.launcher.installshortsortHelper;

import java.util.Comparator;

/**
 * Orders pages by their distance to the current page, nearest first.
 */
public class LauncherPageComparator implements Comparator<LauncherPageWrapper>{

    private int currentPageIndex = 0;

    public LauncherPageComparator(int index){
        currentPageIndex = index;
    }

    @Override
    public int compare(LauncherPageWrapper firstPage, LauncherPageWrapper secondPage) {
        int distanceFirstPageToCurrentPage = Math.abs(firstPage.getPosition() - currentPageIndex);
        int distanceSecondPageToCurrentPage = Math.abs(secondPage.getPosition() - currentPageIndex);
        // Never returns 0: pages at equal distance (current 2, positions 1 and 3) give -1, so
        // their order follows argument order.
        return distanceFirstPageToCurrentPage > distanceSecondPageToCurrentPage ? 1 : -1;
    }

}
