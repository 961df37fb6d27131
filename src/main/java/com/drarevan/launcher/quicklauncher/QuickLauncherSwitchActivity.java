/*
 * Lets the user pick one item and hands it to the launcher application as a QuickLauncherData
 * record; each path ends by finishing the activity. Launchable apps are loaded on a background
 * HandlerThread, and a message back on the main thread then opens the first menu. Depending on the
 * menu row, the code either opens a nested dialog (installed apps or system settings) or starts a
 * picker for a contact, a file or a system shortcut. onActivityResult turns the picker's reply
 * into an intent, a title and an icon. One shared AlertDialog.Builder is reconfigured for every
 * dialog.
 */
package com.drarevan.launcher.quicklauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuickLauncherSwitchActivity extends Activity {
	/**
	 * Log tag used when the contact photo cannot be read and when a picked file has no known type.
	 */
	private String TAG = "QuickLauncherSwitchActivity";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * SMS and phone codes both start the same contact picker.
	 */
	static final int FILE_REQUEST = 0;
	static final int PHONE_REQUEST = 1;
	static final int SMS_REQUEST = 2;
	static final int SYSTEM_SHORTCUT_REQUEST = 3;
	/**
	 * Message code that the loader thread sends to the main-thread handler once the app lists are
	 * filled.
	 */
	private final int DATA_LOAD_COMPLETED = 8888;
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	final int ITEM_SWITCH_DIALOG = 275;
	final int ALL_APP_DIALOG = 276;
	final int SETTINGS_SHORTCUT_DIALOG = 277;
	
	/**
	 * Row labels of the first menu, read from a string array in onCreate; row i is drawn with
	 * imageIds[i].
	 */
	private String[] names;
	private String[] settingsNames;
	
	/**
	 * Icons for the first menu, in row order: apps, message, dial, file, shortcut, settings menu
	 * and one more entry.
	 */
	private int[] imageIds = new int[] { R.drawable.quick_panel_add_app,
			R.drawable.quick_panel_add_message, R.drawable.quick_panel_add_dial,
			R.drawable.quick_panel_add_file, R.drawable.quick_panel_add_shortcut,
			R.drawable.quick_panel_add_more, R.drawable.quick_panel_add_setting};
	
	/**
	 * Icons for the settings menu, indexed by position in settingsNames; the same index is the one
	 * passed to checkSystemSettingsStatus and stored as settingsType.
	 */
	private int[] settingsImageIds = new int[] { 
			R.drawable.flight_on, 
			R.drawable.rotate_on,
	        R.drawable.data_on,
	        R.drawable.bluetooth_on,
	        R.drawable.gps_on,
	        R.drawable.wlan_on,
	        R.drawable.volume_on,
	        R.drawable.brightness_hi,
	        R.drawable.vibrate_on};
	
	/**
	 * One builder shared by all three dialogs; each case in onCreateDialog sets the icon, title,
	 * cancel listener and adapter again before create(), so the values from the last dialog are
	 * replaced.
	 */
	private AlertDialog.Builder mBuilder;
	private Intent mIntent;
	private PackageManager mPackageManager = null;
	/**
	 * Raw launcher-activity query result; appData, appNames and appImages hold the filtered
	 * entries.
	 */
	private List<ResolveInfo> allAppList;
	/**
	 * appData, appNames and appImages are parallel lists: entry i of each comes from the same loop
	 * pass, so a row position in the app dialog indexes all three.
	 */
	private List<QuickLauncherData> appData = new ArrayList<QuickLauncherData>();
	private List<String> appNames = new ArrayList<String>();
	private List<Drawable> appImages = new ArrayList<Drawable>();
	private Context mContext = this;
	/**
	 * Worker thread for loadAllLaunchableAppsData; it is quit from the main thread after the first
	 * dialog is shown.
	 */
	private HandlerThread dataHandlerThread;

	
	/**
	 * Replaces any earlier instance held by the application with this one, loads the menu labels,
	 * and posts the app scan to the worker thread. mBuilder is set at the end, yet it is ready
	 * before onCreateDialog: the completion message is handled on the main looper, and the main
	 * looper cannot run it until onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LauncherApplication)getApplicationContext()).finishQuickLauncherSwitchActivity();
		((LauncherApplication)getApplicationContext()).setQuickLauncherSwitchActivity(this);
	    // Both arrays come from resources; names drives the row count of the first menu and
	    // settingsNames drives the settings menu.
	    names = getResources().getStringArray(R.array.quicklauncher_item_switch_list);
	    settingsNames = getResources().getStringArray(R.array.quicklauncher_settings_shortcuts_list);
	    // The package-manager scan runs on this thread so the main thread stays free while all
	    // launcher activities are resolved and their icons loaded.
	    dataHandlerThread = new HandlerThread("quickLauncherDataLoaderThread");
	    dataHandlerThread.start();
	    final Handler dataLoaderHandler = new Handler(dataHandlerThread.getLooper());
	    // Built with no looper argument inside onCreate, so it is bound to the main thread; the
	    // dialog must be shown from there.
	    final Handler uiThreadHandler = new Handler() {
	    	@Override
	        public void handleMessage(final Message msg) {
	            switch (msg.what) {
		            case DATA_LOAD_COMPLETED:
		            	// If the activity is already finishing, no dialog is shown. Otherwise the
		            	// menu opens and the loader thread is quit, since its one task is done.
		            	if(!isFinishing()){
		            		showDialog(ITEM_SWITCH_DIALOG);
		            		dataHandlerThread.quit();
		            	}
		            break;
		            default:
		        }
		        super.handleMessage(msg);
	        }
	    };
	    // Runs once on the worker thread: it fills the app lists, then sends DATA_LOAD_COMPLETED
	    // to the main handler.
	    dataLoaderHandler.post(new Runnable(){

			@Override
			public void run() {
				loadAllLaunchableAppsData();
				Message message = new Message();
	            message.what = DATA_LOAD_COMPLETED;
	            message.setTarget(uiThreadHandler);
	            if (uiThreadHandler != null) {
	               message.sendToTarget();
	            }
			}
	    	
	    });
	    mBuilder = new AlertDialog.Builder(this);   
	}
	
	/**
	 * Queries every ACTION_MAIN/CATEGORY_LAUNCHER activity and keeps those outside
	 * com.drarevan.launcher that QuickLauncherService.hideAppOrNot does not reject. For each one
	 * kept, it builds an explicit component intent, a label and an icon, and appends them to the
	 * three parallel lists. It runs on the worker thread and appends to the lists each time it is
	 * called.
	 */
	public void loadAllLaunchableAppsData(){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mPackageManager = getPackageManager();
		allAppList = mPackageManager.queryIntentActivities(mainIntent, 0);
		for (int i = 0; i < allAppList.size(); i++) {
			QuickLauncherData data = new QuickLauncherData();
			String pkgName = allAppList.get(i).activityInfo.packageName;
			String className = allAppList.get(i).activityInfo.name;
			// Entries from the launcher's own package are left out.
			if (!pkgName.equals("com.drarevan.launcher")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(pkgName, className));
	    		// A skipped entry adds nothing to any of the three lists, so the lists stay the
	    		// same length.
	    		if(QuickLauncherService.hideAppOrNot(intent, this)){
	    			continue;
	    		}
				// The explicit component intent is later used to start the app and also to look up
				// its icon.
				data.intent = intent;
				data.title = allAppList.get(i)
						.loadLabel(getPackageManager()).toString();
				appNames.add(data.title);
				// If the activity icon cannot be resolved, the default app icon is used, so
				// appImages still gains one element per kept app.
				try {
					data.icon = getPackageManager().getActivityIcon(data.intent);
				} catch (PackageManager.NameNotFoundException e) {
					data.icon = getResources().getDrawable(R.drawable.default_appicon);
					e.printStackTrace();
				}
				appImages.add(data.icon);
				appData.add(data);
			}
		}
	}
	
	/**
	 * Builds one of three dialogs by id. Cancelling any of them finishes the activity. Picking a
	 * row either opens another dialog, starts a picker whose reply comes back in onActivityResult,
	 * or sends a record to the application and finishes.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case ITEM_SWITCH_DIALOG:
			// The title, icon and cancel listener are set again here because mBuilder is shared
			// with the other dialogs.
			mBuilder.setIcon(R.drawable.ql_dialog_icon);
			mBuilder.setTitle(R.string.quicklauncher_item_title);
			mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog) {
					finish();
				}
				
			});
			// Each row map puts the icon resource id under "header" and the label under
			// "personName"; SimpleAdapter binds these to the ImageView R.id.header and the
			// TextView R.id.name in switch_item.
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for(int i=0; i<names.length; i++){
			    Map<String, Object> listItem = new HashMap<String, Object>();
			    listItem.put("header", imageIds[i]);
			    listItem.put("personName", names[i]);
			    listItems.add(listItem);
			}
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
						R.layout.switch_item, new String[]{"personName","header"}, 
						new int[]{R.id.name,R.id.header});
			mBuilder.setAdapter(simpleAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Row positions are fixed: 0 opens the app list; 1 and 2 pick a contact, for a
					// message and for a call; 3 picks a file; 4 asks for a system shortcut; 5
					// opens the settings list. Any other row finishes the activity.
					if(which >= 0){
						if(which==0){
							showDialog(ALL_APP_DIALOG);
			            }else if(which==1){
			            	// The contact picker returns a contact URI in data.getData(); the
			            	// SMS_REQUEST branch of onActivityResult reads it.
			            	mIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			                try{
			                    startActivityForResult(mIntent, SMS_REQUEST);
			                }catch(ActivityNotFoundException ex){
			                	ex.printStackTrace();
			                }
			            }else if(which==2){
			            	mIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			            	try{
			                    startActivityForResult(mIntent, PHONE_REQUEST);
			                }catch(ActivityNotFoundException ex){
			                	ex.printStackTrace();
			                }
			            }else if(which==3){
			            	mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			                Uri uri = Uri.fromFile(new File("file:///sdcard/"));
			                mIntent.setData(uri);
			                mIntent.setType("application/*");
			                try{
			                    startActivityForResult(mIntent, FILE_REQUEST);
			                }catch(ActivityNotFoundException ex){
			                	ex.printStackTrace();
			                }
			            }else if(which==4){
			            	// Standard CREATE_SHORTCUT request; apps that answer return the
			            	// shortcut intent, name and icon as extras, which are read in the
			            	// SYSTEM_SHORTCUT_REQUEST branch.
			            	mIntent = new Intent("android.intent.action.CREATE_SHORTCUT");
			            	try{
			                    startActivityForResult(mIntent, SYSTEM_SHORTCUT_REQUEST);
			                }catch(ActivityNotFoundException ex){
			                	ex.printStackTrace();
			                }
			            }else if(which==5){
			            	showDialog(SETTINGS_SHORTCUT_DIALOG);
			            }else{
			            	// Rows after 5, such as a seventh entry in names, close the activity
			            	// without adding anything.
			            	finish();
			            }
					}
				}
			});
			dialog = mBuilder.create();
		break;
		
		// Lists the apps collected by loadAllLaunchableAppsData. A tapped position is used as the
		// index into appData because the display rows are built from appNames and appImages in the
		// same order.
		case ALL_APP_DIALOG:
			mBuilder.setIcon(R.drawable.ql_dialog_icon);
			mBuilder.setTitle(R.string.quicklauncher_app_item);
			mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog) {
					finish();
				}
				
			});
			// Stores Drawable objects rather than resource ids, so a custom adapter binds them in
			// place of SimpleAdapter.
			ArrayList<HashMap<String, Object>> appListItems = new ArrayList<HashMap<String, Object>>();
			for(int i=0;i<appNames.size();i++){
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("ItemImage", appImages.get(i));
				listItem.put("ItemText", appNames.get(i));
				appListItems.add(listItem);
			}
			AllappsAdapter allappsAdapter = new AllappsAdapter(this,appListItems);
			mBuilder.setAdapter(allappsAdapter, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(which >= 0){
						// The type is set on the shared appData entry before it is sent to the
						// application.
						appData.get(which).type = QuickLauncherData.QuickLauncherItemType.APPLICATION;
						((LauncherApplication)getApplicationContext()).sendDataToQuickLauncherService(appData.get(which));
						finish();
					}
				}
				
			});
			dialog = mBuilder.create();
		
		break;
		
		case SETTINGS_SHORTCUT_DIALOG:
			mBuilder.setIcon(R.drawable.ql_dialog_icon);
			mBuilder.setTitle(R.string.quicklauncher_settings_item);
			mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog) {
					finish();
				}
				
			});
			// Shows only the settings for which checkSystemSettingsStatus returns a value of zero
			// or more, so display positions can differ from settingsNames indexes.
			List<Map<String, Object>> settingsListItems = new ArrayList<Map<String, Object>>();
			// Maps each visible row to its settingsNames index; for example, if index 2 were
			// filtered out, row 2 would map to index 3.
			final List<Integer> settingsIndexes = new ArrayList<Integer>();
			for(int i=0; i<settingsNames.length; i++){
				// Each index is checked once, while the dialog is being built.
				if(checkSystemSettingsStatus(i)>=0){
					settingsIndexes.add(i);
					Map<String, Object> listItem = new HashMap<String, Object>();
				    listItem.put("header", settingsImageIds[i]);
				    listItem.put("personName", settingsNames[i]);
				    settingsListItems.add(listItem);
				}
			}
			SimpleAdapter settingsSimpleAdapter = new SimpleAdapter(this, settingsListItems,
						R.layout.switch_item, new String[]{"personName","header"}, 
						new int[]{R.id.name,R.id.header});
			mBuilder.setAdapter(settingsSimpleAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A row position from 0 to 8 is mapped back through settingsIndexes, and that
					// original index is stored as settingsType; any other position just finishes
					// the activity.
					if(which >= 0 && which<9){
						QuickLauncherData shortcutData = new QuickLauncherData();
						shortcutData.type = QuickLauncherData.QuickLauncherItemType.SYSTEM_SETTING;
						int index = settingsIndexes.get(which);
						shortcutData.settingsType = index;
						shortcutData.title = settingsNames[index];
						((LauncherApplication)getApplicationContext()).sendDataToQuickLauncherService(shortcutData);
						finish();
					}else{
		            	finish();
		            }
				}
			});
			dialog = mBuilder.create();
		break;
		
		default:
	
		break;
		}
		return dialog;
	}
	
	/**
	 * Returns 1 if the setting at this index should be offered and -1 if not. Indexes 0, 1, 3 and
	 * 7 always return 1. Index 2 returns -1 only when the connectivity service exists and reports
	 * a mobile network with a null state; if the service is null, ret keeps its initial -1.
	 */
	private int checkSystemSettingsStatus(int which){
		int ret = -1;
		switch(which){
		case 2:
			ConnectivityManager conMgr = (ConnectivityManager)
	                   getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				// A missing mobile NetworkInfo still yields 1, through the early break.
				NetworkInfo ni = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if(ni == null){
					ret = 1;
					break;
				}
				NetworkInfo.State tmpState = ni.getState();
				if(tmpState!=null){
				    ret = 1;
				}else{
				    ret = -1;
				}
			}
		break;
		
		// Index 4 is offered only when the location_providers_allowed system setting can be read
		// as non-null.
		case 4:
			String str = Settings.System.getString(getContentResolver(), "location_providers_allowed");
			if(str != null){
				ret = 1;
			}else{
				ret = -1;
			}
			
		break;
		
		case 5:
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			if(wifiManager!=null){
				ret = 1;
			}else{
				ret = -1;
			}
		break;
		
		case 6:
			AudioManager audioM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioM!=null){
				ret = 1;
			}else{
				ret = -1;
			}
		break;
		
		case 8:
			AudioManager audioMv = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioMv!=null){
				ret = 1;
			}else{
				ret = -1;
			}
		break;
		
		// Any index without its own case, such as 0, 1, 3 or 7, is always offered.
		default:
			ret = 1;
		break;
		}
		return ret;
	}
	
	private String getFileType(Uri uri){
		String type = null;
		String tmp = getRealPathFromURI(uri);
		// Image set: png, jpg, jpeg, bmp, gif, psd, swf and svg all count as images.
		if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("png")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("jpg")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("jpeg")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("bmp")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("gif")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("psd")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("swf")||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("svg")){
			type = "image/*";
		}else if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mp3")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wma")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("aac")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("midi")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wave")){
			type = "audio/*";
		}else if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mp4")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("avi")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mpeg")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wmv")||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("rm")){
			type = "video/*";
			}else {
			type=null;
		}
		return type;
	}
	
	/**
	 * Resolves a content URI to its MediaStore DATA column (a file path) on the calling thread. It
	 * returns "" when the cursor is null, the column is missing, there is no row, or the value is
	 * null, so callers never get null.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String path = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        // loadInBackground is called directly, so the query runs synchronously here and not
        // through a loader manager.
        CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if(cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// The column index is checked before moveToFirst, so the read happens only on a
			// present, non-null value.
			if(column_index >= 0 && cursor.moveToFirst() && cursor.getString(column_index) != null){
        		path = cursor.getString(column_index);
			}
        	cursor.close();
		}
        return path;
	 }
	
	private String getFileName(Uri uri){
		String fileName = uri.toString();
		int lastIndexOfSlash = fileName.lastIndexOf("/");
		int lastIndexOfPoint = fileName.lastIndexOf(".");
		try{
			// A slash after the last dot means the final segment has no extension, so that segment
			// is used whole.
			if(lastIndexOfSlash>0 && lastIndexOfSlash>lastIndexOfPoint){
				fileName=fileName.substring(lastIndexOfSlash+1, fileName.length());
			}else if(fileName.indexOf(".")<0){
				fileName= getRealPathFromURI(uri);
				fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.lastIndexOf("."));
			}else{
				// The else branch cuts the name between the last slash and the last dot.
				fileName = fileName.substring(fileName.lastIndexOf("/")+1, (fileName.lastIndexOf(".")<0)?(fileName.length()):(fileName.lastIndexOf(".")));
				}
		}catch(Exception err){
			err.printStackTrace();
		}
		return fileName;
		}
	
	/**
	 * Reads the photo blob from the contacts data row whose id is photoId and decodes it. It
	 * returns null when there is no row, the blob is null, or decoding fails; errors inside the
	 * try are logged and the cursor is always closed.
	 */
	private Bitmap getContactPhotoBitmap(int photoId){
		// The photo id is a data-row id, so it is appended to ContactsContract.Data.CONTENT_URI
		// rather than to the contacts URI.
		Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
		String[] PHOTO_BITMAP_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };
		Cursor tmpCursor = mContext.getContentResolver().
				query(photoUri, PHOTO_BITMAP_PROJECTION, null, null, null);
		Bitmap photoBp = null;		
		try {		
		    if (tmpCursor.getCount() > 0) {
		    	tmpCursor.moveToFirst();
		        byte[] photoBytes = tmpCursor.getBlob(0);
		        if (photoBytes != null) {
		        	photoBp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
		        }
		    }		
		}catch(Exception err){
			Log.e(TAG, err.toString());
		}finally {
			tmpCursor.close();
		}
		return photoBp;
	}
	
	/**
	 * Drops the shared builder along with the activity.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		mBuilder = null;
	}

	 /**
	  * Calls finish() explicitly before the default back handling.
	  */
	 @Override
	public void onBackPressed(){
		finish();
		super.onBackPressed();
	}
	 
	/**
	 * Turns a picker reply into a QuickLauncherData record and sends it to the application. A null
	 * data intent, a non-OK result, a failed or empty contact query, or a contact with no number
	 * ends with finish() and nothing is sent; an unknown file type ends the same way.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent finishes the activity whatever the request code, so no branch below
		// handles null data.
		if(data == null){
			finish();
		}else if(requestCode==PHONE_REQUEST){
			if (resultCode == RESULT_OK) {
                // Phone path: the picked contact gives the title, photo and first phone number,
                // and becomes an ACTION_CALL intent on a "tel:" URI.
                Uri contact = data.getData();
                QuickLauncherData shortcutData = new QuickLauncherData();
                shortcutData.type = QuickLauncherData.QuickLauncherItemType.PHONE;
                Cursor cursor = null;
                try{
                	// If the query throws, the activity finishes and returns at once; no cursor is
                	// used after this.
                	cursor = getContentResolver().query(contact, null, null, null, null);
                }catch(Exception err){
                	err.printStackTrace();
                	finish();
                	return;
                }
                // A contact URI that matches no row yields nothing to send.
                if (cursor.getCount() < 1) {
                	finish();
                } else {
                	cursor.moveToFirst();
                    // All four values are read before the cursor is closed, because the phone
                    // query below opens a second cursor.
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String title = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    shortcutData.title = title;
                    
                    // A negative photo id is raised to 0 before the photo lookup.
                    int photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
    				if (photoId < 0) {
    					photoId = 0;
    				}
    				
                    int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    cursor.close();
                    if (hasPhoneNumber > 0) {
                    	// Takes the first row of Phone entries whose CONTACT_ID equals the picked
                    	// contact's id; only that one number is used.
                    	Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                    			null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    	phones.moveToFirst();
                    	String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    	phones.close();
                    	Intent intent = new Intent(Intent.ACTION_CALL);
                    	Uri uri = Uri.parse("tel:"+phoneNumber);
                        intent.setData(uri);
                        shortcutData.intent = intent;
                        
                        // Base layer: the contact photo, or the default contact icon if there is
                        // none. Top layer: the dial badge.
                        Bitmap photoBitmap = getContactPhotoBitmap(photoId);
                        Bitmap dialBitmap = LConfig.readBitMap(mContext, R.drawable.shortcut_dial);
                        BitmapDrawable dialBd = new BitmapDrawable(mContext.getResources(), dialBitmap);
                        Drawable dialDrawable = dialBd;
                        LayerDrawable ld;
                        if (photoBitmap != null) {
                        	BitmapDrawable photoBd = new BitmapDrawable(mContext.getResources(), photoBitmap);
                        	Drawable photoDrawable = photoBd;
                        	Drawable[] drawables = new Drawable[2];
        				    drawables[0] = photoDrawable;
        				    drawables[1] = dialDrawable;
        				    ld = new LayerDrawable(drawables);
                        }else{
                        	Drawable defaultDial = getResources().getDrawable(R.drawable.default_contact_icon);
        				    Drawable[] drawables = new Drawable[2];
        				    drawables[0] = defaultDial;
        				    drawables[1] = dialDrawable;
        				    ld = new LayerDrawable(drawables);
                        }
                        // Insets the badge by three quarters of the height from the top and three
                        // quarters of the width from the right, so it fills the bottom-left
                        // quarter. For example, a 96x96 drawable gives top 72 and right 72,
                        // leaving a 24x24 badge.
                        ld.setLayerInset(1, 0, (ld.getIntrinsicHeight() / 4)*3, (ld.getIntrinsicWidth() / 4)*3, 0);
                        shortcutData.icon = ld;  
                        
                        ((LauncherApplication)getApplicationContext()).sendDataToQuickLauncherService(shortcutData);
                        finish();
                    } else {
                    	// Contacts without a number get a centered long toast, and no shortcut is
                    	// created.
                    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.contact_has_no_number), Toast.LENGTH_LONG);
        		    	toast.setGravity(Gravity.CENTER, 0, 0);
        	        	toast.show();
        	        	finish();
                    }
                }
            } else {
             finish();
            }
		}else if(requestCode == SMS_REQUEST){
			// Message path: it works like the phone path but builds an ACTION_SENDTO intent on an
			// "smsto:" URI and uses the message badge.
			if (resultCode == RESULT_OK) {
                Uri contact = data.getData();
                QuickLauncherData shortcutData = new QuickLauncherData();
                shortcutData.type = QuickLauncherData.QuickLauncherItemType.MESSAGE;
                Cursor cursor = null;
                try{
                	cursor = getContentResolver().query(contact, null, null, null, null);
                }catch(Exception err){
                	err.printStackTrace();
                	finish();
                	return;
                }
                if (cursor.getCount() < 1) {
                	finish();
                } else {
                	cursor.moveToFirst();
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String title = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    shortcutData.title = title;
                    
                    int photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
    				
                    int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    cursor.close();
                    if (hasPhoneNumber > 0) {
                    	Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                    			null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    	phones.moveToFirst();
                    	String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    	phones.close();
                    	// ACTION_SENDTO with an smsto: URI targets a messaging app for that
                    	// number.
                    	Intent intent = new Intent(Intent.ACTION_SENDTO);
                    	Uri uri = Uri.parse("smsto:"+phoneNumber);
                        intent.setData(uri);
                        shortcutData.intent = intent;
                        
                        Bitmap photoBitmap = getContactPhotoBitmap(photoId);
                        Bitmap smsBitmap = LConfig.readBitMap(mContext, R.drawable.shortcut_msg);
                        BitmapDrawable smsBd = new BitmapDrawable(mContext.getResources(), smsBitmap);
                        Drawable smsDrawable = smsBd;
                        LayerDrawable smsLd;
                        if (photoBitmap != null) {
                        	BitmapDrawable photoBd = new BitmapDrawable(mContext.getResources(), photoBitmap);
                        	Drawable photoDrawable = photoBd;
                        	Drawable[] drawables = new Drawable[2];
                    		drawables[0] = photoDrawable;
                     	    drawables[1] = smsDrawable;
            				smsLd = new LayerDrawable(drawables);
                        }else{
                        	Drawable defaultSms = getResources().getDrawable(R.drawable.default_contact_icon);
                    		Drawable[] drawables = new Drawable[2];
                    		drawables[0] = defaultSms;
                 	        drawables[1] = smsDrawable;
                 	        smsLd = new LayerDrawable(drawables);
                        }
                        // Same quarter-size bottom-left badge placement as the call icon.
                        smsLd.setLayerInset(1, 0, (smsLd.getIntrinsicHeight() / 4)*3, (smsLd.getIntrinsicWidth() / 4)*3, 0);
			            shortcutData.icon = smsLd;
                        
                        ((LauncherApplication)getApplicationContext()).sendDataToQuickLauncherService(shortcutData);
                        finish();
                    } else {
                    	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.contact_has_no_number), Toast.LENGTH_LONG);
        		    	toast.setGravity(Gravity.CENTER, 0, 0);
        	        	toast.show();
        	        	finish();
                    }
                }
            } else {
             finish();
            }
		}else if (requestCode == FILE_REQUEST){
			// File path: it builds an ACTION_VIEW intent for the picked URI, typed from its
			// extension.
			if (resultCode == RESULT_OK) {
				QuickLauncherData shortcutData = new QuickLauncherData();
				shortcutData.type = QuickLauncherData.QuickLauncherItemType.FILE;
				Uri filePath = data.getData();
			    Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(filePath);
                // Starts with the default app icon. Audio and image types replace it, while video
                // keeps it.
                Drawable icon = getResources().getDrawable(R.drawable.default_appicon);
                // getFileType goes through the media store, so a URI that the resolver cannot map
                // to a DATA path yields null here.
                String type = getFileType(filePath);
                if(type!=null){
                    // setDataAndType sets both fields together, because setting the type alone
                    // would clear the data set above.
                    intent.setDataAndType(filePath, type);
                    String fileTitle = getFileName(filePath);
                    if(type.equals("audio/*")){
                    	icon = getResources().getDrawable(R.drawable.shortcut_music);
                    }else if(type.equals("image/*")){
                    	icon = getResources().getDrawable(R.drawable.shortcut_image);
                    }
                    shortcutData.intent = intent;
                    shortcutData.title = fileTitle;
    				shortcutData.icon = icon;
                    	
    				((LauncherApplication)getApplicationContext()).sendDataToQuickLauncherService(shortcutData);
                }else{
                	// Unsupported extensions show a short toast, and no record is sent.
                	Log.d(TAG, "***********can't get file type");  
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.file_shortcut_format_not_support), Toast.LENGTH_SHORT).show();
                }
                // The file branch finishes in both cases, after the record is sent or the toast is
                // shown.
                finish();
            } else {
             finish();
            }				
		 }else 	if (requestCode == SYSTEM_SHORTCUT_REQUEST){
			if (resultCode == RESULT_OK) {
				  	QuickLauncherData shortcutData = new QuickLauncherData();
				  	shortcutData.type = QuickLauncherData.QuickLauncherItemType.SYSTEM_SHORTCUT;
				    // The shortcut intent and name come straight from the creator's extras and are
				    // stored as they are.
				    Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				    shortcutData.intent = shortcutIntent;
				    
				    String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
					shortcutData.title = name;
					
				 	Drawable icon = null;
					Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
				    // A Bitmap icon extra is used first. Otherwise the icon is found by name in
				    // the other package's resources, and if that package is not found, the default
				    // app icon is used. If neither extra is present, icon stays null.
				    if (bitmap != null && bitmap instanceof Bitmap) {
				    	icon = new BitmapDrawable(getResources(),(Bitmap)bitmap);
				    }
				    else {
					    Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
					    if (extra != null && extra instanceof Intent.ShortcutIconResource){
					        try{
					            Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource)extra;
					            final PackageManager packageManager = getPackageManager();
					            Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
					            // With null type and package arguments, getIdentifier expects a
					            // fully qualified name of the form "package:type/entry", which is
					            // the form ShortcutIconResource carries.
					            final int id = resources.getIdentifier(iconResource.resourceName, null, null);
					            icon = resources.getDrawable(id);
					        }catch (PackageManager.NameNotFoundException e){
					        	icon = getResources().getDrawable(R.drawable.default_appicon);
					        }
					    }
				    }
				    shortcutData.icon = icon;
				    
					((LauncherApplication)getApplicationContext()).sendDataToQuickLauncherService(shortcutData);
				  finish();
            }else{
              finish();
            }
		 }
	}
	
	 /**
	  * List adapter for the app dialog, reading each row's "ItemImage" drawable and "ItemText"
	  * label from the maps built in onCreateDialog.
	  */
	 class AllappsAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<HashMap<String, Object>> mListItem;
		/**
		 * Holds one flag per row, all false at first; changeState updates a flag and refreshes the
		 * list.
		 */
		private Vector<Boolean> mImage_bs = new Vector<Boolean>();

		public AllappsAdapter(Context context,ArrayList<HashMap<String, Object>> listItem) {
			mContext = context;
			mListItem = listItem;
			for (int i = 0; i < mListItem.size(); i++) {
				mImage_bs.add(false);
			}
		}

		public int getCount() {
			return mListItem.size();
		}

		/**
		 * getItem returns the position itself, not the row map; the click handler indexes appData
		 * by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new switch_item view for every call instead of reusing convertView, then sets
		 * the row's drawable and label.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> hm = mListItem.get(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.switch_item,
					null);
			ImageView imageItem = (ImageView) view.findViewById(R.id.header);
			TextView textItem = (TextView) view.findViewById(R.id.name);
			imageItem.setImageDrawable((Drawable)hm.get("ItemImage"));
			textItem.setText((String) hm.get("ItemText"));
			return view;
		}

		/**
		 * Returns the image unchanged when isChoosen is false. Otherwise it layers the check-mark
		 * bitmap over the image in a LayerDrawable.
		 */
		private Drawable makeBmp(Drawable image,boolean isChoosen){
			  Drawable icon = image;
			  if(isChoosen){		
			    Drawable[] array = new Drawable[] { icon,new BitmapDrawable(BitmapFactory.decodeResource(
			    		mContext.getResources(),R.drawable.btn_check_on))};
			    LayerDrawable drawable = new LayerDrawable(array);
			    drawable.setLayerInset(0, 0, 0, 0, 0);
			    // The check layer is inset 1 pixel on the left and top and 60 on the right and
			    // bottom, so it sits in the top-left corner of the icon.
			    drawable.setLayerInset(1, 1, 1, 60, 60);
			    icon = drawable;
			  }
			return icon;
		}
		
		/**
		 * Stores the flag for one position and calls notifyDataSetChanged, which makes the list
		 * call getView again.
		 */
		public void changeState(boolean flag,int position) {
			mImage_bs.setElementAt(flag, position);
			notifyDataSetChanged();
		}
	}
}
