/*
 * Loads launcher theme assets from other installed packages: each theme is opened with
 * createPackageContext, and its images, wallpaper, title and preview names are pulled from its
 * resources, assets or XML descriptors. getThemeResourceMap is the main entry point. It turns a
 * theme package into a map from the canonical Keys slots to drawables, choosing a per-format name
 * list by matching the package name against GoThemePackageName, QihuThemePackageName or
 * DrarevanThemePackageName. For the first format, getImagesNameGOLauncher starts from default
 * names and overrides them from desk.xml, app_func_theme.xml and appfilter.xml, filling the
 * caller's appMap of component strings to drawable names along the way. Lookup and parse failures
 * are caught inside each method, which then falls back to null, an empty or partial result, or a
 * default instead of throwing.
 */
package com.drarevan.launcher.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeUtilities {

	/**
	 * Sentinel passed in place of a package name for the built-in theme; it is compared with
	 * equals, so it is never looked up as a package.
	 */
	public static String DefaultThemeName = "default";

	public static String colorfulStitch_theme_url = "https://play.google.com/store/apps/details?id=com.drarevan.launcher.theme.colorfulStitch&feature=search_result";
	public static String GoThemePackageName = "com.gau.go.launcherex.theme";
	public static String QihuThemePackageName = "net.qihoo.launcher.theme";
	public static String DrarevanThemePackageName = "com.drarevan.launcher.theme";
	public static String GoThemeOverviewName = "themepreview";
	public static String QihuThemeOverviewName = "preview/overview.jpg";
	public static String GoThemeWallpaperName = "default_wallpaper";
	public static String QihuThemeWallpaperName = "workspace_bg";

	/**
	 * Canonical slot names used as keys of the map built by getThemeResourceMap; GoNames,
	 * QihuNames and the array from getImagesNameGOLauncher line up with it by index, e.g. index 3
	 * is dock_bg here, dock in the Go list and drawer_dockbar_bg in the Qihu list.
	 */
	public static String[] Keys = { "toallapp", "tohome", "tohomehover",
			"dock_bg", "indicator_normal", "indicator_hover", "iconback",
			"iconupon", "phone", "contacts", "mms", "browser", "folder_icon",
			"folder_window_bg", "folder_window_title", "com_drarevan_settings" };

	/**
	 * Component strings in the ComponentInfo{package/class} form, paired by index with
	 * QihuAppNames; both hold fifteen entries, and getThemeResourceMap copies the pairs into
	 * appMap only when it holds no entries after the appfilter read.
	 */
	private static String[] AppKeys = {
			"ComponentInfo{com.android.browser/com.android.browser.BrowserActivity}",
			"ComponentInfo{com.android.calendar/com.android.calendar.LaunchActivity}",
			"ComponentInfo{com.android.camera/com.android.camera.Camera}",
			"ComponentInfo{com.android.deskclock/com.android.deskclock.DeskClock}",
			"ComponentInfo{com.android.contacts/com.android.contacts.activities.PeopleActivity}",
			"ComponentInfo{com.android.email/com.android.email.activity.Welcome}",
			"ComponentInfo{com.android.mms/com.android.mms.ui.ConversationList}",
			"ComponentInfo{com.android.music/com.android.music.MusicBrowserActivity}",
			"ComponentInfo{com.android.settings/com.android.settings.Settings}",
			"ComponentInfo{com.android.contacts/com.android.contacts.activities.DialtactsActivity}",
			"ComponentInfo{com.android.calculator2/com.android.calculator2.Calculator}",
			"ComponentInfo{com.google.android.talk/com.google.android.talk.SigningInActivity}",
			"ComponentInfo{com.android.vending/com.android.vending.AssetBrowserActivity}",
			"ComponentInfo{com.google.android.apps.maps/com.google.android.maps.driveabout.app.DestinationActivity}",
			"ComponentInfo{com.android.gallery/com.android.camera.GalleryPicker}" };

	/**
	 * Per-slot drawable names for packages matching GoThemePackageName, parallel to Keys;
	 * getImagesNameGOLauncher works on its own fresh array holding the first fifteen of these
	 * names, so parsing one theme never changes this shared array.
	 */
	public static String[] GoNames = { "d_home", "appfunchome",
			"tohomehover", "dock", "screenother", "screennow", "iconback",
			"iconupon", "phone", "contacts", "mms", "browser", "folder_icon",
			"folder_window_bg", "folder_window_title",
			"app_com_drarevan_settings" };

	/**
	 * Per-slot drawable names for Qihu and Drarevan theme packages, used as they are and matched
	 * to Keys by index, so reordering either array moves images to other slots.
	 */
	public static String[] QihuNames = { "icon_drawer", "icon_home",
			"icon_home_pressed", "drawer_dockbar_bg", "drawer_indicator",
			"drawer_indicator_current", "icon_bg", "iconupon",
			"app_com_android_contacts2", "app_com_android_contacts",
			"app_com_android_mms", "app_com_android_browser", "folder_icon",
			"folder_window_bg", "folder_window_title",
			"app_com_drarevan_settings" };
	private static String[] QihuAppNames = { "app_com_android_browser",
			"app_com_android_calendar", "app_com_android_camera",
			"app_com_android_deskclock", "app_com_android_contacts",
			"app_com_android_email", "app_com_android_mms",
			"app_com_android_music", "app_com_android_settings",
			"app_com_android_contacts2", "app_com_android_calculator2",
			"app_com_google_android_gm", "app_com_android_vending",
			"app_com_google_android_apps_maps", "app_com_android_gallery" };

	/**
	 * Dock item identifiers paired by index with DockItemImgesKey, e.g. com.drarevan.allapp with
	 * the toallapp slot; the two arrays must keep the same length and order.
	 */
	public static String[] DockItemPackagesName = {
			"com.drarevan.allapp", "com.drarevan.browser",
			"com.drarevan.contacts", "com.drarevan.message", "com.drarevan.phone" };
	public static String[] DockItemImgesKey = { "toallapp", "browser",
			"contacts", "mms", "phone" };

	/**
	 * Bundled icon resources paired by index with DefaultThemeAppImgsName; both hold seventeen
	 * entries.
	 */
	public static int[] DefaultThemeAppsId = { R.drawable.com_browser, R.drawable.com_contact, R.drawable.com_message, R.drawable.com_phone,
										 R.drawable.com_clock, R.drawable.com_maps, R.drawable.com_gmail, R.drawable.com_calculator,
										 R.drawable.com_calendar, R.drawable.com_email, R.drawable.com_gallery, R.drawable.com_notes,
										 R.drawable.com_local, R.drawable.com_file_explorer, R.drawable.com_backup, R.drawable.com_navigation,
			                             R.drawable.com_sms};
	public static String[] DefaultThemeAppImgsName = { "com_browser", "com_contact", "com_message", "com_phone",
			"com_clock", "com_maps", "com_gmail", "com_calculator",
			"com_calendar", "com_email", "com_gallery", "com_notes",
			"com_local", "com_file_explorer", "com_backup", "com_navigation",
			"com_sms" };

	/**
	 * Decodes the named file from the assets of packageName into a drawable that uses the caller's
	 * resources; returns null when the package is not installed or the asset cannot be opened or
	 * read.
	 */
	public static Drawable getDrawableFromAssets(Context context,
			String imageName, String packageName) {
		Drawable drawable;
		String theme_package = packageName;
		try {
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assets = theme_Context.getAssets();
			try {
				Options opt = new Options();
				// Lets the decoded pixels be purged under memory pressure and decoded again from
				// the shared input.
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				InputStream is = assets.open(imageName);
				Bitmap bitMap = BitmapFactory.decodeStream(is, null, opt);
				drawable = new BitmapDrawable(context.getResources(), bitMap);
				is.close();
				return drawable;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves imageName as a drawable resource inside packageName and decodes it through
	 * LConfig.readBitMap with the theme's own context, because the id is only meaningful in that
	 * package's resources; returns null when the package is missing or getIdentifier finds no such
	 * drawable (id 0).
	 */
	public static Drawable getDrawableFromRes(Context context,
			String imageName, String packageName) {
		String theme_package = packageName;
		try {
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			Resources res = theme_Context.getResources();
			int id = res
					.getIdentifier(imageName, "drawable", theme_package);
			if (id != 0) {
				Drawable drawable = new BitmapDrawable(context.getResources(),
						LConfig.readBitMap(theme_Context, id));
				if (drawable != null) {
					return drawable;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * For packages matching QihuThemePackageName, prefers the name field of the theme's info.json;
	 * when that file is missing or unparsable, or its name is empty, falls back to the application
	 * label from the package manager, and returns null if that lookup fails.
	 */
	public static String getThemeTitle(Context context, String packageName) {
		String theme_package = packageName;
		if (packageName.contains(QihuThemePackageName)) {
			try {
				Context theme_Context = context.createPackageContext(
						theme_package, Context.CONTEXT_IGNORE_SECURITY);
				AssetManager assets = theme_Context.getAssets();
				try {
					InputStream is = assets.open("info.json");
					byte[] buffer = new byte[is.available()];
					is.read(buffer);
					String json = new String(buffer, "utf-8");
					is.close();
					try {
						String title = new JSONObject(json).getString("name");
						if (!title.isEmpty()) {
							return title;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		} else if (packageName.contains(GoThemePackageName)) {

		}
		try {
			String title = context
					.getPackageManager()
					.getApplicationInfo(packageName, 0)
					.loadLabel(context.getPackageManager()).toString();
			if (title != null) {
				return title;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The default theme always counts as present; any other name counts as present exactly when a
	 * package context can be created for it.
	 */
	public static boolean isThemeExist(Context context, String theme_package) {
		if (!theme_package.equals(DefaultThemeName)) {
			try {
				context.createPackageContext(theme_package,
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (NameNotFoundException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the slot-to-drawable map for a theme and, as a side effect, fills the caller's appMap
	 * with component-to-drawable-name pairs; the default theme yields every key mapped to null, so
	 * callers can fall back to built-in images, while a package matching none of the known
	 * prefixes yields an empty map.
	 */
	public static HashMap<String, Drawable> getThemeResourceMap(
			Context context, String theme_package,
			HashMap<String, String> appMap) {
		HashMap<String, Drawable> themeMap = new HashMap<String, Drawable>();
		String[] keys = Keys;
		if (theme_package.equals(DefaultThemeName)) {
			for (int i = 0; i < keys.length; i++) {
				themeMap.put(keys[i], null);
			}
		} else {
			String[] imageNames = new String[0];
			// Go-format names come from the theme's XML descriptors; this call also loads the
			// theme's appfilter.xml items into appMap.
			if (theme_package.contains(GoThemePackageName)) {
				String[] goNames = getImagesNameGOLauncher(context,
						theme_package, appMap);
				imageNames = goNames;
			} else if (theme_package.contains(QihuThemePackageName)
					|| theme_package.contains(DrarevanThemePackageName)) {
				String[] qihuNames = QihuNames;
				// Reads appfilter.xml from the assets of the caller's context, not from the theme
				// package; if that yields nothing, the fixed AppKeys and QihuAppNames pairs are
				// used instead, e.g. the browser component maps to app_com_android_browser.
				getAppMapFromDrarevanAppfilter(context, appMap, "appfilter.xml");
				// The check covers the whole map, so entries the caller passed in also suppress
				// the fixed pairs.
				if (appMap.isEmpty()) {
					for (int i = 0; i < AppKeys.length; i++) {
						appMap.put(AppKeys[i], QihuAppNames[i]);
					}
				}
				imageNames = qihuNames;
			}

			try {
				Context theme_Context = context.createPackageContext(
						theme_package, Context.CONTEXT_IGNORE_SECURITY);
				Resources res = theme_Context.getResources();
				// imageNames[i] fills the slot Keys[i], so every name list must follow the Keys
				// order; a name missing from the theme stores null, so the key is still present.
				for (int i = 0; i < imageNames.length; i++) {
					Drawable drawable;
					int id = res.getIdentifier(imageNames[i],
							"drawable", theme_package);
					if (id != 0) {
						// The folder window background is loaded through the theme's Resources and
						// keeps whatever drawable type the resource defines, while every other
						// slot is decoded into a plain bitmap.
						if(imageNames[i].equals("folder_window_bg")){
							drawable = theme_Context.getResources().getDrawable(id);
						}else{
							drawable = new BitmapDrawable(
									context.getResources(),
									LConfig.readBitMap(theme_Context, id));
						}
						themeMap.put(keys[i], drawable);
					} else {
						themeMap.put(keys[i], null);
					}
				}
			} catch (NameNotFoundException e) {
				// The map stays empty here, since no slot is added before the theme context
				// exists.
				e.printStackTrace();
			}

		}

		return themeMap;
	}

	/**
	 * Sets the system wallpaper for a theme: the bundled drarevan image for the default theme, the
	 * Wallpaper attribute of desk.xml (or default_wallpaper) for Go themes, and workspace_bg for
	 * Qihu and Drarevan themes; wallpaper errors are swallowed without logging.
	 */
	public static void updateWallpaper(Context context, String theme_package) {
		if (theme_package.equals(DefaultThemeName)) {
			try {
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(context);
				wallpaperManager.setResource(R.drawable.wallpaper_drarevan_1);
			} catch (Exception e) {
			}
		} else {
			// Stays empty for packages matching none of the known prefixes.
			String wallpage_name = "";
			if (theme_package.contains(GoThemePackageName)) {
				wallpage_name = getWallpaperNameGOLauncher(context,
						theme_package);
			} else {
				if (theme_package.contains(QihuThemePackageName)
						|| theme_package.contains(DrarevanThemePackageName)) {
					wallpage_name = QihuThemeWallpaperName;
				}
			}

			try {
				Context theme_Context = context.createPackageContext(
						theme_package, Context.CONTEXT_IGNORE_SECURITY);
				Resources res = theme_Context.getResources();
				int id;
				try {
					id = res.getIdentifier(wallpage_name, "drawable",
							theme_package);
					// Only a resource that exists in the theme is streamed to WallpaperManager; a
					// zero id means no wallpaper call is made.
					if (id != 0) {
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(context);
						wallpaperManager
								.setStream(res.openRawResource(id));
					}
				} catch (Exception e) {
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns fifteen drawable names in the order of the first fifteen Keys, starting from default
	 * names and overriding them from the theme's desk.xml, then app_func_theme.xml and
	 * appfilter.xml; those two follow-up parsers run only after desk.xml has been read, so a theme
	 * without desk.xml keeps every default and adds nothing to appMap.
	 */
	public static String[] getImagesNameGOLauncher(Context context,
			String packName, HashMap<String, String> appMap) {
		String[] goNames = { "d_home", "appfunchome", "tohomehover", "dock",
				"screenother", "screennow", "iconback", "iconupon", "phone",
				"contacts", "mms", "browser", "folder_icon",
				"folder_window_bg", "folder_window_title" };
		String theme_package = packName;
		try {
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assets = theme_Context.getAssets();
			// currentTag remembers which parent element the next Wallpaper tag belongs to, and
			// itemIndex remembers the dock position; both carry state across parser events.
			String currentTag = "";
			String itemIndex = "";
			try {
				InputStream is = assets.open("desk.xml");
				XmlPullParser xmlParser = Xml.newPullParser();
				try {
					xmlParser.setInput(is, "utf-8");
					int evtType = xmlParser.getEventType();
					while (evtType != XmlPullParser.END_DOCUMENT) {
						switch (evtType) {
						case XmlPullParser.START_DOCUMENT:
							break;

						case XmlPullParser.START_TAG:
							// The DockSetting Background attribute replaces the dock_bg slot
							// (index 3).
							if ("DockSetting".equals(xmlParser.getName())) {
								currentTag = "DockSetting";
								String dock_bg = xmlParser.getAttributeValue(null,
										"Background");
								if (dock_bg != null) {
									goNames[3] = dock_bg;
								}
							} else if ("SymtemDefualt".equals(xmlParser.getName())) {
								currentTag = "SymtemDefualt";
							} else if ("SymtemDockItem".equals(xmlParser.getName())) {
								// Records the dock position; the Wallpaper element that follows
								// supplies the image for that position.
								currentTag = "SymtemDockItem";
								String index = xmlParser.getAttributeValue(null,
										"Index");
								if (index != null) {
									itemIndex = index;
								}
							} else if ("Wallpaper".equals(xmlParser.getName())) {
								String img = xmlParser.getAttributeValue(null,
										"Image");
								if (img != null) {
									// Dock positions map to slots as 0 to phone (8), 1 to contacts
									// (9), 2 to toallapp (0), 3 to mms (10) and 4 to browser (11);
									// e.g. SymtemDockItem Index="3" followed by Wallpaper
									// Image="x" sets goNames[10] to x, which getThemeResourceMap
									// stores under Keys[10], mms.
									if (currentTag.equals("SymtemDockItem")) {
										if (itemIndex.equals("0")) {
											goNames[8] = img;
										}
										if (itemIndex.equals("1")) {
											goNames[9] = img;
										}
										if (itemIndex.equals("2")) {
											goNames[0] = img;
										}
										if (itemIndex.equals("3")) {
											goNames[10] = img;
										}
										if (itemIndex.equals("4")) {
											goNames[11] = img;
										}
									} else if (currentTag.equals("IndicatorItem")) {
										String identity = xmlParser
												.getAttributeValue(null, "Identity");
										if (identity != null) {
											if (identity.equals("Selected")) {
												goNames[5] = img;
											} else if (identity.equals("UnSelected")) {
												goNames[4] = img;
											}
										}
									}
								}
							} else if ("IndicatorItem".equals(xmlParser.getName())) {
								// Only an IndicatorItem with Identity Dots enables the indicator
								// case; any other Identity turns it off, and a missing Identity
								// leaves currentTag as it was.
								String identity = xmlParser.getAttributeValue(null,
										"Identity");
								if (identity != null) {
									if (identity.equals("Dots")) {
										currentTag = "IndicatorItem";
									} else {
										currentTag = "";
									}
								}
							} else {
								// Any other start tag clears currentTag, so a Wallpaper tag counts
								// only when no other start tag comes between it and its
								// SymtemDockItem or IndicatorItem.
								currentTag = "";
							}
							break;

						case XmlPullParser.END_TAG:
							// Closing SymtemDefualt clears the dock index, so a later dock item
							// without an Index attribute does not reuse an old position.
							if ("SymtemDefualt".equals(xmlParser.getName())) {
								itemIndex = "";
							}
							break;

						default:
							break;
						}
						evtType = xmlParser.next();
					}
					is.close();

					// Both helpers write into goNames in place, into slots desk.xml parsing does
					// not touch: 1 and 2 from app_func_theme.xml, then 6 and 7 plus the appMap
					// entries from appfilter.xml.
					setAllAppThemeGOLaunchers(context, packName, goNames);
					setAppNameGOLauncher(context, packName, goNames, appMap);

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return goNames;
	}

	/**
	 * Reads the first Home element of app_func_theme.xml, taking its unselected image for slot 1
	 * and its selected image for slot 2, and stops parsing at that element.
	 */
	private static void setAllAppThemeGOLaunchers(Context context,
			String packName, String[] goNames) {
		try {
			String theme_package = packName;
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assets = theme_Context.getAssets();
			try {
				InputStream is = assets.open("app_func_theme.xml");
				XmlPullParser xmlParser = Xml.newPullParser();
				try {
					xmlParser.setInput(is, "utf-8");
					int evtType = xmlParser.getEventType();
					while (evtType != XmlPullParser.END_DOCUMENT) {
						switch (evtType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("Home".equals(xmlParser.getName())) {
								String img = xmlParser.getAttributeValue(null,
										"unselected");
								if (img != null) {
									goNames[1] = img;
								}
								img = xmlParser.getAttributeValue(null,
										"selected");
								if (img != null) {
									goNames[2] = img;
								}
								return;
							}
							break;
						default:
							break;
						}
						evtType = xmlParser.next();
					}
					is.close();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each item with both component and drawable attributes adds or overwrites an appMap entry;
	 * the img1 values of iconback and iconupon replace slots 6 and 7.
	 */
	private static void setAppNameGOLauncher(Context context, String packName,
			String[] goNames, HashMap<String, String> appMap) {
		String theme_package = packName;
		try {
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assets = theme_Context.getAssets();
			try {
				InputStream is = assets.open("appfilter.xml");
				XmlPullParser xmlParser = Xml.newPullParser();
				try {
					xmlParser.setInput(is, "utf-8");
					int evtType = xmlParser.getEventType();
					while (evtType != XmlPullParser.END_DOCUMENT) {
						switch (evtType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("item".equals(xmlParser.getName())) {
								String component = xmlParser.getAttributeValue(
										null, "component");
								String drawable = xmlParser.getAttributeValue(
										null, "drawable");
								if (component != null && drawable != null) {
									appMap.put(component, drawable);
								}
							} else if ("iconback"
									.equals(xmlParser.getName())) {
								String img = xmlParser.getAttributeValue(null,
										"img1");
								if (img != null) {
									goNames[6] = img;
								}
							} else if ("iconupon"
									.equals(xmlParser.getName())) {
								String img = xmlParser.getAttributeValue(null,
										"img1");
								if (img != null) {
									goNames[7] = img;
								}
							}
							break;
						default:
							break;
						}
						evtType = xmlParser.next();
					}
					is.close();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds appfilter item pairs from the named asset of the given context into appMap, with a
	 * later item overwriting an earlier duplicate; items missing either attribute are skipped, and
	 * a parse error keeps only the pairs read before it.
	 */
	public static void getAppMapFromDrarevanAppfilter(Context context,
			HashMap<String, String> appMap, String fileName) {
		Context theme_Context = context;

		AssetManager assets = theme_Context.getAssets();
		try {
			InputStream is = assets.open(fileName);
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				xmlParser.setInput(is, "utf-8");
				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("item".equals(xmlParser.getName())) {
							String component = xmlParser.getAttributeValue(
									null, "component");
							String drawable = xmlParser.getAttributeValue(null,
									"drawable");
							if (component != null && drawable != null) {
								appMap.put(component, drawable);
							}
						}
						break;
					default:
						break;
					}
					evtType = xmlParser.next();
				}
				is.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Collects the img1 to img4 attributes of every preview element in themecfg.xml, in that order
	 * and skipping absent ones, e.g. img1="a" img3="c" gives [a, c]; any failure returns an empty
	 * array rather than null.
	 */
	public static String[] getPreviewNamesForGOTheme(Context context,
			String packName) {
		String[] result;
		try {
			String theme_package = packName;
			ArrayList<String> previewNames = new ArrayList<String>();
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assets = theme_Context.getAssets();
			try {
				InputStream is = assets.open("themecfg.xml");
				XmlPullParser xmlParser = Xml.newPullParser();
				try {
					xmlParser.setInput(is, "utf-8");
					int evtType = xmlParser.getEventType();
					while (evtType != XmlPullParser.END_DOCUMENT) {
						switch (evtType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("preview".equals(xmlParser.getName())) {
								String temp[] = { "img1", "img2", "img3",
										"img4" };
								for (int i = 0; i < temp.length; i++) {
									String img = xmlParser.getAttributeValue(
											null, temp[i]);
									if (img != null) {
										previewNames.add(img);
									}
								}
							}
							break;
						default:
							break;
						}
						evtType = xmlParser.next();
					}
					is.close();
					result = new String[0];
					result = previewNames.toArray(result);
					if (result == null) {
						result = new String[0];
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		result = new String[0];
		return result;
	}

	/**
	 * Returns the Wallpaper attribute of the first Desk element in desk.xml that has one, and
	 * otherwise default_wallpaper, which is also the result when the package or the file is
	 * missing.
	 */
	private static String getWallpaperNameGOLauncher(Context context,
			String packName) {
		String wallpaperName = "default_wallpaper";
		try {
			String theme_package = packName;
			Context theme_Context = context.createPackageContext(theme_package,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assets = theme_Context.getAssets();
			try {
				InputStream is = assets.open("desk.xml");
				XmlPullParser xmlParser = Xml.newPullParser();
				try {
					xmlParser.setInput(is, "utf-8");
					int evtType = xmlParser.getEventType();
					while (evtType != XmlPullParser.END_DOCUMENT) {
						switch (evtType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("Desk".equals(xmlParser.getName())) {
								String attributeValue = xmlParser
										.getAttributeValue(null, "Wallpaper");
								if (attributeValue != null) {
									return attributeValue;
								}
							}
							break;
						default:
							break;
						}
						evtType = xmlParser.next();
					}
					is.close();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return wallpaperName;
	}
}
