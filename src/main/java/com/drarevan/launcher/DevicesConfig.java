/*
 * Replaces layout values in LConfig's static fields for two device models, picked by an exact
 * match on Build.MODEL, and reports whether an override was applied. Both per-model methods write
 * the same set of fields with different numbers. Any other model leaves LConfig untouched and gets
 * false.
 */
package com.drarevan.launcher;

import android.os.Build;
import android.util.DisplayMetrics;

public class DevicesConfig {

	/**
	 * The match uses case-sensitive equals on the full model string, so any variation in the name
	 * falls through to false.
	 */
	public static boolean updateConfig(DisplayMetrics dm) {
		boolean ret  = true;
		
		if (Build.MODEL.equals("MI 2")) {
			xiaomi2Config();
		} else if(Build.MODEL.equals("GT-N7100")) {
			note2Config();
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	private static void xiaomi2Config() {
		
		// These are static assignments, so running the method again overwrites the fields with the
		// same values, and nothing depends on earlier calls.
		LConfig.pageSwitchTouchSlop = 10;
		
		LConfig.MainWindow.splitLine = 0.88;
		
		LConfig.LauncherPage.iconWidthDp = 54;
		LConfig.LauncherPage.iconWidthDelta = 0;
		LConfig.Dock.iconWidth = 96;
		LConfig.LauncherPage.iconWidth = 108;
		LConfig.AllAppPage.iconWidth = 108;
		LConfig.DialogChoiceApp.iconWidth = 96;
		LConfig.LauncherButton.iconTextSpace = 3;
		LConfig.LauncherButton.textHeight = 68;
		LConfig.LauncherButton.fontSize = 12;
		LConfig.LauncherButton.fontSizeNormal = 12;

		// This gives 4 x 5 = 20 cells on each home page and on each all-app page. The dock's 5
		// columns by 1 row fit exactly the MAX_COUNT of 5.
		LConfig.LauncherPage.column = 4;
		LConfig.LauncherPage.row = 5;
		LConfig.AllAppPage.column = 4;
		LConfig.AllAppPage.row = 5;
		LConfig.Dock.column = 5;
		LConfig.Dock.row = 1;
		LConfig.Dock.MAX_COUNT = 5;
		
		LConfig.Dock.topMargin = 0;
		LConfig.Dock.bottomMargin = 0;
		LConfig.Dock.leftMargin = 5;
		LConfig.Dock.rightMargin = 5;
		LConfig.LauncherPage.topMargin = 10;
		LConfig.LauncherPage.bottomMargin = 20;
		LConfig.LauncherPage.leftMargin = 6;
		LConfig.LauncherPage.rightMargin = 6;
		LConfig.AllAppPage.topMargin = 20;
		LConfig.AllAppPage.bottomMargin = 20;
		LConfig.AllAppPage.leftMargin = 20;
		LConfig.AllAppPage.rightMargin = 20;
		LConfig.FolderView.topMargin = 10;
		LConfig.FolderView.bottomMargin = 10;
		LConfig.FolderView.leftMargin = 10;
		LConfig.FolderView.rightMargin = 10;
		LConfig.FolderView.folderTitleHeight = 78;
		LConfig.PageIndicator.cellWidth = 42;
		LConfig.PageIndicator.spacing = 10;
		

		LConfig.PageIndicator.bottomOffset = 10;
		LConfig.AllAppPage.bottomOffset = 45;
		
		LConfig.ScreenEditMode.addButtonWidth = 160;
		LConfig.ScreenEditMode.removeButtonWidth = 40;
		LConfig.ScreenEditMode.pageIndicatorMarginPageInScreenEditMode = 20;
		LConfig.ScreenEditMode.pageTopMargin = 20;
		LConfig.ScreenEditMode.pageSpaceMargin = 30;
		LConfig.ScreenEditMode.menuIconWidth = 120;
		
		LConfig.HomeAddMode.pageTopMargin = 120;
		
		LConfig.AllAppMenu.BackToWorkspaceButtonWidth = 78;

		LConfig.LauncherButton.textLines = 1;
		// This overrides the 68 set above, so this model ends with textHeight 41. The other
		// model's method sets 68 both times.
		LConfig.LauncherButton.textHeight = 41;	
	}
	
	/**
	 * Compared with the first model: smaller icons (46 dp, 92 px), wider icon-to-text spacing, a 4
	 * x 4 home grid (16 cells), a 5 x 5 all-app grid (25 cells), larger home-page margins and a
	 * larger all-app bottom offset.
	 */
	private static void note2Config() {
		
		LConfig.pageSwitchTouchSlop = 10;
		
		LConfig.MainWindow.splitLine = 0.88;
		
		LConfig.LauncherPage.iconWidthDp = 46;
		LConfig.LauncherPage.iconWidthDelta = 0;
		LConfig.Dock.iconWidth = 92;
		LConfig.LauncherPage.iconWidth = 92;
		LConfig.AllAppPage.iconWidth = 92;
		LConfig.DialogChoiceApp.iconWidth = 92;
		LConfig.LauncherButton.iconTextSpace = 10;
		LConfig.LauncherButton.textHeight = 68;
		LConfig.LauncherButton.fontSize = 12;
		LConfig.LauncherButton.fontSizeNormal = 12;

		LConfig.LauncherPage.column = 4;
		LConfig.LauncherPage.row = 4;
		LConfig.AllAppPage.column = 5;
		LConfig.AllAppPage.row = 5;
		LConfig.Dock.column = 5;
		LConfig.Dock.row = 1;
		LConfig.Dock.MAX_COUNT = 5;
		
		LConfig.Dock.topMargin = 0;
		LConfig.Dock.bottomMargin = 0;
		LConfig.Dock.leftMargin = 5;
		LConfig.Dock.rightMargin = 5;
		LConfig.LauncherPage.topMargin = 40;
		LConfig.LauncherPage.bottomMargin = 80;
		LConfig.LauncherPage.leftMargin = 20;
		LConfig.LauncherPage.rightMargin = 20;
		LConfig.AllAppPage.topMargin = 40;
		LConfig.AllAppPage.bottomMargin = 10;
		LConfig.AllAppPage.leftMargin = 20;
		LConfig.AllAppPage.rightMargin = 20;
		LConfig.FolderView.topMargin = 10;
		LConfig.FolderView.bottomMargin = 10;
		LConfig.FolderView.leftMargin = 10;
		LConfig.FolderView.rightMargin = 10;
		LConfig.FolderView.folderTitleHeight = 78;
		LConfig.PageIndicator.cellWidth = 42;
		LConfig.PageIndicator.spacing = 10;
		

		LConfig.PageIndicator.bottomOffset = 10;
		LConfig.AllAppPage.bottomOffset = 60;
		
		LConfig.ScreenEditMode.addButtonWidth = 160;
		LConfig.ScreenEditMode.removeButtonWidth = 40;
		LConfig.ScreenEditMode.pageIndicatorMarginPageInScreenEditMode = 20;
		LConfig.ScreenEditMode.pageTopMargin = 20;
		LConfig.ScreenEditMode.pageSpaceMargin = 30;
		LConfig.ScreenEditMode.menuIconWidth = 120;
		
		LConfig.HomeAddMode.pageTopMargin = 120;
		
		LConfig.AllAppMenu.BackToWorkspaceButtonWidth = 78;

		LConfig.LauncherButton.textLines = 1;
		// The repeat of the earlier 68 keeps the value unchanged, so this model's final textHeight
		// is 68.
		LConfig.LauncherButton.textHeight = 68;
	}
}
