/*
 * Contract for a folder-icon style covering thumbnail layout, hover and drop animations, icon
 * refresh, and a completion callback registered through setEffectListener. DefaultFolderIcon
 * implements it.
 */
package com.drarevan.launcher.folder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarevan.launcher.FolderButton;

import java.util.List;

public interface FolderIconTypeImp {

    /**
     * In DefaultFolderIcon, called after one of the move effects finishes, after which the
     * registration is dropped.
     */
    public interface Listener {
        public void onAnimationEnd();
    }

    public void minIconLayout(List<View> folderThumbnails, List<FrameLayout.LayoutParams> thumbnailsParam, int folderThumbnailWidth);

    public void changeEnterOrLeaveEffect(boolean enter, final ImageView folderBackgroundImage, final ImageView folderImage);

    public void folderChangeToButtonEffect(final ImageView folderImage, final View lastButtonImage);

    public void buttonChangeToFolderEffect(List<View> folderThumbnailImages, FolderButton folderButton, ImageView folderBackgroundImage, View dragView);

    public void addButtonToFolderEffect(List<View> folderThumbnailImages, FolderButton folderButton, ImageView folderBackgroundImage, View dragView);

    public void updateFolderIconUI(List<View> folderThumbnailImages, ImageView folderBackgroundImage, ImageView folderImage);

    public void setEffectListener(Listener l);

}
