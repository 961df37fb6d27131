/*
 * Holds a launcher's page, folder, app and dock counts, set once by the package-private
 * constructor and read through final getters. Each count is a short, at most 32767.
 */
package com.drarevan.launcher.datatransfer;

public class Information {
	private short mPageNum = 0;
	private short mFolderNum = 0;
	private short mAppNum = 0;
	private short mDockNum = 0;
	
	/**
	 * The arguments come in page, folder, app, dock order, which differs from the getter order.
	 */
	Information(short pagenum, short foldernum, short appnum, short dockNum) {
		mPageNum = pagenum;
		mFolderNum = foldernum;
		mAppNum = appnum;
		mDockNum = dockNum;
	}
	
    public final short getPageNum() {
    	return mPageNum;
    }
    
    public final short getFolderNum() {
    	return mFolderNum;
    }
    
    public final short getDockNum() {
    	return mDockNum;
    }

    public final short getAppNum() {
    	return mAppNum;
    }
}
