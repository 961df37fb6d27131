/*
 * Lays out every thumbnail in WallpaperChooser's WP_THUMBNAIL_IDS as a vertical stack of rows,
 * with at most two pictures per row. A tap on any picture opens the same wallpaper chooser screen,
 * whichever picture was tapped.
 */
package com.drarevan.launcher.initwidget.wallpaperchooser;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarevan.launcher.DrarevanWallpaperChooser;

/**
 * The launcher's own wallpaper widget: shows the bundled wallpapers two by two; a tap opens the wallpaper chooser.
 */
public class FlickrWidget extends LinearLayout implements View.OnClickListener {
	private static final int COLUMNS = 2;

	public FlickrWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = null;
		for (int i = 0; i < DrarevanWallpaperChooser.WP_THUMBNAIL_IDS.length; i++) {
			// A new row starts at every even index: five thumbnails give rows of 2, 2 and 1, and
			// the single last picture fills its whole row because of its weight.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				// A height of 0 with weight 1 makes every row take an equal share of the widget's
				// height.
				addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			ImageView picture = new ImageView(context);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setImageResource(DrarevanWallpaperChooser.WP_THUMBNAIL_IDS[i]);
			picture.setPadding(2, 2, 2, 2);
			picture.setOnClickListener(this);
			row.addView(picture, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), DrarevanWallpaperChooser.class);
		// NEW_TASK lets the chooser start even when the widget's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
