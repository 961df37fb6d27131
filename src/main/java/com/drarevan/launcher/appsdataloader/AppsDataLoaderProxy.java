package com.drarevan.launcher.appsdataloader;

import android.content.Context;

import com.drarevan.launcher.ItemData;

import java.util.ArrayList;
import java.util.List;

public class AppsDataLoaderProxy {
    /** listener notified when loading completes */
    public static interface ProxyListener {
        public void onLoaderCompleted(List<List<ItemData>> appsList, List<List<ItemData>> widgetsList);
    }

    /** list to store the listeners */
    private static List<ProxyListener> listeners = new ArrayList<ProxyListener>();
    /** the current application list */
    private static List<List<ItemData>> appsList;
    /** the current widget list */
    private static List<List<ItemData>> widgetsList;

    private static final Object mute = new Object();
    /** whether loading has finished */
    static boolean completed = false;

    private AppsDataLoaderProxy(){};

    /**
     * initialize the loader
     * @param context the context of the activity
     * */
    public static void init(Context context) {
        AppsDataLoader.getInstance(context);
    }

    /**
     * register the proxy listener
     * @param listener the new listener
     * */
    public static void register(ProxyListener listener) {
        synchronized (mute) {
            if (completed)
                listener.onLoaderCompleted(appsList, widgetsList);
            else {
                if (!listeners.contains(listener))
                    listeners.add(listener);
            }
        }
    }

    /**
     * unregister the listener
     * @param listener the listener that needs to be removed
     * */
    private static void unregister(ProxyListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * get the current application list
     * @return the current application list
     * */
    public static List<List<ItemData>> getAppsList() {
        return appsList != null ? appsList : new ArrayList<List<ItemData>>();
    }

    /**
     * get the current widget list
     * @return the current widget list
     * */
    public static List<List<ItemData>> getWidgetsList() {
        return widgetsList != null ? widgetsList : new ArrayList<List<ItemData>>();
    }

    /**
     * clear all data
     * */
    private static void clearAll() {
        listeners.clear();
        appsList = null;
        widgetsList = null;
        completed = false;
    }

    /**
     * on loader completed
     * @param appsList the application list
     * @param widgetsList the widget list
     * */
    static void onLoaderCompleted(List<List<ItemData>> appsList, List<List<ItemData>> widgetsList) {
        synchronized (mute) {
            AppsDataLoaderProxy.appsList = appsList;
            AppsDataLoaderProxy.widgetsList = widgetsList;

            for (ProxyListener listener : listeners)
                listener.onLoaderCompleted(appsList, widgetsList);
            listeners.clear();
            completed = true;
        }
    }

    /**
     * destroy the loader
     * */
    public static void destroy() {
        AppsDataLoader.destroy();
        clearAll();
    }
}
