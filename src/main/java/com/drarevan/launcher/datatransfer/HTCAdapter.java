/*
 * Sets up the inherited dataTransfer field with a DataTransfer built for the HTC launcher type.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

class HTCAdapter extends AImportAdapter {

	HTCAdapter(Context c) {
		dataTransfer = new DataTransfer(c, IImportAdapter.LauncherType.HTC);
	}

}
