/*
 * Reads a launcher's favorites table through a content provider and turns its rows into OriginData
 * lists grouped by page. Home screen rows (container -100) are grouped by screen number, from 0 up
 * to the highest screen found. Dock rows (container -101) are grouped into up to five pages, each
 * a band of screen values such as 0–5 or 100–105, renumbered 0 to 4. Each query method first calls
 * queryMaxScreen to decide how many pages to read, and folder contents are read by using the
 * folder's id as the container. A SecurityException makes the affected method return null instead
 * of partial data.
 */
package com.drarevan.launcher.datatransfer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ApexTransfer implements ITransfer {
	private ContentResolver cr;
	private String authority = "com.anddoes.launcher.settings";
	private Uri  uri;
	
	ApexTransfer(Context context) {
		cr = context.getContentResolver();
		// Every query in this class goes against this one favorites URI.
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
	
	private List<List<OriginData>> queryHomescreenData() {
		String[]  proj  = null;
		String    where = "container=? and screen=?";
		// The highest home screen number decides how many per-screen lists are built; a negative
		// result, as when the lookup was refused, skips the loop and returns null.
		int       max   = queryMaxScreen("-100");
		List<List<OriginData>> homescreenList = null;
		
		if (max >= 0) {
			homescreenList = new ArrayList<List<OriginData>>();
			// Each index from 0 to max gets its own list, so a screen with no rows still appears
			// as an empty list and list position equals screen number.
			for (int i = 0; i <= max; i++) {
				List<OriginData> dl = new ArrayList<OriginData>();
				String[] args = {"-100", ""+i};
				
				try {
				
				// The arguments bind container -100 and the current screen, so this cursor holds
				// only the items placed on screen i.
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
					// Home screen items are tagged "viewport"; dock items get "dock" and folder
					// items get the caller's owner.
					data.owner      = "viewport";
					dl.add(data);
				}
				
				cursor.close();
				
				homescreenList.add(dl);
				
				} catch (SecurityException e) {
					// One refused query discards the screens already read and stops the loop, so
					// the caller gets null rather than a partial home screen.
					homescreenList = null;
					break;
				}
			}
		}
		
		return homescreenList;
	}

	private List<List<OriginData>> queryDockData() {
		String[]  proj  = null;
		// The dock stores each page as a band of screen values, so rows are selected by a range
		// instead of one screen number.
		String    where = "container=? and screen between ? and ?";
		int       max   = queryMaxScreen("-101");
		List<List<OriginData>> dockList = null;
		
		if (max >= 0) {
			dockList = new ArrayList<List<OriginData>>();
			for (int i = 0; i <= max; i++) {
				List<OriginData> dl = new ArrayList<OriginData>();
				String[] args = null;
				// Page index to band: 0→0–5, 1→100–105, 2→1000–1005, 3→200–205, 4→1100–1105;
				// queryMaxScreen gives at most 4 for the dock, so args is always set here.
				switch (i) {
				case 0:
					args = new String[]{"-101", "0", "5"};
					break;
				
				case 1:
					args = new String[]{"-101", "100", "105"};
					break;
					
				case 2:
					args = new String[]{"-101", "1000", "1005"};
					break;
					
				case 3:
					args = new String[]{"-101", "200", "205"};
					break;
					
				case 4:
					args = new String[]{"-101", "1100", "1105"};
					break;
				}
				
				try {
				
				Cursor  cursor  = cr.query(uri, proj, where, args, null);
				
				while (cursor.moveToNext()) {
					OriginData data = new OriginData();
					
					String intent = cursor.getString(cursor.getColumnIndex("intent"));
					// An entry whose intent carries the app drawer action becomes a placeholder
					// holding only the "DrarevanAllApp" title, its column and its page; id,
					// intent, spans and owner are not read.
					if (intent != null && !intent.equals("") && intent.contains("S.LAUNCHER_ACTION=APP_DRAWER")) {
						data.title = "DrarevanAllApp";
						data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
						data.screen = cursor.getInt(cursor.getColumnIndex("screen"));
						// Maps the raw screen value back to its page index, e.g. 103 lies in
						// 100–105 and becomes 1; a value outside all five bands is kept as read.
						if (data.screen >= 0 && data.screen <= 5) {
							data.screen = 0;
						} else if (data.screen >= 100 && data.screen <= 105) {
							data.screen = 1;
						} else if (data.screen >= 1000 && data.screen <= 1005) {
							data.screen = 2;
						} else if (data.screen >= 200 && data.screen <= 205) {
							data.screen = 3;
						} else if (data.screen >= 1100 && data.screen <= 1105) {
							data.screen = 4;
						}
						
						dl.add(data);
						// Skips the full field copy below, so the placeholder keeps its own title.
						continue;
					}
					
					data.id         = cursor.getInt(cursor.getColumnIndex("_id"));
					data.cellX      = cursor.getInt(cursor.getColumnIndex("cellX"));
					data.cellY      = cursor.getInt(cursor.getColumnIndex("cellY"));
					data.spanX      = cursor.getInt(cursor.getColumnIndex("spanX"));
					data.spanY      = cursor.getInt(cursor.getColumnIndex("spanY"));
					data.intent     = cursor.getString(cursor.getColumnIndex("intent"));
					data.screen     = cursor.getInt(cursor.getColumnIndex("screen"));
					// Same band-to-page mapping as for the placeholder above.
					if (data.screen >= 0 && data.screen <= 5) {
						data.screen = 0;
					} else if (data.screen >= 100 && data.screen <= 105) {
						data.screen = 1;
					} else if (data.screen >= 1000 && data.screen <= 1005) {
						data.screen = 2;
					} else if (data.screen >= 200 && data.screen <= 205) {
						data.screen = 3;
					} else if (data.screen >= 1100 && data.screen <= 1105) {
						data.screen = 4;
					}
					data.itemType   = cursor.getInt(cursor.getColumnIndex("itemType"));
					data.title      = cursor.getString(cursor.getColumnIndex("title"));
					data.iconType   = cursor.getInt(cursor.getColumnIndex("iconType"));
					data.owner      = "dock";
					dl.add(data);
				}
				
				// Orders each dock page left to right by cellX, so list position follows the
				// column rather than the provider's row order.
				Collections.sort(dl, new Comparator<OriginData>() {
					
					@Override
					public int compare(OriginData lhs, OriginData rhs) {
						
						return lhs.cellX - rhs.cellX;
					}
				});
				
				cursor.close();
				
				dockList.add(dl);
				
				} catch (SecurityException e) {
					// As for home screens, one refused page discards the whole dock result.
					dockList = null;
					break;
				}
			}
		}
		
		return dockList;
	}
	
	/**
	 * Returns the highest page index to read, or -1 when none is found or access is refused. Only
	 * "-100" uses an SQL MAX over screen; any other value is treated as the dock and probed band
	 * by band.
	 */
	private int queryMaxScreen(String where) {
		int max = -1;
		if ("-100".equals(where)) {
			String[]  proj  = {"Max(screen) as maxid"};
			String    selection = "container=?";
			String[]  selectionArgs = {where};
			
			try {
			
			Cursor    cursor = cr.query(uri, proj, selection, selectionArgs, null);
			// A null cursor leaves max at -1, so the caller reads nothing.
			if (cursor == null) {
				return max;
			}
			while (cursor.moveToNext()) {
				// The aggregate query yields one row, whose maxid column is the largest home
				// screen number.
				max = cursor.getInt(cursor.getColumnIndex("maxid"));
			}
			cursor.close();
			
			} catch (SecurityException e) {
				
			}
		} else {
			// Probes stop at the first band with rows, so a SecurityException can only come before
			// any match and leaves max at -1.
			try {
			String[]  proj  = {"screen"};
			String    selection = "container=? and screen between ? and ?";
			String[]  selectionArgs = null;
			Cursor    cursor = null;
			boolean   get    = false;
			
			// dock pages are probed from the highest screen range down
			if (!get) {
				// Probing goes by page index, not raw value: 1100–1105 (page 4) is tried before
				// 200–205 (page 3). The first band with a row sets max, e.g. rows only in 0–5 and
				// 100–105 give max 1.
				selectionArgs = new String[]{where, "1100", "1105"};
				cursor = cr.query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToNext()) {
					max = 4;
					get = true;
					cursor.close();
				}
			}
			
			if (!get) {
				selectionArgs = new String[]{where, "200", "205"};
				cursor = cr.query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToNext()) {
					max = 3;
					get = true;
					cursor.close();
				}
			}
			
			if (!get) {
				selectionArgs = new String[]{where, "1000", "1005"};
				cursor = cr.query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToNext()) {
					max = 2;
					get = true;
					cursor.close();
				}
			}
			
			if (!get) {
				selectionArgs = new String[]{where, "100", "105"};
				cursor = cr.query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToNext()) {
					max = 1;
					get = true;
					cursor.close();
				}
			}
			
			if (!get) {
				selectionArgs = new String[]{where, "0", "5"};
				cursor = cr.query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToNext()) {
					max = 0;
					cursor.close();
				}
			}
			
			} catch (SecurityException e) {
				
			}
		}
		
		return max;
	}

	@Override
	public List<OriginData> otherFolderData(int id, String owner) {
		String[] proj  = null;
		String   where = "container=?";
		// Folder children have the folder's _id as their container, so this selects the items
		// inside folder id.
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
			// Items carry the caller's owner rather than a fixed tag.
			data.owner      = owner;
			dataList.add(data);
		}
		cursor.close();
		
		} catch (SecurityException e) {
			// A refused query yields null, while a folder with no items yields an empty list.
			dataList = null;
		}
		
		return dataList;
	}

}
