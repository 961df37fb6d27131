/*
 * Picks the import adapter for a launcher type and lists which supported launchers are installed.
 * chooseAdapter keeps one adapter and its type in static fields. A repeated call with the same
 * type gets the cached instance back, and a different type replaces it. getAvailableLaunchers
 * scans installed packages, matches seven known package names, and maps each match's display label
 * to its LauncherType, which is the kind of value chooseAdapter takes.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarevan.launcher.datatransfer.IImportAdapter.LauncherType;

import java.util.HashMap;
import java.util.List;

/**
 * Factory class that provide the specific adapter for each launcher.
 * 
 *
 */
public final class ImportAdapterFactory {
	/**
	 * These hold the last adapter built and the type it was built for; mType is null until the
	 * first call, so that call always builds an adapter.
	 */
	private static IImportAdapter adapter;
	private static LauncherType mType = null;
	
	private ImportAdapterFactory() {
		
	}
	
	public static IImportAdapter chooseAdapter(Context c, LauncherType type) {
		// type must not be null, since equals is called on it; on the first call mType is null, so
		// the check is false.
		if (type.equals(mType)) {
			return adapter;
		}
		
		// Each of the seven LauncherType constants has a case, and each case builds a new adapter
		// from the given Context.
		switch (type) {
		case NOVA:
			adapter = new NovaAdapter(c);
			break;
		case APEX:
			adapter = new ApexAdapter(c);
			break;
		case LAUNCHER2:
			adapter = new Launcher2Adapter(c);
			break;
		case LG:
			adapter = new LGAdapter(c);
			break;
		case SAMSUNG:
			adapter = new SamsungAdapter(c);
			break;
		case ADW:
			adapter = new ADWAdapter(c);
			break;
		case HTC:
			adapter = new HTCAdapter(c);
			break;
		}
		// mType is set only after the adapter is assigned, so calling with NOVA and then NOVA
		// again returns the first NovaAdapter, even if the second call passes a different Context.
		mType = type;
		return adapter;
	}
	
	/**
	 * Get the available launchers, if the launcher is supported.
	 * @param c
	 * @return a HashMap, which key is the name of the launcher, and value is the LauncherType of it.
	 */
	public static HashMap<String, LauncherType> getAvailableLaunchers(Context c) {
		HashMap<String, LauncherType> container = new HashMap<String, LauncherType>();
		// PERMISSION_GRANTED is 0 here, so no extra flags are requested for each package.
		List<PackageInfo> packages = c.getPackageManager().getInstalledPackages(PackageManager.PERMISSION_GRANTED);
		PackageInfo pi;
		for (int i = 0; i < packages.size(); i++) {
			pi = packages.get(i);
			// Package names must match exactly. The app's visible label is the key, so two matches
			// with the same label leave only the later one in the map.
			if (pi.packageName.equals("com.teslacoilsw.launcher")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.NOVA);
			} else if (pi.packageName.equals("com.anddoes.launcher")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.APEX);
			} else if (pi.packageName.equals("com.android.launcher")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.LAUNCHER2);
			} else if (pi.packageName.equals("com.lge.launcher2")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.LG);
			} else if (pi.packageName.equals("com.sec.android.app.launcher")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.SAMSUNG);
			} else if (pi.packageName.equals("org.adw.launcher")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.ADW);
			} else if (pi.packageName.equals("com.htc.launcher")) {
				container.put(pi.applicationInfo.loadLabel(c.getPackageManager()).toString(), LauncherType.HTC);
			}
		}
		// The map is empty when none of the known package names is installed.
		return container;
	}
}
