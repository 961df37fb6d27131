package com.drarevan.launcher.smartIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the live clock icons and widgets that have registered when to start and stop updating themselves
 * (the launcher starts them when the home screen is shown and stops them when it is hidden).
 */
public class SmartIconsController {

	public interface UpdateControllerListener {
		public void startUpdate();

		public void stopUpdate();
	}

	private List<UpdateControllerListener> mListeners = new ArrayList<UpdateControllerListener>();

	public void addListener(UpdateControllerListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(UpdateControllerListener listener) {
		mListeners.remove(listener);
	}

	public void startUpdate() {
		for (UpdateControllerListener listener : new ArrayList<UpdateControllerListener>(mListeners)) {
			listener.startUpdate();
		}
	}

	public void stopUpdate() {
		for (UpdateControllerListener listener : new ArrayList<UpdateControllerListener>(mListeners)) {
			listener.stopUpdate();
		}
	}
}
