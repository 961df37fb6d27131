/*
 * Builds the look-and-feel settings screen from an XML resource and keeps each entry in sync with
 * a private "Settings" SharedPreferences store. onCreate restores every entry's value and summary
 * text from that store, falling back to a default when a stored value is missing or not valid.
 * Later changes arrive through onPreferenceChange and onPreferenceClick, which write the store by
 * hand, copy some values into LConfig, and tell PreferencesManager which kind of setting changed.
 * The icon size is edited in a separate dialog whose cancel listener saves the chosen rate.
 */
package com.drarevan.launcher.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.R;

public class LookAndFeelPreference extends GeneralSubPreference {

    private TextViewPreference iconSizePreference;
    private CheckBoxPreference statusBarVisibilityPref;
    private TextViewListPreference scrollSpeedPreference;
    private TextViewListPreference animationSpeedPreference;
    private TextViewListPreference appAnimationPreference;
    private TextViewListPreference orientationPref;
    private TextViewListPreference folderEffectPreference;

    private IconSizeSettings iconSizeDialog;

    /**
     * Private "Settings" store, opened under the same name by QuickLaunchPreference, so both
     * screens read and write one file.
     */
    private SharedPreferences settingsSP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.look_and_feel_sub_preference);
        settingsSP = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        iconSizePreference = (TextViewPreference) findPreference("iconSizePreference");
        iconSizePreference.setOnPreferenceClickListener(this);
        // The rate is shown as a percentage by plain string concatenation, so a rate of 1.0
        // displays as "100.0%".
        iconSizePreference.setPreValueTextView(String.valueOf(LConfig.MainWindow.iconWidthRate * 100) + "%");

        iconSizeDialog = new IconSizeSettings(this, R.style.DockPageCountSettingsDialog);
        // Dismissing the dialog is what applies the icon size. The rate is committed to the store,
        // copied into LConfig, shown in the summary and then announced, in that order, so anything
        // reacting to IconSizeChanged finds the store already updated.
        iconSizeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                float iconSizeRate = iconSizeDialog.getIconWidthRate();
                SharedPreferences.Editor editor = settingsSP.edit();
                editor.putFloat("iconSizePreference", iconSizeRate);
                editor.commit();

                LConfig.MainWindow.iconWidthRate = iconSizeRate;
                iconSizePreference.setPreValueTextView(String.valueOf(LConfig.MainWindow.iconWidthRate * 100) + "%");
                PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.IconSizeChanged);

            }
        });

        statusBarVisibilityPref = (CheckBoxPreference) findPreference("statusBarVisibilityPref");
        statusBarVisibilityPref.setOnPreferenceClickListener(this);
        // Status bar entry starts unchecked when nothing has been stored yet.
        statusBarVisibilityPref.setChecked(settingsSP.getBoolean("statusBarVisibilityPref", false));

        orientationPref = (TextViewListPreference) findPreference("orientationPref");
        orientationPref.setOnPreferenceChangeListener(this);

        String[] values = getResources().getStringArray(R.array.orientation_type_value);
        String[] effects = getResources().getStringArray(R.array.orientation_type);
        // Looks for the stored orientation among the resource values. On large screens the default
        // is the third value, which changeLauncherOrientation maps to unspecified; otherwise the
        // default is the first value, which maps to portrait. If nothing matches, the entry keeps
        // its XML value and no summary text is set.
        for (int i = 0; i < values.length; i++) {
            int k;
            if (isTablet(getApplicationContext()))
                k = 2;
            else
                k = 0;
            if (values[i].equals(settingsSP.getString("orientationPref", values[k]))) {
                orientationPref.setValue(values[i]);
                orientationPref.setPreValueTextView(effects[i]);
                break;
            }
        }

        scrollSpeedPreference = (TextViewListPreference) findPreference("scrollSpeedPreference");
        scrollSpeedPreference.setOnPreferenceChangeListener(this);
        scrollSpeedPreference.setOnPreferenceClickListener(this);

        String[] scroll_speed_values = getResources().getStringArray(R.array.array_scroll_speed_values);
        String[] scroll_speed = getResources().getStringArray(R.array.array_scroll_speed);

        String scrollSpeedString = settingsSP.getString("scrollSpeedPreference", ConstVal.DEFAULT_SCROLLSPEED_TYPE.name());

        // valueOf throws IllegalArgumentException for a name that is not a ScrollType constant. A
        // stale or corrupted stored string therefore falls back to the default before the lookup
        // below.
        try {
            ConstVal.ScrollType.valueOf(scrollSpeedString);
        } catch (IllegalArgumentException e) {
            scrollSpeedString = ConstVal.DEFAULT_SCROLLSPEED_TYPE.name();
        }

        // A value with no match in the array leaves the entry's value and summary untouched.
        for (int i = 0; i < scroll_speed_values.length; i++) {
            if (scroll_speed_values[i].equals(scrollSpeedString)) {
                scrollSpeedPreference.setValue(scroll_speed_values[i]);
                scrollSpeedPreference.setPreValueTextView(scroll_speed[i]);
            }
        }

        animationSpeedPreference = (TextViewListPreference) findPreference("animationSpeedPreference");
        animationSpeedPreference.setOnPreferenceChangeListener(this);
        animationSpeedPreference.setOnPreferenceClickListener(this);

        // Animation speed reuses the scroll speed arrays and is checked against ScrollType, so
        // both lists offer the same choices and names.
        String[] animation_speed_values = getResources().getStringArray(R.array.array_scroll_speed_values);
        String[] animation_speed = getResources().getStringArray(R.array.array_scroll_speed);

        String animationSpeedString = settingsSP.getString("animationSpeedPreference", ConstVal.DEFAULT_ANIMATIONSPEED_TYPE.name());

        try {
            ConstVal.ScrollType.valueOf(animationSpeedString);
        } catch (IllegalArgumentException e) {
            animationSpeedString = ConstVal.DEFAULT_ANIMATIONSPEED_TYPE.name();
        }

        for (int i = 0; i < animation_speed_values.length; i++) {
            if (animation_speed_values[i].equals(animationSpeedString)) {
                animationSpeedPreference.setValue(animation_speed_values[i]);
                animationSpeedPreference.setPreValueTextView(animation_speed[i]);
            }
        }

        appAnimationPreference = (TextViewListPreference) findPreference("appAnimationPreference");
        appAnimationPreference.setOnPreferenceChangeListener(this);
        appAnimationPreference.setOnPreferenceClickListener(this);

        String[] app_animation_values = getResources().getStringArray(R.array.array_app_animation_values);
        String[] app_animation = getResources().getStringArray(R.array.array_app_animation);

        String appAnimationString = settingsSP.getString("appAnimationPreference", ConstVal.DEFAULT_APPANIMATION_TYPE.name());

        try {
            ConstVal.AppAnimationType.valueOf(appAnimationString);
        } catch (IllegalArgumentException e) {
            appAnimationString = ConstVal.DEFAULT_APPANIMATION_TYPE.name();
        }

        for (int i = 0; i < app_animation_values.length; i++) {
            if (app_animation_values[i].equals(appAnimationString)) {
                appAnimationPreference.setValue(app_animation_values[i]);
                appAnimationPreference.setPreValueTextView(app_animation[i]);
            }
        }

        folderEffectPreference = (TextViewListPreference) findPreference("folderTypePreference");
        folderEffectPreference.setOnPreferenceChangeListener(this);
        folderEffectPreference.setOnPreferenceClickListener(this);

        String[] folderTypeValue = getResources().getStringArray(R.array.folder_types_values);
        String[] folderTypes = getResources().getStringArray(R.array.folder_types);

        // Folder type is stored as an index into the folder type arrays rather than as a string.
        // An out-of-range index, for example 5 with three values, resets to 0.
        int index = settingsSP.getInt("folderTypePreference", 0);

        if (index < 0 || index >= folderTypeValue.length) {
            index = 0;
        }

        folderEffectPreference.setValue(folderTypeValue[index]);
        folderEffectPreference.setPreValueTextView(folderTypes[index]);
    }

    /**
     * True for large and extra-large screens, because the masked size bits are compared as at
     * least SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Always returns false, so the framework neither sets nor persists newValue itself. Each
     * branch sets the entry's value and puts it into the store by hand, and the single commit at
     * the end saves whatever was put.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = settingsSP.edit();

        // Stays -1 unless the folder entry changed. The mapping below then leaves
        // LConfig.folderType as it is for every other key.
        int folderType = -1;
        if (preference.getKey().equals("folderTypePreference")) {
            String[] values = getResources().getStringArray(R.array.folder_types_values);
            String[] effects = getResources().getStringArray(R.array.folder_types);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    folderEffectPreference.setValue(values[i]);
                    folderEffectPreference.setPreValueTextView(effects[i]);
                    editor.putInt("folderTypePreference", i);
                    folderType = i;
                    break;
                }
            }
        }

        // Index 0, 1 and 2 map to DEFAULT, NOVA and IOS; any other index keeps the current type.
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

        // The entry is updated first, and LauncherApplication is told only when the value is found
        // in the array. The value is then stored, and finally the orientation is applied to this
        // screen through changeLauncherOrientation.
        if (preference.getKey().equals("orientationPref")) {
            orientationPref.setValue(newValue.toString());

            String[] values = getResources().getStringArray(R.array.orientation_type_value);
            String[] effects = getResources().getStringArray(R.array.orientation_type);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue.toString())) {
                    orientationPref.setPreValueTextView(effects[i]);

                    LauncherApplication launcherApp = (LauncherApplication) getApplicationContext();
                    launcherApp.onOrientationPreferenceChanged(newValue.toString());
                    break;
                }
            }

            editor.putString("orientationPref", newValue.toString());

            changeLauncherOrientation(newValue.toString());

        }

        if (preference.getKey().equals("scrollSpeedPreference")) {
            scrollSpeedPreference.setValue(newValue.toString());

            String[] values = getResources().getStringArray(R.array.array_scroll_speed_values);
            String[] effects = getResources().getStringArray(R.array.array_scroll_speed);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    scrollSpeedPreference.setPreValueTextView(effects[i]);
                    break;
                }
            }

            // Committed here, before the notification, so anything reading the store in response
            // sees the new speed.
            editor.putString("scrollSpeedPreference", newValue.toString());
            editor.commit();

            PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.ScreenSpeedChanged);
        }else if(preference.getKey().equals("animationSpeedPreference")){
            animationSpeedPreference.setValue(newValue.toString());

            String[] values = getResources().getStringArray(R.array.array_scroll_speed_values);
            String[] effects = getResources().getStringArray(R.array.array_scroll_speed);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    animationSpeedPreference.setPreValueTextView(effects[i]);
                    // Maps the speed name to a duration. For example, "THREE" sets 200, and a
                    // listed name other than ONE to FOUR falls back to 400. LConfig is only
                    // touched when newValue is one of the array values.
                    if(newValue.equals("ONE")){
                        LConfig.animationSpeedDuration = 600;
                    }else if(newValue.equals("TWO")){
                        LConfig.animationSpeedDuration = 400;
                    }else if(newValue.equals("THREE")){
                        LConfig.animationSpeedDuration = 200;
                    }else if(newValue.equals("FOUR")){
                        LConfig.animationSpeedDuration = 100;
                    }else{
                        LConfig.animationSpeedDuration = 400;
                    }
                    break;
                }
            }
            // This branch and the app animation branch send no PreferencesManager notification;
            // the value is only stored, plus copied into LConfig for animation speed.
            editor.putString("animationSpeedPreference", newValue.toString());
        }else if(preference.getKey().equals("appAnimationPreference")){
            appAnimationPreference.setValue(newValue.toString());

            String[] values = getResources().getStringArray(R.array.array_app_animation_values);
            String[] effects = getResources().getStringArray(R.array.array_app_animation);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    appAnimationPreference.setPreValueTextView(effects[i]);
                    break;
                }
            }
            editor.putString("appAnimationPreference", newValue.toString());
        }
        editor.commit();
        return false;

    }

    /**
     * Finds the value's index in the orientation values and requests the matching orientation for
     * this activity: 0 is portrait, 1 is landscape, and any other index is unspecified. A value
     * not in the array changes nothing.
     */
    @Override
    public void changeLauncherOrientation(String value) {
        String[] values = getResources().getStringArray(R.array.orientation_type_value);
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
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
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences.Editor editor = settingsSP.edit();
        // Loads the stored rate (default 1.0) into the dialog and shows it. The new rate is saved
        // later by the cancel listener set up in onCreate, not here.
        if (preference.getKey().equals("iconSizePreference")) {
            float iconSize = settingsSP.getFloat("iconSizePreference", 1.0f);

            iconSizeDialog.setIconWidthRate(iconSize);
            iconSizeDialog.show();

            editor.commit();
            PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.IconSizeChanged);
        } else if (preference.getKey().equals("statusBarVisibilityPref")) {
            // The checkbox has already toggled when this listener runs, so isChecked() is the new
            // state that gets stored and announced.
            editor.putBoolean("statusBarVisibilityPref", statusBarVisibilityPref.isChecked());
            editor.commit();
            PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.StatusBarVisibilityChanged);
        }
        return false;
    }

}
