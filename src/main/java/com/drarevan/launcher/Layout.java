/*
 * Contract for containers that add, remove and re-position item views.
 */
package com.drarevan.launcher;

import android.view.View;

public interface Layout {

    public boolean addItemToLayout(View view);

    public void removeItemInLayout(View target);

    public void reLayout();

}
