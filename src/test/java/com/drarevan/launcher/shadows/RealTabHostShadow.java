package com.drarevan.launcher.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows fake the tabs and find no TabWidget unless the host's context is an Activity;
 * the launcher builds its windows on the application context. These shadows let the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	/**
	 * An empty shadow for TabSpec too, so the real TabSpec code runs instead of Robolectric's own.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
