/*
 * Model behind a folder button: it keeps the folder's list of item data and a FolderViewInfo built
 * from that list, so adds and removes change both and then notify a single registered listener.
 * The constructor loads the items from the data pool when the folder already has an id, and
 * otherwise starts with an empty list. Renaming writes the title into the homescreen table with an
 * SQL update. Icon refresh is posted to a Handler before the listener is asked to redraw. A
 * listener must be registered before any add, remove, rename or refresh, since those calls use it
 * without a null check.
 */
package com.drarevan.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class FolderButtonInfo extends AppItemInfo{
	/**
	 * Item data list handed to the page model when it is built; add and remove keep it in step
	 * with mPageInfo.
	 */
	private List<ItemData> mFolderItemList;
	/**
	 * Secondary list that is only set and read through the Tmp accessors below.
	 */
	private List<ItemData> mFolderItemListTmp;
	private FolderViewInfo mPageInfo;

	public FolderButtonInfo(Context context, ItemData data) {
		super(context, data);		
		
		// An id of -1 marks a folder with no stored row, so there is nothing to load and an empty
		// list is used.
		if(data._id != -1){			
			DataPool dp = ((LauncherApplication)mContext).getLauncher().getDataPool();
			mFolderItemList = dp.getFolderInnerDataList(data._id);
			
		}else{
				
			mFolderItemList = new ArrayList<ItemData>();
				
		}		
		mPageInfo = new FolderViewInfo(mContext, mFolderItemList);
	}

	public FolderViewInfo getFolderViewInfo(){
		return mPageInfo;
	}
	
	/**
	 * Replaces the item list and rebuilds the page model, then applies the folder id, which the
	 * constructor does not set.
	 */
	public void setFolderViewInfoList(List<ItemData> itemList){
		mFolderItemList =itemList;
		mPageInfo = new FolderViewInfo(mContext, mFolderItemList);
		mPageInfo.setFolderId(getData()._id);
	}
	
	/**
	 * Writes the new id to both the item data and the page model so the two agree.
	 */
	public void changeFolderId(int id){
		getData()._id=id;
		mPageInfo.setFolderId(getData()._id);
	}
	
	public void setFolderViewInfoListTmp(List<ItemData> itemList){
		mFolderItemListTmp =itemList;
	}
	
	public List<ItemData> getFolderItemListTmp(){
		return mFolderItemListTmp;
	}
	
	public ConstVal.ItemType getType() {
		return ConstVal.ItemType.FOLDER_BUTTON;
	}
	
	public interface FolderButtonInfoListener{
		public void onAddItemToFolder(AppItemInfo info);
		public void onRemoveItemToFolder(AppItemInfo info);
		public void changeTitle(String title);
		public void refreshIcon();
	}
	
	/**
	 * Only one listener is held; each addInfoListener call replaces the previous one.
	 */
	private FolderButtonInfoListener infoListener;
	public void addInfoListener(FolderButtonInfoListener l){
		infoListener = l;
	}
	
	public void addAppItemInfo(AppItemInfo info) {
		mFolderItemList.add(info.getData());
		// The index is the current item count, so the new item is appended at the end.
		mPageInfo.addItemInfo(info, mPageInfo.getItemsInfoList().size());
		infoListener.onAddItemToFolder(info);
	}
	
	public void removeAppItemInfo(AppItemInfo info, boolean reLayout) {
		// When the page model does not hold this info, nothing happens, including the listener
		// call.
		if(mPageInfo.getItemsInfoList().contains(info)){
			mFolderItemList.remove(info.getData());
			mPageInfo.removeItemInfo(info, reLayout);
			infoListener.onRemoveItemToFolder(info);
		}
	}
	
	public void removeAppItemByPackageName(String packageName) {
		List<AppItemInfo> mAppInfoList = mPageInfo.getItemsInfoList();
		for(int i = 0; i < mAppInfoList.size(); i ++){
			AppItemInfo info = mAppInfoList.get(i);
			String realPackageName = info.getData().packageName;
			// When the stored package name contains this fixed marker, the package compared is the
			// one that owns the activity the item's intent resolves to, if any.
			if(realPackageName.contains("drarevan")){
				Intent tmpIntent = info.getData().intent;
				if(tmpIntent!=null){
					ComponentName tmpInfo = tmpIntent.resolveActivity(mContext.getPackageManager());
					if(tmpInfo!=null){
						String pkgName = tmpInfo.getPackageName();
						realPackageName=pkgName;
					}	
				}
			}
			if(realPackageName.equals(packageName)){
				mFolderItemList.remove(info.getData());
				mPageInfo.removeItemInfo(info, true);
				infoListener.onRemoveItemToFolder(info);
				// Moves i back one so that, after the loop's increment, the same index is examined
				// again for the item that follows.
				i--;
			}
		}
		
	}
	
	public void setTitle(String text) {
		getData().title = text;
		infoListener.changeTitle(text);
		
		// escape quotes so the title cannot break out of the SQL literal
		final String escapedTitle = text == null ? null : text.replace("'", "''");
		final String saveTitleSql = "update homescreen set title = '"
			+ escapedTitle + "' where _id = " + getData()._id;
		((LauncherApplication) mContext).getDBService()
			.execSQLCmd(saveTitleSql);
	}

	@Override
	public void refreshIcon() {		
		// A Handler created this way binds to the calling thread's looper, so the check runs on a
		// later pass of that thread's message queue.
		Handler handler = new Handler();
		handler.post(new Runnable() {			
			@Override
			public void run() {
				// The listener is asked to redraw only while no bitmap has been set.
				if(getData().iconBitmap==null)
					infoListener.refreshIcon();				
			}
		});
	}
}
