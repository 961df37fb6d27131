/*
 * Checks that LConfig.loadPreferences reads the saved desktop grid, drawer grid and dock count
 * from the "Settings" preferences into its static fields, choosing the portrait or landscape
 * values by LConfig.ORIENTATION.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LConfigTest {

	@After
	public void tearDown() {
		// LConfig is static: leave the defaults to the tests after this one
		settings().edit().clear().commit();
		// The landscape grid is put back to 5 columns and 4 rows before init and the reload.
		LConfig.LauncherPage.column_land = 5;
		LConfig.LauncherPage.row_land = 4;
		LConfig.init(RuntimeEnvironment.getApplication());
		LConfig.loadPreferences(settings());
	}

	@Test
	public void savedGridsAndDockCountAreReadForTheCurrentOrientation() {
		// Each grid is saved as "columns/rows": "5/6" gives 5 columns and 6 rows.
		settings().edit().putString("desktopGridPreference", "5/6").putString("desktopGridPreference_land", "6/3")
				.putString("drawerGridPreference", "3/4").putInt("dockButtonCountPreference", 4).commit();

		LConfig.ORIENTATION = LConfig.Orientation.PORTRAIT;
		LConfig.loadPreferences(settings());
		assertEquals(5, LConfig.LauncherPage.column);
		assertEquals(6, LConfig.LauncherPage.row);
		assertEquals(3, LConfig.AllAppPage.column);
		assertEquals(4, LConfig.AllAppPage.row);
		// 12 here, the drawer's 3 columns times 4 rows.
		assertEquals(12, LConfig.recentDataBufferSize);
		// In portrait the saved count of 4 becomes the dock's columns in one row; in landscape it
		// becomes its rows in one column.
		assertEquals(4, LConfig.Dock.column);
		assertEquals(1, LConfig.Dock.row);

		LConfig.ORIENTATION = LConfig.Orientation.LANDSCAPE;
		LConfig.loadPreferences(settings());
		assertEquals(6, LConfig.LauncherPage.column);
		assertEquals(3, LConfig.LauncherPage.row);
		// Landscape also keeps the "_land" grid's 6 columns in column_land.
		assertEquals(6, LConfig.LauncherPage.column_land);
		assertEquals(1, LConfig.Dock.column);
		assertEquals(4, LConfig.Dock.row);
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}
}
