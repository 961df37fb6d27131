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

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App lock settings: the lock pattern ("lockPatternPreference") and the locked apps ("appsLockPreference", a set of
 * "package,activity"), both in the "Settings" preferences. Once a pattern is set, it must be drawn before either
 * is changed.
 */
public class SecurityPreference extends GeneralSubPreference {

	private static final String LOCK_PATTERN_KEY = "lockPatternPreference";
	private static final String APPS_LOCK_KEY = "appsLockPreference";

	private SharedPreferences settingsSP;
	private Preference lockPatternPreference;
	private Preference appsLockPreference;
	// what the saved pattern is asked for: ConstVal.UNLOCK_FOR_CHANGE_PASSWORD or UNLOCK_FOR_LOCK_APP
	private int mUnlockFor;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsSP = getSharedPreferences("Settings", Context.MODE_PRIVATE);

		// no preference XML for this screen: it is built here
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		lockPatternPreference = new Preference(this);
		lockPatternPreference.setKey(LOCK_PATTERN_KEY);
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

		setPreferenceScreen(root);
		updatePreferences();
	}

	private String getSavedPattern() {
		return settingsSP.getString(LOCK_PATTERN_KEY, "");
	}

	private void updatePreferences() {
		boolean hasPattern = !getSavedPattern().equals("");
		lockPatternPreference.setTitle(hasPattern ? "Change lock pattern" : "Set lock pattern");
		lockPatternPreference.setSummary(hasPattern ? "A lock pattern is set" : "No lock pattern yet");
		// locking apps needs a pattern to unlock them with
		appsLockPreference.setEnabled(hasPattern);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == lockPatternPreference) {
			if (getSavedPattern().equals("")) {
				createPattern();
			} else {
				askForPattern(ConstVal.UNLOCK_FOR_CHANGE_PASSWORD);
			}
		} else if (preference == appsLockPreference) {
			askForPattern(ConstVal.UNLOCK_FOR_LOCK_APP);
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	private void createPattern() {
		Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
		startActivityForResult(intent, ConstVal.REQ_CREATE_PATTERN);
	}

	private void askForPattern(int unlockFor) {
		mUnlockFor = unlockFor;
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
		intent.putExtra(LockPatternActivity.EXTRA_PATTERN, getSavedPattern().toCharArray());
		startActivityForResult(intent, ConstVal.REQ_ENTER_PATTERN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ConstVal.REQ_CREATE_PATTERN:
			char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
			settingsSP.edit().putString(LOCK_PATTERN_KEY, new String(pattern)).commit();
			updatePreferences();
			break;
		case ConstVal.REQ_ENTER_PATTERN:
			if (mUnlockFor == ConstVal.UNLOCK_FOR_CHANGE_PASSWORD) {
				createPattern();
			} else {
				showLockedAppsDialog();
			}
			break;
		}
	}

	// the launchable apps, checked when locked; OK saves the checked ones
	private void showLockedAppsDialog() {
		final PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		Set<String> lockedApps = settingsSP.getStringSet(APPS_LOCK_KEY, new HashSet<String>());
		final String[] names = new String[apps.size()];
		CharSequence[] labels = new CharSequence[apps.size()];
		final boolean[] checked = new boolean[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo app = apps.get(i);
			names[i] = app.activityInfo.packageName + "," + app.activityInfo.name;
			labels[i] = app.loadLabel(pm);
			checked[i] = lockedApps.contains(names[i]);
		}

		new AlertDialog.Builder(this)
				.setTitle(appsLockPreference.getTitle())
				.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Set<String> newLockedApps = new HashSet<String>();
						for (int i = 0; i < names.length; i++) {
							if (checked[i]) {
								newLockedApps.add(names[i]);
							}
						}
						settingsSP.edit().putStringSet(APPS_LOCK_KEY, newLockedApps).commit();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
