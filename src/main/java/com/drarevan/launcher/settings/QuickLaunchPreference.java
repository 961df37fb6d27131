/*
 * Shows the quick launcher settings and ties them to QuickLauncherService and the private
 * "Settings" store. Toggling the panel checkbox starts or stops the service and enables the
 * direction list only while the panel is on. A direction change is applied to the running service
 * through LauncherApplication and then stored. If the service is not confirmed running, it is
 * started instead and the change is dropped.
 */
package com.drarevan.launcher.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;
import com.drarevan.launcher.quicklauncher.QuickLauncherService;

import java.util.List;

public class QuickLaunchPreference extends GeneralSubPreference {

    private CheckBoxPreference quickLauncherPanelPreference;
    private TextViewListPreference quickLauncherDirectionPreference;

    private SharedPreferences settingsSP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.quick_launcher_sub_preference);

        settingsSP = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        quickLauncherPanelPreference = (CheckBoxPreference) findPreference("quickLauncherPanelPreference");
        quickLauncherPanelPreference.setOnPreferenceClickListener(this);
        quickLauncherPanelPreference.setChecked(settingsSP.getBoolean("quickLauncherPanelPreference", false));

        quickLauncherDirectionPreference = (TextViewListPreference) findPreference("quickLauncherDirectionPreference");
        quickLauncherDirectionPreference.setOnPreferenceChangeListener(this);
        quickLauncherDirectionPreference.setOnPreferenceClickListener(this);

        // Direction choice is offered only while the panel is on, matching the enable and disable
        // steps in onPreferenceClick.
        if (quickLauncherPanelPreference.isChecked()) {
            quickLauncherDirectionPreference.setSelectable(true);
            quickLauncherDirectionPreference.setEnabled(true);
        } else {
            quickLauncherDirectionPreference.setSelectable(false);
            quickLauncherDirectionPreference.setEnabled(false);
        }

        String[] values = getResources().getStringArray(R.array.quick_launcher_direction_values);
        String[] direction = getResources().getStringArray(R.array.quick_launcher_direction);

        for (int i = 0; i < values.length; i++) {
            // Stored direction defaults to "Bottom". When no value matches, the entry keeps its
            // XML value and no summary text is set.
            if (values[i].equals(settingsSP.getString("quickLauncherDirectionPreference", "Bottom"))) {
                quickLauncherDirectionPreference.setValue(values[i]);
                quickLauncherDirectionPreference.setPreValueTextView(direction[i]);
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences.Editor editor = settingsSP.edit();

        if (preference.getKey().equals("quickLauncherPanelPreference")) {
            Intent ql_intent = new Intent(this, QuickLauncherService.class);
            // The checkbox has already toggled when this listener runs, so isChecked() is the
            // state the user just picked.
            if (quickLauncherPanelPreference.isChecked()) {
                startService(ql_intent);
                quickLauncherDirectionPreference.setSelectable(true);
                quickLauncherDirectionPreference.setEnabled(true);
            } else {
                stopService(ql_intent);
                quickLauncherDirectionPreference.setSelectable(false);
                quickLauncherDirectionPreference.setEnabled(false);
            }
            editor.putBoolean("quickLauncherPanelPreference", quickLauncherPanelPreference.isChecked());
        }
        editor.commit();
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = settingsSP.edit();

        // Returning false keeps the framework from storing newValue itself; the entry's value and
        // the store are updated by hand below.
        if (preference.getKey().equals("quickLauncherDirectionPreference")) {
            // When the service is not running, the change is discarded and nothing is put into the
            // store. isQLServiceRunning has meanwhile started the service and shown a toast, so
            // the user has to choose again.
            if (!isQLServiceRunning()) {
                return false;
            }
            String[] values = getResources().getStringArray(R.array.quick_launcher_direction_values);
            String[] direction = getResources().getStringArray(R.array.quick_launcher_direction);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    quickLauncherDirectionPreference.setValue(values[i]);
                    quickLauncherDirectionPreference.setPreValueTextView(direction[i]);

                    LauncherApplication launcherApp = (LauncherApplication) getApplicationContext();
                    launcherApp.getQuickLauncherService().setPosition(values[i]);
                    break;
                }
            }

            // Stores newValue even if no array entry matched it; in that case the service position
            // and the summary stay unchanged.
            editor.putString("quickLauncherDirectionPreference", (String) newValue);
        }
        editor.commit();
        return false;
    }

    /**
     * Reports running only when LauncherApplication holds a service reference and the system also
     * lists the service. Otherwise it starts the service, shows a toast and returns false for this
     * call.
     */
    private boolean isQLServiceRunning() {
        LauncherApplication launcherApp = (LauncherApplication) getApplicationContext();
        QuickLauncherService ql_service = launcherApp.getQuickLauncherService();

        boolean isQuickLauncherServiceStart = false;
        if (ql_service != null && isServiceRunning(this, "com.drarevan.launcher.quicklauncher.QuickLauncherService")) {
            isQuickLauncherServiceStart = true;
        } else {
            Intent ql_intent = new Intent(this, QuickLauncherService.class);
            startService(ql_intent);
            Toast.makeText(this, R.string.quicklauncer_service_not_start, Toast.LENGTH_SHORT).show();
            isQuickLauncherServiceStart = false;
        }
        return isQuickLauncherServiceStart;
    }

    /**
     * Scans the running services for one whose class name equals serviceName exactly, so the
     * string passed in must match the service's full class name. Since Android 8.0,
     * getRunningServices lists only the caller's own services, which still include this app's
     * service.
     */
    public boolean isServiceRunning(Context context, String serviceName) {

        ActivityManager localActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceInfos = localActivityManager.getRunningServices(Integer.MAX_VALUE);


        // An empty list reports false, the same as a list without a match.
        if (serviceInfos.size() > 0) {
            for (int i = 0; i < serviceInfos.size(); i++) {
                if (serviceInfos.get(i).service.getClassName().equals(serviceName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
