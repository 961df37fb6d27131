/*
 * Import adapter whose only setup is a DataTransfer built for LauncherType.SAMSUNG from the given
 * context.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

class SamsungAdapter extends AImportAdapter {

	SamsungAdapter(Context context) {
		dataTransfer = new DataTransfer(context, IImportAdapter.LauncherType.SAMSUNG);
	}

}
