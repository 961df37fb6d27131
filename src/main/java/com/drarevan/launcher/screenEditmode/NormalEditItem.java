/*
 * Builds one cell of the edit-mode menu: a vertical column a quarter of the screen wide, with a
 * square icon frame above a one-line caption. Inside the frame, the icon sits under a
 * pressed-state overlay image that stays invisible until a finger goes down on the cell. setInfo
 * fills in the icon and caption after construction.
 */
package com.drarevan.launcher.screenEditmode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;

class NormalEditItem extends LinearLayout {	
	private Context mContext;
	private ViewGroup iconContainer;
	private ImageView topImage;
	private ImageView icon;
	private TextView title;

	public NormalEditItem(Context context) {
		super(context);
		FrameLayout.LayoutParams frameP;
		LinearLayout.LayoutParams linearP;
		
        int screenWight = MainWindow.getScreenWidth();
        int iconW = LConfig.ScreenEditMode.menuIconWidth; 
		// The cell is a quarter of the screen wide, so four fit in a row; a 720-pixel screen gives
		// 180-pixel cells. A height of -1 is MATCH_PARENT.
		linearP = new LinearLayout.LayoutParams(screenWight / 4 , -1);
		
		setGravity(Gravity.CENTER);
		setLayoutParams(linearP);
		setOrientation(VERTICAL);
		
		mContext = context;
		icon = new ImageView(mContext);
		title = new TextView(mContext);
		topImage = new ImageView(mContext);
		iconContainer = new FrameLayout(mContext);
	
		// The wrap-content sizes are replaced straight away by the configured icon width, which
		// makes the frame a square of that side.
		linearP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearP.width = iconW;
		linearP.height = iconW;
		iconContainer.setLayoutParams(linearP);
		
		frameP = new FrameLayout.LayoutParams( -1, -1);
		icon.setLayoutParams(frameP);
			
		frameP = new FrameLayout.LayoutParams( -1, -1);
		topImage.setLayoutParams(frameP);
		topImage.setImageResource(R.drawable.screen_edit_button_pressed);
		topImage.setVisibility(INVISIBLE);
		
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextSize(10);
		title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		title.setSingleLine();
		title.setTextColor(Color.argb( 0xff, 0xe0, 0xe0, 0xe0));
		title.setShadowLayer(1, 0.5f, 0.5f, Color.argb(0xff, 0, 0, 0));
		
		
		// topImage is added after icon, so the FrameLayout draws it on top and it covers the icon
		// when shown.
		iconContainer.addView(icon);
		iconContainer.addView(topImage);
		addView(iconContainer);
		addView(title);
	
		OnTouchListener tl = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					topImage.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				// UP, CANCEL and every other action hide the overlay, while MOVE leaves it as it
				// is.
				default:
					topImage.setVisibility(View.INVISIBLE);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs after this listener.
				return false;
			}
		};
		setOnTouchListener(tl);
	}
	
	public void setInfo(Drawable dr,int strId){
		if(icon!=null){
			icon.setImageDrawable(dr);
			// strId is resolved through the context's resources, so it must name an existing
			// string resource.
			title.setText(mContext.getResources().getString(strId));
			
		}
	}
}
