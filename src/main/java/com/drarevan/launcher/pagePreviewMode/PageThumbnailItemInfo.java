/*
 * Holds a thumbnail's original and target index, both starting at the constructor value, and tells
 * a single listener whenever the target index is set.
 */
package com.drarevan.launcher.pagePreviewMode;

public class PageThumbnailItemInfo {
    private int orgIndex = -1;
    private int targetIndex = -1;
    private PageThumbnailItemInfoListener mListener;
    public PageThumbnailItemInfo(int orgValue) {
        this.orgIndex = orgValue;
        this.targetIndex = orgValue;
    }

    /**
     * The listener is notified even if the value is unchanged.
     */
    public void setTargetIndex(int value) {
        targetIndex = value;
        if (mListener != null)
            mListener.onTargetIndexChanged();
    }

    public void setOrgIndex(int value) {
        orgIndex = value;
    }

    public int getOrgIndex() {
        return orgIndex;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addPageThumbnailItemInfoListener(
            PageThumbnailItemInfoListener listener) {
        this.mListener = listener;

    }

    interface PageThumbnailItemInfoListener {
        public void onTargetIndexChanged();
    }
}
