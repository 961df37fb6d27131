/*
 * A menu cell laid out like NormalEditItem but bound to a shortcut code that decides what tapping
 * the icon does, and only while the launcher is in home-screen edit mode. Code 2 adds a page when
 * just one exists, then starts shortcut creation on the current page. Codes 3, 4 and 6 launch the
 * stored setting intent for a result. setIntent stores the intents, and setInfo sets icon and
 * caption, registers the item with the menu and attaches click, long-click and touch listeners to
 * the icon. Code 2 shows pressed feedback by swapping its drawable, while the other codes show the
 * overlay.
 */
package com.drarevan.launcher.screenEditmode;

import android.content.Context;
import android.content.Intent;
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

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.Viewport;
import com.drarevan.launcher.basecomponent.LauncherPage;

class ShortcutEditItem extends LinearLayout{
	private Context mContext;
	private ViewGroup iconContainer;
	private ImageView topImage;
	private ImageView icon;
	private TextView title;
	private Intent mShortcutIntent;
	private Intent mSettingIntent;
	private int mShortcutCode;
	private Viewport mVp;
	private ScreenEditMenu mMenu;
	private DragView dragView;
	
	private ScreenEditMenu mContainer;
	private float mMotionDownX;
	private float mMotionDownY;

	public ShortcutEditItem(Context context,Viewport vp,ScreenEditMenu menu,int shortcutCode,ScreenEditMenu container) {
		super(context);
        int screenWight = MainWindow.getScreenWidth();
        int iconW =LConfig.ScreenEditMode.menuIconWidth;
		// The cell is a quarter of the screen wide, with MATCH_PARENT height, the same as
		// NormalEditItem.
		LinearLayout.LayoutParams linearP = new LinearLayout.LayoutParams(screenWight / 4, -1);
		setLayoutParams(linearP);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		
		mMenu = menu;
		mContext = context;
		mContainer = container;
		mShortcutCode = shortcutCode;
		
		icon = new ImageView(mContext);
		title = new TextView(mContext);
		topImage = new ImageView(mContext);		
		iconContainer = new FrameLayout(mContext);			
		linearP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearP.width = iconW;
		linearP.height = iconW;
		iconContainer.setLayoutParams(linearP);
		
		FrameLayout.LayoutParams frameP;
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
		
		iconContainer.addView(icon);
		iconContainer.addView(topImage);
		addView(iconContainer);
		addView(title);
		
		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
		mVp = vp;
	}
	
	
	/**
	 * Each call stores at most one intent. A non-null settingIntent wins and shortcutIntent is
	 * ignored; with a null settingIntent, shortcutIntent is stored even if it is null.
	 */
	public void setIntent(Intent settingIntent,Intent shortcutIntent){
		if(settingIntent != null) mSettingIntent = settingIntent;
		else mShortcutIntent = shortcutIntent ;	
	}
	
	public void setInfo(Drawable dr,int strId){
		if(icon!=null){
			icon.setImageDrawable(dr);
			title.setText(strId);
			
			// The listeners are attached here rather than in the constructor, so the icon reacts
			// only after setInfo has been called.
			mMenu.setRequestShortcutEditItem(this);
			
			icon.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The casts require mContext to be the Launcher activity. Taps outside
					// HOMESCREEN_EDIT mode fall through with no effect.
					if (((Launcher)mContext).getCurrentOperationMode()!=ConstVal.OperatingModeType.HOMESCREEN_EDIT) return;
					switch(mShortcutCode){					
					case 2:
						 // if there are no more screen, create one
						 if ( mVp.getPageList().size() == 1 ){
							 mVp.requestAddPage();
						 }
						 
						// Each request is skipped while getIsIntentSelf reports true. Codes 2 and
						// 6 call onIntentSelf after starting; codes 3 and 4 do not.
						if(!((Launcher)mContext).getIsIntentSelf()){
							((Launcher)mContext).createShortcut((LauncherPage)mVp.getCurrentPage());
							((Launcher)mContext).onIntentSelf();
						}
						break;
						
					case 3:
						if(!((Launcher)mContext).getIsIntentSelf()){
							((Launcher)mContext).startActivityForResult( mSettingIntent, 3);
						}
						break;
						
					case 4:
						if(!((Launcher)mContext).getIsIntentSelf()){
							((Launcher)mContext).startActivityForResult(mSettingIntent, 4);
						}
						break;
						
					case 6:
						if(!((Launcher)mContext).getIsIntentSelf()){
							((Launcher)mContext).startActivityForResult(mSettingIntent, 6);
							((Launcher)mContext).onIntentSelf();
						}
						break;
					default:
						break;
					}
				}
			});			
			
			icon.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// Consuming the long press means a held press does not also fire the click
					// listener above.
					return true;
				}
			});
								
			icon.setOnTouchListener(new OnTouchListener(){			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:	
						mMotionDownX = event.getRawX();
						mMotionDownY = event.getRawY();
						// Code 2 swaps to the pressed add icon instead of showing the overlay. On
						// release it resets to default_add_more, which replaces the drawable
						// passed to setInfo.
						if(mShortcutCode!=2)topImage.setVisibility(View.VISIBLE);
						else icon.setImageDrawable(getResources().getDrawable(R.drawable.default_add_more_pressed));
					break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
					default:
						if(mShortcutCode!=2)topImage.setVisibility(View.INVISIBLE);
						else icon.setImageDrawable(getResources().getDrawable(R.drawable.default_add_more));
						break;
					}				
					// Returning false lets the icon's click and long-click listeners still see the
					// event.
					return false;
				}
			});
		}
	}		
}
