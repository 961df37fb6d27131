/*
 * A drop area that shows a trash icon over a background, and switches both drawables between
 * normal and hover looks when changeFocus reports a drag entering or leaving.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DeleteZone extends ViewGroup {
    private final String TAG = "DeleteZone";

    private Context mContext;
    private ImageView removeAreaTrash;

    public DeleteZone(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    private void initUI() {
        removeAreaTrash = new ImageView(mContext);
        removeAreaTrash.setImageResource(R.drawable.delete_zone_trash_normal);
        addView(removeAreaTrash);
        setBackgroundResource(R.drawable.delete_zone_bg_normal);
    }

    /**
     * The icon is a 30 dp square turned into rounded pixels. It is centred horizontally and
     * centred on one third of the height, so density 2 in a 300 px wide zone gives 60 px and left
     * 120, right 180. The context must be a Launcher.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        removeAreaTrash.layout(
                (r-l)/2 - (int)(30 * ((Launcher)mContext).getScreenDensity() + 0.5)/2,
                (b-t)/3 - (int)(30 * ((Launcher)mContext).getScreenDensity() + 0.5)/2,
                (r-l)/2 + (int)(30 * ((Launcher)mContext).getScreenDensity() + 0.5)/2,
                (b-t)/3 + (int)(30 * ((Launcher)mContext).getScreenDensity() + 0.5)/2);
    }

    public void changeFocus(boolean isFocus) {
        if (isFocus) {
            setBackgroundResource(R.drawable.delete_zone_bg_hover);
            removeAreaTrash.setImageResource(R.drawable.delete_zone_trash_hover);
        } else {
            removeAreaTrash.setImageResource(R.drawable.delete_zone_trash_normal);
            setBackgroundResource(R.drawable.delete_zone_bg_normal);
        }
    }
}
