/*
 * Builds, once per process until destroy is called, the list of every launchable activity, split
 * into pages of row × column entries. The constructor queries the package manager for
 * main/launcher activities and turns each result into an ItemData with its component intent, label
 * and a system-app flag. Each page's grid cells are assigned by position when that page is
 * complete.
 */
package com.drarevan.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppManager2 {
    private Context mContext;
    private static AppManager2 instance = null;
    private List<List<ItemData>> allAppData;
    private PackageManager mPackageManager;
	public AppManager2(Context context) {
		mContext = context;
    	mPackageManager = mContext.getPackageManager();
		setAllAppData();
	}

	/**
	 * Created lazily, so the context passed on the first call is the one the instance keeps; later
	 * contexts are ignored.
	 */
	public static AppManager2 getInstance(Context context) {
        if( instance == null ) {
            instance = new AppManager2(context);
        }
        return instance;
    }
	
	/**
	 * After this, the next getInstance call queries the package manager again and builds fresh
	 * data.
	 */
	public static void destroy(){
    	instance = null;
    }
	
	public List<List<ItemData>> getAllAppData() {
		return allAppData;
	}
	
	private void setAllAppData(){
		Intent mainIntent = new Intent( Intent.ACTION_MAIN, null );
        mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        List<ResolveInfo> launcherButtonList = mPackageManager.queryIntentActivities( mainIntent, 0 );
        allAppData = new ArrayList<List<ItemData>>();
        constructAllAppData(launcherButtonList);
	}
	
	private void constructAllAppData(List<ResolveInfo> resolveInfoList) {
        List<ItemData> pageData = null;
        for ( int i = 0; i < resolveInfoList.size(); i++ ) {
            // Starts a new page at every multiple of the page capacity; with 4 rows and 4 columns,
            // that is at items 0, 16, 32 and so on.
            if ( i % ( LConfig.AllAppPage.row * LConfig.AllAppPage.column ) == 0 ) {
            	pageData = new ArrayList<ItemData>();
            }
            
            ItemData data = new ItemData();
            data.owner = "allapp";
            data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
            data.packageName = resolveInfoList.get( i ).activityInfo.packageName;
            data.activityName   = resolveInfoList.get( i ).activityInfo.name;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(data.packageName, data.activityName));
            data.intent = intent;
            data.title = String.valueOf( resolveInfoList.get( i ).loadLabel( mContext.getPackageManager() ) );
            data.preInstalled = checkAppType(data.packageName);
        	pageData.add(data);
			// Closes a page when it is full or the list has ended; 20 apps at 16 per page give
			// pages of 16 and 4, and entry 5 gets cellX 1, cellY 1.
			if ( i % ( LConfig.AllAppPage.row * LConfig.AllAppPage.column ) == LConfig.AllAppPage.row * LConfig.AllAppPage.column - 1
	        		|| i == resolveInfoList.size() - 1) {
		        for (int j=0; j < pageData.size(); j++){
		        	pageData.get(j).cellX = (int)j%LConfig.AllAppPage.column;
		        	pageData.get(j).cellY = (int)j/LConfig.AllAppPage.column;
		        }
				allAppData.add(pageData);
	        }
        }
    }
	/**
	 * Returns 1 when the package has the system flag, and 0 otherwise, including when the package
	 * cannot be found.
	 */
	private int checkAppType(String packageName){
		int pt = 0;
        try{
	 		PackageInfo pInfo = mPackageManager.getPackageInfo(packageName, 0);   
	 		if((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){ 
	 			pt = 1;
	 		}
	 		else{
	 			pt=0;
	 		}
        }catch (NameNotFoundException e) { 
        	e.printStackTrace();
        }
        return pt;
	}

}
