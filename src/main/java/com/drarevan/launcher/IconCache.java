package com.drarevan.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Cache of the title and launcher-sized icon of each app activity, keyed by component.
 * Used from the UI thread and the data thread, so every lookup holds the cache lock.
 */
public class IconCache {

	private static class CacheEntry {
		public Bitmap icon;
		public String title;
	}

	private final LauncherApplication mContext;
	private final PackageManager mPackageManager;
	private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>();
	private final int mIconDpi;
	private final Bitmap mDefaultIcon;

	public IconCache(LauncherApplication context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mContext = context;
		mPackageManager = context.getPackageManager();
		mIconDpi = activityManager.getLauncherLargeIconDensity();
		mDefaultIcon = LauncherUtilities.createIconBitmap(getFullResDefaultActivityIcon(), context);
	}

	public Drawable getFullResDefaultActivityIcon() {
		return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
	}

	private Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d;
		try {
			d = resources.getDrawableForDensity(iconId, mIconDpi);
		} catch (Resources.NotFoundException e) {
			d = null;
		}
		return (d != null) ? d : getFullResDefaultActivityIcon();
	}

	public Drawable getFullResIcon(ResolveInfo info) {
		ActivityInfo activityInfo = info.activityInfo;
		Resources resources;
		try {
			resources = mPackageManager.getResourcesForApplication(activityInfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			resources = null;
		}
		if (resources != null) {
			int iconId = activityInfo.getIconResource();
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return getFullResDefaultActivityIcon();
	}

	/**
	 * Drops the entry of one activity (its app was replaced).
	 */
	public void remove(ComponentName componentName) {
		synchronized (mCache) {
			mCache.remove(componentName);
		}
	}

	/**
	 * Drops every entry (apps went away with the SD card).
	 */
	public void flush() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	/**
	 * Fills in the title and icon of the item from the activity it starts.
	 */
	public void getTitleAndIcon(ItemData data, ResolveInfo info, HashMap<Object, CharSequence> labelCache) {
		synchronized (mCache) {
			ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			CacheEntry entry = cacheLocked(component, info, labelCache);
			data.title = entry.title;
			data.iconBitmap = entry.icon;
		}
	}

	/**
	 * The icon of the activity the intent names; the default icon if it names none that is installed.
	 */
	public Bitmap getIcon(Intent intent) {
		synchronized (mCache) {
			ComponentName component = intent.getComponent();
			ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
			if (resolveInfo == null || component == null) {
				return mDefaultIcon;
			}
			return cacheLocked(component, resolveInfo, null).icon;
		}
	}

	/**
	 * The icon of a home screen item stored without one.
	 */
	public Bitmap getHomescreenIcon(ComponentName component) {
		Intent intent = new Intent();
		intent.setComponent(component);
		return getIcon(intent);
	}

	private CacheEntry cacheLocked(ComponentName component, ResolveInfo info,
			HashMap<Object, CharSequence> labelCache) {
		CacheEntry entry = mCache.get(component);
		if (entry == null) {
			entry = new CacheEntry();
			if (labelCache != null && labelCache.containsKey(component)) {
				entry.title = labelCache.get(component).toString();
			} else {
				entry.title = info.loadLabel(mPackageManager).toString();
				if (labelCache != null) {
					labelCache.put(component, entry.title);
				}
			}
			entry.icon = LauncherUtilities.createIconBitmap(getFullResIcon(info), mContext);
			mCache.put(component, entry);
		}
		return entry;
	}
}
