package com.drarevan.launcher.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;

/**
 * Maps each recognised gesture to an action name stored in the "Settings" preferences, with a
 * default per gesture, and dispatches that name to CustomFunction. The preference is read on every
 * gesture, so a changed setting applies to the next gesture without rebuilding this object. Names
 * that match no branch, including "none", do nothing. setContainer must run before any gesture
 * that resolves to showMenu.
 */
public class GestureType {

	/**
	 * Protected, so subclasses can trigger actions directly through the same instance.
	 */
	protected CustomFunction customFunction;
	private SharedPreferences settingsSP;
	private Context mContext;

	public GestureType(Context context) {
		customFunction = new CustomFunction(context);
		settingsSP = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		mContext = context;
	}

	public void setContainer(MainWindow container) {
		customFunction.setContainer(container);
	}

	public void pinchIn() {
		// With no stored setting, pinching in opens the home preview.
		String functionName = settingsSP.getString("gesturePinchIn", "showPreview");
		invokeCustomFunction(functionName);
	}

	public void pinchOut() {
		String functionName = settingsSP.getString("gesturePinchOut", "none");
		invokeCustomFunction(functionName);
	}

	public void doubleSildDown() {
		String functionName = settingsSP.getString("gestureDoubleSwipeDown", "none");
		invokeCustomFunction(functionName);
	}

	public void doubleSildUp() {
		String functionName = settingsSP.getString("gestureDoubleSwipeUp", "none");
		invokeCustomFunction(functionName);
	}

	public void sildDown() {
		String functionName = settingsSP.getString("gestureSwipeDown", "expandStatusBar");
		invokeCustomFunction(functionName);
	}

	public void sildUp() {
		String functionName = settingsSP.getString("gestureSwipeUp", "showMenu");
		// The lock is checked before dispatch, so a locked screen shows the toast no matter which
		// action swipe-up is mapped to.
		if (!LConfig.isHomeScreenLock) {
			invokeCustomFunction(functionName);
		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.long_press_disable_warning),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void doubleClick() {
		// By default a double tap opens the launcher preference screen.
		String functionName = settingsSP.getString("gestureDoubleTap", "launcherPreference");
		invokeCustomFunction(functionName);
	}

	public void clockWise() {
		String functionName = settingsSP.getString("gestureClockWise", "none");
		invokeCustomFunction(functionName);
	}

	public void counterClockWise() {
		String functionName = settingsSP.getString("gestureCounterClockWise", "none");
		invokeCustomFunction(functionName);
	}

	/**
	 * The name is matched exactly, including the stored spelling "showEidtMode", so each
	 * preference value must equal one of these literals.
	 */
	private void invokeCustomFunction(String functionName) {
		if (functionName.equals("showAllApp")) {
			customFunction.switchToAllApp();
		} else if (functionName.equals("showPreview")) {
			customFunction.switchToPerview();
		} else if (functionName.equals("showEidtMode")) {
			customFunction.switchToEditMode();
		} else if (functionName.equals("switchHomePage")) {
			customFunction.switcherHomePage();
		} else if (functionName.equals("launcherPreference")) {
			customFunction.openLauncherPreference();
		} else if (functionName.equals("showMenu")) {
			customFunction.showMenu();
		} else if (functionName.equals("expandStatusBar")) {
			customFunction.expandStatusBar();
		} else if (functionName.equals("openGoogleSearch")) {
			customFunction.openSearch();
		} else if (functionName.equals("openTaskSwitcher")) {
			customFunction.showTaskManager();
		} else if (functionName.equals("gesturePreference")) {
			customFunction.openGesturePreference();
		}
	}
}
