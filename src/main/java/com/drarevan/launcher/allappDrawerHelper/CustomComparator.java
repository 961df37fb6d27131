/*
 * Orders drawer items by the layout type given at construction: by pinyin name, by package update
 * time, by use count, or by database id. The pinyin of each item is computed once and cached on
 * the ItemData, so later sorts and AppdrawerListViewAdapter.getAlpha reuse it. Layout types not
 * listed compare as equal and leave the order as it is.
 */
package com.drarevan.launcher.allappDrawerHelper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.drarevan.launcher.DrawerTab;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.database.DatabaseService;

import java.util.Comparator;

public class CustomComparator implements Comparator<ItemData> {
	
	private Context mContext;
	DrawerTab.DrawerLayoutType listType;

	public CustomComparator(Context context, DrawerTab.DrawerLayoutType listType) {
		this.mContext = context;
		this.listType = listType;
	}

	@Override
	public int compare(ItemData o1, ItemData o2) {
		int rtn = 0;
		
		switch(this.listType){
		case GRID_LAYOUT_ALPHABET:
		case LIST_LAYOUT_ALPHABET:
			// Names compare case-insensitively on pinyin, so Chinese titles sort among Latin ones
			// by their romanised sound.
			DatabaseService dbService = ((LauncherApplication) mContext).getDBService();
			
			if(o1.pinyin == null){
				o1.pinyin = HanyuPinyinSort.toPinYin(o1.title, dbService);
			}
			
			if(o2.pinyin == null){
				o2.pinyin = HanyuPinyinSort.toPinYin(o2.title, dbService);
			}
			
			String lhs_name = o1.pinyin;
			String rhs_name = o2.pinyin;
			rtn = lhs_name.compareToIgnoreCase(rhs_name);
			
			break;
			
		case GRID_LAYOUT_MODIFY_TIME:
		case LIST_LAYOUT_MODIFY_TIME:
			// Newest update first; a package that cannot be found counts as time 0 and so sorts
			// after every installed one.
			long lhs_time = 0;
			try {
				lhs_time = mContext.getPackageManager().getPackageInfo(o1.packageName, 0).lastUpdateTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			long rhs_time = 0;
			try {
				rhs_time = mContext.getPackageManager().getPackageInfo(o2.packageName, 0).lastUpdateTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (lhs_time > rhs_time) {
				rtn = -1;
			} else if (lhs_time< rhs_time) {
				rtn = 1;
			} else {
				rtn = 0;
			}
			
			break;
			
		case GRID_LAYOUT_MOST_USED:
			// Higher runCount first; on a tie, the later lastRunTime comes first.
			if (o1.runCount > o2.runCount)
				rtn = -1;
			else if (o1.runCount < o2.runCount)
				rtn = 1;
			else {
				if (o1.lastRunTime > o2.lastRunTime)
					rtn = -1;
				else if (o1.lastRunTime < o2.lastRunTime)
					rtn = 1;
				else
					rtn = 0;
			}
			
			break;
			
		case GRID_LAYOUT:
			// Ascending _id.
			if (o1._id > o2._id)
				rtn = 1;
			else if (o1._id < o2._id)
				rtn = -1;
			else
				rtn = 0;
			
		}
		return rtn;
	}
}
