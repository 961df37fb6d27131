/*
 * Builds one entry of the screen-edit menu: a vertical cell a quarter of the screen wide, holding
 * a square icon with a pressed overlay above a one-line title. The constructor lays out the views,
 * and setInfo then fills in the image and text, registers the item with the menu and installs the
 * touch handlers. A tap acts only in home-edit window mode and only when the current page has an
 * empty cell. It then follows the shortcut code, mostly starting mSettingIntent for a result,
 * while touches switch the pressed look on and off.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.viewport.HomeViewport;

class ShortcutEditItem extends LinearLayout {
	private ImageView icon;
	private TextView title;
	private ImageView topImage;
	private ViewGroup iconContainer;
	private DragView dragView;
	private HomeViewport mVp;
	private Context mContext;
	private Intent mShortcutIntent;
	private Intent mSettingIntent;
	private int mShortcutCode;
	private ScreenEditMenu mMenu;
	private ScreenEditMenu mContainer;
	
	private float mMotionDownX;
	private float mMotionDownY;
	
	
	
	@SuppressWarnings("deprecation")
	public ShortcutEditItem(Context context, HomeViewport vp, ScreenEditMenu menu, int shorcutCode, ScreenEditMenu container) {
		super(context);
		
		// The context must be the LauncherApplication, whose launcher window supplies the display
		// metrics.
		DisplayMetrics dm = new DisplayMetrics();
		((LauncherApplication)context).getLauncher().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWight = dm.widthPixels;
		
		int iconW = LConfig.ScreenEditMode.menuIconWidth;
		
		// Each item takes a quarter of the display width; for example, a 1080-pixel-wide screen
		// gives 270-pixel items.
		LinearLayout.LayoutParams linearP = new LinearLayout.LayoutParams(
				screenWight/4, LayoutParams.FILL_PARENT);
		
		this.setLayoutParams(linearP);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		mMenu = menu;
		mContext = context;
		mContainer = container;
		
		mShortcutCode = shorcutCode;

		
		icon = new ImageView(mContext);
		title = new TextView(mContext);
		topImage = new ImageView(mContext);
		iconContainer = new FrameLayout(mContext);
		
		LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The icon area becomes a square of the configured menu icon width, which overrides the
		// WRAP_CONTENT values above.
		iconP.width = iconW;
		iconP.height = iconW;
		iconContainer.setLayoutParams(iconP);
		FrameLayout.LayoutParams iconP2 = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		icon.setLayoutParams(iconP2);
		topImage.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The pressed overlay stays hidden until a touch goes down.
		topImage.setImageResource(R.drawable.screen_edit_button_pressed);
		topImage.setVisibility(View.INVISIBLE);
		
		
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextSize(10.0f);
		title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		title.setSingleLine();
		title.setTextColor(Color.argb(255, 224, 224, 224));
		title.setShadowLayer(1.0f, 0.5f, 0.5f, Color.BLACK);
		
		// The overlay is added after the icon, so the FrameLayout draws it on top.
		iconContainer.addView(icon);
		iconContainer.addView(topImage);
		addView(iconContainer);
		addView(title);
	
		dragView = (DragView)ViewComponentsFactory.createDragView(getContext());
		
		
		
		mVp = vp;
	}
	
	/**
	 * Each call stores only one intent: a non-null settingIntent is kept, and shortcutIntent is
	 * then ignored.
	 */
	public void setIntent(Intent settingIntent, Intent shortcutIntent) {
		if(settingIntent!=null)
			mSettingIntent = settingIntent;
		else
			mShortcutIntent = shortcutIntent;
	}
	
	/**
	 * Sets the image and the title string resource, then hands this item to the menu before wiring
	 * the listeners.
	 */
	public void setInfo(Drawable drawable, int titleId) {
		if(icon==null)
			return;
		
		icon.setImageDrawable(drawable);
		title.setText(titleId);
		mMenu.setRequestShortcutEditItem(this);
		
		
		icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_EDIT){
					return ;
				}
				// At least one empty cell is required on the current page; otherwise a toast says
				// the screen is full.
				if (((LauncherPage)mVp.getCurrentPage()) != null &&
						((LauncherPage)mVp.getCurrentPage()).getEmptyCellCount() >= 1) {
					switch (mShortcutCode) {
					// Code 6 wraps the setting intent in a chooser titled with the pick-file
					// string and then calls onIntentSelf; while getIsIntentSelf returns true, the
					// tap is ignored.
					case 6:
						if (!((LauncherApplication) mContext).getLauncher()
								.getIsIntentSelf()) {
							Intent in = Intent.createChooser(mSettingIntent,
									mContext.getResources().getString(R.string.pick_file));
							((LauncherApplication) mContext).getLauncher().enhancedStartActivityForResult(in, 6);
							((LauncherApplication) mContext).getLauncher().onIntentSelf();
						}						
						break;
					// Codes 3 and 4 start the setting intent with their code as the request code
					// and do not call onIntentSelf.
					case 3:
						if (!((LauncherApplication) mContext).getLauncher()
								.getIsIntentSelf()) {
							((LauncherApplication) mContext).getLauncher()
									.enhancedStartActivityForResult(mSettingIntent, 3);
						}
						break;
					case 4:
						if (!((LauncherApplication) mContext).getLauncher()
								.getIsIntentSelf()) {
							((LauncherApplication) mContext).getLauncher()
									.enhancedStartActivityForResult(mSettingIntent, 4);
						}
						break;
					// Code 2 first adds a page when only one page exists, then asks the launcher
					// to create a shortcut on the current page.
					case 2:
						if (mVp
								.getPageList().size() == 1) {
							mVp.requestAddPageInEditMode();
						}
						if (!((LauncherApplication) mContext).getLauncher()
								.getIsIntentSelf()) {
							((LauncherApplication) mContext).getLauncher().createShortcut(
									(LauncherPage) mVp
											.getCurrentPage());
							((LauncherApplication) mContext).getLauncher().onIntentSelf();
						}						
						
						break;
					// Any other code does nothing.
					default:
					}
				} 
				else {
					
					
					Toast.makeText(mContext,
							mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		// Long presses are consumed here and do nothing.
		icon.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		
		
		icon.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				{
					mMotionDownX = event.getRawX();
					mMotionDownY = event.getRawY();
					// Code 2 swaps the icon for a pressed image instead of showing the overlay.
					if(mShortcutCode != 2){
						
						topImage.setVisibility(View.VISIBLE);
					}else{
						
						icon.setImageDrawable(getResources().getDrawable(R.drawable.default_add_more_pressed));
					}
					


					break;
				}	
				case MotionEvent.ACTION_MOVE:
				{
					break;
				}
				// Any action other than down or move, including up and cancel, restores the normal
				// look.
				default:{
					if(mShortcutCode != 2){
						topImage.setVisibility(View.INVISIBLE);
					}else{
						icon.setImageDrawable(getResources().getDrawable(R.drawable.default_add_more));
					}
				}
					break;
				}
				
				// Returning false lets the click and long-click listeners still receive the event.
				return false;
			}
		});
		
	}
	
	
}
