/*
 * Callback interface that CustomTabsInfo calls after each tab add, remove or rename, once its
 * database write has run.
 */
package com.drarevan.launcher;

import com.drarevan.launcher.viewport.AppDrawerViewportModel;

interface CustomTabInfoListener {
    public void onCustomTabAdded(String tabName, AppDrawerViewportModel viewportModel);
    public void onCustomTabRemoved(int tabIndex);
    public void onCustomTabRenamed(int tabIndex, String tabName);
}
