/*
 * Holds a launcher button's item data and loads its icon in the background. addInfoListener stores
 * the single listener, creates a handler on the calling thread and starts refreshIcon at once.
 * refreshIcon posts work to the Launcher's data thread that fills in a missing icon from the
 * database, the package manager or a default drawable, then sends a message that calls the
 * listener back on the thread that registered it. updateButtonInfo replaces the intent, title and
 * icon and calls the listener directly, so a listener must have been added before either path
 * notifies.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.R;
import com.drarevan.launcher.database.DatabaseService;

public class LauncherButtonInfo extends AppItemInfo {
    private static final int REFRESH_ICON = 101;
    public static interface LauncherButtonInfoListener {
        public void refreshIcon();
    }

    /**
     * Only one listener is held; a later addInfoListener replaces the earlier one.
     */
    private LauncherButtonInfoListener infoListener;
    private Handler refreshIconHandler;
    private Handler createIconHandler;

    public LauncherButtonInfo(Context context, ItemData data) {
        super(context, data);
    }

    public void addInfoListener(LauncherButtonInfoListener listener) {
        this.infoListener = listener;
        // A Handler built without a looper binds to the current thread's looper, so refreshIcon
        // callbacks run on the thread that called this method, which must have a looper.
        refreshIconHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_ICON:
                        infoListener.refreshIcon();
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        refreshIcon();
    }

    @Override
    public void refreshIcon() {
        // Without a context or data thread it returns silently and the icon stays as it is.
        if (mContext == null || ((Launcher) mContext).getDataHandlerThread() == null) {
            return;
        }
        // Load the icon on the data thread, then notify the listener on the main thread
        createIconHandler = new Handler(((Launcher) mContext).getDataHandlerThread()
                .getLooper());
        createIconHandler.post(new Runnable() {

            @Override
            public void run() {

                // Nothing is loaded and no message is sent when an icon is already set, so the
                // listener is notified only after a real load.
                if (getData().icon == null) {
                    try {
                        // Shortcuts load their icon from the database by _id and fall back to the
                        // default icon when none is stored.
                        if (getData().type == ConstVal.ItemType.SHORTCUT) {
                            DatabaseService mDbService = ((Launcher) mContext).getDBService();
                            Drawable icon = mDbService.loadShortcutIcon(getData()._id);
                            getData().icon = (null == icon)
                                    ? mContext.getResources().getDrawable(R.drawable.default_appicon)
                                    : icon;
                        } else {
                            // Other item types try the high-density icon first, then the activity
                            // icon for the intent; a NameNotFoundException from either lookup sets
                            // the default icon instead.
                            getData().icon =
                                    LConfig.getHdpiIconForApiLevel15(mContext,
                                            getData().packageName, getData().intent);
                            if (getData().icon == null) {
                                getData().icon =
                                        mContext.getPackageManager().getActivityIcon(getData().intent);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        getData().icon =
                                mContext.getResources().getDrawable(R.drawable.default_appicon);
                        e.printStackTrace();
                    }
                    // The message targets refreshIconHandler, so the listener runs on the
                    // registering thread rather than the data thread.
                    Message msg = new Message();
                    msg.what = REFRESH_ICON;
                    msg.setTarget(refreshIconHandler);
                    msg.sendToTarget();
                }
                createIconHandler.removeCallbacks(this);
            }
        });
    }

    public void updateButtonInfo(Intent intent, String title, Drawable newIcon) {
        // Replaces the data in place and notifies on the caller's thread; a NullPointerException
        // results if no listener was added.
        this.getData().intent = intent;
        this.getData().title = title;
        this.getData().icon = newIcon;
        infoListener.refreshIcon();
    }
}
