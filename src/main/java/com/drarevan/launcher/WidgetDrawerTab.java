/*
 * A drawer tab that shows the widgets viewport. On construction it connects the viewport's
 * drag-and-drop and static entry signals to the container's matching hints.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.os.Build;

import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.viewport.WidgetsViewport;
import com.drarevan.launcher.viewport.WidgetsViewportModel;

public class WidgetDrawerTab extends WidgetsViewport implements DrawerTab {

    public WidgetDrawerTab(Context context, DrawerWindow root, WidgetsViewportModel info) {
        super(context, root, info);

        StateSignal.connect(dndEntered, mContainer.dndHint);
        StateSignal.connect(staticEntered, mContainer.staticHint);
    }

    /**
     * This tab ignores layout type changes.
     */
    @Override
    public void onLayoutTypeChanged(DrawerLayoutType type) {
    }

    /**
     * Returns true from API level 16 upward. For example, SDK_INT 15 gives false and 16 gives
     * true.
     */
    public static boolean isShowWidgetPreview() {
        Integer sdkversion = Integer.valueOf(Build.VERSION.SDK_INT);
        return sdkversion >= 16;
    }
}
