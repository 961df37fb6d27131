/*
 * Converts another launcher's layout, fetched through an ITransfer chosen by LauncherType, into
 * ItemData lists for this launcher. The homescreen and dock methods map each OriginData through
 * transfer, drop the rows it rejects, and tally pages, dock pages, folders and items in counters
 * that persist across calls. getInfomation returns those tallies and clears them, so it belongs
 * after one import's transfers. Folder children are converted separately and tagged with their
 * folder id.
 */
package com.drarevan.launcher.datatransfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.ItemData;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

class DataTransfer {
	private ITransfer mTransfer;
	/**
	 * Counters accumulate across calls until getInfomation resets them, and pageNum and dockNum
	 * grow by one per source list, including empty ones.
	 */
	private short pageNum   = 0;
	private short folderNum = 0;
	private short appNum    = 0;
	private short dockNum   = 0;
	
	DataTransfer(Context context, IImportAdapter.LauncherType type) {
		
		switch (type) {
		case NOVA:
			mTransfer = new NovaTransfer(context);
			break;
			
		case APEX:
			mTransfer = new ApexTransfer(context);
			break;
			
		case LAUNCHER2:
			mTransfer = new Launcher2Transfer(context);
			break;
			
		case SAMSUNG:
			mTransfer = new SamsungTransfer(context);
			break;
			
		case LG:
			mTransfer = new LGTransfer(context);
			break;
			
		case ADW:
			mTransfer = new ADWTransfer(context);
			break;
			
		case HTC:
			mTransfer = new HTCTransfer(context);
			break;
		}
	}
	
	List<List<ItemData>> transferHomescreenData() {
		
		 List<List<OriginData>> otherHomescreen = mTransfer.otherHomescreenData();
		 List<List<ItemData>>   drarevanHomescreen = null;
		 
		 if (otherHomescreen != null) {
			 drarevanHomescreen = new ArrayList<List<ItemData>>();
			 
			 for (List<OriginData> otherList : otherHomescreen) {
				 List<ItemData> drarevanList = new ArrayList<ItemData>();
				 for (OriginData otherData: otherList) {
					 ItemData drarevanData=transfer(otherData);
					 if (drarevanData != null) {
						 drarevanList.add(drarevanData);
						 // appNum counts every kept item, folders included, so folderNum is a part
						 // of appNum.
						 if (drarevanData.type == ConstVal.ItemType.FOLDER_BUTTON) {
							 folderNum ++;
						 }
						 appNum++;
					 }
				 }
				 
				 drarevanHomescreen.add(drarevanList);
				 pageNum++;
			 }
			 
		 }
		 
		return drarevanHomescreen;
	}
	
	List<List<ItemData>> transferDockData() {
		List<List<OriginData>> otherDock = mTransfer.otherDockData();
		List<List<ItemData>>   drarevanDock = null;
		 
		 if (otherDock != null) {
			 drarevanDock = new ArrayList<List<ItemData>>();
			 
			 for (List<OriginData> otherList : otherDock) {
				 List<ItemData> drarevanList = new ArrayList<ItemData>();
				 for (OriginData otherData: otherList) {
					 ItemData drarevanData=transfer(otherData);
					 if (drarevanData != null) {
						 drarevanList.add(drarevanData);
						 if (drarevanData.type == ConstVal.ItemType.FOLDER_BUTTON) {
							 folderNum ++;
						 }
						 appNum++;
					 }
				 }
				 
				 drarevanDock.add(drarevanList);
				 dockNum++;
			 }
			 
		 }
		 
		return drarevanDock;
	}
	
	List<ItemData> transferFolderData(int id, String owner) {
		List<OriginData> otherList      = mTransfer.otherFolderData(id, owner);
		List<ItemData>   drarevanList     = new ArrayList<ItemData>();
		// Unlike the homescreen and dock methods, a null source becomes an empty list here, and
		// folder children add nothing to the counters.
		if (otherList == null) {
			return drarevanList;
		}
			 
		for (OriginData otherData : otherList) {
			ItemData drarevanData = transfer(otherData);
			if (drarevanData != null) {
				// folderId links each child to the id of the folder row that was queried.
				drarevanData.folderId = id;
				drarevanList.add(drarevanData);
			}
		}
		 
		return drarevanList;
	}
	
	Information getInfomation() {
		// Snapshots the counters, then zeroes them so the next import starts counting from 0.
		Information info = new Information(pageNum, folderNum, appNum, dockNum);
		pageNum = 0;
		folderNum = 0;
		appNum = 0;
		dockNum = 0;
		
		return info;
	}
	
	private ItemData transfer(OriginData other) {
		ItemData data = new ItemData();
		
		// The DrarevanAllApp placeholder from the dock reader is rebuilt as a 1x1 dock button at
		// its cellX, bypassing the itemType rules and the intent parsing below.
		if (other.title != null && other.title.equals("DrarevanAllApp")) {
			data.cellX = other.cellX;
			data.cellY = 0;
			data.spanX = 1;
			data.spanY = 1;
			data.pageId = other.screen;
			data.owner = "dock";
			data.title = "DrarevanAllApp";
			data.preInstalled = 0;
			data.activityName = "com.drarevan.allapp";
			data.packageName = "com.drarevan.allapp";
			data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
			data.preInstalled = 2;
			
			return data;
		}
		
		// Rows with neither a title nor an intent carry nothing to import.
		if (other.title == null && other.intent == null) {
			return null;
		}
		
		// itemType 0, and itemType 1 with iconType 0 or 2, become launcher buttons; 2 and 3 become
		// folders; any other type is skipped.
		switch (other.itemType) {
		case 0:
			data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
			break;
			
		case 1:
			if (other.iconType == 2 || other.iconType == 0) {
				data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
			} else {
				return null;
			}
			break;
			
		case 2:
		case 3:
			data.type = ConstVal.ItemType.FOLDER_BUTTON;
			break;
			
		default:
			return null;
		
		}
		
		data._id         = other.id;
		data.cellX       = other.cellX;
		data.cellY       = other.cellY;
		data.spanX       = other.spanX;
		data.spanY       = other.spanY;
		data.pageId      = other.screen;
		data.owner       = other.owner;
		data.title       = other.title;
		data.preInstalled = 0;
		if (data.type == ConstVal.ItemType.LAUNCHER_BUTTON) {
			
			// Launcher buttons need an explicit component: an intent whose component is null is
			// dropped, while a URI that fails to parse is only logged.
			try {
				data.intent = Intent.parseUri(other.intent, 0);
				ComponentName cn = data.intent.getComponent();
				if (cn == null) {
					return null;
				} else {
					data.activityName = cn.getClassName();
					data.packageName  = cn.getPackageName();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
		// Items whose package contains this prefix are dropped, except the one exact package named
		// here.
		if (data.packageName.contains("com.teslacoilsw") && !"com.teslacoilsw.launcher".equals(data.packageName)) {
			data = null;
		} 

		return data;
	}
}
