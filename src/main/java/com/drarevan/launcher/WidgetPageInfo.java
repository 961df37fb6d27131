/*
 * Keeps a widget page's items in a list whose order follows the grid, where cell (x, y) sits at
 * index y * column + x. The constructor wraps each ItemData in a WidgetItemInfo, then sortList
 * places the items into grid slots and rewrites their cells. Add, remove and move renumber cells
 * from the changed index onward and then notify the listener set through addInfoListener.
 */
package com.drarevan.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageInfo extends PageModel {
	private List<AppItemInfo> mWidgetInfoList;
	private ItemsContainerInfoListener mInfoListener;
	
	public WidgetPageInfo(Context context, List<ItemData> dataList) {	
		mWidgetInfoList = new ArrayList<AppItemInfo>();
		
		init(context, dataList);
	}
	
	private void init(Context context, List<ItemData> dataList) {
		/* process data object to info object */
		for(ItemData data : dataList){
			AppItemInfo itemInfo = new WidgetItemInfo(context, data);
			this.mWidgetInfoList.add(itemInfo);
		}
		sortList();
	}
	
	//make the infoList sorted by x and y from model info
	private void sortList() {
		int max = LConfig.WidgetPage.row * LConfig.WidgetPage.column;
		AppItemInfo[] infos = new AppItemInfo[max];
		for (int i = 0; i < mWidgetInfoList.size(); i ++) {
			AppItemInfo info = mWidgetInfoList.get(i);
			int[] posi = {info.getData().cellX, info.getData().cellY};
			int index = getIndexInList(posi);
			
			// A cell that is taken or out of range goes to the first free slot. Once all max slots
			// are full, the remaining items get no slot and are left out of the rebuilt list.
			if (index >= 0 && index < max && infos[index] == null) {
				infos[index] = info;
			}else {
				for (int n = 0; n < max; n ++) {
					if (infos[n] == null) {
						infos[n] = info;
						break;
					}
				}
			}
		}
		
		mWidgetInfoList.clear();
		for (int i = 0; i < infos.length; i ++) {
			if (infos[i] != null) {
				// Cells come from the slot index, not the list position, so an empty slot leaves a
				// gap between the two.
				infos[i].getData().cellX = i % LConfig.WidgetPage.column;
				infos[i].getData().cellY = i / LConfig.WidgetPage.column;
				mWidgetInfoList.add(infos[i]);
			}
			
		}
	}
	
	private int getIndexInList(int[] xy){
		// For example, with 4 columns, cell (1, 2) maps to index 2 * 4 + 1 = 9.
		return xy[1] * LConfig.WidgetPage.column + xy[0];
	}
	
	@Override
	public List<AppItemInfo> getItemsInfoList() {		
		return this.mWidgetInfoList;
	}

	@Override
	public void addItemInfo(AppItemInfo info, int position) {
		final int column = LConfig.WidgetPage.column;
		// Positions past the end become an append: with size 3, position 7 inserts at 3.
		if(position > this.mWidgetInfoList.size())
			position = this.mWidgetInfoList.size();
		
		this.mWidgetInfoList.add(position, info);
		int len = this.mWidgetInfoList.size();
		// Only items from the insertion point on have shifted, so only they are renumbered.
		for(int i = position; i < len; i++){
			
			AppItemInfo tmpInfo = this.mWidgetInfoList.get(i);
			tmpInfo.getData().cellX = i % column;
			tmpInfo.getData().cellY = i / column;
		}
		
		if(mInfoListener!=null){
			this.mInfoListener.onAddItemInfo(info, position);
		}
	}

	@Override
	public void removeItemInfo(AppItemInfo info, boolean isDeleteData) {

		final int column = LConfig.WidgetPage.column;
		
		// The index is read before removal, so renumbering starts at the vacated slot.
		int index = this.mWidgetInfoList.indexOf(info);
		this.mWidgetInfoList.remove(info);
		int len = 0;
		for(int i = index; i<this.mWidgetInfoList.size(); i++){
			this.mWidgetInfoList.get(i).getData().cellX = i % column;
			this.mWidgetInfoList.get(i).getData().cellY = i / column;
		}
		// The value -1 puts the removed item's cell off the grid.
		info.getData().cellX = -1;
		info.getData().cellY = -1;
		
		if(mInfoListener != null){
			this.mInfoListener.onRemoveItemInfo(info);
		}

		len = this.mWidgetInfoList.size();
		
		for(int i=index; i<len; i++){
			
		}
	}

	@Override
	public void removeAllItems() {
		
	}

	@Override
	public void moveItemTo(int[] dragFrom, int[] dragTo) {
		final int column = LConfig.WidgetPage.column;

		int fromIndex = getIndexInList(dragFrom);
		int toIndex = getIndexInList(dragTo);
		int size = this.mWidgetInfoList.size();
		AppItemInfo fromInfo = (fromIndex >= 0 && fromIndex < size) ? this.mWidgetInfoList.get(fromIndex) : null;
		AppItemInfo toInfo = (toIndex >= 0 && toIndex < size) ? this.mWidgetInfoList.get(toIndex) : null;
		// Both cells must hold an item, so a drop beyond the list end does nothing.
		if(fromInfo != null && toInfo != null){
			this.mWidgetInfoList.remove(fromIndex);
			this.mWidgetInfoList.add(toIndex, fromInfo);
			int tmp;
			// The swap makes the loop renumber the whole span in either drag direction.
			if(fromIndex > toIndex){
				tmp = fromIndex;
				fromIndex = toIndex;
				toIndex = tmp;
			}
			for(int i = fromIndex; i<=toIndex; i++){
				this.mWidgetInfoList.get(i).getData().cellX = i % column;
				this.mWidgetInfoList.get(i).getData().cellY = i / column;
			}
			mInfoListener.onMoveTo(dragFrom, dragTo);
		}
	}


	@Override
	public void addInfoListener(ItemsContainerInfoListener l) {
		// Only one listener is kept, and each call replaces the previous one.
		this.mInfoListener = l;
	}

	@Override
	public void saveData() {

	}

	@Override
	public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType isButton) {
	}

}
