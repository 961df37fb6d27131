/*
 * Forwards the system wallpaper-changed broadcast to registered listeners through one lazily
 * created shared instance that getInstance returns. onReceive filters on the action, then
 * notifyWallpaperChanged calls each listener in turn. addListener and removeListener edit the
 * shared list, and onDestory ends its use.
 */
package com.drarevan.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WallpaperChangedReceiever extends BroadcastReceiver {

    private static WallpaperChangedReceiever mInstance = null;
    /**
     * Holds no duplicates because addListener skips a listener that is already present.
     * Notification follows registration order.
     */
    private List<WallpaperChangedListener> listeners = new ArrayList<WallpaperChangedListener>();

    public static WallpaperChangedReceiever getInstance() {
        if (mInstance == null) {
            mInstance = new WallpaperChangedReceiever();
        }

        return mInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // The receiver ignores any other action it is given.
        if ("android.intent.action.WALLPAPER_CHANGED".equals(intentAction)) {
            notifyWallpaperChanged();
        }
    }

    public void addListener(WallpaperChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WallpaperChangedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Clears the listeners and nulls the list. After this, no add, remove or notify call may run
     * on this instance.
     */
    public void onDestory() {
        listeners.clear();
        listeners = null;
    }

    /**
     * Runs each callback synchronously, on the thread that is running onReceive.
     */
    private void notifyWallpaperChanged() {
        for (WallpaperChangedListener listener : listeners) {
            listener.onWallpaperChanged();
        }
    }

    public interface WallpaperChangedListener {
        void onWallpaperChanged();
    }

}
