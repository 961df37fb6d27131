/*
 * Sets up the inherited dataTransfer field with a DataTransfer built for the LG launcher type.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

class LGAdapter extends AImportAdapter {

	LGAdapter(Context c) {
		dataTransfer = new DataTransfer(c, IImportAdapter.LauncherType.LG);
	}

}
