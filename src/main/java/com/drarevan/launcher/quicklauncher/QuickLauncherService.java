/*
 * Runs a background service that keeps a thin, draggable strip at one screen edge in a
 * system-level window and turns touches on it into show, move and pan calls on a
 * QuickLauncherPopupContainer. At creation it loads saved quick-launch rows from the database,
 * drops hidden apps, builds button info for each remaining row and hands that list to the
 * container. The strip's size and gravity come from the stored direction preference and are
 * recomputed on rotation. Touch handling tracks velocity and drag distance to choose which pan
 * call to make. Other code adds new items through addItemData, which persists each one and then
 * refreshes the popup.
 */
package com.drarevan.launcher.quicklauncher;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;
import com.drarevan.launcher.database.DatabaseService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * It registers itself with LauncherApplication so other components can reach it, and it owns both
 * overlay views from onCreate until onDestroy removes them.
 */
public class QuickLauncherService extends Service {
    /**
     * Window manager used to add, remove and re-add the edge strip and the popup anchor view.
     */
    private WindowManager wm;
    /**
     * Layout of the edge strip, reused and mutated by setPosition and onConfigurationChanged
     * before each re-add.
     */
    private WindowManager.LayoutParams wmParams;
	private QuickLauncherPopupContainer mPopupContainer;
	private List<QuickLauncherData> mDataList;
	/**
	 * Button info built from mDataList at startup; new items added later go to the container
	 * directly and are not added here.
	 */
	private List<QuickLauncherButtonInfo> mInfoList=new ArrayList<QuickLauncherButtonInfo>();
	/**
	 * The thin touch strip at the screen edge.
	 */
	private View space;
	/**
	 * Full-screen invisible view passed to the container as the parent for showing the popup.
	 */
	private View popupParentSpace;
	/**
	 * Static, so every instance shares it; createItemData stamps it onto each new item as its
	 * seat.
	 */
	static int lastSeat=0;
	/**
	 * Screen size captured once in onCreate and not refreshed on rotation.
	 */
	private int winHeight;
	private int winWidth;
	/**
	 * Created lazily on the first touch event and recycled on ACTION_UP.
	 */
	private VelocityTracker mVelocityTracker=null;
	/**
	 * One of "Bottom", "TopLeft", "BottomLeft", "TopRight" or "BottomRight"; any other non-null
	 * value is laid out like BottomRight.
	 */
	private String mPosition=null;
	private DatabaseService mDatabaseService;
	private QuickLauncherDBService mQuickLauncherDBService;
	/**
	 * Value that insertData is compared against to detect an item that already exists.
	 */
	private long Duplicated=-1;

	
	@Override
	public IBinder onBind(Intent intent) {		
		// Binding is not supported, so the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		((LauncherApplication) getApplicationContext()).setQuickLauncherService(this);

		// The database service must already exist on the application, because
		// setQuickLauncherDataList reads from it on the next lines.
		mDatabaseService=((LauncherApplication) getApplicationContext()).getDBService();
		mQuickLauncherDBService=new QuickLauncherDBService(this);
		// Must run before setShortCutInfo, which iterates the list built here.
		setQuickLauncherDataList();
		space=new View(getApplicationContext());		
		popupParentSpace = new View(getApplicationContext());
		
		// The container has to exist before setShortCutInfo and setPosition, since both call into
		// it.
		mPopupContainer=new QuickLauncherPopupContainer(getBaseContext());
		mPopupContainer.setQuickLauncherViewService(this);
		setShortCutInfo();
				
		wm=(WindowManager) getApplicationContext().getSystemService("window");
		wmParams=new WindowManager.LayoutParams();
		wmParams.type=2002;
		wmParams.format=1;
		wmParams.flags=8|32;
		wmParams.x=0;
		wmParams.y=0;
		
		// Display size is read once here; the fractions used by setPosition and
		// onConfigurationChanged are all derived from these values.
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		winHeight=metrics.heightPixels;
		winWidth=metrics.widthPixels;
		mPopupContainer.setDensity(metrics.density);
		
		// The strip is added first because setPosition removes it before re-adding it with the new
		// layout.
		wm.addView(space, wmParams);
		// The direction preference defaults to "Bottom" when it has never been saved.
		setPosition(getSharedPreferences("Settings", 0).getString("quickLauncherDirectionPreference", "Bottom"));

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = 2002;
		layoutParams.format = 1;
		layoutParams.flags = 40;					 
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// Width and height of -1 (MATCH_PARENT) make this anchor cover the whole screen.
		layoutParams.width = -1;
		layoutParams.height = -1;
		
		wm.addView(popupParentSpace, layoutParams);
		// It stays invisible while attached, and is used only as the window the popup is shown
		// against.
		popupParentSpace.setVisibility(View.INVISIBLE);

		space.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (mVelocityTracker==null)
					mVelocityTracker=VelocityTracker.obtain();
				// Every event is fed to the tracker so ACTION_UP can read fling velocity.
				mVelocityTracker.addMovement(event);
				int x,y;				
				x=0;
				y=0;
				int action = event.getAction();		
				switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {	
						// The popup animation starts only when this launcher counts as the active
						// home screen and the anchor view is attached, which is what a non-null
						// window token shows.
						if (isActive() && (popupParentSpace.getWindowToken() != null))
							mPopupContainer.showPopupAnimation(popupParentSpace);								            					
						break;
					}
					case MotionEvent.ACTION_MOVE: {	
						if (mPosition!=null) {
							// For a bottom strip, y stays 0 until the finger rises above the
							// strip; for example getY of -200 with a 57-pixel strip gives y =
							// -257.
							if (mPosition.contentEquals("Bottom")) {
								if(event.getY()<0)
				            		y=(int)(event.getY()-space.getHeight());					            		
					            mPopupContainer.quickLauncherYMove(y);	
							}
							else if (mPosition.contentEquals("TopLeft") || mPosition.contentEquals("BottomLeft")) {
								// Left-edge strips report x only after the finger passes the
								// strip's right edge; otherwise x stays 0.
								if(event.getX() > space.getWidth())
				            		x=(int)event.getX();					            		
					            mPopupContainer.quickLauncherXMove(x);	
							}
							else {
								// Right-edge strips use negative x once the finger moves left of
								// the strip, offset by the strip width.
								if(event.getX()<0)
				            		x=(int)(event.getX()-space.getWidth());
					            mPopupContainer.quickLauncherXMove(x);
							}
						}
						else {
							if(event.getY()<0)
			            		y=(int)(event.getY()-space.getHeight());				            		
				            mPopupContainer.quickLauncherYMove(y);
						}	
						break;
					}
					case MotionEvent.ACTION_UP: {
						VelocityTracker vtracker = mVelocityTracker;
						// Units of 1000 make velocities pixels per second, the unit the 400 and
						// -500 thresholds are written in.
						vtracker.computeCurrentVelocity(1000);
						if (mPosition!=null && (mPosition.contentEquals("TopLeft") || mPosition.contentEquals("BottomLeft") || mPosition.contentEquals("TopRight") || mPosition.contentEquals("BottomRight"))) {
							int velocityX = (int) vtracker.getXVelocity();
							float deltaX = event.getX();
							x = (int) event.getX();
							y = 0;
							if(event.getX()<0)
			            		x=(int)(event.getX()-space.getWidth());
							// For left strips a rightward fling over 400 passes true, a leftward
							// fling under -500 passes false, and both use a 200 ms duration.
							// Slower releases use 400 ms and are decided by distance: with a
							// 1080-pixel width, a release past x = 360 passes true.
							if (mPosition.contentEquals("TopLeft") || mPosition.contentEquals("BottomLeft")) {
								if (velocityX > 400) {
						            mPopupContainer.quickLauncherXPan(x, true, 200);
								} else if (velocityX < -500) {
						            mPopupContainer.quickLauncherXPan(x, false, 200);
						        } else if (deltaX > winWidth /3) {
					            	mPopupContainer.quickLauncherXPan(x, true, 400);
					            } else
						        	mPopupContainer.quickLauncherXPan(x, false, 400);
							}
							else {
								// Right strips mirror this: a leftward fling or a drag more than a
								// third of the width to the left passes true. A release at or
								// right of the strip closes the popup.
								if (velocityX > 400) {
						            mPopupContainer.quickLauncherXPan(x, false, 200);
								} else if (velocityX < -500) {
						            mPopupContainer.quickLauncherXPan(x, true, 200);
						        } else if (deltaX < 0) {
							        if (0-deltaX > winWidth /3) {
						            	mPopupContainer.quickLauncherXPan(x, true, 400);
							        } else
							        	mPopupContainer.quickLauncherXPan(x, false, 400);
					            } else
					            	mPopupContainer.closePopup();
							}
						}
						else {
							int velocityY = (int) vtracker.getYVelocity();
							float deltaY = event.getY();
							// Without an upward drag, y defaults to minus the strip height.
							y = 0 - space.getHeight();
							if(event.getY()<0)
			            		y=(int)(event.getY()-space.getHeight());						
							// The vertical rule works the same way: a downward fling over 400
							// passes false and an upward fling under -500 passes true. Otherwise
							// an upward drag beyond a third of the screen height, such as 640
							// pixels on a 1920 screen, passes true.
							if (velocityY > 400) {
					            mPopupContainer.quickLauncherYPan(y, false, 200);
							} else if (velocityY < -500) {
					            mPopupContainer.quickLauncherYPan(y, true, 200);
					        } else if (deltaY < 0) {
						        if (0-deltaY > winHeight /3) {
						        	mPopupContainer.quickLauncherYPan(y, true, 400);
						        } else
						        	mPopupContainer.quickLauncherYPan(y, false, 400);
				            } else
				            	mPopupContainer.closePopup();
						}
						
						if (mVelocityTracker!=null) {
							mVelocityTracker.recycle();
			                mVelocityTracker = null;
						}		
						break;
					}		
				}
				// Returning false lets the strip's own handling see every event.
				return false;
			}
		});
    };
    
    @Override
    public void onStart(Intent intent, int startid) {
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Undoes the container's receiver registration and detaches both overlay windows added in
    	// onCreate.
    	mPopupContainer.unregisterReceiver();
    	wm.removeView(space);
    	wm.removeView(popupParentSpace);
    	space=null;
    	popupParentSpace=null;
    }
	
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Side strips are re-laid out on rotation; the bottom strip keeps its full-width layout.
		// In landscape winWidth stands in for the current height, so a 1080-pixel width gives a
		// 324-pixel strip offset 108 from the edge.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mPosition !=null && !mPosition.contentEquals("Bottom")) {
				wm.removeView(space);
				wmParams.height=(int)(winHeight*0.3);
				wmParams.y=(int)(winHeight*0.1);
				wm.addView(space, wmParams);
			}
        } else {
			if (mPosition!=null && !mPosition.contentEquals("Bottom")) {
				wm.removeView(space);
				wmParams.height=(int)(winWidth*0.3);
				wmParams.y=(int)(winWidth*0.1);
				wm.addView(space, wmParams);
			}
	    }
		super.onConfigurationChanged(newConfig);
	}
    
    /**
     * A null position only updates the container and leaves the strip where it is. The strip must
     * already be attached, since it is removed before it is re-added.
     */
    public void setPosition(String Position) {
    	mPosition=Position;
    	mPopupContainer.setPosition(mPosition);
    	if(mPosition!=null) {
    		wm.removeView(space);
    		if (Position.contentEquals("Bottom")) {
    			wmParams.gravity=Gravity.BOTTOM;
				wmParams.width = -1;
				// For example, a 1920-pixel height gives a bottom strip 57 pixels tall (0.03 ×
				// 1920 = 57.6, truncated).
				wmParams.height = (int)(winHeight*0.03);
				wmParams.y=0;
    		}
    		else {
				// Side strips are 3% of the height wide and 30% tall, offset 10% from their
				// gravity edge; at 1920 that is 57 by 576, offset 192.
				wmParams.width = (int)(winHeight*0.03);
				wmParams.height = (int)(winHeight*0.3);
				wmParams.y=(int)(winHeight*0.1);
    			if(Position.contentEquals("TopLeft")) {
    				wmParams.gravity=Gravity.TOP|Gravity.LEFT; 
    			}
    			else if(Position.contentEquals("BottomLeft")){
    				wmParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
    			}
    			else if(Position.contentEquals("TopRight")){
    				wmParams.gravity=Gravity.TOP|Gravity.RIGHT;
    			}
    			else {
    				wmParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
    			}
    		}
			wm.addView(space, wmParams);
    	}
    }
    
    public void setBrightness(int Value){
    	// Changes brightness only for the Launcher activity's window, not the system setting; a
    	// value of 128 becomes about 0.502.
    	Launcher mLauncher=((LauncherApplication) getApplicationContext()).getLauncher();
    	final WindowManager.LayoutParams lp = mLauncher.getWindow().getAttributes();
		lp.screenBrightness = Value/255f;
		mLauncher.getWindow().setAttributes(lp);
    }
    
    public void closePopupWindow() {
		mPopupContainer.closePopup();
	}
    
    /**
     * Returns true at once when this launcher's package is on top. Otherwise it collects every
     * home-screen package and walks up to 15 recent tasks. If no recent task resolves to a home
     * app, the result stays true.
     */
    private boolean isActive() {
    	boolean isActive=true;
		ActivityManager mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> runTaskinfo = mActivityManager.getRunningTasks(1);	
			if(!runTaskinfo.get(0).topActivity.getPackageName().contains("com.drarevan.launcher")) {
				List<String> launcherNames = new ArrayList<String>();
				PackageManager packageManager = getPackageManager();
				Intent haha = new Intent(Intent.ACTION_MAIN);

						 haha.addCategory(Intent.CATEGORY_HOME);
						 List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(haha,
					PackageManager.MATCH_DEFAULT_ONLY);
						 for(ResolveInfo ri: resolveInfo){
					launcherNames.add(ri.activityInfo.packageName);
				}

					List<ActivityManager.RecentTaskInfo> recTaskinfo = mActivityManager.getRecentTasks(15, 1);

						 // The most recent home-screen task decides whether this launcher counts as active
						 if(recTaskinfo!=null) {
					for (ActivityManager.RecentTaskInfo recentTask : recTaskinfo){

							Intent baseIntent = recentTask.baseIntent;
							ResolveInfo resolve = packageManager.resolveActivity(baseIntent, 0);
							if(resolve!=null){
								if(launcherNames.contains(resolve.activityInfo.packageName)){
						   isActive=resolve.activityInfo.packageName.contains("com.drarevan.launcher");
							break;
					}
			}
				}
			}
			}
		return isActive;
    }
    
    private void createItemData(QuickLauncherData Data) {
    	// New items take the shared lastSeat as their seat before they are stored.
    	Data.seat=lastSeat;
    	// The popup is updated only when the insert is not reported as a duplicate; duplicates
    	// instead show a short toast.
    	if (mQuickLauncherDBService.insertData(Data)!=Duplicated)
    		createButtonInfo(Data);
    	else {
    		Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.shortcut_duplicated), Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void createButtonInfo(QuickLauncherData Data) {
		QuickLauncherButtonInfo info=new QuickLauncherButtonInfo(QuickLauncherService.this, Data);
		// Shows the popup against the full-screen anchor before passing it the new button, so the
		// addition is visible.
		mPopupContainer.showPopup(popupParentSpace);
		mPopupContainer.updateShortcut(info);
    }
    
    private void setShortCutInfo() {	
		// When the list is empty the container is never given a list.
		if(mDataList.size()>0) {
			for(int i=0;i<mDataList.size();i++) {
				// Rows without an icon get a default by type; system settings get the icon for
				// their current on/off state. Other types are left without a fallback.
				if (mDataList.get(i).icon==null) {
					if (mDataList.get(i).type==QuickLauncherData.QuickLauncherItemType.FILE)
						mDataList.get(i).icon=getResources().getDrawable(R.drawable.quick_panel_add_file);
					else if (mDataList.get(i).type==QuickLauncherData.QuickLauncherItemType.PHONE)
						mDataList.get(i).icon=getResources().getDrawable(R.drawable.quick_panel_add_dial);
					else if (mDataList.get(i).type==QuickLauncherData.QuickLauncherItemType.MESSAGE)
						mDataList.get(i).icon=getResources().getDrawable(R.drawable.quick_panel_add_message);
					else if (mDataList.get(i).type==QuickLauncherData.QuickLauncherItemType.SYSTEM_SETTING)			
						mDataList.get(i).icon=getResources().getDrawable(getImageFormSettingsStatus(mDataList.get(i).settingsType));		
				}				
				QuickLauncherButtonInfo info=new QuickLauncherButtonInfo(QuickLauncherService.this, mDataList.get(i));
	    		mInfoList.add(info);
	    	}
	    	mPopupContainer.setShortCutInfo(mInfoList);
		}		
    }
    
    /**
     * Maps settings types 0–8 to icons that reflect live device state; unknown types get the
     * generic add-setting icon.
     */
    private int getImageFormSettingsStatus(int SettingsType) {
		int iconid=R.drawable.data_off;
		switch (SettingsType) {
	    	case 0:
	    		iconid = (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0) ? R.drawable.flight_off : R.drawable.flight_on;
	    		break;
	    		
	    	case 1:    	
	    		iconid = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) ? R.drawable.rotate_off: R.drawable.rotate_on;
	    		break;
	    		
	    	case 2:    	
	    	{
	    		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// With no mobile network info, the initial data_off icon is kept.
				if (networkInfo != null)
				{
					final NetworkInfo.State state = networkInfo.getState();
					iconid = ((state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) ? R.drawable.data_on
							: R.drawable.data_off);
				}	    	
	    		break;
	    	}
	    		
	    	case 3:
	    		iconid = (Settings.System.getInt(getContentResolver(), Settings.System.BLUETOOTH_ON, 0) == 0) ? R.drawable.bluetooth_off: R.drawable.bluetooth_on;
	    		break;
	    		
	    	case 4:
	    		String locationProviders = Settings.System.getString(getContentResolver(),
	                    Settings.System.LOCATION_PROVIDERS_ALLOWED);
	            if (locationProviders.indexOf("gps") != -1)
	                iconid= R.drawable.gps_on;
	            else iconid= R.drawable.gps_off;
	    		break;
	    		
	    	case 5:    	
	    	{
	    		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				switch(wifiManager.getWifiState()) {
					case WifiManager.WIFI_STATE_DISABLED:
						iconid= R.drawable.wlan_off;
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						iconid= R.drawable.wlan_off;
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						iconid= R.drawable.wlan_on;
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						iconid= R.drawable.wlan_on;
						break;
					default:
						iconid= R.drawable.wlan_off;
						break;
				}
	    		break;
	    	}
	    		
	    	case 6:
	    	{
	    		AudioManager audioM = (AudioManager)getSystemService(AUDIO_SERVICE);
	    		switch (audioM.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
						iconid=R.drawable.volume_on;
						break;
					default:
						iconid=R.drawable.volume_off;
						break;
	    		}
	    		break;
	    	}
	    	
	    	case 7:
	    	{
	    		int intBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	    		// Brightness thresholds are inclusive: 30 gives off, 100 gives low, and 143 gives
	    		// high.
	    		if (intBrightness<=30)
	    			iconid=R.drawable.brightness_off;
	    		else if (intBrightness>30 && intBrightness <=142)
	    			iconid=R.drawable.brightness_lo;
	    		else
	    			iconid=R.drawable.brightness_hi;
	    		break;
	    	}
	    	
	    	case 8:
	    	{    		
	    		AudioManager audioM = (AudioManager)getSystemService(AUDIO_SERVICE);
	    		switch (audioM.getRingerMode()){
					case AudioManager.RINGER_MODE_VIBRATE:
						iconid=R.drawable.vibrate_on;
						break;
					default:
						iconid=R.drawable.vibrate_off;
						break;
	    		}
	    		break;	    		       
	    	}
	    	
	    	default:
	    		iconid=R.drawable.quick_panel_add_setting;   		
		}
		return iconid;
    }
    
    public void addItemData(QuickLauncherData Data) {
    	// The icon is refreshed from current device state first, so a newly added setting shows
    	// its real status.
    	if (Data.type==QuickLauncherData.QuickLauncherItemType.SYSTEM_SETTING) 		
    		Data.icon=getResources().getDrawable(getImageFormSettingsStatus(Data.settingsType));    	
    	createItemData(Data);
    }
		
    private void setQuickLauncherDataList() {
    	Cursor mCursor=mDatabaseService.loadEntireData("quicklauncher");
    	if (mCursor!=null) {
	    	mDataList=new ArrayList<QuickLauncherData>();   	
	    	while(mCursor.moveToNext()) {
	    		QuickLauncherData data = new QuickLauncherData();		    		
	    		// An itemType string that matches none of these leaves data.type at its default.
	    		if (mCursor.getString(mCursor.getColumnIndex("itemType")).equals("system_shortcut"))
					data.type = QuickLauncherData.QuickLauncherItemType.SYSTEM_SHORTCUT;
				else if (mCursor.getString(mCursor.getColumnIndex("itemType")).equals("file"))
					data.type = QuickLauncherData.QuickLauncherItemType.FILE;
				else if (mCursor.getString(mCursor.getColumnIndex("itemType")).equals("phone"))
					data.type = QuickLauncherData.QuickLauncherItemType.PHONE;
				else if (mCursor.getString(mCursor.getColumnIndex("itemType")).equals("message"))
					data.type = QuickLauncherData.QuickLauncherItemType.MESSAGE;
				else if (mCursor.getString(mCursor.getColumnIndex("itemType")).equals("system_setting"))
					data.type = QuickLauncherData.QuickLauncherItemType.SYSTEM_SETTING;
				else if (mCursor.getString(mCursor.getColumnIndex("itemType")).equals("application"))
					data.type = QuickLauncherData.QuickLauncherItemType.APPLICATION;
				
				data.seat=mCursor.getInt(mCursor.getColumnIndex("quickSeat"));
				data.title=mCursor.getString(mCursor.getColumnIndex("title"));
		    	// An intent that fails to parse is replaced with an empty Intent, so the row is
		    	// still loaded.
		    	try {
					data.intent=Intent.parseUri(mCursor.getString(mCursor.getColumnIndex("intent")), 0);			    	
				} catch (URISyntaxException e) {
					data.intent=new Intent();
					e.printStackTrace();
				}
		    	
		    	// App icons come live from the package manager, with a default icon when the
		    	// activity is gone. Every other type decodes the icon bytes stored in the row.
		    	if (data.type==QuickLauncherData.QuickLauncherItemType.APPLICATION) {
		    		try {
			    		data.icon=getPackageManager().getActivityIcon(data.intent);
					} catch (PackageManager.NameNotFoundException e) {
						data.icon=getResources().getDrawable(R.drawable.default_appicon);
						e.printStackTrace();
					}
		    	} else {
		    		byte[] iconByte=mCursor.getBlob(mCursor.getColumnIndex("quickIcon"));
		    		Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconByte,0,iconByte.length);		    		
		    		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), iconBitmap);		    		
		    		data.icon = bitmapDrawable;
		    	}
		    	// Read for every row, but it matters only for system-setting items.
		    	data.settingsType=mCursor.getInt(mCursor.getColumnIndex("quickSettingsStyle"));

		    	// Rows whose intent points at an app the user has hidden are skipped.
		    	if(hideAppOrNot(data.intent, this) == false && data!=null) {
		    		mDataList.add(data);
		    	}
	    	}
	    	mCursor.close();
    	}
    	
    }
    
    public void requestClosePopupWindow() {
        // Unlike closePopupWindow, this tolerates being called before the container exists.
        if (mPopupContainer != null)
        	mPopupContainer.closePopup();
    }
    
    /**
     * Returns false for a null intent or one with no explicit component. Otherwise it is true only
     * when both package and class match a stored entry; for example, component com.a/com.a.Main
     * matches the entry "com.a,com.a.Main".
     */
    public static boolean hideAppOrNot(Intent intent,Context context) {
    	if (intent != null) {
    		final ComponentName name = intent.getComponent();
    		if (name != null) {
    			final SharedPreferences settingsSP = context.getSharedPreferences("Settings", 0);
		    	Set<String> appsHide = settingsSP.getStringSet("appsHidePreference", new HashSet<String>());
		    	Iterator<String> appsHideIter = appsHide.iterator();
		    	while (appsHideIter.hasNext()) {
		    		final String temp=appsHideIter.next();
		    		// Entries are stored as "package,activity"
		    		final String[] fields = temp.split(",");
		    		if (name.getPackageName().equals(fields[0]) && name.getClassName().equals(fields[1])) {
		    			return true;
		    		}
		    	}
    		}
    	}
    	return false;
    }
}
