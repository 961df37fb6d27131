/*
 * Builds a fixed-size tile holding one image view that fills it; setInfo supplies the bitmap and
 * changeFocus swaps the tile background between a pressed and a normal drawable.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

class PageThumbnailItem extends LinearLayout{
	private Context mContext;
	private ImageView icon;
	
	public PageThumbnailItem(Context context) {
		super(context);
		mContext = context;
		
		// Integer math runs left to right, so a 720-pixel-wide screen gives 720/6=120, then
		// 120*9/10=108; height is the screen share below splitLine, truncated, then cut to four
		// fifths.
		LayoutParams linearP = new LayoutParams(MainWindow.getScreenWidth()/6*9/10  , (int)(MainWindow.getScreenHeight()*(1.0 - LConfig.MainWindow.splitLine))*4/5);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// A negative top margin of a tenth of the height lifts the tile, e.g. height 400 gives
		// -40.
		linearP.topMargin = -linearP.height/10;
		this.setLayoutParams(linearP);
		
		//create image view that shows the thumbnail
		icon = new ImageView(mContext);
		LayoutParams iconP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		icon.setLayoutParams(iconP);
		
		//add view to linear layout
		this.addView(icon);
		
		//set linear layout background
		this.setBackgroundResource(R.drawable.appdraw_screen_bg);
	}
	
	//set information to icon
	public void setInfo(Bitmap bitmap){
		icon.setImageBitmap(bitmap);
	}

	/**
	 * Any false value restores the default background set in the constructor.
	 */
	public void changeFocus(boolean isFocus){
		if(isFocus){
			this.setBackgroundResource(R.drawable.appdraw_screen_pressed_bg);
		}
		else{
			this.setBackgroundResource(R.drawable.appdraw_screen_bg);
		}
	}
}
