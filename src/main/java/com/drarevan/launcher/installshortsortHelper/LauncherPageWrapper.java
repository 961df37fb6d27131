/*
 * Pairs a Page with its integer position, the value the page comparator reads to measure distance
 * from the current page.
 */
package com.drarevan.launcher.installshortsortHelper;

import com.drarevan.launcher.Page;

public class LauncherPageWrapper {

    private int mPosition;
    private Page mLauncherPage;

    public LauncherPageWrapper(int position, Page launcherPage){
        mPosition = position;
        mLauncherPage = launcherPage;
    }

    public int getPosition(){
        return mPosition;
    }

    public Page getLaucherPage(){
        return mLauncherPage;
    }

}
