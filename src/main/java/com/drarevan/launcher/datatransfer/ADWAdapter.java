/*
 * Import adapter whose DataTransfer is built for the ADW launcher type.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

class ADWAdapter extends AImportAdapter {
	ADWAdapter(Context context) {
		dataTransfer = new DataTransfer(context, LauncherType.ADW);
	}
}
