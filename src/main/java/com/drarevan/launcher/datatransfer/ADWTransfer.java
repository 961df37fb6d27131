/*
 * Reads another launcher's favorites table through its content provider and turns the rows into
 * OriginData lists grouped by page. Home-screen rows (container -100) are split by screen number,
 * and dock rows (container -200) are split into blocks of Dock.MAX_COUNT cellX values. Each of
 * these two readers first sizes its loop with queryMaxScreen, while folder contents are fetched by
 * container id. All queries go through the ContentResolver and Uri built in the constructor, and a
 * SecurityException makes the public results null.
 */
package com.drarevan.launcher.datatransfer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarevan.launcher.LConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ADWTransfer implements ITransfer {
	private ContentResolver cr;
	private String authority = "org.adw.launcher.settings";
	private Uri  uri;
	
	ADWTransfer(Context context) {
		cr = context.getContentResolver();
		uri = Uri.parse("content://"+authority+"/favorites?notify=true");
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
	public List<OriginData> otherFolderData(int id, String owner) {
		
		String[] proj  = null;
		// Rows whose container equals the folder's own _id are its children, and the given owner
		// is copied unchanged onto every child.
		String   where = "container=?";
		String[] args  = {""+id};
		List<OriginData> dataList = new ArrayList<OriginData>();
		
		try {
		
		Cursor cursor = cr.query(uri, proj, where, args, null);
		while (cursor.moveToNext()) {
			OriginData data = new OriginData();
			data.id         = cursor.getInt(cursor.getColumnIndex("_id"));
			data.cellX      = cursor.getInt(cursor.getColumnIndex("cellX"));
			data.cellY      = cursor.getInt(cursor.getColumnIndex("cellY"));
			data.spanX      = cursor.getInt(cursor.getColumnIndex("spanX"));
			data.spanY      = cursor.getInt(cursor.getColumnIndex("spanY"));
			data.intent     = cursor.getString(cursor.getColumnIndex("intent"));
			data.screen     = cursor.getInt(cursor.getColumnIndex("screen"));
			data.itemType   = cursor.getInt(cursor.getColumnIndex("itemType"));
			data.title      = cursor.getString(cursor.getColumnIndex("title"));
			data.iconType   = cursor.getInt(cursor.getColumnIndex("iconType"));
			data.owner      = owner;
			dataList.add(data);
		}
		cursor.close();
		
		} catch (SecurityException e) {
			// A denied provider yields null rather than a partial list, and
			// DataTransfer.transferFolderData turns that null into an empty list.
			dataList = null;
		}
		
		return dataList;
	}

	private List<List<OriginData>> queryHomescreenData() {
		String[]  proj  = null;
		String    where = "container=? and screen=?";
		// max is the highest screen index found, or -1 when nothing could be read, in which case
		// the method returns null.
		int       max   = queryMaxScreen("-100");
		List<List<OriginData>> homescreenList = null;
		
		if (max >= 0) {
			homescreenList = new ArrayList<List<OriginData>>();
			// Screens 0 through max are each queried, so a screen index with no rows still gets an
			// empty list and list position matches screen number; for example, max 2 gives three
			// lists.
			for (int i = 0; i <= max; i++) {
				List<OriginData> dl = new ArrayList<OriginData>();
				String[] args = {"-100", ""+i};
				try {
				
				Cursor cursor = cr.query(uri, proj, where, args, null);
				while (cursor.moveToNext()) {
					OriginData data = new OriginData();
					data.id         = cursor.getInt(cursor.getColumnIndex("_id"));
					data.cellX      = cursor.getInt(cursor.getColumnIndex("cellX"));
					data.cellY      = cursor.getInt(cursor.getColumnIndex("cellY"));
					data.spanX      = cursor.getInt(cursor.getColumnIndex("spanX"));
					data.spanY      = cursor.getInt(cursor.getColumnIndex("spanY"));
					data.intent     = cursor.getString(cursor.getColumnIndex("intent"));
					data.screen     = cursor.getInt(cursor.getColumnIndex("screen"));
					data.itemType   = cursor.getInt(cursor.getColumnIndex("itemType"));
					data.title      = cursor.getString(cursor.getColumnIndex("title"));
					data.iconType   = cursor.getInt(cursor.getColumnIndex("iconType"));
					data.owner      = "viewport";
					dl.add(data);
				}
				
				cursor.close();
				
				homescreenList.add(dl);
				
				} catch (SecurityException e) {
					// One denied query discards the screens already collected and ends the loop.
					homescreenList = null;
					break;
				}
			}
		}
		
		return homescreenList;
	}

	private List<List<OriginData>> queryDockData() {
		String[]  proj  = null;
		String    where = "container=? and cellX between ? and ?";
		int       max   = queryMaxScreen("-200");
		List<List<OriginData>> dockList = null;
		
		if (max >= 0) {
			dockList = new ArrayList<List<OriginData>>();
			for (int i = 0; i <= max; i++) {
				List<OriginData> dl = new ArrayList<OriginData>();
				// Dock page i covers cellX from i*MAX_COUNT to (i+1)*MAX_COUNT-1 inclusive, since
				// SQL between includes both ends; with MAX_COUNT 5, page 1 takes cellX 5 to 9.
				String[] args = {"-200", ""+i*LConfig.Dock.MAX_COUNT, ""+((i+1)*LConfig.Dock.MAX_COUNT-1)};
				try {
				
				Cursor  cursor  = cr.query(uri, proj, where, args, null);
				
				while (cursor.moveToNext()) {
					OriginData data = new OriginData();
					
					String titile = cursor.getString(cursor.getColumnIndex("title"));
					// A row with this title becomes a placeholder that carries only cellX, its
					// page and the title DrarevanAllApp, which DataTransfer.transfer recognises
					// and rebuilds as its own all-apps button.
					if ("Launcher Actions".equals(titile)) {
						data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
						data.title = "DrarevanAllApp";
						data.screen = data.cellX/LConfig.Dock.MAX_COUNT;
						dl.add(data);
						continue;
					}
					
					data.id         = cursor.getInt(cursor.getColumnIndex("_id"));
					data.cellX      = cursor.getInt(cursor.getColumnIndex("cellX"));
					data.cellY      = cursor.getInt(cursor.getColumnIndex("cellY"));
					data.spanX      = cursor.getInt(cursor.getColumnIndex("spanX"));
					data.spanY      = cursor.getInt(cursor.getColumnIndex("spanY"));
					data.intent     = cursor.getString(cursor.getColumnIndex("intent"));
					// The page comes from cellX rather than the screen column, matching the range
					// the rows were selected by above.
					data.screen     = data.cellX/LConfig.Dock.MAX_COUNT;
					data.itemType   = cursor.getInt(cursor.getColumnIndex("itemType"));
					data.title      = cursor.getString(cursor.getColumnIndex("title"));
					data.iconType   = cursor.getInt(cursor.getColumnIndex("iconType"));
					data.owner      = "dock";
					dl.add(data);
				}
				
				// Orders each dock page left to right by cellX, since the query asks for no sort
				// order.
				Collections.sort(dl, new Comparator<OriginData>() {

					@Override
					public int compare(OriginData lhs, OriginData rhs) {
						
						return lhs.cellX - rhs.cellX;
					}
				});
				
				cursor.close();
				
				dockList.add(dl);
				
				} catch (SecurityException e) {
					dockList = null;
					break;
				}
			}
		}
		
		return dockList;
	}
	
	/**
	 * Takes the container id as a string and handles only "-100" and "-200"; any other value
	 * returns -1 at once.
	 */
	private int queryMaxScreen(String where) {
		
		int max = -1;
		if ("-100".equals(where)) {
			String[]  proj  = {"Max(screen) as maxid"};
			String    selection = "container=?";
			String[]  selectionArgs = {where};
			try {
			Cursor    cursor = cr.query(uri, proj, selection, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// The aggregate is read through the alias maxid, and max stays -1 when the
					// query throws SecurityException or the cursor is null or returns no row.
					max = cursor.getInt(cursor.getColumnIndex("maxid"));
				}
				cursor.close();
			}
			} catch (SecurityException e) {
				
			}
			
		} else if ("-200".equals(where)) {
			String[]  proj  = {"Max(cellX) as maxid"};
			String    selection = "container=?";
			String[]  selectionArgs = {where};
			try {
			Cursor    cursor = cr.query(uri, proj, selection, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					max = cursor.getInt(cursor.getColumnIndex("maxid"));
				}
				cursor.close();
			}
			
			// Converts the largest dock cellX into a page index; for example, cellX 7 with
			// MAX_COUNT 5 gives page 1.
			if (max >= 0) max = max/LConfig.Dock.MAX_COUNT;
			} catch (SecurityException e) {
			}
			
		}
		
		return max;
	}

}
