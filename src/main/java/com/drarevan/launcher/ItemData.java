/*
 * Mutable record of one launcher item's stored fields: grid cell and span, launch intent, title,
 * item type, widget id, package and activity, page and folder placement, owner, icon and usage
 * counters. Ids, cells, pages and folders start at -1 until set.
 */
package com.drarevan.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

public class ItemData {
	
	public int _id = -1;
	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;
	public Intent intent = new Intent();
	public String title = "";
	public ConstVal.ItemType type = ConstVal.ItemType.LAUNCHER_BUTTON;
	public int appWidgetId = -1;
	public String packageName = "";
	public String activityName = "";
	public int pageId = -1;
	public int folderId = -1;
	public int preInstalled = 0;
	public String owner = "";
	public String pinyin = null;
	public Bitmap iconBitmap = null;
	public long lastRunTime = 0;
	public int runCount = 0;
	public int isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();
	
	public ItemData() {
		
	}
	
	/**
	 * Copies every field except pinyin, which stays null in the new object; intent and iconBitmap
	 * are shared references, so later changes to either object are seen through both.
	 */
	public ItemData(ItemData itemData) {
		_id = itemData._id;
		cellX = itemData.cellX;
		cellY = itemData.cellY;
		spanX = itemData.spanX;
		spanY = itemData.spanY;
		intent = itemData.intent;
		title = itemData.title;
		type = itemData.type;
		appWidgetId = itemData.appWidgetId;
		packageName = itemData.packageName;
		activityName = itemData.activityName;
		pageId = itemData.pageId;
		folderId = itemData.folderId;
		preInstalled = itemData.preInstalled;
		owner = itemData.owner;
		iconBitmap = itemData.iconBitmap;
		lastRunTime = itemData.lastRunTime;
		runCount = itemData.runCount;
		isHidden = itemData.isHidden;
	}
	
	/**
	 * Drops the intent and bitmap references and resets the strings to empty; ids, positions and
	 * counters keep their values.
	 */
	public void destroyData() {
		intent = null;
		title = "";
		packageName = "";
		activityName = "";
		owner = "";
		iconBitmap = null;
	}
}
