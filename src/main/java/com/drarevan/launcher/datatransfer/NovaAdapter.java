/*
 * Import adapter whose only setup is a DataTransfer built from the given context for the NOVA
 * launcher type.
 */
package com.drarevan.launcher.datatransfer;

import android.content.Context;

/**
 * Datatransfer adapter for Nova Launcher
 */
class NovaAdapter  extends AImportAdapter{

	NovaAdapter(Context context) {
		dataTransfer = new DataTransfer(context, IImportAdapter.LauncherType.NOVA);
	}

}
