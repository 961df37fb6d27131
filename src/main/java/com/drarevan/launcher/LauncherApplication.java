package com.drarevan.launcher;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.drarevan.launcher.crashInfoReport.ChewbaccaUncaughtExceptionHandler;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.datatransfer.IImportAdapter.LauncherType;
import com.drarevan.launcher.datatransfer.Information;
import com.drarevan.launcher.quicklauncher.QuickLauncherData;
import com.drarevan.launcher.quicklauncher.QuickLauncherService;
import com.drarevan.launcher.quicklauncher.QuickLauncherSwitchActivity;

import java.util.ArrayList;

public class LauncherApplication extends Application {

    private static final String TAG = "LauncherApplication";

    private Launcher mLauncher;
    private QuickLauncherService mQuickLauncherService;
    private QuickLauncherSwitchActivity mQuickLauncherSwitchActivity;
    private DatabaseService mDBService;
    private static boolean sIsScreenLarge;
    private IconCache mIconCache;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDBService = new DatabaseService(this);
        mIconCache = new IconCache(this);
        int configFlag = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        sIsScreenLarge = configFlag == Configuration.SCREENLAYOUT_SIZE_LARGE
                || configFlag == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        Thread.setDefaultUncaughtExceptionHandler(new ChewbaccaUncaughtExceptionHandler(this, null));

        Log.d(TAG, "Launcher application start!");
    }

    public DatabaseService getDBService() {
        return mDBService;
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setQuickLauncherService(QuickLauncherService quickLauncherService) {
        mQuickLauncherService = quickLauncherService;
    }

    public void setQuickLauncherSwitchActivity(QuickLauncherSwitchActivity quickLauncherSwitchActivity) {
        mQuickLauncherSwitchActivity = quickLauncherSwitchActivity;
    }

    public void sendDataToQuickLauncherService(QuickLauncherData data) {
        if (mQuickLauncherService != null) {
            mQuickLauncherService.addItemData(data);
        }
    }

    public void finishQuickLauncherSwitchActivity() {
        if (mQuickLauncherSwitchActivity != null) {
            mQuickLauncherSwitchActivity.finish();
        }
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public QuickLauncherService getQuickLauncherService() {
        return mQuickLauncherService;
    }

    public void onRestoreData() {
        if (mLauncher != null) {
            mLauncher.onRestoreViewportData();
        }
    }

    public void checkUpdateInfo() {
        if (mLauncher != null) {
            mLauncher.setVersionCheckFromPreferenceClick(true);
            mLauncher.checkNewVersion(100);
        }
    }

    public void onImportOtherLauncherData(LauncherType type) {
        if (mLauncher != null) {
            mLauncher.onImportOtherLauncherData(type);
        }
    }

    public Information getImportDataInfo(LauncherType type) {
        return mLauncher == null ? null : mLauncher.getImportDataInfo(type);
    }

    public static boolean isScreenLarge() {
        return sIsScreenLarge;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public void onOrientationPreferenceChanged(String option) {
        if (mLauncher != null) {
            mLauncher.changeLauncherOrientation(option);
        }
    }

    public void requestCloseQuickLauncherWindow() {
        if (mQuickLauncherService != null) {
            mQuickLauncherService.requestClosePopupWindow();
        }
    }

    public LauncherButton getLauncherButtonByActvityName(String activityName) {
        LauncherButton launcherButton = null;
        ArrayList<Page> pageList = mLauncher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport().getPageList();
        for (int i = 0; i < pageList.size(); i++) {
            for (int j = 0; j < pageList.get(i).getAppItemsList().size(); j++) {
                if (activityName.equals(((AppItem) pageList.get(i).getAppItemsList().get(j)).getInfo().getData().activityName)) {
                    launcherButton = (LauncherButton) pageList.get(i).getAppItemsList().get(j);
                }
            }
        }
        return launcherButton;
    }
}
