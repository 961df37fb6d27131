/*
 * Builds one search-result tile. It inflates a layout, sizes the icon and label from
 * LConfig.SearchResult, and colors the first case-insensitive occurrence of the query in the
 * title. Click handling depends on the "Settings" preferences: a locked app asks the launcher to
 * check the stored pattern and starts only when onUnlock is called back, while an unlocked app
 * starts directly and a long press begins a drag. isLockedApp must run before any click, because
 * it loads the savedPattern that the locked handler reads.
 */
package com.drarevan.launcher.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.LauncherButton;
import com.drarevan.launcher.R;
import com.drarevan.launcher.lockpattern.LockPatternListener;
import com.drarevan.launcher.util.NetworkHelper;

import java.util.HashSet;
import java.util.Set;

public class SearchResults_ItemView extends View implements LockPatternListener{
	private String mTitle;
	private Context mContext;
	private ItemData mItemData;
	private String mQuery;
	/**
	 * start and end mark the highlighted range; both stay 0 when the title lacks the query, which
	 * gives an empty span.
	 */
	private int start=0;
	private int end = 0;
	private SharedPreferences settingsSP = null;
	private LauncherButton launcherButton;
	private String savedPattern;
	private Set<String> lockedApps;
	
	/**
	 * Opens the "Settings" preferences once here, and isLockedApp reads them later.
	 */
	public SearchResults_ItemView(Context context, ItemData itemData, String query){
		
		super(context);
		mContext = context;
		mItemData = itemData;
		mQuery = query;
		settingsSP = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	
	}
	
	
	/**
	 * Returns a newly inflated layout, not this View, so each call builds a separate tile.
	 */
	public View SetItemView() {
		final View view =  LayoutInflater.from(mContext).inflate(R.layout.search_result_item, null);

		ImageView Item_image = (ImageView)view.findViewById(R.id.ItemImage);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LConfig.SearchResult.iconWidth, LConfig.SearchResult.iconWidth);
		lp.gravity =  Gravity.CENTER_HORIZONTAL;
		Item_image.setLayoutParams(lp);
		Item_image.setImageBitmap(mItemData.iconBitmap);
		TextView Item_text = (TextView)view.findViewById(R.id.ItemText);
		
		// The label is 1.7 times the icon width, so a 100 px icon gets a 170 px label.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (LConfig.SearchResult.iconWidth*1.7), LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity =  Gravity.CENTER_HORIZONTAL;
		Item_text.setLayoutParams(lp1);
		Item_text.setPadding(5, 0, 5, 0);
		Item_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LConfig.SearchResult.fontSize);
		Item_text.setGravity(Gravity.CENTER_HORIZONTAL);
		Item_text.setSingleLine(false);
		Item_text.setLines(3);
		Item_text.setEllipsize(TextUtils.TruncateAt.END);
		mTitle = mItemData.title.toLowerCase();
		mQuery = mQuery.toLowerCase();
		  // Example: title "Camera" and query "me" give start=2 and end=4, so "me" is colored in
		  // the original-case title.
		  if (mTitle.contains(mQuery))
			{
				start=mTitle.indexOf(mQuery);
				end=start+mQuery.length();
				
			}
		// Highlight the matched part of the title
		SpannableStringBuilder style=new SpannableStringBuilder(mItemData.title); 
		style.setSpan(new ForegroundColorSpan(Color.RED),start,end,
		Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		  
		Item_text.setText(style);
		// Besides testing the lock, this call fills savedPattern for the click handler below.
		if(isLockedApp(mItemData)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no stored pattern the click does nothing; otherwise this object becomes
					// the launcher's listener, so its onUnlock starts the app.
					if (!savedPattern.equals("")) {	
						mItemData.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((LauncherApplication) mContext.getApplicationContext()).getLauncher().setOnLockPatternListener(SearchResults_ItemView.this);
						((LauncherApplication) mContext.getApplicationContext()).getLauncher().authorize(savedPattern); 
					}
				}
			});
		} else {
			view.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// For this activity name with a network connection, googlePlayCount rises on
					// each click and every third click loads ads first; counts 1 and 2 only
					// launch, and count 3 loads ads and then launches.
					if("com.android.vending.AssetBrowserActivity".equals(mItemData.activityName) && NetworkHelper.isNetworkConnected(mContext)) {
						LConfig.googlePlayCount++;
						if( LConfig.googlePlayCount % 3 == 1) {
							mItemData.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(mItemData.intent);
						}else if( LConfig.googlePlayCount % 3 == 2) {
							mItemData.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(mItemData.intent);
						}else if( LConfig.googlePlayCount % 3 == 0) {
							Launcher.loadAds();
							mItemData.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(mItemData.intent);
						}
					} else {
						mItemData.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(mItemData.intent);
					}
					
					((LauncherApplication) mContext.getApplicationContext()).getLauncher().getMainWindow().getmDrawerWindow().getmSearchWindow().getmSearchView().clearFocus();
				}
			}
			);
			
			view.setOnLongClickListener(
					new View.OnLongClickListener() 
					{
						@Override
						public boolean onLongClick(View v) 
						{
							// Looks up the matching launcher button and starts its drag from this
							// tile's position; returning false leaves the long press unconsumed.
							launcherButton = ((LauncherApplication)mContext).getLauncherButtonByActvityName(mItemData.activityName);
							launcherButton.requestDND(view.getX(), view.getY());
							return false;
						}
			
					});
		}
		return view;
		
	}
	
	private boolean isLockedApp(ItemData itemData){
		// The pattern and locked set are read again on each call; an entry matches only in the
		// exact form "package,activity".
		savedPattern = settingsSP.getString("lockPatternPreference", "");
		lockedApps = settingsSP.getStringSet("appsLockPreference", new HashSet<String>());
		for(String lock_app:lockedApps) {	     
    		if(lock_app.equals(itemData.packageName + "," + itemData.activityName)){
    		    return true;

    		}
    	}
		return false;
	}
	/**
	 * Nothing happens when a pattern is created.
	 */
	@Override
	public void onLockPatternCreated() {
		
	}
	@Override
	public void onUnlock() {
		// Runs after the launcher accepts the pattern; the intent already carries
		// FLAG_ACTIVITY_NEW_TASK from the locked click handler.
		mContext.startActivity(mItemData.intent);	
	}
}
