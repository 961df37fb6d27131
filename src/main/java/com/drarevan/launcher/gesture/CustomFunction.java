/*
 * Carries out the launcher actions that gestures can be mapped to: window-mode changes through the
 * WindowSwitcher singleton, the home menu, status bar expansion, search and the two preference
 * screens. Several methods cast the stored context to LauncherApplication, so callers must pass
 * the application object. showMenu also needs setContainer to have been called first. Each mode
 * switch is requested only when the current mode differs from the target. When the home screen is
 * locked, edit mode and the menu are refused with a short toast.
 */
package com.drarevan.launcher.gesture;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.WindowSwitcher;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.settings.GesturePreference;
import com.drarevan.launcher.settings.LauncherPreference;

import java.lang.reflect.Method;

public class CustomFunction {

	/**
	 * switcherHomePage, openSearch and both preference openers cast this to LauncherApplication,
	 * so any other Context type makes them throw ClassCastException.
	 */
	private Context mContext;
	/**
	 * Stays null until setContainer runs, and showMenu dereferences it.
	 */
	private MainWindow mContainer;

	public CustomFunction(Context context) {
		mContext = context;
	}

	public void setContainer(MainWindow container) {
		mContainer = container;
	}

	public void switcherHomePage() {
		LauncherApplication application = (LauncherApplication) mContext;
		application.getLauncher().onHomePressed();
	}

	public void switchToAllApp() {
		if (WindowSwitcher.getInstance().getCurrentWindowMode() != WindowModeType.DRAWER) {
			WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.DRAWER);
		}
	}

	public void switchToEditMode() {
		// A locked home screen blocks editing: the user sees the warning toast and the mode is
		// left unchanged.
		if (LConfig.isHomeScreenLock) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.long_press_disable_warning),
					Toast.LENGTH_SHORT).show();
		} else if (WindowSwitcher.getInstance().getCurrentWindowMode() != WindowModeType.HOME_EDIT) {
			WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_EDIT);
		}
	}

	public void switchToPerview() {
		if (WindowSwitcher.getInstance().getCurrentWindowMode() != WindowModeType.HOME_PREVIEW) {
			WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_PREVIEW);
		}
	}

	public void showMenu() {
		// The menu opens only from HOME_NORMAL; in drawer, edit or preview mode the call does
		// nothing at all.
		if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_NORMAL) {
			if (!LConfig.isHomeScreenLock) {
				mContainer.getMenu().showMenu(true);
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.long_press_disable_warning),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showTaskManager() {
		
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void expandStatusBar() {
		int currentapiVersion;
		try {
			// The API level chooses which hidden method name is looked up further down.
			currentapiVersion = android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
			Log.e(null, "sorry expand error");
			return;
		}
		Object service;
		Class statusbarManager;
		try {
			// If the system has no "statusbar" service, service is null and the method ends
			// without doing anything.
			service = mContext.getSystemService("statusbar");
			// A missing StatusBarManager class makes forName throw, and the method then returns
			// silently.
			statusbarManager = Class.forName("android.app.StatusBarManager");
		} catch (Exception e) {
			return;
		}
		if (service != null) {
			Method expand = null;
			try {
				// The hidden StatusBarManager method was renamed after API 16
				if (currentapiVersion <= 16) {
					expand = statusbarManager.getMethod("expand");
				} else {
					expand = statusbarManager.getMethod("expandNotificationsPanel");
				}
				// Lookup and invocation errors are swallowed by the empty catch, so on an
				// unsupported device the gesture simply has no effect.
				expand.setAccessible(true);
				expand.invoke(service);
			} catch (Exception e) {
			}
		}
	}

	public void openSearch() {
		LauncherApplication application = (LauncherApplication) mContext;
		application.getLauncher().startSearch(ConstVal.SearchType.NORMAL_SEARCH);
	}

	public void openLauncherPreference() {
		// The intent names the LauncherPreference class explicitly and is launched through the
		// launcher object rather than the context.
		Intent intent = new Intent(mContext, LauncherPreference.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LauncherApplication application = (LauncherApplication) mContext;
		application.getLauncher().enhancedStartActivity(intent);
	}
	
	public void openGesturePreference() {
		Intent intent = new Intent(mContext, GesturePreference.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LauncherApplication application = (LauncherApplication) mContext;
		application.getLauncher().enhancedStartActivity(intent);
	}
}
