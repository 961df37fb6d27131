/*
 * Settings screen for the dock that shows the saved dock page count and edits it through a dialog.
 * onCreate loads the layout, reads the count from the "Settings" preferences into the summary and
 * the dialog, and attaches a cancel listener. A click reloads the saved count into the dialog and
 * shows it. Closing the dialog saves its count, updates the summary and LConfig.Dock.pageCount,
 * then notifies PreferencesManager.
 */
package com.drarevan.launcher.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.R;

public class DockPreference extends GeneralSubPreference {

    private SharedPreferences settingsSP;

    private Preference dockPageCountPreference;
    private DockPageCountSettings dockPageCountDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.dock_sub_preference);

        settingsSP = getSharedPreferences("Settings", 0);

        dockPageCountPreference = (Preference) findPreference("dockPageCountPreference");
        dockPageCountPreference.setOnPreferenceClickListener(this);
        // The count defaults to 1 until the cancel listener has stored a value. The same key names
        // both the preference and the stored int.
        int dockPageCount = settingsSP.getInt("dockPageCountPreference", 1);
        String currentStr = getResources().getString(R.string.current);
        dockPageCountPreference.setSummary(currentStr + ":" + dockPageCount);

        dockPageCountDialog = new DockPageCountSettings(this, R.style.DockPageCountSettingsDialog);
        dockPageCountDialog.setCount(dockPageCount);
        // Any cancel of the dialog is the commit point: the summary, the stored int, the live
        // config and the listeners all take whatever count the dialog holds.
        dockPageCountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                String currentStr = getResources().getString(R.string.current);
                int count = dockPageCountDialog.getCount();
                dockPageCountPreference.setSummary(currentStr + ":" + count);
                SharedPreferences.Editor editor = settingsSP.edit();
                editor.putInt("dockPageCountPreference", count);
                editor.commit();
                // The live config is set before the notification, so listeners that read
                // LConfig.Dock.pageCount see the new count.
                LConfig.Dock.pageCount = count;
                PreferencesManager.getInstance().notifyPreferenceChanged(
                        PreferencesManager.PreferenceChangedType.DockPagesCountChanged);
            }

        });

    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences.Editor editor = settingsSP.edit();
        if (preference.getKey().equals("dockPageCountPreference")) {
            // The dialog is reloaded from storage on each click, so it opens at the last saved
            // count rather than whatever count it last held.
            int dockPageCount = settingsSP.getInt("dockPageCountPreference", 1);
            dockPageCountDialog.setCount(dockPageCount);
            dockPageCountDialog.show();
        } else if (preference.getKey().equals("dockVisibilityPref")) {

        }
        editor.commit();

        return false;
    }

}
