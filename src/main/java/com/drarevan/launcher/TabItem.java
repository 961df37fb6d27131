/*
 * Builds a horizontal tab label whose text turns white when selected and grey otherwise, with a
 * pressed background while a finger is down. setInfo sets both the icon and the title, but only
 * the title view is added to the layout, so only the text shows.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class TabItem extends LinearLayout {
	private Context mContext;
	private ImageView tabIcon;
	private TextView tabName;
	
	public TabItem(Context context) {
		super(context);
		
		mContext = context;
		
		tabIcon = new ImageView(mContext);
		tabName = new TextView(mContext);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		tabName.setTextSize(14.0f);
		tabName.setTextColor(Color.rgb(143, 143, 143));		
		setGravity(Gravity.CENTER);
		addView(tabName);
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed background is set on down and removed on up; returning false lets
				// other handlers still receive the event.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					v.setBackgroundResource(R.drawable.screen_edit_tab_pressed);
					break;
				case MotionEvent.ACTION_UP:
					
					v.setBackgroundDrawable(null);
					break;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * The unselected grey (143, 143, 143) is the same colour the constructor sets at first.
	 */
	public void setHightlightState(boolean selected) {
		if (selected) {
			tabName.setTextColor(Color.rgb(255, 255, 255));
		} else {
			tabName.setTextColor(Color.rgb(143, 143, 143));
		}
		
	}
	
	public void setInfo(Drawable drawable, int titleId) {
		tabIcon.setImageDrawable(drawable);
		tabName.setText(titleId);
	}
}
