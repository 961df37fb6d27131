/*
 * Builds three preferences in code and routes each click to LockPatternActivity, to create a
 * pattern or to compare against the saved one. mUnlockFor records why a comparison was asked for,
 * and onActivityResult uses it to go on to a new pattern or to the locked or hidden app list. A
 * created pattern is saved as a string, and updatePreferences then refreshes the titles and
 * enables app locking. showAppsDialog lists the launcher activities, saves the checked ones under
 * the preference's key, and tells PreferencesManager listeners when the hidden set changes.
 */
package com.drarevan.launcher.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.PreferencesManager.PreferenceChangedType;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App lock settings: the lock pattern ("lockPatternPreference"), the locked apps ("appsLockPreference") and the hidden
 * apps ("appsHidePreference"), the apps as sets of "package,activity", all in the "Settings" preferences. Once a
 * pattern is set, it must be drawn before any of them is changed.
 */
public class SecurityPreference extends GeneralSubPreference {

	/**
	 * These keys double as the preferences' keys, so showAppsDialog finds the set to read and
	 * write through preference.getKey().
	 */
	private static final String LOCK_PATTERN_KEY = "lockPatternPreference";
	private static final String APPS_LOCK_KEY = "appsLockPreference";
	private static final String APPS_HIDE_KEY = "appsHidePreference";

	private SharedPreferences settingsSP;
	private Preference lockPatternPreference;
	private Preference appsLockPreference;
	private Preference appsHidePreference;
	// what the saved pattern is asked for: ConstVal.UNLOCK_FOR_CHANGE_PASSWORD, UNLOCK_FOR_LOCK_APP or UNLOCK_FOR_HIDE_APP
	private int mUnlockFor;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SearchResultsView reads the same "Settings" file and keys to decide whether an app is
		// locked.
		settingsSP = getSharedPreferences("Settings", Context.MODE_PRIVATE);

		// no preference XML for this screen: it is built here
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		lockPatternPreference = new Preference(this);
		lockPatternPreference.setKey(LOCK_PATTERN_KEY);
		// Not persistent, so the Preference never stores a value of its own under these keys; only
		// this class writes them.
		lockPatternPreference.setPersistent(false);
		lockPatternPreference.setOnPreferenceClickListener(this);
		root.addPreference(lockPatternPreference);

		appsLockPreference = new Preference(this);
		appsLockPreference.setKey(APPS_LOCK_KEY);
		appsLockPreference.setPersistent(false);
		appsLockPreference.setTitle("Locked apps");
		appsLockPreference.setSummary("Apps that ask for the lock pattern before they open");
		appsLockPreference.setOnPreferenceClickListener(this);
		root.addPreference(appsLockPreference);

		appsHidePreference = new Preference(this);
		appsHidePreference.setKey(APPS_HIDE_KEY);
		appsHidePreference.setPersistent(false);
		appsHidePreference.setTitle("Hidden apps");
		appsHidePreference.setSummary("Apps left out of the drawer, the search and the quick launcher");
		appsHidePreference.setOnPreferenceClickListener(this);
		root.addPreference(appsHidePreference);

		setPreferenceScreen(root);
		// Must come after all three preferences exist, because it updates lockPatternPreference
		// and appsLockPreference.
		updatePreferences();
	}

	private String getSavedPattern() {
		return settingsSP.getString(LOCK_PATTERN_KEY, "");
	}

	private void updatePreferences() {
		// The empty default stands for "no pattern set".
		boolean hasPattern = !getSavedPattern().equals("");
		lockPatternPreference.setTitle(hasPattern ? "Change lock pattern" : "Set lock pattern");
		lockPatternPreference.setSummary(hasPattern ? "A lock pattern is set" : "No lock pattern yet");
		// locking apps needs a pattern to unlock them with
		appsLockPreference.setEnabled(hasPattern);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == lockPatternPreference) {
			// With no saved pattern there is nothing to compare against, so the user goes straight
			// to creating one.
			if (getSavedPattern().equals("")) {
				createPattern();
			} else {
				// Changing a pattern needs the old one first; on success, onActivityResult calls
				// createPattern.
				askForPattern(ConstVal.UNLOCK_FOR_CHANGE_PASSWORD);
			}
		} else if (preference == appsLockPreference) {
			// The locked app list can only be reached with a pattern set, since updatePreferences
			// disables it otherwise, so a comparison is always possible here.
			askForPattern(ConstVal.UNLOCK_FOR_LOCK_APP);
		} else if (preference == appsHidePreference) {
			// hiding needs no pattern, but a set one is asked for
			if (getSavedPattern().equals("")) {
				showAppsDialog(appsHidePreference);
			} else {
				askForPattern(ConstVal.UNLOCK_FOR_HIDE_APP);
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every change and does nothing with it.
		return true;
	}

	private void createPattern() {
		Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
		startActivityForResult(intent, ConstVal.REQ_CREATE_PATTERN);
	}

	private void askForPattern(int unlockFor) {
		// Saved before the pattern screen starts, because the result arrives later in
		// onActivityResult; only the most recent request is remembered.
		mUnlockFor = unlockFor;
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
		// The saved pattern is handed to LockPatternActivity as a char array to compare against.
		intent.putExtra(LockPatternActivity.EXTRA_PATTERN, getSavedPattern().toCharArray());
		startActivityForResult(intent, ConstVal.REQ_ENTER_PATTERN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed attempt saves nothing and opens nothing further.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ConstVal.REQ_CREATE_PATTERN:
			char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
			// commit writes at once, so getSavedPattern in updatePreferences already sees the new
			// value.
			settingsSP.edit().putString(LOCK_PATTERN_KEY, new String(pattern)).commit();
			updatePreferences();
			break;
		case ConstVal.REQ_ENTER_PATTERN:
			if (mUnlockFor == ConstVal.UNLOCK_FOR_CHANGE_PASSWORD) {
				createPattern();
			} else {
				// Any reason other than hiding, which here is UNLOCK_FOR_LOCK_APP, opens the
				// locked app list.
				showAppsDialog(mUnlockFor == ConstVal.UNLOCK_FOR_HIDE_APP ? appsHidePreference : appsLockPreference);
			}
			break;
		}
	}

	// the launchable apps, checked when in the preference's set (locked or hidden); OK saves the checked ones
	private void showAppsDialog(final Preference preference) {
		final PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		// Lists every launcher activity, sorted by its shown label.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		Set<String> chosenApps = settingsSP.getStringSet(preference.getKey(), new HashSet<String>());
		final String[] names = new String[apps.size()];
		CharSequence[] labels = new CharSequence[apps.size()];
		final boolean[] checked = new boolean[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo app = apps.get(i);
			// Uses the same "package,activity" form that SearchResultsView checks.
			names[i] = app.activityInfo.packageName + "," + app.activityInfo.name;
			labels[i] = app.loadLabel(pm);
			// Saved entries for activities that are no longer listed are never checked here, and
			// are dropped when OK builds the new set from the listed names only.
			checked[i] = chosenApps.contains(names[i]);
		}

		new AlertDialog.Builder(this)
				.setTitle(preference.getTitle())
				.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The dialog updates the shared checked array in place, so the OK handler
						// sees the latest ticks.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new set is built and saved rather than editing the one read from the
						// preferences.
						Set<String> newChosenApps = new HashSet<String>();
						for (int i = 0; i < names.length; i++) {
							if (checked[i]) {
								newChosenApps.add(names[i]);
							}
						}
						settingsSP.edit().putStringSet(preference.getKey(), newChosenApps).commit();
						if (preference == appsHidePreference) {
							// the running drawer, search and quick launcher leave them out at once
							PreferencesManager.getInstance().notifyPreferenceChanged(PreferenceChangedType.AppsHiddenChanged);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
