/*
 * Defines how another launcher's layout is read: summary counts, nested lists of homescreen and
 * dock items, and one folder's items by id and owner.
 */
package com.drarevan.launcher.datatransfer;

import com.drarevan.launcher.ItemData;

import java.util.List;

public interface IImportAdapter {
	Information getInformation();
	List<List<ItemData>> getHomescreenData();
	List<List<ItemData>> getDockData();
	List<ItemData> getFolderData(int folderid, String owner);
	
	public enum LauncherType {
		NOVA, APEX, LAUNCHER2, LG, SAMSUNG, ADW, HTC
	}
}
