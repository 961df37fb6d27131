/*
 * Builds the desktop settings screen from an XML preference resource, fills each control from the
 * "Settings" shared preferences, and writes changes back while copying them into LConfig static
 * fields and notifying PreferencesManager listeners. Checkbox toggles go through
 * onPreferenceClick, and list choices go through onPreferenceChange. The grid size and the dock
 * page count are edited in dialogs whose cancel listeners save the result. The grid is kept as
 * "column/row" strings under separate portrait and landscape keys, seeded from
 * LConfig.LauncherPage when missing. The static settingsSP and isPortrait are shared with the
 * static getters, and both are set by onCreate and updateDialogContent.
 */
package com.drarevan.launcher.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.WindowSwitcher;

public class DesktopPreference extends GeneralSubPreference {
	/**
	 * Records the orientation seen at onCreate and again each time the grid dialog opens; the grid
	 * dialog's cancel listener uses it to pick the key the result is saved under.
	 */
	public static boolean isPortrait;
	/**
	 * Static so the static getters below can read the same preferences file after the screen has
	 * been created.
	 */
	private static SharedPreferences settingsSP;
	private CheckBoxPreference screenScrollLoopPreference;
	private CheckBoxPreference installShortcutPreference;
	private CheckBoxPreference autoCreateAppIconsPreference;
	private TextViewPreference textViewGriePref;
	private TextViewListPreference homeScreenTransitionPreference;
	private TextViewListPreference homeScreenWidthMarginPreference;
	private CheckBoxPreference scrollWallpaperPreference;
	private CheckBoxPreference labelVisibilityPref;
	private CheckBoxPreference homeScreenLockPref;
	private CheckBoxPreference resizeWidgetsPref;
	private CheckBoxPreference dockDividerVisiblePreference;
	private Preference homeScreensPreference;
	private DesktopGridSettings desktopGridDialog;
	private DockPageCountSettings dockPageCountDialog;
	private TextViewPreference dockPageCountPreference;
	/**
	 * Posting through this handler defers the grid notification until the dialog callback that
	 * saved the grid has returned.
	 */
	private Handler handler = new Handler();
	/**
	 * Seed values adjusted for orientation: in landscape the LauncherPage row and column are
	 * swapped before seeding the stored strings.
	 */
	private int row = 0;
	private int column = 0;
	/**
	 * Posted after a grid change is saved so listeners pick up the new LConfig.LauncherPage size.
	 */
	Runnable updateGridSize = new Runnable() {
		@Override
		public void run() {
			PreferencesManager.getInstance().notifyPreferenceChanged(
					PreferencesManager.PreferenceChangedType.DesktopGridChanged);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.desktop_sub_preference);

		// Portrait copies row and column as they are, while landscape swaps them, so both stored
		// keys below can be derived from one pair.
		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			row = LConfig.LauncherPage.row;
			column = LConfig.LauncherPage.column;
		} else {
			isPortrait = false;
			column = LConfig.LauncherPage.row;
			row = LConfig.LauncherPage.column;
		}

		settingsSP = getSharedPreferences("Settings", 0);
		SharedPreferences.Editor spEdit = settingsSP.edit();
		// "0/0" marks a grid that was never stored, so later dialog choices are not overwritten.
		// With row 5 and column 4 in portrait, the portrait key becomes "4/5" and the landscape
		// key "5/4".
		if ("0/0".equals(settingsSP.getString("desktopGridPreference", "0/0"))) {
			spEdit.putString("desktopGridPreference", this.column + "/"
					+ this.row);
			spEdit.commit();
		}
		if ("0/0".equals(settingsSP.getString("desktopGridPreference_land",
				"0/0"))) {
			spEdit.putString("desktopGridPreference_land", this.row + "/"
					+ this.column);
			spEdit.commit();
		}

		// Home screen transition
		homeScreenTransitionPreference = (TextViewListPreference) findPreference("homeScreenTransitionPreference");
		homeScreenTransitionPreference.setOnPreferenceChangeListener(this);
		homeScreenTransitionPreference.setOnPreferenceClickListener(this);
		String[] values = getResources().getStringArray(
				R.array.switcher_effects_values);
		String[] effects = getResources().getStringArray(
				R.array.switcher_effects);
		String homeTransitionString = settingsSP.getString(
				"homeScreenTransitionPreference",
				ConstVal.DEFAULT_HOMETRANSITION_TYPE.name());
		// A stored name that no longer matches a SwitcherType constant throws here and is replaced
		// by the default before it is matched against the values array.
		try {
			ConstVal.SwitcherType.valueOf(homeTransitionString);
		} catch (IllegalArgumentException e) {
			homeTransitionString = ConstVal.DEFAULT_HOMETRANSITION_TYPE.name();
		}
		
		// If no entry matches, the list keeps its XML default and no summary text is set.
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(homeTransitionString)) {
				homeScreenTransitionPreference.setValue(values[i]);
				homeScreenTransitionPreference.setPreValueTextView(effects[i]);
			}
		}

		// Home screen scroll loop
		screenScrollLoopPreference = (CheckBoxPreference) findPreference("screenScrollLoopPreference");
		screenScrollLoopPreference.setOnPreferenceClickListener(this);
		screenScrollLoopPreference.setChecked(settingsSP.getBoolean(
				"screenScrollLoopPreference", true));
		
		// WallPaper scroll
		scrollWallpaperPreference = (CheckBoxPreference) findPreference("scrollWallpaperPreference");
		scrollWallpaperPreference.setOnPreferenceClickListener(this);
		scrollWallpaperPreference.setChecked(settingsSP.getBoolean(
				"scrollWallpaperPreference", true));

		// Automatically create app icons
		autoCreateAppIconsPreference = (CheckBoxPreference) findPreference("autoCreateAppIconsPreference");
		autoCreateAppIconsPreference.setOnPreferenceClickListener(this);
		autoCreateAppIconsPreference.setChecked(settingsSP.getBoolean(
				"autoCreateAppIconsPreference", false));

		// Label visibility
		labelVisibilityPref = (CheckBoxPreference) findPreference("labelVisibilityPref");
		labelVisibilityPref.setOnPreferenceClickListener(this);
		labelVisibilityPref.setChecked(settingsSP.getBoolean(
				"labelVisibilityPref", false));

		textViewGriePref = (TextViewPreference) findPreference("desktopGridPref");
		textViewGriePref.setOnPreferenceClickListener(this);
		// Shows "rowXcolumn" straight from LConfig rather than from the stored string.
		textViewGriePref.setPreValueTextView(String
				.valueOf(LConfig.LauncherPage.row) + "X"
				+ String.valueOf(LConfig.LauncherPage.column));

		/*
		 * Desktop grid
		 */
		desktopGridDialog = new DesktopGridSettings(this,
				R.style.DockPageCountSettingsDialog);
		// Both dialog buttons appear to close through cancel, so this listener acts only when
		// isConfirm() reports true.
		desktopGridDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Index 0 is the column count and index 1 the row count, matching how
				// resetLauncherPageGrid parses the saved string.
				int[] result = desktopGridDialog.getColumnAndRow();
				if (desktopGridDialog.isConfirm()) {
					// isPortrait reflects the orientation when the dialog was opened by
					// updateDialogContent, which decides the key even if the device has since
					// rotated.
					if (isPortrait) {
						SharedPreferences.Editor spEditor = settingsSP.edit();
						String values = result[0] + "/" + result[1];
						spEditor.putString("desktopGridPreference", values);
						spEditor.commit();
						resetLauncherPageGrid(values);
						handler.post(updateGridSize);
						// The label is refreshed only while the device is still in the orientation
						// the value was saved for. A result of {4, 5} stores "4/5" and shows
						// "5X4".
						if (getResources().getConfiguration().orientation ==
								Configuration.ORIENTATION_PORTRAIT) {
							textViewGriePref.setPreValueTextView(String
									.valueOf(result[1])
									+ "X"
									+ String.valueOf(result[0]));
						}
					} else {
						SharedPreferences.Editor spEditor = settingsSP.edit();
						String values = result[0] + "/" + result[1];
						spEditor.putString("desktopGridPreference_land", values);
						spEditor.commit();

						resetLauncherPageGrid(values);
						handler.post(updateGridSize);
						if (getResources().getConfiguration().orientation ==
								Configuration.ORIENTATION_LANDSCAPE) {
							textViewGriePref.setPreValueTextView(String
									.valueOf(result[1])
									+ "X"
									+ String.valueOf(result[0]));
						}
					}
				}
			}

			// Applies the saved grid to LConfig only when its orientation matches the current one.
			// The landscape branch also writes the _land fields.
			private void resetLauncherPageGrid(String grid) {
				String[] result = grid.split("/");
				int column = Integer.parseInt(result[0]);
				int row = Integer.parseInt(result[1]);
				if (isPortrait) {
					if (getResources().getConfiguration().orientation ==
							Configuration.ORIENTATION_PORTRAIT) {
						LConfig.LauncherPage.column = column;
						LConfig.LauncherPage.row = row;
					}
				} else {
					if (getResources().getConfiguration().orientation ==
							Configuration.ORIENTATION_LANDSCAPE) {
						LConfig.LauncherPage.column = column;
						LConfig.LauncherPage.row = row;
						LConfig.LauncherPage.column_land = column;
						LConfig.LauncherPage.row_land = row;
					}
				}
			}
		});
		
		// Resize widgets
		resizeWidgetsPref = (CheckBoxPreference) findPreference("resizeWidgetsPref");
		resizeWidgetsPref.setOnPreferenceClickListener(this);
		resizeWidgetsPref.setChecked(settingsSP
				.getBoolean("resizeWidgetsPref", true));

		// Add/Remove Screens
		homeScreensPreference = findPreference("homeScreensPref");
		homeScreensPreference.setOnPreferenceClickListener(this);

		// Home screen lock
		homeScreenLockPref = (CheckBoxPreference) findPreference("homeScreenLockPreference");
		homeScreenLockPref.setOnPreferenceClickListener(this);
		homeScreenLockPref.setChecked(settingsSP.getBoolean("homeScreenLockPreference", false));

		// Home screen width margin
		homeScreenWidthMarginPreference = (TextViewListPreference) findPreference("homeScreenWidthMarginPreference");
		homeScreenWidthMarginPreference.setOnPreferenceChangeListener(this);

		// Falls back to the margin currently held in LConfig when nothing is stored yet.
		int marginWidth = settingsSP.getInt("homeScreenWidthMarginPreference",
				LConfig.LauncherPage.widthMarginDp);
		homeScreenWidthMarginPreference.setValue(Integer.toString(marginWidth));

		String[] marginValues = getResources().getStringArray(
				R.array.home_screen_width_margin_type_values);
		String[] marginValuestype = getResources().getStringArray(
				R.array.home_screen_width_margin_type);

		// Matches the stored integer, as text, against the values array to find the label to show.
		for (int i = 0; i < marginValues.length; i++) {
			if (marginValues[i].equals(String.valueOf(marginWidth))) {
				homeScreenWidthMarginPreference
						.setPreValueTextView(marginValuestype[i]);
			}
		}

		/*
		 * Dock page count
		 */
		dockPageCountPreference = (TextViewPreference) findPreference("dockPageCountPreference");
		dockPageCountPreference.setOnPreferenceClickListener(this);

		int dockPageCount = settingsSP.getInt("dockPageCountPreference",
				1);
		dockPageCountPreference.setPreValueTextView(String
				.valueOf(dockPageCount));

		dockPageCountDialog = new DockPageCountSettings(this,
				R.style.DockPageCountSettingsDialog);
		// Preloads the dialog with the stored count; it is set again before each show in
		// onPreferenceClick.
		dockPageCountDialog.setCount(dockPageCount);
		// No confirm check is made here: on every cancel the count from getCount() is saved,
		// written to LConfig.Dock.pageCount and announced.
		dockPageCountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				int count = dockPageCountDialog.getCount();
				SharedPreferences.Editor spEditor = settingsSP.edit();
				spEditor.putInt("dockPageCountPreference", count);
				spEditor.commit();
				LConfig.Dock.pageCount = count;
				PreferencesManager.getInstance().notifyPreferenceChanged(
						PreferencesManager.PreferenceChangedType.DockPagesCountChanged);
				dockPageCountPreference.setPreValueTextView(String.valueOf(count));
			}
		});

		// Show install shortcut button
		installShortcutPreference = (CheckBoxPreference) findPreference("installShortcutPreference");
		installShortcutPreference.setOnPreferenceClickListener(this);
		installShortcutPreference.setChecked(settingsSP.getBoolean(
				"installShortcutPreference", false));

		// HIDE/SHOW dock divider //
		dockDividerVisiblePreference = (CheckBoxPreference) findPreference("dockDividerVisibilityPref");
		dockDividerVisiblePreference.setOnPreferenceClickListener(this);
		dockDividerVisiblePreference.setChecked(settingsSP.getBoolean(
				"dockDividerVisibilityPref", false));
	}

	/**
	 * Android toggles a CheckBoxPreference before calling this listener, so isChecked() already
	 * holds the new state. Returning false lets the framework's normal click handling continue.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences.Editor spEditor = settingsSP.edit();
		if (preference.getKey().equals("screenScrollLoopPreference")) {
			spEditor.putBoolean("screenScrollLoopPreference",
					screenScrollLoopPreference.isChecked());
			LConfig.screenScrollLoop = screenScrollLoopPreference.isChecked();
		} else if (preference.getKey().equals("scrollWallpaperPreference")) {
			spEditor.putBoolean("scrollWallpaperPreference",
					scrollWallpaperPreference.isChecked());
			LConfig.moveWallpaper = scrollWallpaperPreference.isChecked();
		} else if (preference.getKey().equals("autoCreateAppIconsPreference")) {
			spEditor.putBoolean("autoCreateAppIconsPreference",
					autoCreateAppIconsPreference.isChecked());
			LConfig.autoCreateAppIcons = autoCreateAppIconsPreference.isChecked();
		} else if (preference.getKey().equals("desktopGridPref")) {
			updateDialogContent();
		} else if (preference.getKey().equals("labelVisibilityPref")) {
			spEditor.putBoolean("labelVisibilityPref",
					labelVisibilityPref.isChecked());
			// Inverted: a checked box means labels are hidden.
			LConfig.isLabelVisible = !labelVisibilityPref.isChecked();
			PreferencesManager.getInstance().notifyPreferenceChanged(
					PreferencesManager.PreferenceChangedType.LabelVisibilityChanged);
		} else if (preference.getKey().equals("resizeWidgetsPref")) {
			spEditor.putBoolean("resizeWidgetsPref",
					resizeWidgetsPref.isChecked());
		} else if (preference.getKey().equals("homeScreensPref")) {
			// Closes this screen and the parent settings screen, then opens the home preview. From
			// the drawer it passes through HOME_NORMAL first.
			if (LauncherPreference.self != null) {
				LauncherPreference.self.finish();
			}
			finish();
			if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.DRAWER) {
				WindowSwitcher.getInstance().changeOperationModeTo(WindowSwitcher.WindowModeType.HOME_NORMAL);
			}
			WindowSwitcher.getInstance().changeOperationModeTo(WindowSwitcher.WindowModeType.HOME_PREVIEW);
		} else if (preference.getKey().equals("homeScreenLockPreference")) {
			spEditor.putBoolean("homeScreenLockPreference", homeScreenLockPref.isChecked());
			LConfig.isHomeScreenLock = homeScreenLockPref.isChecked();
		} else if (preference.getKey().equals("dockPageCountPreference")) {
			int dockPageCount = settingsSP.getInt(
					"dockPageCountPreference", 1);
			dockPageCountDialog.setCount(dockPageCount);
			dockPageCountDialog.show();
		} else if (preference.getKey().equals("installShortcutPreference")) {
			spEditor.putBoolean("installShortcutPreference",
					installShortcutPreference.isChecked());
		} else if (preference.getKey().equals("dockDividerVisibilityPref")) {
			spEditor.putBoolean("dockDividerVisibilityPref",
					dockDividerVisiblePreference.isChecked());
			// Committed before notifying so listeners that read the preferences see the new value;
			// the commit below then has nothing left to write.
			spEditor.commit();
			PreferencesManager.getInstance().notifyPreferenceChanged(
					PreferencesManager.PreferenceChangedType.DockDividerHiddenChanged);
		}
		spEditor.commit();
		return false;
	}

	/**
	 * Transition changes return false because the value was already applied through setValue and
	 * saved by hand. Margin changes return true, so the framework also applies the new value.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		SharedPreferences.Editor spEditor = settingsSP.edit();
		if (preference.getKey().equals("homeScreenTransitionPreference")) {

			homeScreenTransitionPreference.setValue(newValue.toString());
			String[] values = getResources().getStringArray(
					R.array.switcher_effects_values);
			String[] effects = getResources().getStringArray(
					R.array.switcher_effects);

			for (int i = 0; i < values.length; i++) {
				// newValue is the chosen entry value string, compared directly with the values
				// array.
				if (values[i].equals(newValue)) {
					homeScreenTransitionPreference.setPreValueTextView(effects[i]);
					break;
				}
			}
			ViewComponentsFactory.getInstance().setPageSwitcher(true,
					newValue.toString());

			spEditor.putString("homeScreenTransitionPreference",
					newValue.toString());
			spEditor.commit();
			return false;
		} else if (preference
				.getKey().equals("homeScreenWidthMarginPreference")) {
			// The margin list values are numeric strings parsed into a dp amount.
			int widthMargin = Integer.parseInt(newValue.toString());
			spEditor.putInt("homeScreenWidthMarginPreference", widthMargin);
			spEditor.commit();

			LConfig.updateHomeScreenWidthMargin(widthMargin);

			PreferencesManager.getInstance().notifyPreferenceChanged(
					PreferencesManager.PreferenceChangedType.HomeScreenWidthMarginChanged);

			String[] marginValues = getResources().getStringArray(
					R.array.home_screen_width_margin_type_values);
			String[] marginValuestype = getResources().getStringArray(
					R.array.home_screen_width_margin_type);

			for (int i = 0; i < marginValues.length; i++) {
				if (marginValues[i].equals(String.valueOf(widthMargin))) {
					homeScreenWidthMarginPreference
							.setPreValueTextView(marginValuestype[i]);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows the dialog, then loads the stored "column/row" string for the current orientation into
	 * the matching pickers. Rows are offset by 3 and columns by 2, so "4/5" selects row item 2 and
	 * column item 2.
	 */
	public void updateDialogContent() {
		desktopGridDialog.show();
		settingsSP = getSharedPreferences("Settings", 0);
		if (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE) {
			desktopGridDialog.getPortraitView().setVisibility(View.GONE);
			desktopGridDialog.getLandscapeView().setVisibility(View.VISIBLE);
			isPortrait = false;
			String rowAndColumn = settingsSP.getString(
					"desktopGridPreference_land", "0/0");
			desktopGridDialog.getRowPicker_land().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[1]) - 3);
			desktopGridDialog.getColumnPicker_land().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[0]) - 2);
		} else {
			desktopGridDialog.getLandscapeView().setVisibility(View.GONE);
			desktopGridDialog.getPortraitView().setVisibility(View.VISIBLE);
			isPortrait = true;
			String rowAndColumn = settingsSP.getString(
					"desktopGridPreference", "0/0");
			desktopGridDialog.getRowPicker().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[1]) - 3);
			desktopGridDialog.getColumnPicker().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[0]) - 2);
		}
	}

	/**
	 * Returns "0/0" until onCreate or updateDialogContent has set settingsSP.
	 */
	public static String getRowAndColumnLand() {
		if (settingsSP == null) {
			return "0/0";
		}
		String rowAndColumnLand = settingsSP.getString(
				"desktopGridPreference_land", "0/0");
		return rowAndColumnLand;
	}

	public static String getRowAndColumnPortrait() {
		String rowAndColumnLand = settingsSP.getString(
				"desktopGridPreference", "0/0");
		return rowAndColumnLand;
	}
}
