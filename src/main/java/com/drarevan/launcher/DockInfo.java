/*
 * Keeps the dock's ordered list of item infos and mirrors changes to them into the "homescreen"
 * table, with owner "dock". The constructor builds the list from stored item data, dropping
 * folders that have no inner items and deleting their rows. After that, add, remove, move and
 * type-change calls keep each item's cellX in step with its list position, tell the registered
 * listener, and insert, update or delete rows. moveItemTo and changeButtonType call the listener
 * without a null check, so one must be registered first. saveData rewrites every item's position,
 * span, owner and page, and setPageId runs it when the page changes.
 */
package com.drarevan.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class DockInfo extends PageModel {
	private ItemsContainerInfoListener mInfoListener; 
	
	private List<AppItemInfo> mAppInfoList = new ArrayList<AppItemInfo>(); 
	private DatabaseService dbService;
	private Context mContext;
	private int mPageId;
	
	public DockInfo(Context context,List<ItemData> dataOfItems){
		// The context must be the LauncherApplication instance, or this cast throws. init runs
		// before mContext is set, so it uses only its context parameter, and any rows it writes
		// see mPageId as 0.
		dbService=((LauncherApplication)context).getDBService();
		init(context, dataOfItems);
		mContext = context;
	}
	
	private void init(Context context,List<ItemData> dataOfItems){
		for(int t=0; t<dataOfItems.size(); t++){
			 AppItemInfo info = null;
			 switch(dataOfItems.get(t).type){
				case LAUNCHER_BUTTON:
				case SHORTCUT:
					info = new LauncherButtonInfo(context,dataOfItems.get(t));
					break;
				case FOLDER_BUTTON:
					DataPool dp = ((LauncherApplication)context).getLauncher().getDataPool();
					final ItemData data = dataOfItems.get(t);
					// An empty folder is not added to the list, and its row is deleted from the
					// database at once.
					if(dp.getFolderInnerDataList(data._id).size()>0){
						info = new FolderButtonInfo(context,data);
					}else{
						// 空的folder不再显示，并从数据库中删除
						AppItemInfo disappearedInfo = new FolderButtonInfo(context,data);
						deleteDBData(disappearedInfo);		
					}
					break;
				case WIDGET:
					info = new HomeWidgetInfo(context,dataOfItems.get(t));
					break;
				default:
			 }		 
			 if(info != null){
				 // cellX comes from the input index, so skipped entries leave gaps: for [app,
				 // empty folder, app] the two apps get cellX 0 and 2.
				 info.getData().cellX = t; 
				 mAppInfoList.add(info);
			 }
		}
	}
	
	@Override
	public void addItemInfo(AppItemInfo info,int index){
		// An index past the end is clamped to an append: with 3 items, index 7 becomes 3.
		if(index>=mAppInfoList.size()){
			index = mAppInfoList.size();
		}
		info.getData().cellY = -1;
		info.getData().cellX = index;
		
		// shift after
		for(int i=index; i<mAppInfoList.size(); i++){
			mAppInfoList.get(i).getData().cellX += 1;
		}
		
		if(index>=mAppInfoList.size()){
			mAppInfoList.add(info);
		}else{
			mAppInfoList.add(index, info);
		}
		
		if(mInfoListener!=null)
			mInfoListener.onAddItemInfo(info, index);
		// A new folder has _id -1 until the insert stores the generated row id, which is then
		// passed to the folder through changeFolderId. Any other item is updated if it already has
		// a row, or inserted if it does not.
		if(info.getData().type==ItemType.FOLDER_BUTTON&&info.getData()._id == -1){// 为folder新建时，需要进行以下处理，以获得folder的id
			insertDBData(info);
			((FolderButtonInfo)info).changeFolderId(info.getData()._id);
		}else
			insertDBData(info);
	}
	
	@Override
	public void removeItemInfo(AppItemInfo info,boolean deleteData){
		// An info that is not in the list is ignored. The shift runs before the removal, so the
		// indexes still match the list.
		if(mAppInfoList.contains(info)){
			// shift after
			for(int i=mAppInfoList.indexOf(info)+1; i<mAppInfoList.size(); i++){
				mAppInfoList.get(i).getData().cellX -= 1;
			}
			
			mAppInfoList.remove(info);
			if(mInfoListener!=null)
				mInfoListener.onRemoveItemInfo(info);
			
			// With deleteData false, the item leaves the dock but its row is kept.
			if(deleteData)
				deleteDBData(info);
		}
	}
	
	/**
	 * 设置ItemsContainerInfoListener
	 */
	@Override
	public void addInfoListener(ItemsContainerInfoListener listener){
		mInfoListener = listener;
	}
	
	/**
	 * 获取数据列表以构造Views需要
	 */
	@Override
	public List<AppItemInfo> getItemsInfoList(){
		return 	mAppInfoList;
	}
	
	@Override
	public void moveItemTo(int[] from,int[] to) {
		// from[0] and to[0] are list indexes. Moving from 1 to 3 gives the moved item the cellX of
		// item 3, and items 2 and 3 each drop by one. Nothing is written to the database here;
		// saveData persists the new positions.
		mAppInfoList.get(from[0]).getData().cellX = mAppInfoList.get(to[0]).getData().cellX;

		if(from[0]<to[0]){
			for(int i=from[0]+1; i<=to[0]; i++){
				mAppInfoList.get(i).getData().cellX -= 1;
			}
		}else{
			for(int i=to[0]; i<from[0]; i++){
				mAppInfoList.get(i).getData().cellX += 1;
			}
		}
		
		AppItemInfo fromInfo = mAppInfoList.get(from[0]);
		mAppInfoList.remove(from[0]);
		mAppInfoList.add(to[0], fromInfo);
		
		mInfoListener.onMoveTo(from,to);
	}
	
	@Override
	public void changeButtonType(final AppItemInfo sInfo,ItemType type){    
		 if(sInfo.getData().type!=type){
			 // An app or shortcut turned into a folder is replaced in place by a new folder on the
			 // same cell. The folder is inserted to get its id, and its single child copies the
			 // source item, including its _id.
			 if((sInfo.getData().type==ItemType.LAUNCHER_BUTTON
					 ||sInfo.getData().type==ItemType.SHORTCUT)&&type==ItemType.FOLDER_BUTTON){
				ItemData data = new ItemData();
				ItemData childData= new ItemData();
				ItemData sData = sInfo.getData();
				// 拖两个APPicon到一起时，创建一个folder来容纳。
				
				data.title  = mContext.getResources().getString(R.string.folder_name);
				data.cellX = sData.cellX;
				data.cellY = sData.cellY;
				data.spanX = 1;
				data.spanY = 1;
				data.type = ItemType.FOLDER_BUTTON;
				data.intent = sInfo.getData().intent;
				data.packageName = sData.packageName;
				data._id = -1;
				FolderButtonInfo tInfo = new FolderButtonInfo(mContext, data);
				List<ItemData> list  = new ArrayList<ItemData>();
				
				childData.title = sData.title;
				childData.cellX = -1;
				childData.cellY = -1;
				childData.spanX = sData.spanX;
				childData.spanY = sData.spanY;
				childData.iconBitmap = sData.iconBitmap;
				childData.type = sData.type;
				childData.intent = sInfo.getData().intent;
				childData.packageName = sData.packageName;
				childData._id = sData._id;
				
				// replace after
				int index = mAppInfoList.indexOf(sInfo);
				mAppInfoList.remove(sInfo);
				mAppInfoList.add(index, tInfo);
				
				insertDBData(tInfo);
				list.add(childData);
				
				tInfo.setFolderViewInfoList(list);
				mInfoListener.onChangeButtonType(sInfo,tInfo);
			}else if(sInfo.getData().type==ItemType.FOLDER_BUTTON&&
					(type==ItemType.LAUNCHER_BUTTON||type==ItemType.SHORTCUT)){
				 // If the folder is empty, the listener receives null and the list is left
				 // unchanged.
				 if(((FolderButtonInfo)sInfo).getFolderViewInfo().getItemsInfoList().size() < 1){ // 没有东西留下，则不予移动。
					 mInfoListener.onChangeButtonType(sInfo,null);
					return;
				}
				  // The folder's first inner item takes the folder's cell and slot and is detached
				  // from the folder (folderId -1). It is then updated or inserted.
				  final AppItemInfo itemInfo = (AppItemInfo)((FolderButtonInfo)sInfo).getFolderViewInfo().getItemsInfoList().get(0);
								
				itemInfo.getData().cellX = sInfo.getData().cellX;
				itemInfo.getData().cellY = sInfo.getData().cellY;
				itemInfo.getData().folderId = -1;
				
				// replace after
				int index = mAppInfoList.indexOf(sInfo);
				mAppInfoList.remove(sInfo);
				mAppInfoList.add(index, itemInfo);
				
				insertDBData(itemInfo);
				// The Handler posts the folder-row deletion to the calling thread's Looper, so it
				// runs after this method returns. Creating the Handler requires that thread to
				// have a Looper.
				Handler handler = new Handler();
				handler.post(new Runnable(){
					@Override
					public void run() {
						deleteDBData(sInfo);
						
					}
				});
				mInfoListener.onChangeButtonType(sInfo,itemInfo);
			}
		 }
	}
	
	@Override
	public void saveData(){
		for(int i=0; i<mAppInfoList.size(); i++){
			updateDBData(mAppInfoList.get(i));
		}
	}
	
	/**
	 * Writes only layout and ownership fields, and always sets folderId to -1. The final flag is
	 * true only for folders.
	 */
	private void updateDBData(AppItemInfo info){
		ContentValues cv = new ContentValues();
		cv.put("cellX",info.getData().cellX);
		cv.put("cellY",info.getData().cellY);
		cv.put("spanX",info.getData().spanX);
		cv.put("spanY",info.getData().spanY);
		
		cv.put("owner", "dock");
		cv.put("pageId", mPageId);
		
		cv.put("folderId",-1);
		if(info.getData().type==ItemType.FOLDER_BUTTON)
			dbService.updateData("homescreen",cv,info.getData()._id,true);
		else
			dbService.updateData("homescreen",cv,info.getData()._id,false);
	}
	
	private void insertDBData(AppItemInfo info){



		// An _id above -1 means the row already exists, so only its layout is rewritten. Otherwise
		// a full row is inserted and the returned id is stored in _id.
		if(info.getData()._id>-1){
			updateDBData(info);
		}else{
			ContentValues cv = new ContentValues();
			cv.put("packageName", info.getData().packageName);
			cv.put("activityName", info.getData().activityName);
			cv.put("cellX",info.getData().cellX);
			cv.put("cellY",info.getData().cellY);
			cv.put("spanX",info.getData().spanX);
			cv.put("spanY",info.getData().spanY);
			if(info.getData().type==ItemType.LAUNCHER_BUTTON)
				cv.put("itemType", 
						"launcherbutton");
			else if(info.getData().type==ItemType.FOLDER_BUTTON)
				cv.put("itemType", 
						"folderbutton");
			else if(info.getData().type==ItemType.WIDGET)
				cv.put("itemType", 
						"widget");
			else if(info.getData().type==ItemType.SHORTCUT)
				cv.put("itemType", 
						"shortcut");
			cv.put("folderId",info.getData().folderId);
			cv.put("owner", "dock");
			cv.put("pageId", mPageId);
			cv.put("preInstalled", info.getData().preInstalled);
			
			cv.put("title", info.getData().title);
			
			// The intent must be non-null, or this line throws.
			cv.put("intent", info.getData().intent.toUri(0));

			if(info.getData().type==ItemType.SHORTCUT) {
				// Only shortcuts store their icon as a byte blob.
				byte[] iconBlob = ResourceHelper.getByteFromIcon(info.getData().iconBitmap);
				cv.put("shortcutIcon", iconBlob);
			}
			
			cv.put("appWidgetId", info.getData().appWidgetId);
			info.getData()._id = (int) dbService.insertData("homescreen", cv);
		}
	}
	
	/**
	 * 从数据库中删除相应数据
	 * */
	private void deleteDBData(AppItemInfo info){
		// The row to delete is identified by its _id together with its package and activity names.
		ContentValues cv = new ContentValues();
		cv.put("_id", info.getData()._id);
		cv.put("packageName", info.getData().packageName);
		cv.put("activityName", info.getData().activityName);
		if(info.getData().type==ItemType.FOLDER_BUTTON)
			dbService.deleteData("homescreen", cv, true);
		else
			dbService.deleteData("homescreen", cv, false);
	}
	
	public void setPageId(int pageId){
		// Rows are rewritten only when the page id actually changes.
		if(mPageId!=pageId){
			mPageId = pageId;
			saveData();
		}
	}

	@Override
	public void removeAllItems() {
		// The size is read once because the list shrinks on each removal, so index 0 always holds
		// the next item.
		int size = mAppInfoList.size();
		AppItemInfo pre;
		// 每次移除后列表前移，所以总是取第一个
		for(int i=0; i<size; i++){
			 pre = mAppInfoList.get(0);
			 removeItemInfo(pre,true);
		}
	}
}
