/*
 * Imports home-screen, dock and folder layouts from the content provider at
 * com.lge.launcher2.settings, mapping each favorites row to an OriginData for ITransfer.
 * queryHomescreenData first asks queryMaxScreen for the highest screen in container -100, then
 * reads each screen in turn. queryDockData reads container -101 and inserts a drawer-icon entry at
 * the first free dock cell, found by getDrawerIconPosition. otherFolderData reads the rows of one
 * folder container, and a SecurityException from any query turns that method's result into null.
 */
package com.drarevan.launcher.datatransfer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LGTransfer implements ITransfer {
	
	/**
	 * Set once in the constructor and shared by every query method.
	 */
	private ContentResolver cr;
	private String authority = "com.lge.launcher2.settings";
	private Uri uri; 

	LGTransfer(Context c) {
		// Logs under the tag IMPORTLG each time an LG importer is created.
		Log.d("IMPORTLG", "import data from LG");
		cr = c.getContentResolver(); 
		uri = Uri.parse("content://" + authority + "/favorites?notify=true");
	}
	
	
	@Override
	public List<List<OriginData>> otherHomescreenData() {
		return queryHomescreenData();
	}

	@Override
	public List<List<OriginData>> otherDockData() {
		return queryDockData();
	}

	@Override
	public List<OriginData> otherFolderData(int folderid, String owner) {
		// With no projection the provider returns every column, which the name-based lookups below
		// depend on.
		String[] proj = null; 
		String clause = "container=?";
		String [] whereArgs = new String [] {"" + folderid};
		List<OriginData> appdata = new ArrayList<OriginData>();
		Cursor c;
		try {
			// Selects the rows whose container is the folder id; an empty folder yields an empty
			// list, not null.
			c = cr.query(uri, proj, clause, whereArgs, null);
			OriginData orignData;
			while (c.moveToNext()) {
				orignData = new OriginData();
				orignData.id = c.getInt(c.getColumnIndex("_id"));
				orignData.cellX = c.getInt(c.getColumnIndex("cellX"));
				orignData.cellY = c.getInt(c.getColumnIndex("cellY"));
				orignData.spanX = c.getInt(c.getColumnIndex("spanX"));
				orignData.spanY = c.getInt(c.getColumnIndex("spanY"));
				orignData.intent = c.getString(c.getColumnIndex("intent"));
				orignData.screen = c.getInt(c.getColumnIndex("screen"));
				orignData.itemType = c.getInt(c.getColumnIndex("itemType"));
				orignData.title = c.getString(c.getColumnIndex("title"));
				orignData.iconType = c.getInt(c.getColumnIndex("iconType"));
				// Items carry whatever owner the caller passes, since the folder rows do not
				// record it.
				orignData.owner = owner;
				appdata.add(orignData);
			}
			c.close();
		} catch (SecurityException e) {
			appdata = null;
		}
		
		return appdata;
	}
	
	private List<List<OriginData>> queryHomescreenData() {
		List<List<OriginData>> workspaceData = null; 
		List<OriginData> appdata;
		Cursor c;
		String[] proj = null; 
		String clause = "container=? and screen=?";
		String [] whereArgs;
		int maxscreen, i;
		// A result below 0 skips the loop and returns null.
		maxscreen = queryMaxScreen("-100");
		if (maxscreen >= 0) {
			workspaceData = new ArrayList<List<OriginData>>();
			// Screens are queried from 0 up to and including maxscreen, one list per index, so an
			// empty screen still keeps its slot.
			for (i = 0; i <= maxscreen; i++) {
				appdata = new ArrayList<OriginData>();
				whereArgs = new String [] {
						"-100",
						"" + i};
				try {
					c = cr.query(uri, proj, clause, whereArgs, null);
					OriginData orignData;
					while (c.moveToNext()) {
						orignData = new OriginData();
						orignData.id = c.getInt(c.getColumnIndex("_id"));
						orignData.cellX = c.getInt(c.getColumnIndex("cellX"));
						orignData.cellY = c.getInt(c.getColumnIndex("cellY"));
						orignData.spanX = c.getInt(c.getColumnIndex("spanX"));
						orignData.spanY = c.getInt(c.getColumnIndex("spanY"));
						orignData.intent = c.getString(c.getColumnIndex("intent"));
						orignData.screen = c.getInt(c.getColumnIndex("screen"));
						orignData.itemType = c.getInt(c.getColumnIndex("itemType"));
						orignData.title = c.getString(c.getColumnIndex("title"));
						orignData.iconType = c.getInt(c.getColumnIndex("iconType"));
						orignData.owner = "viewport";
						appdata.add(orignData);
					}
					c.close();
					workspaceData.add(appdata);
				} catch (SecurityException e) {
					// Any SecurityException drops all screens gathered so far and stops the loop.
					workspaceData = null;
					break;
				}
			}
		}
		return workspaceData;
	}
	
	private List<List<OriginData>> queryDockData() {
		List<List<OriginData>> dockData = null;
		List<OriginData> appdata;
		Cursor c;

		String[] proj = null; 
		String clause = "container=?";
		String [] whereArgs = new String [] {"-101"};
		// Wraps the dock in a single-element outer list to match the shape of the home-screen
		// result.
		dockData = new ArrayList<List<OriginData>>(); 
		appdata = new ArrayList<OriginData>();
		try {
			c = cr.query(uri, proj, clause, whereArgs, null);
			if (c == null) {
				return null;
			}
			OriginData orignData;
			while (c.moveToNext()) {
				orignData = new OriginData();
				orignData.id = c.getInt(c.getColumnIndex("_id"));
				orignData.cellX = c.getInt(c.getColumnIndex("cellX"));
				orignData.cellY = c.getInt(c.getColumnIndex("cellY"));
				orignData.spanX = c.getInt(c.getColumnIndex("spanX"));
				orignData.spanY = c.getInt(c.getColumnIndex("spanY"));
				orignData.intent = c.getString(c.getColumnIndex("intent"));
				// Dock entries are all forced to screen 0.
				orignData.screen = 0;
				orignData.itemType = c.getInt(c.getColumnIndex("itemType"));
				orignData.title = c.getString(c.getColumnIndex("title"));
				orignData.iconType = c.getInt(c.getColumnIndex("iconType"));
				orignData.owner = "dock";
				appdata.add(orignData);
			}
			
			
			// drawer icon goes into the first free dock cell
			OriginData orign = new OriginData();
    		// getDrawerIconPosition also reorders appdata by cellX before the drawer entry is
    		// added.
    		orign.cellX = getDrawerIconPosition(appdata);
    		orign.screen = 0;
    		orign.title = "DrarevanAllApp";
    		appdata.add(orign);
    		// A second sort is needed because the drawer entry was appended at the end.
    		Collections.sort(appdata, new Comparator<OriginData>(){

				@Override
				public int compare(OriginData lhs, OriginData rhs) {
					return lhs.cellX - rhs.cellX;
				}
    			
    		});
    		
			c.close();
			dockData.add(appdata);
		} catch (SecurityException e) {
			dockData = null;
		}
		
		return dockData;
	}
	
	private int queryMaxScreen(String where) {
		int maxid = -1;
		// Any container other than -100 returns -1 at once.
		if (where.equals("-100")) {
			// An aggregate projection aliased maxid, so a single value holds the top screen index.
			String[] proj = {"Max(screen) as maxid"}; 
			String clause = "container=?";
			String [] whereArgs = new String [] {where + ""};
			Cursor c;
			try {
				c = cr.query(uri, proj, clause, whereArgs, null);
				if (c != null) {
					while (c.moveToNext()) {
						maxid = c.getInt(c.getColumnIndex("maxid"));
					}
					c.close();
				}
			} catch (SecurityException e) {
				maxid = -1;
			}
		}
		return maxid;
	}
	
    /**
     * Reorders the caller's list by cellX, then counts up from 0 past each matching cell, stopping
     * at the first gap. Cells 0, 2, 3 give 1, since 0 matches and 2 does not equal 1; cells 1, 2
     * give 0.
     */
    public int getDrawerIconPosition(List<OriginData> list) {
    	Collections.sort(list, new Comparator<OriginData>(){

			@Override
			public int compare(OriginData lhs, OriginData rhs) {
				return lhs.cellX - rhs.cellX;
			}
			
		});
    	// first free cell in the sorted dock
    	int result = 0;
    	for(int i=0;i<list.size();i++) {
    		if(result == list.get(i).cellX) {
    			result ++;
    		}
    	}
		return result;
	}
}
