/*
 * Small view that draws a launcher button's icon inside a folder preview. It stacks a theme back
 * image, then either the icon or a calendar or clock smart icon, then a theme top image.
 * changeInfo is the entry point: it swaps the bound info, rebuilds the children when the info
 * changes, and applies the theme maps from MainWindow. When the bitmap has not loaded yet, it also
 * registers a listener that fills the icon in later. Applying a theme may replace the icon with a
 * themed drawable, and after that, bitmap refreshes are ignored.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarevan.launcher.smartIcon.CalendarSmartIcon;
import com.drarevan.launcher.smartIcon.ClockSmartIcon;
import com.drarevan.launcher.theme.ThemeUtilities;

import java.util.HashMap;

public class FolderThumbnail extends ViewGroup {
	private ImageView mIcon;
	private ImageView mBackImage;
	private ImageView mTopImage;
	/**
	 * Calendar or clock view shown in place of mIcon; after createView, exactly one of the two is
	 * non-null.
	 */
	private View mSmartIcon;
	private LauncherButtonInfo mInfo;

	private LauncherButtonInfo.LauncherButtonInfoListener mListener;
	private Context mContext;
	/**
	 * Cleared once a themed drawable replaces the icon, so later bitmap refreshes do not overwrite
	 * it; nothing here sets it back to true.
	 */
	private boolean isRefreshIcon = true;
	public FolderThumbnail(Context context) {
		super(context);
		mContext = context;
		
		mListener = new LauncherButtonInfo.LauncherButtonInfoListener() {
			@Override
			public void refreshIcon() {
				if(mInfo != null && isRefreshIcon && mIcon != null)
					mIcon.setImageBitmap(mInfo.getData().iconBitmap);
			}
		};
	}
	
	/**
	 * Rebuilds every child in z-order: back, then icon or smart icon, then top, with the back and
	 * top images hidden at first. The notification controller decides whether a smart icon is
	 * used, and smart icons have their auto update stopped. onLayout later repeats the sizing done
	 * here.
	 */
	private void createView(){
		removeAllViews();
		
		mBackImage = new ImageView(mContext);
		addView(mBackImage);
		
		mBackImage.layout(0, 0, getWidth(), getHeight());
		mBackImage.setVisibility(View.GONE);
		ConstVal.SmartIconType smartIconType=ViewComponentsFactory.createNotificationController(mContext).isNeedSmartIcon(mInfo);
	
		if(smartIconType==ConstVal.SmartIconType.CALENDAR){
			
			CalendarSmartIcon c=new CalendarSmartIcon(mContext);
			c.layout(0, 0, getWidth(), getHeight());
			c.stopAutoUpdate();
			mSmartIcon= c;
			addView(mSmartIcon);
			mIcon=null;
		}else if(smartIconType==ConstVal.SmartIconType.CLOCK){
			ClockSmartIcon c=new ClockSmartIcon(mContext);
			c.layout(0, 0, getWidth(), getHeight());
			mSmartIcon= c;
			c.stopAutoUpdate();
			addView(mSmartIcon);
			mIcon=null;
		}else{
			mIcon = new ImageView(mContext);					
			mIcon.setImageBitmap(mInfo.getData().iconBitmap);
			mIcon.layout(0, 0, getWidth(), getHeight());
			addView(mIcon);
			mSmartIcon=null;
		}
			
		
		mTopImage = new ImageView(mContext);
		addView(mTopImage);
		
		mTopImage.layout(0, 0, getWidth(), getHeight());
		mTopImage.setVisibility(View.GONE);
		
	}
	
	private ViewGroup FrameLayout(Context context) {
		return null;
	}

	public void changeInfo(LauncherButtonInfo info) {
		
		// Detach from the old info first so its refreshes no longer reach this view.
		if(mInfo != null){
			mInfo.removeInfoListener(mListener);		
		}
		
		// A null info clears all children and references, leaving the view empty.
		if(info == null){
			removeAllViews();
			mBackImage = null;
			mTopImage  = null;
			mIcon      = null;
			mSmartIcon = null;
			mInfo = null;
		}
		else{
			
			// Children are rebuilt only for a different info; the same info keeps its views and
			// only has its bitmap reapplied.
			if(mInfo == null || (mInfo!=null && !mInfo.equals(info)) ){
				mInfo = info;
				createView();
			}
			
			if(mIcon != null)
				mIcon.setImageBitmap(mInfo.getData().iconBitmap);
			// The theme maps live in static fields of MainWindow, and the theme is applied only
			// when both are set.
			if(MainWindow.appMaps != null && MainWindow.themeMaps != null){
				changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
			}
			
			// if icon not loaded yet, register listener and wait for refresh
			if(mInfo.getData().iconBitmap == null)
				mInfo.addInfoListener(mListener);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Inset used on all four sides. For example, a view 100 px wide with a visible back image
		// gives m = 10, so the icon spans 10 to 90; the same width-based value is also used
		// vertically.
		int m = 0;
		if(mBackImage != null){
			if(mBackImage.getVisibility() == View.VISIBLE)
				m = (int) ((r-l)*0.1f);
			mBackImage.layout(0, 0, r - l, b - t);
		}
		if(mIcon != null){
			mIcon.layout(m, m, r-l-m, b-t-m);
		}
		if(mTopImage != null){
			mTopImage.layout(0, 0, r - l, b - t);
		}
		if(mSmartIcon != null){
			mSmartIcon.layout(m, m, r-l-m, b-t-m);
		}
	}
	
	private void clearBackAndTopImage(){
		removeView(mBackImage);
		removeView(mTopImage);
		mBackImage = null;
		mTopImage = null;
	}
	
	/**
	 * With the default theme, the theme layers are removed and the raw bitmap is restored.
	 * Otherwise, the back and top images come from the iconback and iconupon keys. The icon may
	 * then be swapped for a themed drawable matched by dock package name, by a fixed settings
	 * package, or by the intent's component string through appMap. Later matches overwrite earlier
	 * ones.
	 */
	private void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap){
		if (mInfo != null) {
			if(LConfig.Theme.currentTheme.equals(ThemeUtilities.DefaultThemeName)){
				clearBackAndTopImage();
				if(mIcon != null)
					mIcon.setImageBitmap(mInfo.getData().iconBitmap);
			}
			else{
				String package_name = mInfo.getData().packageName;
				String[] DockItemPackagesName = ThemeUtilities.DockItemPackagesName;
				String[] DockItemImgesKey = ThemeUtilities.DockItemImgesKey;
				
				Drawable dra;
				Drawable dra_b = themeMap.get("iconback");
				Drawable dra_t = themeMap.get("iconupon");
				if(dra_b != null){
					// The back image was removed earlier, so the whole view is rebuilt to put it
					// back in the bottom slot.
					if(mBackImage == null)
						createView();
					mBackImage.setVisibility(View.VISIBLE);
					mBackImage.setImageDrawable(dra_b);
				}
				else{
					removeView(mBackImage);
					mBackImage = null;
				}
				
				if(dra_t != null){
					// A recreated top image is added last so it stays above the icon.
					if(mTopImage == null){
						mTopImage = new ImageView(mContext);
						addView(mTopImage);
						mTopImage.layout(0, 0, getWidth(), getHeight());
					}
					mTopImage.setImageDrawable(dra_t);
					mTopImage.setVisibility(View.VISIBLE);
				}
				else{
					removeView(mTopImage);
					mTopImage = null;
				}
						
				// Smart icons keep their theme layers but get no themed icon replacement.
				if(mSmartIcon!=null)
					return;
				
				for(int i=0; i<DockItemPackagesName.length; i++){
					if(package_name.equals(DockItemPackagesName[i])){
						dra = themeMap.get(DockItemImgesKey[i]);
						if(dra != null){
							clearBackAndTopImage();
							mIcon.setImageDrawable(dra);
							isRefreshIcon = false;
						}
						// Setting i to the length ends the loop after the first matching package.
						i = DockItemPackagesName.length;
					}
				}
				
				if(package_name.equals("com.drarevan.settings")){
					dra = themeMap.get("com_drarevan_settings");
					if(dra != null){
						clearBackAndTopImage();
						mIcon.setImageDrawable(dra);
						isRefreshIcon = false;
					}
				}
				
				String component, img;
				if(mInfo.getData().intent != null){
					if(mInfo.getData().intent.getComponent() != null){
						component = mInfo.getData().intent.getComponent().toString();
						img = appMap.get(component);
						if(img != null){
							dra = ThemeUtilities.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
							if(dra != null){
								clearBackAndTopImage();
								mIcon.setImageDrawable(dra);
								isRefreshIcon = false;		
							}
						}
					}
					else if(package_name.equals("com.system.settings")){
						// An item with this package but no component is looked up under a fixed
						// system settings component string instead.
						component = "ComponentInfo{com.android.settings/com.android.settings.Settings}";
						img = appMap.get(component);
						if(img != null){
							dra = ThemeUtilities.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
							if(dra != null){
								clearBackAndTopImage();
								mIcon.setImageDrawable(dra);
								isRefreshIcon = false;
							}
						}
					}
				}				
			}
			// Items with this package never show theme layers, whatever the theme.
			if(mInfo.getData().packageName.equals("com.drarevan.allapp"))
				clearBackAndTopImage();
		}
	}
	
}
