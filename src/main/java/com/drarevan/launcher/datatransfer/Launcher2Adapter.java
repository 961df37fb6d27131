/*
 * Sets up the inherited dataTransfer field with a DataTransfer built for the LAUNCHER2 launcher
 * type.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

class Launcher2Adapter extends AImportAdapter {

	Launcher2Adapter(Context c) {
		dataTransfer = new DataTransfer(c, IImportAdapter.LauncherType.LAUNCHER2);
	}

}
