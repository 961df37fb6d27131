/*
 * Settings page for choosing the folder style. It shows the choice saved in the "Settings"
 * preferences and, on a change, stores the chosen entry's index and updates LConfig.folderType.
 */
package com.drarevan.launcher.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

public class FolderPreference extends GeneralSubPreference {

	private SharedPreferences settingsSP;
	private ListPreference folderEffectPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.folder_sub_preference);

		settingsSP = getSharedPreferences("Settings", 0);

		folderEffectPreference = (ListPreference) getPreferenceManager()
				.findPreference("folderTypePreference");
		folderEffectPreference.setOnPreferenceChangeListener(this);
		folderEffectPreference.setOnPreferenceClickListener(this);

		String[] values = getResources().getStringArray(
				R.array.folder_types_values);
		String[] pageSwitchEffect = getResources().getStringArray(
				R.array.folder_types);

		// The choice is stored as an index into folder_types_values, with 1 as the default. An
		// out-of-range index falls back to 0 so that the array reads below stay in bounds.
		int index = settingsSP.getInt("folderTypePreference", 1);
		
		if (index < 0 || index >= values.length) {
			index = 0;
		}
		
		folderEffectPreference.setSummary(pageSwitchEffect[index]);
		folderEffectPreference.setValue(values[index]);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor editor = settingsSP.edit();
		// Stays -1 when the key or the value does not match, which leaves LConfig.folderType
		// unchanged.
		int folderType = -1;
		if (preference.getKey().equals("folderTypePreference")) {
			String[] values = getResources().getStringArray(R.array.folder_types_values);
			String[] pageSwitchEffect = getResources().getStringArray(R.array.folder_types);
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(newValue)) {
					folderEffectPreference.setSummary(pageSwitchEffect[i]);
					folderEffectPreference.setValue(values[i]);
					editor.putInt("folderTypePreference", i);
					folderType = i;
					break;
				}
			}
		}
		editor.commit();
		
		// Indices map by position: 0 to DEFAULT, 1 to NOVA and 2 to IOS. For example, choosing the
		// third entry stores 2 and sets IOS.
		ConstVal.FolderType type = LConfig.folderType;
		if (folderType == 0) {
			type = ConstVal.FolderType.DEFAULT;
		} else if (folderType == 1) {
			type = ConstVal.FolderType.NOVA;
		} else if (folderType == 2) {
			type = ConstVal.FolderType.IOS;
		}
		
		if (type != LConfig.folderType) {
			LConfig.folderType = type;
		}
		
		// False stops the framework from persisting the string value; the index was written above
		// instead.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		return false;
	}
}
