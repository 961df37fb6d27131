/*
 * Shows the wallpaper drawables in a 2x2 grid filling the activity, and sets the tapped one as the
 * system wallpaper. onCreate installs a WallpaperContainer as the content view, then creates one
 * WallpaperView per WP_IDS entry and adds it to the container, which positions views by list index
 * in onLayout. A tap passes the view's resource id to WallpaperManager and closes the activity.
 */
package com.drarevan.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrarevanWallpaperChooser extends Activity {
    
    /**
     * Order here sets grid position: index 0 goes top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right.
     */
    public static final Integer[] WP_IDS = {
        R.drawable.wallpaper_drarevan_4,
        R.drawable.wallpaper_drarevan_1,
        R.drawable.wallpaper_drarevan_2,
        R.drawable.wallpaper_drarevan_3
    };
    
    public static final Integer[] WP_THUMBNAIL_IDS = {
        R.drawable.wallpaper_drarevan_4_thumbnail,
        R.drawable.wallpaper_drarevan_1_thumbnail,
        R.drawable.wallpaper_drarevan_2_thumbnail,
        R.drawable.wallpaper_drarevan_3_thumbnail
    };

    private WallpaperContainer mWallpapers;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must exist before setWallpapers runs, since every view is added through it.
        mWallpapers = new WallpaperContainer(this);
        setContentView(mWallpapers);

        setWallpapers();
    }   

    private void setWallpapers() {

		for (int i = 0; i < WP_IDS.length; i++) {
			WallpaperView wpv = new WallpaperView(this, WP_IDS[i]);
			mWallpapers.addWallpaper(wpv);
		}        
    }

    public class WallpaperView extends ImageView {

        private int resId;
        private WallpaperManager mWallpaperManager;
        
        public WallpaperView(Context context, int id) {
            super(context);

            mWallpaperManager = WallpaperManager.getInstance(context);
            resId = id;

            init(id);
            setupEventListener();
        }
        
        private void init(int id) {
        	setImageResource(id);
            setAdjustViewBounds(true);
        }
        
        private void setupEventListener() {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If setting the wallpaper throws IOException, finish is skipped and the
                    // chooser stays open with no message.
                    try {
                        mWallpaperManager.setResource(resId);
                        finish();
                    } catch (IOException ex) {
                        // Ignore
                    }
                }
            });
        }
        
    }
    
    public class WallpaperContainer extends ViewGroup {

        /**
         * Kept alongside the child views; onLayout reads this list, so views must be added via
         * addWallpaper to be positioned.
         */
        private List<View> mWallpapers = new ArrayList<View>();

	public WallpaperContainer(Context context) {
	    super(context);
	}
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    final int width = getWidth();
	    final int height = getHeight();
	    int count = mWallpapers.size();
	    // Each cell is half the container in both directions; e.g. 1080x1920 gives 540x960 cells,
	    // and i = 3 lands at left 540, top 960.
	    final int childWidth = width / 2;
	    final int childHeight = height / 2;
    
	    // lay out at most four wallpapers in a 2x2 grid
	    count = Math.min(4, count);
	    // Views past the fourth stay children of the container but get no bounds from this loop.
	    for (int i = 0; i < count; i++) {
		final View wpv = mWallpapers.get(i);

		int left = (i % 2) * childWidth;
		int top = (i / 2) * childHeight;
		wpv.layout(left, top, left + childWidth, top + childHeight);
	    }
	}

        public void addWallpaper(View wallpaper) {
            mWallpapers.add(wallpaper);
            addView(wallpaper);
        }
        
    }
        
}
