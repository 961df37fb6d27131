/*
 * Holds one launcher item's data and pushes icon changes to registered listeners, loading the icon
 * bitmap on demand. refreshIcon fills getData().iconBitmap when it is missing: shortcut icons come
 * from the database synchronously, other items are looked up in the IconCache on the launcher's
 * data thread, with the listener callbacks posted back to the main looper. Adding a listener
 * triggers a refresh. The item can also delete its own homescreen row.
 */
package com.drarevan.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.drarevan.launcher.database.DatabaseService;

import java.util.ArrayList;

public class LauncherButtonInfo extends AppItemInfo {

    private ArrayList<LauncherButtonInfoListener> infoListeners = new ArrayList<LauncherButtonInfoListener>();
    private Handler uiHandler;

    public LauncherButtonInfo(Context context, ItemData data) {
        super(context, data);
        // Bound to the main looper so icon callbacks started on the data thread run on the UI
        // thread.
        uiHandler = new Handler(context.getMainLooper());
    }

    public interface LauncherButtonInfoListener {
        public void refreshIcon();
    }

    public void addInfoListener(LauncherButtonInfoListener listener) {
        infoListeners.add(listener);
        // Notifies every listener, not only the new one, once refreshIcon finds or loads a bitmap.
        refreshIcon();
    }

    public void removeInfoListener(LauncherButtonInfoListener listener) {
        infoListeners.remove(listener);
    }

    @Override
    public void refreshIcon() {
        // Requires mContext to be the LauncherApplication instance; without a launcher or its data
        // thread, no icon is loaded and no listener is called.
        final Launcher launcherActivity = ((LauncherApplication) mContext).getLauncher();
        if (launcherActivity == null) {
            return;
        }
        if (mContext == null) {
            return;
        }

        if (launcherActivity.getDataHandlerThread() == null) {
            return;
        }

        if (getData().iconBitmap == null) {
            if (getData().type == ConstVal.ItemType.SHORTCUT) {
                final DatabaseService dbService = ((LauncherApplication) mContext).getDBService();
                // Runs the database read on the calling thread; if no icon is stored, the
                // full-resolution default activity icon is converted into a bitmap instead.
                Bitmap iconBitmap = dbService.loadShortcutIcon(getData()._id, mContext);
                if (iconBitmap == null) {
                    IconCache iconCache = ((LauncherApplication) mContext.getApplicationContext()).getIconCache();
                    Drawable shortcutDrawable = iconCache.getFullResDefaultActivityIcon();
                    iconBitmap = LauncherUtilities.createIconBitmap(shortcutDrawable, mContext);
                }
                getData().iconBitmap = iconBitmap;
                for (int i = 0; i < infoListeners.size(); i++) {
                    infoListeners.get(i).refreshIcon();
                }
            } else {
                // load the icon on the data thread, then notify listeners on the UI thread
                final Handler handler = new Handler(launcherActivity.getDataHandlerThread().getLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IconCache iconCache = ((LauncherApplication) mContext.getApplicationContext()).getIconCache();
                        // The listener notification is posted only after this assignment, so
                        // listeners read the new value on the UI thread.
                        Bitmap iconBitmap = iconCache.getIcon(getData().intent);
                        LauncherButtonInfo.this.getData().iconBitmap = iconBitmap;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < infoListeners.size(); i++) {
                                    infoListeners.get(i).refreshIcon();
                                }    
                            }
                        });
                        // Drops any further queued copies of this same runnable from the data
                        // thread's queue.
                        handler.removeCallbacks(this);
                    }
                });
            }
        } else {
            // Bitmap already present: listeners are called synchronously on the calling thread.
            for (int i = 0; i < infoListeners.size(); i++) {
                infoListeners.get(i).refreshIcon();
            }
        }

    }

    /**
     * Listeners are notified synchronously after the intent and title change.
     */
    public void updateButtonInfo(Intent intent, String title, Drawable icon) {
        getData().intent = intent;
        getData().title = title;

        for (int i = 0; i < infoListeners.size(); i++) {
            infoListeners.get(i).refreshIcon();
        }

    }

    public void destroySelfFromDatabase() {
        DatabaseService dbService = ((LauncherApplication) mContext).getDBService();
        ContentValues cv = new ContentValues();
        // Passes id, package name and activity name as the values identifying the homescreen row
        // to delete.
        cv.put("_id", getData()._id);
        cv.put("packageName", getData().packageName);
        cv.put("activityName", getData().activityName);
        dbService.deleteData("homescreen", cv, false);
    }

}
