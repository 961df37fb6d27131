/*
 * Holds the default home-screen layout as two ordered lists, one per page. Each entry is an array
 * of package or activity names for one kind of app, gathered from the stock system and from
 * several device vendors. The constructor fills both lists once, and callers read them through the
 * two getters.
 */
package com.drarevan.launcher.util;

import java.util.ArrayList;
import java.util.List;

public class DefaultLayout {

	

	/**
	 * Each array groups alternatives for one kind of app. Some entries are bare package names and
	 * others are full activity class names.
	 */
	private String[] defaultCamera = {"com.android.camera", "com.android.camera.CameraLauncher",
			"com.android.camera.Camera", "com.sec.android.app.camera.Camera","com.android.hwcamera.Camera","com.android.camera.CameraEntry"};

	private String[] defaultMusic = {"com.android.music.activitymanagement.TopLevelActivity"
			,"com.android.music.fragment.ListBrowserActivity",
			"com.miui.player.ui.MusicBrowserActivity",
			"com.sec.android.app.music.MusicActionTabActivity",
			"com.htc.music.browserlayer.MusicBrowserTabActivity"};

	
	private String[] defaultGallery = {"com.android.gallery3d",
			"com.android.gallery3d.app.Gallery","com.miui.gallery.app.Gallery",
			"com.sec.android.gallery3d.app.Gallery",
			"com.htc.album.AlbumMain.ActivityMainDropList"};


	
	private String[] defaultEmail = {"com.android.email",
			"com.android.email.activity.EmailActivity","com.android.email.activity.Welcome",
			"com.htc.android.mail.MailListTab",
			"com.htc.android.mail.MultipleActivitiesMain"};

	/**
	 * Single-entry arrays give their slot exactly one candidate name.
	 */
	private String[] defaultLipusSetting = { "com.drarevan.setting" };

	private String[] defaultSettings = {"com.android.settings.Settings","com.android.settings.MiuiSettings"};

	private String[] defaultVend = { "com.drarevan.vending" };

	private String[] defaultMaps = { "com.google.android.maps.MapsActivity","com.google.android.maps.MapsActivity",
			"com.baidu.BaiduMap.BaiduMap" };

	private String[] defaultCalculator = {"com.android.calculator2",
			"com.android.calculator2.Calculator",
			"com.sec.android.app.popupcalculator.Calculator" };

	private String[] defaultClock = {"com.android.deskclock",
			"com.android.alarmclock.AlarmClock",
			"com.android.deskclock.DeskClock","com.android.deskclock.DeskClockTabActivity",
			"com.sec.android.app.clockpackage.ClockPackage",
			"com.htc.android.worldclock.WorldClockTabControl"};

	private String[] defaultCalendar = { "com.android.calendar.AllInOneActivity",
			"com.htc.calendar.CalendarActivityMain" };

	/**
	 * Slot order in these lists follows the order of the add calls in the constructor.
	 */
	private List<String[]> defFirPageDataLast;
	private List<String[]> defSecPageDataLast;
	
	/**
	 * Returns the list itself rather than a copy, so a caller's changes show up in later reads of
	 * either getter.
	 */
	public List<String[]> getDefFirLayoutData(){
		return defFirPageDataLast;
	}
	
	public List<String[]> getDefSecLayoutData(){
		return defSecPageDataLast;
	}
	


	public DefaultLayout(){
		
		// Both lists are created before any add call. They hold references to the field arrays, so
		// those arrays are shared and not copied.
		defFirPageDataLast = new ArrayList<String[]>();
		defSecPageDataLast = new ArrayList<String[]>();
		
		// The first page gets six slots in this order: camera, music, gallery, email, the single
		// setting package, then system settings.
		defFirPageDataLast.add(defaultCamera);
		defFirPageDataLast.add(defaultMusic);
		defFirPageDataLast.add(defaultGallery);
		defFirPageDataLast.add(defaultEmail);
		defFirPageDataLast.add(defaultLipusSetting);
		defFirPageDataLast.add(defaultSettings);
		
		// The second page gets four slots: the single vending package, calendar, calculator, then
		// clock.
		defSecPageDataLast.add(defaultVend);
		defSecPageDataLast.add(defaultCalendar);
		defSecPageDataLast.add(defaultCalculator);
		defSecPageDataLast.add(defaultClock);
	}
	
}
