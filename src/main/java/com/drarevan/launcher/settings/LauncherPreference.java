/*
 * Settings home screen of the launcher. onCreate inflates the preference tree, attaches each
 * sub-settings entry to its activity and makes this activity the click listener for the rest. A
 * warning entry is removed at creation and re-added by dealWithWarningPrefrence on each resume and
 * focus gain. Whether it appears depends on which package resolves the HOME intent and whether the
 * remembered earlier launcher still appears in recent tasks. That package is stored in the
 * "Settings" shared preferences, and isPreviousLauncherFlag, set along with the warning text,
 * decides what a click on the warning does.
 */
package com.drarevan.launcher.settings;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.MockHome;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherPreference extends PreferenceActivity implements OnPreferenceChangeListener, OnPreferenceClickListener {
    private static final String SCREEN_NAME = "Setting Window";
    private PreferenceScreen preferenceRoot;
    private Preference setToDefaultPreference;
    private Preference communicationPreference;
    /**
     * Tracks whether the communication entries are currently in their category; it starts false
     * because onCreate removes them all.
     */
    private boolean communicationShow = false;
    private Preference customSupportPreference;
    private Preference moreAppsPreference;
    private Preference versionInfoPreference;
    private Preference sharePreference;
    private Preference ratePreference;
    /**
     * Entries shown or hidden together by the communicationPreference toggle; onCreate rebuilds it
     * without the rate entry for builds not published on Google Play.
     */
    private Preference[] communicationList;
    private String communicationCategoryName = "aboutPreferenceCategory";
    /**
     * Set to the most recently created instance at the end of onCreate and not cleared anywhere
     * here.
     */
    public static LauncherPreference self = null;
    private SharedPreferences sharedPreference;
    private  Editor editor;
    private PreferenceScreen warningPreferenceScreen;
    /**
     * Key under which the package of a foreign default launcher is remembered;
     * isPreviousLauncherKilled reads it back.
     */
    private final String PREVIOUS_LAUNCHER_TAG = "oldDefaultLauncher";
    
    

    /**
     * Picks title and summary for the warning: true gives the default-launcher text, false the
     * previous-launcher text. The flag is stored inverted so onPreferenceClick knows whether to
     * open the home chooser or the recent apps panel.
     */
    private void setWarningPreferenceText(boolean noneDefautl) {
        if (noneDefautl) {
            warningPreferenceScreen.setTitle(R.string.defaultLauncherPreferenceTitle);
            warningPreferenceScreen.setSummary(R.string.defaultLauncherPreferenceSummary);
        } else {
            warningPreferenceScreen.setTitle(R.string.previousLauncherPreferenceTitle);
            warningPreferenceScreen.setSummary(R.string.previousLauncherPreferenceSummary);
        }
        isPreviousLauncherFlag = !noneDefautl;
        
    }

    /**
     * Returns true when nothing was recorded (the "none" fallback) or when the recorded package
     * matches no base-intent component among up to 15 recent tasks, skipping unavailable ones.
     * Example: recorded x and a recent task whose base component is in x gives false at once.
     */
    private boolean isPreviousLauncherKilled(){
    	String previousLauncherName = sharedPreference.getString(PREVIOUS_LAUNCHER_TAG, "none");
    	if(!previousLauncherName.equals("none")){
	        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	        List<RecentTaskInfo> recentTaskResult = mActivityManager.getRecentTasks(15, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
	        for (int i = 0; i < recentTaskResult.size(); i++) {
	            RecentTaskInfo recentTaskInfo = recentTaskResult.get(i);
	            Intent it = recentTaskInfo.baseIntent;
	            ComponentName cName = it.getComponent();
	            String packageName = cName.getPackageName();
	            if (packageName.equals(previousLauncherName)){
	            	return false;
	            }
	        }
	        
    	}
        return true;
    }

    /**
     * Treats the warning as present only when it is the root's first entry; otherwise it is
     * appended, which keeps the repeated calls from onResume and onWindowFocusChanged from adding
     * it again while it stays first.
     */
    private void tryToAddWaringPreferenceBack() {
        if (!preferenceRoot.getPreference(0).equals(warningPreferenceScreen)) {
            preferenceRoot.addPreference(warningPreferenceScreen);
        }
    }
    
    /**
     * True while the warning shows the previous-launcher text; a click then toggles recent apps
     * instead of opening the home chooser.
     */
    private boolean isPreviousLauncherFlag = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Rechecks on regaining focus too, because the default launcher or the recent task list
    	// can change while another window covers this one.
    	if(hasFocus){
    		
    	dealWithWarningPrefrence();
    	}
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// isFromImport is static and cleared before use so it acts once; the launcher's main
    	// window returns to its default home page and this screen finishes, though the warning
    	// refresh below still runs.
    	if (isFromImport) {
    		isFromImport = false;
    		((LauncherApplication)getApplicationContext()).getLauncher().getMainWindow().returnToDefaultHomePage();
    		finish();
    	}
    	dealWithWarningPrefrence();
    	
    }
    
    /**
     * Three outcomes. With no default (null, empty or the system chooser) the warning is shown,
     * with the previous-launcher text only while the remembered launcher has a recent task. With a
     * foreign default it shows the default-launcher text and records that package. With this
     * launcher as default it is removed once the remembered launcher is gone from recent tasks,
     * else it shows the previous-launcher text.
     */
    private void dealWithWarningPrefrence(){
    	setDefaultLauncherPrefSummary();
        String defaultLauncherName = getDefaultLauncherPkgName();
        if (defaultLauncherName == null || defaultLauncherName.isEmpty()) {
            tryToAddWaringPreferenceBack();
            if (isPreviousLauncherKilled()) {
                setWarningPreferenceText(true);
            } else {
                setWarningPreferenceText(false);
            }
        } else {
            // Matching by contains means any package name that includes this launcher's package
            // name counts as this launcher.
            if (!defaultLauncherName.contains("com.drarevan.launcher")) {
                tryToAddWaringPreferenceBack();
                setWarningPreferenceText(true);
                // commit writes synchronously, and it does so on every resume or focus gain while
                // a foreign launcher is default.
                editor.putString(PREVIOUS_LAUNCHER_TAG, defaultLauncherName);
                editor.commit();
            } else {
                if (isPreviousLauncherKilled()) {
                    preferenceRoot.removePreference(warningPreferenceScreen);
                } else {
                    tryToAddWaringPreferenceBack();
                    setWarningPreferenceText(false);
                }
            }
        }
    }
    
    
    
    /**
     * Static, so it outlives any instance; only onResume reads and clears it here.
     */
    public static boolean isFromImport = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation must come first: every findPreference below looks up a key from this XML, and
        // a missing key would make the next call on the result throw NullPointerException.
        addPreferencesFromResource(R.xml.preference);
        preferenceRoot = getPreferenceScreen();
        sharedPreference = getSharedPreferences("Settings", 0);
        editor = sharedPreference.edit();
        warningPreferenceScreen = (PreferenceScreen)findPreference("warningPref");
        warningPreferenceScreen.setOnPreferenceClickListener(this);
        // The warning starts hidden; dealWithWarningPrefrence later re-adds this same object,
        // which keeps its click listener.
        preferenceRoot.removePreference(warningPreferenceScreen);
       

        Preference desktopPref = (Preference) findPreference("desktopPref");
        // These sub-screen entries get no click listener, so on tap the framework starts the
        // attached Intent.
        desktopPref.setIntent(new Intent(this, DesktopPreference.class));

        Preference drawerPref = (Preference) findPreference("drawerPref");
        drawerPref.setIntent(new Intent(this, DrawerPreference.class));

        Preference lookAndFeelPref = (Preference) findPreference("lookAndFeelPref");
        lookAndFeelPref.setIntent(new Intent(this, LookAndFeelPreference.class));

        Preference gesturePref = (Preference) findPreference("gesturePref");
        gesturePref.setIntent(new Intent(this, GesturePreference.class));

        Preference securityPref = (Preference) findPreference("securityPref");
        securityPref.setIntent(new Intent(this, SecurityPreference.class));

        Preference backupAndRestorePref = (Preference) findPreference("backupAndRestorePref");
        backupAndRestorePref.setIntent(new Intent(this, BackupRestorePreference.class));

        Preference aboutPref = (Preference) findPreference("aboutPref");
        // The title joins the version label and the current version name with a space, so version
        // name 3.1 gives the label followed by 3.1. A click opens the launcher's store page.
        aboutPref.setTitle(getResources().getString(R.string.version) + " " + LConfig.getCurrentVersionName(this));
        aboutPref.setSummary(getResources().getString(R.string.version_checkUpdate));
        aboutPref.setOnPreferenceClickListener(this);

        sharePreference = findPreference("sharedPreference");
        // Plain-text ACTION_SEND carrying a subject and the store link; like the sub-screens, this
        // entry has no listener, so the framework starts the chooser on tap.
        Intent sharedIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	Resources launcherResource = getResources();
	        String sharedSubject = launcherResource.getString(R.string.shared_app_msg_subject);
	        sharedIntent.setType("text/plain");
	        sharedIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharedSubject);
	        sharedIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.drarevan.launcher");
	        sharedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharePreference.setIntent(sharedIntent);

        ratePreference = findPreference("ratePreference");
        ratePreference.setOnPreferenceClickListener(this);
        
        // Outside Google Play builds the rate entry is removed from the about screen.
        if (ConstVal.DISTRMARKET != ConstVal.DistrPublishMarketType.GOOGLE_PLAY) {
            PreferenceScreen aboutPreferenceScreen = (PreferenceScreen) findPreference("aboutPreferenceScreen");
            aboutPreferenceScreen.removePreference(ratePreference);
        }

        customSupportPreference = findPreference("customSupportPreference");
        customSupportPreference.setOnPreferenceClickListener(this);

        //while click this item, it will show recommend a item what same as enditable mode(Show APP)
        moreAppsPreference = findPreference("moreDrarevanApps");
        moreAppsPreference.setOnPreferenceClickListener(this);

        setToDefaultPreference = findPreference("setToDefaultPreference");
        setToDefaultPreference.setOnPreferenceClickListener(this);

        communicationPreference = findPreference("communicationPreference");
        communicationPreference.setOnPreferenceClickListener(this);
        communicationList = new Preference[]{
                //this item have no rang when beginning, it will dynamic remove or add in page
                sharePreference,
                ratePreference,
                customSupportPreference,
                moreAppsPreference,
        };

        // Hides all four entries at start, matching communicationShow being false. The list is
        // rebuilt afterwards for other markets so that later toggles never add the rate entry
        // back.
        exportList(communicationCategoryName, communicationList, false);
        if (ConstVal.DISTRMARKET != ConstVal.DistrPublishMarketType.GOOGLE_PLAY) {
            communicationList = new Preference[]{
                    sharePreference,
                    customSupportPreference,
                    moreAppsPreference,
            };
        }

        //curent is a default launcher category
        setDefaultLauncherPrefSummary();

        // The fallback string is passed on unchanged and only has an effect if it equals an entry
        // of the orientation array.
        String orientationType = getSharedPreferences("Settings", 0).getString("orientationPref", "Defalut");
        changeLauncherOrientation(orientationType);
        
        self = this;
    }

    /**
     *
     * @param orientationType : [0 (portrait), 1 (landscape), 2 (unspecified)]
     */
    public void changeLauncherOrientation(final String orientationType){

        // Maps by position, not by value: the index of the first array entry equal to
        // orientationType picks the orientation, so a match at index 1 requests landscape. No
        // match leaves the requested orientation unchanged, and indexes past 2 fall to
        // unspecified.
        String[] array_orientationType = getResources().getStringArray(R.array.orientation_type_value);

        for (int i = 0; i < array_orientationType.length; i++) {

            if (orientationType.equals(array_orientationType[i])){

                switch (i) {
                    case 0: /*portrait*/
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;

                    case 1: /*landscape*/
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;

                    case 2: /*unspecified*/
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;

                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;
                }
                // Leaves the loop at the first match, so a repeated array value cannot be applied
                // twice.
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the framework not to store the new value.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
    	// Dispatches by key; each entry that uses this listener was found by key, so getKey is
    	// non-null for all of them.
    	if(preference.getKey().equals("customSupportPreference")){
			// SENDTO with a mailto URI limits handlers to mail apps; if none can start, the error
			// is only printed, without the toast that enhancedStartActivity shows.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor.example"));
			intent.putExtra(Intent.EXTRA_EMAIL, "support@vendor.example");
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(preference.getKey().equals("moreDrarevanApps")){
			recommendDrarevanApp();
		}else if (preference.getKey().equals("aboutPref")){
			Intent launcher_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drarevan.launcher&feature=search_result"));
			launcher_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			enhancedStartActivity(launcher_intent);
		}else if(preference.getKey().equals("ratePreference")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drarevan.launcher&feature=search_result"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(preference.getKey().equals("setToDefaultPreference")){
    		resetPreferedLauncher();
    	}
    	else if(preference.getKey().equals("communicationPreference")){
    		// communicationShow true means the entries are visible, so they are removed and the
    		// down icon is shown; otherwise they are added back in list order with the up icon.
    		if(communicationShow){
    			exportList(communicationCategoryName, communicationList, false);
    			communicationPreference.setIcon(R.drawable.setting_choice_btn_select_down);
    		}else{
    			exportList(communicationCategoryName, communicationList, true);
    			communicationPreference.setIcon(R.drawable.setting_choice_btn_select_up);
    		}
    		communicationShow = !communicationShow;
    	}else if (preference.getKey().equals("warningPref")) {
            // The flag was set with the warning text, so the action always matches what the
            // warning currently says.
            if (isPreviousLauncherFlag) {
                toggleRecentApps();
            } else {
                resetPreferedLauncher();
            }
        }
		// Returning false leaves the click unconsumed, so the framework still applies its default
		// handling, such as starting an attached Intent.
		return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Refreshes the summary whenever a started activity returns, because the default launcher
    	// may have changed meanwhile.
    	setDefaultLauncherPrefSummary();
    }
    /*
     * return null if not set default launcher
     * */
    private String getDefaultLauncherPkgName(){
    	String name = null;
    	// Resolves ACTION_MAIN with CATEGORY_HOME and no flags. When no default is set, the result
    	// is the system chooser, whose package is android; that case is reported as null, just
    	// like a missing activityInfo.
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
    	if(res.activityInfo == null){
    		name = null;
    	}else if(res.activityInfo.packageName.equals("android")){
    		name = null;
    	}else{
    		name = res.activityInfo.packageName;
    	}
    	return name;
    }
    private String getDefaultLauncherLabel(String pkgName){
    	String name = null;
    	PackageManager pm = this.getPackageManager();
    	try {
			// Returns the installed app's label; an unknown package is printed and gives null,
			// which then becomes the summary.
			ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			name = pm.getApplicationLabel(info).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	return name;
    }
    private void setDefaultLauncherPrefSummary(){
    	String defaultLauncherPkgName = getDefaultLauncherPkgName();
    	if(defaultLauncherPkgName == null){
    		// Wraps the not-set text in angle brackets.
    		setToDefaultPreference.setSummary("< " +getResources().getString(R.string.default_launcher_not_set) + " >");
    	}else{
    		setToDefaultPreference.setSummary(getDefaultLauncherLabel(defaultLauncherPkgName));
    	}
    }
    
   private void resetPreferedLauncher(){
    	PackageManager pm = this.getPackageManager();
		// The component is named from MockHome's package and class; DONT_KILL_APP on both state
		// changes keeps this process alive while the HOME intent is fired between them.
		ComponentName mockupComponent = new ComponentName(MockHome.class.getPackage().getName(), MockHome.class.getName());
		// Enable mockup component.
		pm.setComponentEnabledSetting(mockupComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
			
		startActivity(startMain);

		// Reset mockup component to its default state so next time user switch home, he/she can make normal choice.
		pm.setComponentEnabledSetting(mockupComponent, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
    
    private void recommendDrarevanApp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ql_dialog_icon);
		builder.setTitle(getResources().getString(R.string.editableMode_recomend_list_dialogTitle));
		
		
		// nameIds and iconIds are parallel: index i pairs a title with an icon and also picks case
		// i in the click handler below, so all three must keep the same order and length.
		int[] nameIds = {
				R.string.drarevan_traditional_chinese_keyboard,
				R.string.drarevan_traditional_multiple_keyboard,
				R.string.drarevan_battery,
				R.string.waterpool,
				R.string.mountain_zen,
				R.string.ocean_discovery,
				R.string.drarevan_weather
		};
		int[] iconIds = {
				R.drawable.more_app_icon_02,
				R.drawable.more_app_icon_07,
				R.drawable.more_app_icon_03,
				R.drawable.more_app_icon_04,
				R.drawable.more_app_icon_05,
				R.drawable.more_app_icon_06,
				R.drawable.icon_weather
		};
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < nameIds.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("title", getResources().getText(nameIds[i]));
			listItem.put("image", iconIds[i]);
			listItems.add(listItem);
		}
		
		// Each row's title goes to R.id.name and its image resource to R.id.header in the
		// switch_item layout.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.switch_item, new String[] { "title", "image" },
				new int[] { R.id.name, R.id.header });
		
		builder.setAdapter(simpleAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row index; each case opens one store page through
				// enhancedStartActivity, which reports a failure with a toast.
				switch (which) {
				case 0:{//chinese_keyboard
					String chinese_keyboard = "https://play.google.com/store/apps/details?id=com.linpusime_tc.android.drarevan_tckbd&feature=search_result";
					Intent keyboard_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chinese_keyboard));
					keyboard_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					enhancedStartActivity(keyboard_intent);
					break;
				}
				case 1:{//multiple_keyboard
					String multiple_keyboard = "https://play.google.com/store/apps/details?id=com.DrarevanIMEEN.android.DrarevanIMEENKBD";
					Intent mulKeyboard_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(multiple_keyboard));
					mulKeyboard_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					enhancedStartActivity(mulKeyboard_intent);
					break;
				}
				case 2:{//drarevan_battery
					String drarevan_battery = "https://play.google.com/store/apps/details?id=com.drarevan.battery&feature=search_result";
					Intent battery_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(drarevan_battery));
					battery_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					enhancedStartActivity(battery_intent);
					break;
				}
				case 3:{//waterpool
					String waterpool = "https://play.google.com/store/apps/details?id=com.drarevan.purewater.freenew&feature=search_result";
					Intent waterpool_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(waterpool));
					waterpool_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					enhancedStartActivity(waterpool_intent);
					break;
				}
				case 4:{//mountain_zen
					String mountain_zen = "https://play.google.com/store/apps/details?id=com.drarevan.lwp.sakura&feature=search_result";
					Intent zen_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mountain_zen));
					zen_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					enhancedStartActivity(zen_intent);
					break;
				}
				case 5:{//ocean_discovery
					String ocean_discovery = "https://play.google.com/store/apps/details?id=com.drarevan.lwp.OceanDiscovery&feature=search_result";
					Intent ocean_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ocean_discovery));
					ocean_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					enhancedStartActivity(ocean_intent);
					break;
				}
				case 6:{//drarevan_weather
	                String drarevan_weather = "https://play.google.com/store/apps/details?id=com.drarevan.weatherapp";
	                Intent drarevanWeather_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(drarevan_weather));
	                drarevanWeather_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                enhancedStartActivity(drarevanWeather_intent);
	                break;
				}
				default:
					break;
				}
			}
		});
		AlertDialog alertDailog = builder.create();
		// A touch outside closes the dialog; it is passed to ViewComponentsFactory before being
		// shown.
		alertDailog.setCanceledOnTouchOutside(true);
		ViewComponentsFactory.setRecommendDailog(alertDailog);
		alertDailog.show();
	}
	/**
	 * Starts the intent and turns any exception, such as having no app that can view the link,
	 * into a long toast at the bottom of the screen plus a printed stack trace.
	 */
	public void enhancedStartActivity(Intent intent){
    	try{
    	    	startActivity(intent);
    	    }catch(Exception ex){
    	    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_launcher_error), Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.BOTTOM, 0, 0);
	    		toast.show();
    	    	ex.printStackTrace();
    	    }
    }
	/**
	 * Looks up the category by key and adds or removes each entry in array order; removing an
	 * entry that is not in the category changes nothing, so hiding twice leaves the same state.
	 */
	public void exportList(String categoryName, Preference[] list, boolean export){
    	PreferenceCategory category = (PreferenceCategory)findPreference(categoryName.toString());
		if(export){
    		for(int i=0; i < list.length; i++){
    			category.addPreference(list[i]);
    		}
    	}
    	else{
    		for(int i=0; i < list.length; i++){
    			category.removePreference(list[i]);
    		}
    	}
    }
    
    private void toggleRecentApps() {
        // Reach the hidden status bar service through reflection
        try {
            Class<?> cParam[] = new Class[1];
            // The reflection chain works like this: ServiceManager.getService with the statusbar
            // name returns a binder, the binder's interface descriptor names the interface class,
            // and asInterface on that class's first public nested class wraps the binder in a
            // callable object.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            cParam[0] = String.class;
            Method getService = serviceManager.getMethod("getService", cParam);
            Object[] oParam = new Object[1];
            oParam[0] = "statusbar";

            IBinder retbinder = (IBinder) getService.invoke(serviceManager, oParam);
            Class<?> statusbarClass = Class.forName(retbinder.getInterfaceDescriptor());
            Object statusbarObject = statusbarClass.getClasses()[0].getMethod("asInterface", IBinder.class)
                    .invoke(null, new Object[] { retbinder });
            // toggleRecentApps is then invoked on that object; a failure at any step, such as a
            // missing class or method, is caught and only printed.
            Method clearAll = statusbarClass.getMethod("toggleRecentApps");
            clearAll.setAccessible(true);
            clearAll.invoke(statusbarObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
}
