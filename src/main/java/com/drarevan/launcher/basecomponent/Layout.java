/*
 * Contract for containers that add, remove and re-arrange child views.
 */
package com.drarevan.launcher.basecomponent;

import android.view.View;

public interface Layout {
	public boolean addItemToLayout(View v);
	public void removeItemInLayout(View v);
	public void reLayout();
}
