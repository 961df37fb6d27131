/*
 * Shows a tab caption in the edit-mode menu. Its background switches to a pressed image while
 * touched, and its text turns white when setHightlightState marks the tab as selected.
 */
package com.drarevan.launcher.screenEditmode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.R;

class TabItem extends LinearLayout {
	private Context mContext;
	private TextView tabName;
	private ImageView tabIcon;

	public TabItem(Context context) {
		super(context);
		
		mContext = context;
		
		tabIcon = new ImageView(mContext);
		tabName = new TextView(mContext);
		
		setOrientation(HORIZONTAL);
		tabName.setTextSize(14);
		tabName.setTextColor(Color.rgb(143,143,143));
		setGravity(Gravity.CENTER);
		addView(tabName);
		
		OnTouchListener tl = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.screen_edit_tab_pressed);
					break;
				case MotionEvent.ACTION_UP:
					// Only ACTION_UP removes the pressed background. Other actions such as CANCEL
					// leave it in place.
					v.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				// Returning false lets the event reach the view's own handling and any click
				// listener set on the tab.
				return false;
			}
		};
		setOnTouchListener(tl);
	}
	
	
	public void setHightlightState(boolean flag){
		// White marks the selected tab. Gray 143,143,143 matches the colour set in the
		// constructor.
		if(flag) tabName.setTextColor(Color.rgb(255, 255, 255));
		else
			tabName.setTextColor(Color.rgb(143, 143, 143));
	}	
	public void setInfo(Drawable dr,int strId){
		tabIcon.setImageDrawable(dr);
		tabName.setText(strId);
	}
}
