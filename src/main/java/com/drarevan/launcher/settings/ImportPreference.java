/*
 * Shows a settings screen that lists the other launchers found by ImportAdapterFactory and imports
 * the chosen launcher's layout. onCreate builds one clickable preference per map entry, keyed by
 * the LauncherType's string form and titled with the map key. A click maps that key back to its
 * entry, fetches the Information summary from LauncherApplication and shows either a failure
 * dialog or a confirmation listing counts. Confirming starts the import through the application,
 * posts a notification, sets LauncherPreference.isFromImport and closes the screen. The action
 * bar's up button goes back to BackupRestorePreference.
 */
package com.drarevan.launcher.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.NotificationHelper;
import com.drarevan.launcher.R;
import com.drarevan.launcher.datatransfer.IImportAdapter;
import com.drarevan.launcher.datatransfer.ImportAdapterFactory;
import com.drarevan.launcher.datatransfer.Information;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ImportPreference extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {
    /**
     * Holds every preference added to the screen, including the disabled placeholder shown when
     * nothing can be imported.
     */
    private List<Preference> supportLauncherList;
    /**
     * Maps display title to launcher type; filled in onCreate and read by both createPreference
     * and onPreferenceClick, so it must be set before either runs.
     */
    private HashMap<String, IImportAdapter.LauncherType> supportType;
    /**
     * Set in showImportInfo so the anonymous confirm listener can give the ProgressDialog this
     * activity as its context.
     */
    private PreferenceActivity thisActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.import_from_other_launcher_preference);

        // The action bar only exists above API level 10, so older devices skip the up button
        // setup.
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            ActionBar mActionBar = getActionBar();
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both fields must exist before createPreference, which reads the map and appends to the
        // list.
        supportType = ImportAdapterFactory.getAvailableLaunchers(this);
        supportLauncherList = new ArrayList<Preference>();
        createPreference();

    }

    private void createPreference() {
        // Iteration follows the HashMap's own order, so the on-screen order is not predictable
        // from the factory's insertion order.
        Iterator it = supportType.entrySet().iterator();
        int count = 0;
        while (it.hasNext()) {
            count++;
            Map.Entry<String, IImportAdapter.LauncherType> pairs = (Map.Entry) it
                    .next();
            // Each preference is keyed by the type's string, which onPreferenceClick compares
            // against to find the entry again.
            Preference pre = new Preference(this);
            pre.setKey(pairs.getValue().toString());
            pre.setTitle(pairs.getKey());
            pre.setOnPreferenceClickListener(this);
            supportLauncherList.add(pre);
            getPreferenceScreen().addPreference(pre);
        }
        // With an empty map, one disabled preference with no key or title shows the
        // no_launcher_to_import text; being disabled, it cannot be clicked.
        if (count == 0) {
            Preference pre = new Preference(this);
            pre.setSummary(getResources().getString(R.string.no_launcher_to_import));
            pre.setEnabled(false);
            supportLauncherList.add(pre);
            getPreferenceScreen().addPreference(pre);
        }
    }

    public boolean onPreferenceClick(Preference pre) {
        // Scans every entry rather than stopping at the first match, so two types with the same
        // string form would each open a dialog.
        Iterator it = supportType.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IImportAdapter.LauncherType> pairs = (Map.Entry) it
                    .next();
            String key = pairs.getValue().toString();
            if (pre.getKey().equals(key)) {
                showImportInfo(pairs.getValue(), pairs.getKey());
            }
        }
        // Returning false leaves the click unconsumed, so default preference handling still runs.
        return false;
    }

    private void showImportInfo(final IImportAdapter.LauncherType type,
                                String title) {
        // When the application returns null, no dialog appears and the click has no visible
        // effect.
        final Information info = ((LauncherApplication) getApplicationContext())
                .getImportDataInfo(type);

        if (info != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            String str = getResources().getString(R.string.import_data_info);
            // All four counts being zero is treated as a failed read, giving a dialog with only an
            // OK button.
            if (info.getFolderNum() == 0 && info.getDockNum() == 0
                    && info.getPageNum() == 0 && info.getAppNum() == 0) {
                builder.setTitle(getResources().getString(
                        R.string.import_failed_title));
                builder.setMessage(getResources().getString(
                        R.string.import_failed_message));
                builder.setNegativeButton(
                        getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                // The fourth value is apps minus folders, so 30 apps and 4 folders show as 26; the
                // argument order (pages, dock, folders, apps) must match the placeholders in
                // import_data_info.
                String finalString = String.format(str,
                        info.getPageNum(), info.getDockNum(),
                        info.getFolderNum(), info.getAppNum() - info.getFolderNum());
                String titleString = getResources().getString(R.string.import_source_title);
                // Inserts the launcher's display title, taken from the map key, into
                // import_source_title.
                final String finalTitleString = String.format(titleString, title);
                builder.setTitle(finalTitleString);
                builder.setMessage(finalString);

                thisActivity = this;
                builder.setPositiveButton(getResources().getString(
                        R.string.remove_page_ok_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The wait dialog is shown and the confirmation dismissed before
                                // the import request is handed to LauncherApplication with the
                                // chosen type.
                                ProgressDialog pd = new ProgressDialog(
                                        thisActivity);
                                pd.setTitle(getResources().getString(
                                        R.string.import_wait_title));
                                pd.setMessage(getResources().getString(
                                        R.string.import_wait_message));
                                pd.show();
                                dialog.dismiss();
                                ((LauncherApplication) getApplicationContext())
                                        .onImportOtherLauncherData(type);
                                showNotifcation();
                                // Static flag on LauncherPreference, set after the import request
                                // and before this activity finishes.
                                LauncherPreference.isFromImport = true;
                                finish();

                            }
                        });

                // Cancel only closes the dialog; no import state changes.
                builder.setNegativeButton(getResources().getString(
                        R.string.remove_page_cancel_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                builder.create().show();
            }
        }
    }

    /**
     * The notification's intent targets Launcher, and both its title and text come from
     * import_success and app_name.
     */
    private void showNotifcation() {
        NotificationHelper notify = new NotificationHelper(this,
                getResources().getString(R.string.import_success));
        Intent myIntent = new Intent(this, Launcher.class);

        notify.setInfo(myIntent,
                getResources().getString(R.string.import_success), getResources()
                        .getString(R.string.app_name));
        notify.showNotify();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home.
            case android.R.id.home:
                backToPreviousSettingsActivity();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void backToPreviousSettingsActivity() {
        Intent parentActivityIntent = new Intent(this,
                BackupRestorePreference.class);
        // CLEAR_TOP removes activities above an existing BackupRestorePreference instead of
        // stacking a new one, and finish then drops this screen.
        parentActivityIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(parentActivityIntent);
        finish();
    }
}
