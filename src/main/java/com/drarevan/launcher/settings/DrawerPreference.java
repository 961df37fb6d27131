/*
 * Settings page for the app drawer. It loads values from the "Settings" shared preferences into a
 * transition list, three checkboxes and a grid entry, and writes each change back by hand before
 * telling the launcher through PreferencesManager or ViewComponentsFactory. The drawer grid is
 * kept as two "column/row" strings, one for each orientation, and is edited in a
 * DrawerGridSettings dialog. Tapping the grid entry, or rotating while the dialog is open, calls
 * updateDialogContent. That call shows the dialog, chooses the portrait or landscape pickers and
 * sets the static isPortrait flag, which the dialog's cancel listener later reads to decide which
 * key and which LConfig.AllAppPage fields to update.
 */
package com.drarevan.launcher.settings;

import android.content.Context;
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

public class DrawerPreference extends GeneralSubPreference {

	/**
	 * Set in onCreate and again each time updateDialogContent runs, and the dialog's cancel
	 * listener relies on it to choose the portrait or landscape key. Being static, it is shared by
	 * all instances and can be read from other classes.
	 */
	public static boolean isPortrait;

	private TextViewListPreference allAppTransitionPreference;
	private CheckBoxPreference automaticallyClosePreference;
	private CheckBoxPreference hideAppLabelInDrawerPreference;
	private CheckBoxPreference hideWidgetLabelInDrawerPreference;
	/**
	 * Static so that getRowAndColumnLand and getRowAndColumnPortrait can read it; those getters
	 * only work after an instance's onCreate has assigned it.
	 */
	private static SharedPreferences settingsSP;
	private TextViewPreference textViewGriePref;
	private DrawerGridSettings drawerGridDialog;
	private Context mContext;
	private Handler handler = new Handler();
	private int row = 0;
	private int column = 0;
	/**
	 * Posted rather than called directly, so the DrawerGridChanged notification runs after the
	 * cancel callback has finished saving the grid and updating LConfig.AllAppPage.
	 */
	Runnable updateGridSize = new Runnable() {
		@Override
		public void run() {
			PreferencesManager.getInstance().notifyPreferenceChanged(
					PreferencesManager.PreferenceChangedType.DrawerGridChanged);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		addPreferencesFromResource(R.xml.drawer_sub_preference);
		
		// In landscape the LConfig row and column are swapped into the locals, so the strings
		// seeded below follow the current screen's axes.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			row = LConfig.AllAppPage.row;
			column = LConfig.AllAppPage.column;
		} else {
			isPortrait = false;
			column = LConfig.AllAppPage.row;
			row = LConfig.AllAppPage.column;
		}
		settingsSP = getSharedPreferences("Settings", 0);
		
		SharedPreferences.Editor spEdit = settingsSP.edit();
		// "0/0" is both the getString default and the mark of a grid that was never saved, and
		// each key is seeded only in that case. For example, in portrait with 5 rows and 4
		// columns, the portrait key gets "4/5" and the landscape key gets "5/4".
		if ("0/0".equals(settingsSP.getString("drawerGridPreference", "0/0"))) {
			spEdit.putString("drawerGridPreference", column+ "/" + row);
			spEdit.commit();
		}
		if ("0/0".equals(settingsSP.getString("drawerGridPreference_land", "0/0"))) {
			spEdit.putString("drawerGridPreference_land", row + "/" + column);
			spEdit.commit();
		}

		allAppTransitionPreference = (TextViewListPreference) getPreferenceManager()
				.findPreference("allAppTransitionPreference");
		allAppTransitionPreference.setOnPreferenceChangeListener(this);
		allAppTransitionPreference.setOnPreferenceClickListener(this);

		String[] values = getResources().getStringArray(
				R.array.switcher_effects_values);
		String[] pageSwitchEffect = getResources().getStringArray(
				R.array.switcher_effects);
		String allAppTransition = settingsSP.getString("allAppTransitionPreference", ConstVal.DEFAULT_DRAWERTRANSITION_TYPE.name());
		
		// valueOf throws IllegalArgumentException when the stored name is not a SwitcherType
		// constant, so an unknown value falls back to the default transition.
		try {
			ConstVal.SwitcherType.valueOf(allAppTransition);
		} catch (IllegalArgumentException e) {
			allAppTransition = ConstVal.DEFAULT_DRAWERTRANSITION_TYPE.name();
		}
		
		// values and switcher_effects are parallel arrays: index i gives the stored name in one
		// and the shown label in the other. If nothing matches, the preference keeps the state it
		// has from the XML.
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(allAppTransition)) {
				allAppTransitionPreference.setValue(values[i]);
				allAppTransitionPreference
						.setPreValueTextView(pageSwitchEffect[i]);
			}
		}

		automaticallyClosePreference = (CheckBoxPreference) getPreferenceManager()
				.findPreference("automaticallyClosePreference");
		automaticallyClosePreference.setOnPreferenceClickListener(this);
		automaticallyClosePreference.setChecked(settingsSP.getBoolean(
				"automaticallyClosePreference", false));

		hideAppLabelInDrawerPreference = (CheckBoxPreference) getPreferenceManager()
				.findPreference("hideAppLabelInDrawerPref");
		hideAppLabelInDrawerPreference.setOnPreferenceClickListener(this);
		hideAppLabelInDrawerPreference.setChecked(settingsSP.getBoolean(
				"hideAppLabelInDrawerPref", false));

		hideWidgetLabelInDrawerPreference = (CheckBoxPreference) getPreferenceManager()
				.findPreference("hideWidgetLabelInDrawerPref");
		hideWidgetLabelInDrawerPreference.setOnPreferenceClickListener(this);
		hideWidgetLabelInDrawerPreference.setChecked(settingsSP.getBoolean(
				"hideWidgetLabelInDrawerPref", false));

		textViewGriePref = (TextViewPreference) getPreferenceManager().findPreference("drawerGridPref");
		textViewGriePref.setOnPreferenceClickListener(this);
		// The label reads rows X columns from the live LConfig values, which matches the result[1]
		// X result[0] label written after a confirmed dialog.
		textViewGriePref.setPreValueTextView(String.valueOf(LConfig.AllAppPage.row) + "X" + String.valueOf(LConfig.AllAppPage.column));

		drawerGridDialog = new DrawerGridSettings(this,
				R.style.DockPageCountSettingsDialog);
		// The dialog reports its outcome only through cancellation, so the save happens here and
		// only when isConfirm is true. result[0] is the column and result[1] the row, and they are
		// stored as "column/row".
		drawerGridDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				int[] result = drawerGridDialog.getColumnAndRow();
				if (drawerGridDialog.isConfirm()) {
					if(isPortrait){
						SharedPreferences.Editor editor = settingsSP.edit();
						String drawerGrid = result[0] + "/" + result[1];
						editor.putString("drawerGridPreference", drawerGrid);
						editor.commit();
						resetLauncherPageGrid(drawerGrid);
						handler.post(updateGridSize);
						// The label changes only if the screen is still in the orientation the
						// edit was made for.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							textViewGriePref.setPreValueTextView(String
									.valueOf(result[1])
									+ "X"
									+ String.valueOf(result[0]));
						}
					} else {
						SharedPreferences.Editor editor = settingsSP.edit();
						String drawerGrid = result[0] + "/" + result[1];
						editor.putString("drawerGridPreference_land",drawerGrid);
						editor.commit();
						resetLauncherPageGrid(drawerGrid);
						handler.post(updateGridSize);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							textViewGriePref.setPreValueTextView(String
									.valueOf(result[1])
									+ "X"
									+ String.valueOf(result[0]));
						}
					}
				}
			}
			// Parses a "column/row" string into LConfig.AllAppPage, but only when the edited
			// orientation is the current one; a landscape edit also updates the _land fields. The
			// string is always built from two ints, so parseInt gets numeric parts here.
			private void resetLauncherPageGrid(String grid){
				String[] result = grid.split("/");
				int column = 0;
				int row = 0;
				column = Integer.parseInt(result[0]);
				row = Integer.parseInt(result[1]);
				if(isPortrait){
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						LConfig.AllAppPage.column = column;
						LConfig.AllAppPage.row = row;
					}
				} else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						LConfig.AllAppPage.column = column;
						LConfig.AllAppPage.row = row;
						LConfig.AllAppPage.column_land = column;
						LConfig.AllAppPage.row_land = row;
					}
				}
			}
		});
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor editor = settingsSP.edit();
		if (preference.getKey().equals("allAppTransitionPreference")) {
			allAppTransitionPreference.setValue(newValue.toString());

			String[] values = getResources().getStringArray(
					R.array.switcher_effects_values);
			String[] pageSwitchEffect = getResources().getStringArray(
					R.array.switcher_effects);
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(newValue)) {
					allAppTransitionPreference
							.setPreValueTextView(pageSwitchEffect[i]);
					break;
				}
			}
			ViewComponentsFactory.getInstance().setPageSwitcher(Boolean.valueOf(false), newValue.toString());
			editor.putString("allAppTransitionPreference", newValue.toString());
			editor.commit();
		}

		// Returning false tells the framework not to persist the new value itself, because the
		// value, the label, the page switcher and the "Settings" entry are all updated by hand
		// above.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Each branch stores the checkbox's current state under its own key. The two label options
		// also notify the launcher, while the auto-close option is only saved.
		SharedPreferences.Editor editor = settingsSP.edit();
		if (preference.getKey().equals("automaticallyClosePreference")) {
			editor.putBoolean("automaticallyClosePreference", automaticallyClosePreference.isChecked());
			editor.commit();
		}

		if (preference.getKey().equals("hideAppLabelInDrawerPref")) {
			editor.putBoolean("hideAppLabelInDrawerPref", hideAppLabelInDrawerPreference.isChecked());
			editor.commit();
			PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.ButtonLabelVisibilityInDrawerChanged);
		}

		if (preference.getKey().equals("hideWidgetLabelInDrawerPref")) {
			editor.putBoolean("hideWidgetLabelInDrawerPref", hideWidgetLabelInDrawerPreference.isChecked());
			editor.commit();
			PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.WidgetLabelVisibilityInDrawerChanged);
		}

		// The grid entry has no stored value of its own; clicking it only opens the dialog.
		if (preference.getKey().equals("drawerGridPref")) {
			updateDialogContent();
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Running updateDialogContent again on rotation switches the dialog to the pickers and
		// saved grid of the new orientation and updates isPortrait to match.
		if (drawerGridDialog.isShowing()) {
			updateDialogContent();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows the dialog, then loads the saved "column/row" for the current orientation into its
	 * pickers. Row picker indices start at 3 rows and column picker indices at 2 columns, so "4/5"
	 * gives column index 2 and row index 2. The key is expected to hold a saved grid, and onCreate
	 * seeds both keys.
	 */
	public void updateDialogContent() {
		drawerGridDialog.show();
		settingsSP = getSharedPreferences("Settings", 0);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			drawerGridDialog.getPortraitView().setVisibility(View.GONE);
			drawerGridDialog.getLandscapeView().setVisibility(View.VISIBLE);
			isPortrait = false;
			String rowAndColumn = settingsSP.getString("drawerGridPreference_land", "0/0");
			drawerGridDialog.getRowPicker_land().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[1]) - 3);
			drawerGridDialog.getColumnPicker_land().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[0]) - 2);
		} else {
			drawerGridDialog.getLandscapeView().setVisibility(View.GONE);
			drawerGridDialog.getPortraitView().setVisibility(View.VISIBLE);
			isPortrait = true;
			String rowAndColumn = settingsSP.getString("drawerGridPreference", "0/0");
			drawerGridDialog.getRowPicker().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[1]) - 3);
			drawerGridDialog.getColumnPicker().setCurrentItem(
					Integer.parseInt(rowAndColumn.split("/")[0]) - 2);
		}
	}

	/**
	 * Both getters read the static settingsSP, so an instance's onCreate must have run first, and
	 * each returns "0/0" when nothing is saved.
	 */
	public static String getRowAndColumnLand() {
		String rowAndColumnLand = settingsSP.getString("drawerGridPreference_land", "0/0");
		return rowAndColumnLand;
	}

	public static String getRowAndColumnPortrait() {
		String rowAndColumnLand = settingsSP.getString("drawerGridPreference", "0/0");
		return rowAndColumnLand;
	}

}
