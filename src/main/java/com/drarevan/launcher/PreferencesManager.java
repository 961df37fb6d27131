/*
 * Keeps one process-wide list of listeners and calls each of them with a PreferenceChangedType
 * whenever code reports that a preference changed. Callers get the instance through getInstance,
 * register with addPreferenceChangedListener and unregister with removeInvalidateListener.
 * onDestroy empties the list and drops the instance, so the next getInstance call builds a new
 * one.
 */
package com.drarevan.launcher;

import java.util.ArrayList;
import java.util.List;

/*
 * Broadcasts preference changes to the registered listeners
 */
public class PreferencesManager {
	public static enum PreferenceChangedType{
	    LabelVisibilityChanged, 
	    StatusBarVisibilityChanged,
	    StatusBarVisibilityDeleteIconChanged,
		DesktopGridChanged,
		DrawerGridChanged,
		DockVisibilityChanged,
		DockPagesCountChanged,
		IconSizeChanged,
		ScreenSpeedChanged,
		HomeScreenWidthMarginChanged,
		AppsHiddenChanged,
		AppsLockedChanged,
		HomeScreenHiddenAppsDeleted,
		DockDividerHiddenChanged,
		ButtonLabelVisibilityInDrawerChanged,
		WidgetLabelVisibilityInDrawerChanged
	};
	
	private static PreferencesManager mInstance;
	private static final Object mMute = new Object();
	
	private List<OnPreferenceChangedListener> mListeners = new ArrayList<OnPreferenceChangedListener>();

	
	private PreferencesManager(){}
	
	/**
	 * The instance is created lazily under the mMute lock, so concurrent first calls share one
	 * object.
	 */
	public static PreferencesManager getInstance() {
	    synchronized (mMute) {
            if (mInstance == null) {
                mInstance = new PreferencesManager();
            }
	    }
		return mInstance;
	}

	/**
	 * The loop runs over a copy of the list, so a listener that adds or removes listeners during
	 * its callback does not change this pass; null entries are skipped.
	 */
	public void notifyPreferenceChanged(PreferenceChangedType type) {
		List<OnPreferenceChangedListener> copyListeners = new ArrayList<OnPreferenceChangedListener>();
		copyListeners.addAll(mListeners);
		for (OnPreferenceChangedListener listener: copyListeners) {
			if (listener != null) {
				listener.onPreferenceChanged(type);
			}
		}
	}

	/**
	 * A listener that is already registered is not added again, so it is still called only once
	 * per change.
	 */
	public void addPreferenceChangedListener(OnPreferenceChangedListener l) {
		if (!mListeners.contains(l)) {
			synchronized (mListeners) {
				mListeners.add(l);
			}
		}
	}

	public void onDestroy() {
		mListeners.clear();
		mListeners = null;
		mInstance = null;
	}

	public void removeInvalidateListener(OnPreferenceChangedListener l) {
		mListeners.remove(l);
	}

	public interface OnPreferenceChangedListener {
		void onPreferenceChanged(PreferenceChangedType type);
	}
}
