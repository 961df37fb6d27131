/*
 * Builds the launcher's settings screen from a preference XML resource, loads the current values
 * from the app-private "Settings" shared-preferences file into each preference's value and
 * summary, and writes user changes back to that file. List choices go through onPreferenceChange,
 * which sets the value and summary itself, pushes transition and orientation changes to the
 * running launcher, and declines the framework's own update. Clicks go through onPreferenceClick,
 * which either updates LConfig flags and the file or opens one of several reusable dialogs whose
 * cancel listeners save the chosen value. The default-launcher checkbox starts a round trip
 * through system screens, and onActivityResult re-syncs the checkbox with whichever home activity
 * now resolves.
 */
package com.drarevan.launcher.settings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.util.Log;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;

public class SettingsPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private CheckBoxPreference scrollWallpaperPreference;
	private ListPreference homeScreenTransitionPreference;
	private ListPreference allAppTransitionPreference;
	private Preference drawerBGTransparencyPreference;
	private ListPreference orientationPreference;
	private Preference gesturePreference;
	private Preference backupRestorePreference;
	private CheckBoxPreference setToDefaultPreference;
	private Preference customSupportPreference;
	private CheckBoxPreference screenScrollLoopPreference;
	private Preference quickLauncherPreference;
	private Preference dockPageCountPreference;
	private Preference iconSizePreference;
	private Preference ratePreference;
	private Preference versionInfoPreference;
	/**
	 * The dialogs are built once in onCreate and reused on every click; their values are written
	 * to storage only from their cancel listeners.
	 */
	private DockPageCountSettings dockPageCountDialog;
	private IconSizeSettings iconSizeDialog;
	private DesktopGridSettings desktopGridDialog;
	private DrawerBackgroundTransSettings drawerBGDialog;
	private DockButtonCountSettings dockButtonCountDialog;
	private ListPreference folderEffectPreference;
	private PreferenceCategory aboutCategory;
	
	/**
	 * Backing store for every setting on this screen. It is assigned partway through onCreate, so
	 * no code above that point may read it.
	 */
	private SharedPreferences settingsSP;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each findPreference below is cast and dereferenced directly, so every key must exist in
		// this resource with the matching preference type.
		addPreferencesFromResource(R.xml.preference_old);
		
		homeScreenTransitionPreference = (ListPreference)findPreference("homeScreenTransitionPreference");
		homeScreenTransitionPreference.setOnPreferenceChangeListener(this);
		homeScreenTransitionPreference.setOnPreferenceClickListener(this);
		
		allAppTransitionPreference = (ListPreference) findPreference("allAppTransitionPreference");
		allAppTransitionPreference.setOnPreferenceChangeListener(this);
		allAppTransitionPreference.setOnPreferenceClickListener(this);
		
		scrollWallpaperPreference = (CheckBoxPreference)findPreference("scrollWallpaperPreference");
		scrollWallpaperPreference.setOnPreferenceClickListener(this);
		
		drawerBGTransparencyPreference = findPreference("drawerBGTransparencyPreference");
		drawerBGTransparencyPreference.setOnPreferenceClickListener(this);
		
		
		setToDefaultPreference = (CheckBoxPreference) findPreference("setToDefaultPreference");
		setToDefaultPreference.setOnPreferenceClickListener(this);
		
		screenScrollLoopPreference = (CheckBoxPreference) findPreference("screenScrollLoopPreference");
		screenScrollLoopPreference.setOnPreferenceClickListener(this);
		
		gesturePreference = findPreference("gesturePreference");
		gesturePreference.setOnPreferenceClickListener(this);
		// Because onPreferenceClick returns false, the framework still launches this intent after
		// the click listener runs; the same holds for the next two screens.
		gesturePreference.setIntent(new Intent(this, GesturePreference.class));
		
		backupRestorePreference = findPreference("backupRestorePreference");
		backupRestorePreference.setOnPreferenceClickListener(this);
		backupRestorePreference.setIntent(new Intent(this, BackupRestorePreference.class));
		
		quickLauncherPreference = findPreference("quickLauncherPreference");
		quickLauncherPreference.setOnPreferenceClickListener(this);
		quickLauncherPreference.setIntent(new Intent(this, QuickLaunchPreference.class));
		
		dockPageCountPreference = findPreference("dockPageCountPreference");
		dockPageCountPreference.setOnPreferenceClickListener(this);
		findPreference("dockButtonCountPreference").setOnPreferenceClickListener(this);
		
		iconSizePreference = findPreference("iconSizePreference");
		iconSizePreference.setOnPreferenceClickListener(this);
		
		ratePreference = findPreference("ratePreference");
		ratePreference.setOnPreferenceClickListener(this);
		
		customSupportPreference = findPreference("customSupportPreference");
		customSupportPreference.setOnPreferenceClickListener(this);
		
		// Mode 0 is MODE_PRIVATE, which keeps the file readable only by this app.
		settingsSP = this.getSharedPreferences("Settings", 0);
		aboutCategory = (PreferenceCategory)findPreference("aboutPreferenceCategory");
		
		orientationPreference = (ListPreference) findPreference("orientationPref");
		orientationPreference.setOnPreferenceChangeListener(this);
		orientationPreference.setOnPreferenceClickListener(this);

		// The values array and the labels array are paired by index, so they must have the same
		// length and order.
		String[] effectsValues = getResources().getStringArray(R.array.switcher_effects_values);
		String[] effects = getResources().getStringArray(R.array.switcher_effects);
		
		// Transition choices are stored as SwitcherType constant names, and each falls back to its
		// own default constant when the key is missing.
		String homeTransitionString = settingsSP.getString("homeScreenTransitionPreference", ConstVal.DEFAULT_HOMETRANSITION_TYPE.name());
		String allAppTransitionString = settingsSP.getString("allAppTransitionPreference", ConstVal.DEFAULT_DRAWERTRANSITION_TYPE.name());
		
		//Avoid IllegalArgumentException when using valueof to parse enum string. If string is invalid then set it to default value
		try{
			// Only the exception matters here: a stored string that matches no SwitcherType
			// constant is replaced with the default name before the summary loop runs.
			ConstVal.SwitcherType.valueOf(homeTransitionString);
		}catch(IllegalArgumentException e){
			homeTransitionString = ConstVal.DEFAULT_HOMETRANSITION_TYPE.name();
		}
		
		try{
			ConstVal.SwitcherType.valueOf(allAppTransitionString);
		}catch(IllegalArgumentException e){
			allAppTransitionString = ConstVal.DEFAULT_DRAWERTRANSITION_TYPE.name();
		}
		
		// Both list preferences share one values/labels pair. If no value equals the stored name,
		// that preference keeps its XML value and summary.
		for (int i = 0; i < effectsValues.length; i++) {
			if (effectsValues[i].equals(homeTransitionString)) {
				homeScreenTransitionPreference.setSummary(effects[i]);
				homeScreenTransitionPreference.setValue(effectsValues[i]);
			}
			if (effectsValues[i].equals(allAppTransitionString)) {
				allAppTransitionPreference.setSummary(effects[i]);
				allAppTransitionPreference.setValue(effectsValues[i]);
			}
		}

		effectsValues = getResources().getStringArray(R.array.orientation_type_value);
		effects = getResources().getStringArray(R.array.orientation_type);

		// Orientation has no enum check. A missing key falls back to the first entry of the values
		// array, and an unknown stored value leaves the preference untouched.
		for (int i = 0; i < effectsValues.length; i++) {
			if (effectsValues[i].equals(settingsSP.getString("orientationPref",
					effectsValues[0]))) {
				orientationPreference.setValue(effectsValues[i]);
				orientationPreference.setSummary(effects[i]);
				break;
			}
		}
		
		effectsValues = getResources().getStringArray(R.array.orientation_type_value);
		effects = getResources().getStringArray(R.array.orientation_type);
		
		for (int i = 0; i < effectsValues.length; i++) {
			if (effectsValues[i].equals(settingsSP.getString("orientationPref",
					effectsValues[0]))) {
				orientationPreference.setValue(effectsValues[i]);
				orientationPreference.setSummary(effects[i]);
				break;
			}
		}
		
		

		// The checkbox shows whether this package is the resolved home activity right now, not the
		// stored flag. That live state is then written back, so the click handler later reads a
		// current value.
		setToDefaultPreference.setChecked(checkDefaultLauncher());
		SharedPreferences.Editor editor = settingsSP.edit();
		editor.putBoolean("setToDefaultPreference", setToDefaultPreference.isChecked());
		editor.commit();
		scrollWallpaperPreference.setChecked(settingsSP.getBoolean("scrollWallpaperPreference", true));
		screenScrollLoopPreference.setChecked(settingsSP.getBoolean("screenScrollLoopPreference", true));
		
		// Defaults to one page. The summary is the "current" string, a colon, and the count, so a
		// stored 2 shows as "<current>:2".
		int dockPageCount = settingsSP.getInt("dockPageCountPreference", 1);
		String currentStr = getResources().getString(R.string.current);
		dockPageCountPreference.setSummary(currentStr +":"+ dockPageCount);
		dockPageCountDialog = new DockPageCountSettings(this, R.style.DockPageCountSettingsDialog);
		dockPageCountDialog.setCount(dockPageCount);
		// Saves the dialog's count and refreshes the summary when the dialog is cancelled;
		// onRestart reads the same key.
		dockPageCountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				String currentStr = getResources().getString(R.string.current);
				int count =  dockPageCountDialog.getCount();
				dockPageCountPreference.setSummary(currentStr + ":"  + count);
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putInt("dockPageCountPreference", count);
				editor.commit();
			}
		});
		
		
		dockButtonCountDialog = new DockButtonCountSettings(this, R.style.DockPageCountSettingsDialog);
		// The initial 5 matches the default used when the key is read on click, and the click
		// handler resets the dialog from storage before each show.
		dockButtonCountDialog.setCount(5);
		dockButtonCountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				int count =  dockButtonCountDialog.getCount();
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putInt("dockButtonCountPreference", count);
				editor.commit();
			}
		});
		
		iconSizeDialog = new IconSizeSettings(this, R.style.DockPageCountSettingsDialog);
		// The icon width rate is stored as a float, and the click handler reloads it with a
		// default of 1.
		iconSizeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				float w = iconSizeDialog.getIconWidthRate();
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putFloat("iconSizePreference", w);
				editor.commit();
			}
		});
		
		desktopGridDialog = new DesktopGridSettings(this, R.style.DockPageCountSettingsDialog);
		desktopGridDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Stored as column and row joined by a slash, so 4 columns and 5 rows become
				// "4/5". Unlike the other dialogs, nothing is read from storage before this one is
				// shown.
				int[] result = desktopGridDialog.getColumnAndRow();
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putString("desktopGridPreference", result[0]+"/"+result[1]);
				editor.commit();
			}
		});
		
		drawerBGDialog = new DrawerBackgroundTransSettings(this, R.style.DockPageCountSettingsDialog);
		drawerBGDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Stored as an int; the click handler passes it back to show with a default of 50.
				int value = drawerBGDialog.getTransValue();
				
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putInt("drawerBGTransparencyPreference", value);
				editor.commit();
			}
		});
		

		folderEffectPreference = (ListPreference)findPreference("folderTypePreference");
		folderEffectPreference.setOnPreferenceChangeListener(this);
		folderEffectPreference.setOnPreferenceClickListener(this);
		
		String[] folderEffects = getResources().getStringArray(R.array.folder_types_values);
		String[] folderTypes = getResources().getStringArray(R.array.folder_types);
		
		// Folder type is stored as an index into the arrays, not as a value string, with a default
		// of 1. An index outside the array, such as 3 with three entries, falls back to entry 0.
		int index = settingsSP.getInt("folderTypePreference", 1);
		if (index >= 0 && index < folderEffects.length) {
			folderEffectPreference.setSummary(folderTypes[index]);
			folderEffectPreference.setValue(folderEffects[index]);
		}else{
			folderEffectPreference.setSummary(folderTypes[0]);
			folderEffectPreference.setValue(folderEffects[0]);
		}
		
		
		//check whether necessary to remove Preference Rate
		if(ConstVal.DISTRMARKET != ConstVal.DistrPublishMarketType.GOOGLE_PLAY){
			// The rate entry opens a store listing, so it is removed from the about category
			// unless the distribution market is GOOGLE_PLAY.
			aboutCategory.removePreference(ratePreference);
		}
	}
	
	/**
	 * Runs after the framework's own click handling, so a CheckBoxPreference is already toggled
	 * and isChecked gives the new state. One editor is opened up front and committed at the end,
	 * even for branches that write nothing. Returning false lets preferences with an attached
	 * intent still open it.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences.Editor editor = settingsSP.edit();
		
		if (preference.getKey().equals("scrollWallpaperPreference")) {

			// Both the in-memory LConfig flag and the stored value are updated from the new
			// checkbox state.
			LConfig.moveWallpaper = scrollWallpaperPreference.isChecked();
			editor.putBoolean("scrollWallpaperPreference", scrollWallpaperPreference.isChecked());

		} else if (preference.getKey().equals("setToDefaultPreference")) {
			// Uses the inverse of the stored flag, not the checkbox: stored true requests clearing
			// and stored false requests setting. The stored flag is rewritten only by onCreate and
			// onActivityResult.
			setToDefaultLauncher(settingsSP.getBoolean("setToDefaultPreference", false) ? false: true);

		} else if (preference.getKey().equals("screenScrollLoopPreference")) {

			LConfig.screenScrollLoop = screenScrollLoopPreference.isChecked();
			editor.putBoolean("screenScrollLoopPreference", screenScrollLoopPreference.isChecked());

		} else if (preference.getKey().equals("customSupportPreference")) {

			// ACTION_SENDTO with a mailto URI limits handlers to mail apps. A missing handler or
			// any other launch failure is only logged.
			Intent data=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:helpdesk@support.example"));
			data.putExtra(Intent.EXTRA_EMAIL, "helpdesk@support.example");
			data.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
			data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if(preference.getKey().equals("aboutPref")){
			// The application context is cast, so it must be a LauncherApplication or this throws
			// ClassCastException.
			LauncherApplication lApp = (LauncherApplication)getApplicationContext();
			lApp.checkUpdateInfo();
			
			
		} else if(preference.getKey().equals("ratePreference")){
			// Opens this package's store listing in a new task; a launch failure is only logged.
			Intent ratePlz = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drarevan.launcher&feature=search_result"));
			ratePlz.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(ratePlz);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if(preference.getKey().equals("dockPageCountPreference")){
			// Each dialog is reset from storage before it is shown, so a value that was never
			// saved through cancel is not carried into the next opening.
			int dockPageCount = settingsSP.getInt("dockPageCountPreference", 1);
			dockPageCountDialog.setCount(dockPageCount);
			dockPageCountDialog.show();
			
		} else if(preference.getKey().equals("dockButtonCountPreference")){
			int dockButtonCount = settingsSP.getInt("dockButtonCountPreference", 5);
			dockButtonCountDialog.setCount(dockButtonCount);
			dockButtonCountDialog.show();
			
		} else if(preference.getKey().equals("iconSizePreference")){
			float iconSize = settingsSP.getFloat("iconSizePreference", 1);
			iconSizeDialog.setIconWidthRate(iconSize);
			iconSizeDialog.show();
			
		} else if(preference.getKey().equals("desktopGridPreference")){
			desktopGridDialog.show();
			
		} else if(preference.getKey().equals("drawerBGTransparencyPreference")){
			int seekBarValue = settingsSP.getInt("drawerBGTransparencyPreference", 50);
			drawerBGDialog.show(seekBarValue);
			
		}
		
		// commit writes synchronously, so the file is up to date before the handler returns.
		editor.commit();
		return false;
	}
	
	/**
	 * Each branch sets the new value and its summary itself and returns false, so the framework
	 * skips its own update. The key checks are separate ifs, but at most one key can match.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor editor = settingsSP.edit();
		
		if (preference.getKey().equals("homeScreenTransitionPreference")) {
			
			homeScreenTransitionPreference.setValue(newValue.toString());
			String[] values = getResources().getStringArray(R.array.switcher_effects_values);
			String[] types = getResources().getStringArray(R.array.switcher_effects);
			
			for(int i = 0; i< values.length; i++){
				if(values[i].equals(newValue)){
					homeScreenTransitionPreference.setSummary(types[i]);
					break;
				}
			}

			// true selects the home-screen switcher; the drawer branch below passes false.
			ViewComponentsFactory.getInstance().setPageSwitcher(true, newValue.toString());
			
			editor.putString("homeScreenTransitionPreference", newValue.toString());
		}

		if (preference.getKey().equals("orientationPref")) {

			orientationPreference.setValue(newValue.toString());
			String[] values = getResources().getStringArray(
					R.array.orientation_type_value);
			String[] types = getResources().getStringArray(
					R.array.orientation_type);
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(newValue.toString())) {
					orientationPreference.setSummary(types[i]);
					// The application is told about the new orientation only when the value
					// appears in the array, but the string is stored either way.
					LauncherApplication lApplication = (LauncherApplication) this
							.getApplicationContext();
					lApplication.onOrientationPreferenceChanged(newValue
							.toString());
					break;
				}
			}
			
			editor.putString("orientationPref", newValue.toString());
			
		}

		if (preference.getKey().equals("allAppTransitionPreference")) {
			allAppTransitionPreference.setValue(newValue.toString());
			String[] values = getResources().getStringArray(R.array.switcher_effects_values);
			String[] types = getResources().getStringArray(R.array.switcher_effects);
			
			for(int i = 0; i< values.length; i++){
				if(values[i].equals(newValue)){
					allAppTransitionPreference.setSummary(types[i]);
					break;
				}
			}
			

			ViewComponentsFactory.getInstance().setPageSwitcher(false, newValue.toString());
			
			editor.putString("allAppTransitionPreference", newValue.toString());
		}

		// The matched index i is stored, matching how onCreate reads the key. An unmatched value
		// writes nothing.
		if (preference.getKey().equals("folderTypePreference")){
			String[] values = getResources().getStringArray(R.array.folder_types_values);
			String[] types = getResources().getStringArray(R.array.folder_types);
			for(int i = 0; i< values.length; i++){
				if(values[i].equals(newValue)){
					folderEffectPreference.setSummary(types[i]);
					folderEffectPreference.setValue(values[i]);
					editor.putInt("folderTypePreference", i);
					break;
				}
			}
		}
		
		editor.commit();

		return false;
	}
	
    /**
     * Request codes for startActivityForResult. onActivityResult has cases for the first two, and
     * COMPLETED_SET_DEFAULT_LAUNCHER only triggers the common re-sync.
     */
    private final int SET_DEFAULT_LAUNCHER = 0;
    private final int CLEAR_DEFAULT_LAUNCHER = 1;
    private final int COMPLETED_SET_DEFAULT_LAUNCHER = 2;
    
	/**
	 * Only RESULT_CANCELED results are acted on. The checkbox and stored flag are both re-derived
	 * from the live home resolution, whatever the request was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			if (checkDefaultLauncher()) {
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putBoolean("setToDefaultPreference", true);
				editor.commit();
				
				setToDefaultPreference.setChecked(true);
			} else {
				SharedPreferences.Editor editor = settingsSP.edit();
				editor.putBoolean("setToDefaultPreference", false);
				editor.commit();
				
				setToDefaultPreference.setChecked(false);
			}

			// After a SET_DEFAULT_LAUNCHER round trip, if no default home now resolves, a HOME
			// intent is started so the system chooser appears. Its result returns here with
			// COMPLETED_SET_DEFAULT_LAUNCHER, which gets only the re-sync.
			switch(requestCode){
			case SET_DEFAULT_LAUNCHER:
				if (checkNullDefaultLauncher()) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					try {
						startActivityForResult(intent, COMPLETED_SET_DEFAULT_LAUNCHER);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			case CLEAR_DEFAULT_LAUNCHER:
				break;
			}
		}
	}

    /**
     * Opens the system app-details screen for the given package, where its defaults can be
     * cleared. The flag only picks the request code. Below API level 9 nothing is started.
     */
    private void clearDefaultLauncher(String defaultPackageName, boolean isSetDefault) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3 and later
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri packageURI = Uri.fromParts("package", defaultPackageName, null);
            
            intent.setData(packageURI);
            if (isSetDefault) {
            	try{
            		startActivityForResult(intent, SET_DEFAULT_LAUNCHER);
            	}catch(ActivityNotFoundException e){
            		e.printStackTrace();
            	}
            } else {
            	try {
					startActivityForResult(intent, CLEAR_DEFAULT_LAUNCHER);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
            }
        }
    }

    /**
     * Resolves the current HOME handler, treating a null activityInfo or the "android" package as
     * no default. With no default, setting goes straight to the HOME chooser; while another
     * package is default, setting first opens that package's details so its default can be
     * cleared. Clearing acts only when this package is the default.
     */
    private void setToDefaultLauncher(boolean bool) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = getPackageManager().resolveActivity(intent, 0);

        String defaultLauncherPkgName = null;
        if (res.activityInfo == null) {
            // no home activity resolved
        } else {
            if (res.activityInfo.packageName.equals("android")) {
                // No default selected
            } else {
                // defaultLauncherPkgName
                defaultLauncherPkgName = res.activityInfo.packageName;
            }
        }
        Log.d("", "current default launcher packageName: " + defaultLauncherPkgName);
        if (bool) {
            // set to default
            if (defaultLauncherPkgName == null) {
                Intent intent_ = new Intent(Intent.ACTION_MAIN);
                intent_.addCategory(Intent.CATEGORY_HOME);
                try {
                    startActivityForResult(intent_, COMPLETED_SET_DEFAULT_LAUNCHER);
                } catch (ActivityNotFoundException e) {
                	e.printStackTrace();
                }
            } else {
                if (defaultLauncherPkgName.equals(this.getPackageName())) {
                    // current default is ours
                	Log.d("", "default launcher is already ours");
                } else {
					// current default is NOT ours, clear it.
                    clearDefaultLauncher(defaultLauncherPkgName, true);
                }
            }

        } else {
			// clear to default
            if (this.getPackageName().equals(defaultLauncherPkgName)) {
            	// current default is ours, clear it
                clearDefaultLauncher(defaultLauncherPkgName, false);
            } else {
                // current default is NOT ours, do nothing
            }
        }
    }

    /*
     * if null, return true
     */
    private boolean checkNullDefaultLauncher() {
        // Returns true when resolution yields no activity or the "android" package, the two cases
        // this class treats as no default home chosen.
        boolean bool = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo == null) {
            bool = true;
        } else {
            if (res.activityInfo.packageName.equals("android")) {
                // No default selected
                bool = true;
            }
        }
        return bool;
    }

    /**
     * Returns true only when the activity that HOME resolves to belongs to this package.
     */
    private boolean checkDefaultLauncher() {
        boolean bool = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo.packageName.equals(getPackageName())) {
            bool = true;
        }
        return bool;
    }
    
	/**
	 * When the activity restarts after being stopped, only the dock page count summary is
	 * refreshed from storage; the other summaries keep their onCreate values.
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
		
		int dockPageCount = settingsSP.getInt("dockPageCountPreference", 1);
		String currentStr = getResources().getString(R.string.current);
		dockPageCountPreference.setSummary(currentStr + ":" + dockPageCount);
	}

	
    /**
     * Only delegates to super; no preference views are rebuilt here.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
	}
}
