/*
 * Defines drawer tab kinds, layout and sort choices, and the callback a tab gets when its layout
 * type changes.
 */
package com.drarevan.launcher;

public interface DrawerTab {
	public static enum DrawerLayoutType{
		GRID_LAYOUT_ALPHABET,
		LIST_LAYOUT_ALPHABET,
		GRID_LAYOUT_MODIFY_TIME,
		LIST_LAYOUT_MODIFY_TIME,
		GRID_LAYOUT_MOST_USED,
		GRID_LAYOUT
	}
	
	static enum DrawerType {
		TAB_ALL_APP,
		TAB_WIDGET,
		TAB_RECENT,
		TAB_CUSTOM,
	}
	
	void onLayoutTypeChanged(DrawerLayoutType layoutType);
	
}
