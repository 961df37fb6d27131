package com.drarevan.launcher.guideline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page indicator of the first-run guide: a row of dots, the one of the current page highlighted.
 */
public class PointWidget extends LinearLayout {

	private int mPointSize;

	public PointWidget(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// Converts 8 dp to pixels: a density of 2.0 gives 16 px dots.
		mPointSize = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setPointCount(int count) {
		// Old dots are removed first, so calling this again rebuilds the row instead of adding to
		// it.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.WHITE);
			View point = new View(getContext());
			point.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPointSize, mPointSize);
			// Half a dot on each side gives a full dot width between neighbours, for example 16 px
			// dots with 16 px gaps.
			lp.setMargins(mPointSize / 2, 0, mPointSize / 2, 0);
			addView(point, lp);
		}
		setPoint(0);
	}

	public void setPoint(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside 0..count-1 matches no dot, so every dot is dimmed.
			getChildAt(i).setAlpha(i == index ? 1.0f : 0.4f);
		}
	}
}
