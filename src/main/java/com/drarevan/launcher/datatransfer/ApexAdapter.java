/*
 * Import adapter whose DataTransfer is built for the APEX launcher type.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

class ApexAdapter extends AImportAdapter {
	ApexAdapter(Context context) {
		dataTransfer = new DataTransfer(context, LauncherType.APEX);
	}
}
