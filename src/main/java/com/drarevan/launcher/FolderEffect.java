/*
 * Callbacks to animate a folder open and closed, report its bounds, handle container taps and hide
 * the keyboard.
 */
package com.drarevan.launcher;

import android.graphics.Rect;
import android.view.View;

public interface FolderEffect {
	public boolean onClickFolderViewContainer();
	public Rect getRect();
    public void openFolderEffect(FolderView folderItem, View layout);
    public void closeFolderEffect();
    public void dismissSoftInput();
}
