/*
 * Base activity for the settings sub-pages. It sets up the action bar's up button, applies the
 * orientation saved in the "Settings" preferences, and sends both the back key and the up button
 * back to LauncherPreference. Subclasses register themselves as the change and click listener for
 * their preferences.
 */
package com.drarevan.launcher.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.drarevan.launcher.R;

@SuppressLint("NewApi")
public abstract class GeneralSubPreference extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static final String SCREEN_NAME = "Setting Window";
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Action bar and orientation setup run only on API levels above 10; on older levels
		// neither happens.
		if (Integer.valueOf(Build.VERSION.SDK_INT) > 10) {
			ActionBar mActionBar = getActionBar();
			mActionBar
					.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
							| ActionBar.DISPLAY_SHOW_TITLE);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			SharedPreferences settingsSP = getSharedPreferences("Settings",
					Context.MODE_PRIVATE);
			// Falls back to "Auto-rotate" when no orientation is saved.
			String orientationType = settingsSP.getString("orientationPref",
					"Auto-rotate");
			changeLauncherOrientation(orientationType);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDownKey;
		// Only the first press is handled, not auto-repeats, and it reopens LauncherPreference
		// instead of just closing this page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			backToPreviousSettingsActivity();
			isDownKey = true;
		} else {
			isDownKey = super.onKeyDown(keyCode, event);
		}
		return isDownKey;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOptionsItemSelected;
		switch (item.getItemId()) {
		case android.R.id.home:
			backToPreviousSettingsActivity();
			isOptionsItemSelected = true;
			break;
		default:
			isOptionsItemSelected = super.onOptionsItemSelected(item);
			break;
		}
		return isOptionsItemSelected;
	}

	private void backToPreviousSettingsActivity() {
		Intent p = new Intent(this, LauncherPreference.class);
		// CLEAR_TOP closes any activities above an existing LauncherPreference in its task, and
		// finish also ends this page.
		p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(p);
		finish();
	}

	/**
	 * Matches the saved value against orientation_type_value by position: 0 means portrait, 1
	 * landscape, and 2 or later unspecified. With no match, the requested orientation is left as
	 * it is.
	 */
	public void changeLauncherOrientation(String orientationType) {
		String[] prf_list = getResources().getStringArray(
				R.array.orientation_type_value);
		for (int i = 0; i < prf_list.length; i++) {
			if (orientationType.equals(prf_list[i])) {
				switch (i) {
				case 0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case 1:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				default:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				}
				break;
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
}
