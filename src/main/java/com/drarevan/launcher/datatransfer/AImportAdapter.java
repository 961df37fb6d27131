/*
 * Base for import adapters that delegate every read to a DataTransfer, which each subclass
 * constructor must assign. getInformation transfers home screen and dock data and keeps both, so
 * later getHomescreenData and getDockData calls reuse them. Before that call, or while a kept
 * value is null, each getter transfers afresh on every call.
 */
package com.drarevan.launcher.datatransfer;

import com.drarevan.launcher.ItemData;

import java.util.List;

abstract class AImportAdapter implements IImportAdapter {
	protected DataTransfer dataTransfer;
	protected List<List<ItemData>> homescreenData;
	protected List<List<ItemData>> dockData;

	@Override
	public List<List<ItemData>> getHomescreenData() {
		return homescreenData != null ? homescreenData : dataTransfer.transferHomescreenData();
	}

	@Override
	public List<List<ItemData>> getDockData() {
		return dockData != null ? dockData : dataTransfer.transferDockData();
	}

	@Override
	public List<ItemData> getFolderData(int id, String owner) {
		return dataTransfer.transferFolderData(id, owner);
	}

	@Override
	public Information getInformation() {
		homescreenData = dataTransfer.transferHomescreenData();
		dockData       = dataTransfer.transferDockData();
		return dataTransfer.getInfomation();
	}

}
