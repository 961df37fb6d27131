/*
 * Reads another launcher's home screen, dock and folder rows from its favorites content provider
 * and copies each row into an OriginData. The home screen and dock reads first call queryMaxScreen
 * for the highest screen number in their container (-100 for home, -101 for dock). They then query
 * screens 0 through that maximum one at a time, giving one list per screen. Folder reads filter on
 * the container column alone. A SecurityException from the provider makes each public read return
 * null.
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

/**
 * 处理原始数据novalauncher专属
 * 
 */
class NovaTransfer implements ITransfer {

	/**
	 * Set once in the constructor; every query goes through this resolver.
	 */
	private ContentResolver cr = null;
	private String authority = "com.teslacoilsw.launcher.settings";
	/**
	 * All queries target this single favorites table and are told apart only by the container and
	 * screen values they filter on.
	 */
	private Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");

	NovaTransfer(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * The outer list is indexed by screen number from 0; it is null when queryMaxScreen gives a
	 * negative value or access is refused.
	 */
	@Override
	public List<List<OriginData>> otherHomescreenData() {
		return queryHomescreenData();
	}

	@Override
	public List<List<OriginData>> otherDockData() {
		return queryDockData();
	}

	/**
	 * Each inner list holds one dock screen, sorted by cellX; the drawer button becomes a
	 * placeholder and other rows get owner "dock".
	 */
	private List<List<OriginData>> queryDockData() {
		String[] projection = null;
		String selection = "container=? and screen=?";
		List<List<OriginData>> dockList = null;
		int maxScreen = queryMaxScreen("-101");
		if (maxScreen >= 0) {
			dockList = new ArrayList<List<OriginData>>();
			for (int screen = 0; screen <= maxScreen; screen++) {
				List<OriginData> dl = new ArrayList<OriginData>();
				// Selection arguments are bound as text, so screen 2 becomes {"-101", "2"}.
				String[] selectionArgs = { "-101", "" + screen };
				try {
					Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
					while (cursor.moveToNext()) {
						OriginData data = new OriginData();
						// Nova's own app drawer button becomes the all-apps placeholder
						if (cursor.getString(cursor.getColumnIndex("intent")) != null
								&& !cursor.getString(cursor.getColumnIndex("intent")).equals("")
								&& cursor.getString(cursor.getColumnIndex("intent")).contains("S.LAUNCHER_ACTION=APP_DRAWER")) {
							// Only title, cellX and screen are set for the placeholder; id,
							// intent, spans, type and owner are left unset.
							data.title = "DrarevanAllApp";
							data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
							data.screen = cursor.getInt(cursor.getColumnIndex("screen"));
							dl.add(data);
							continue;
						} else {
							data.id = cursor.getInt(cursor.getColumnIndex("_id"));
							data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
							data.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
							data.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
							data.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
							data.intent = cursor.getString(cursor.getColumnIndex("intent"));
							data.screen = cursor.getInt(cursor.getColumnIndex("screen"));
							data.itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
							data.title = cursor.getString(cursor.getColumnIndex("title"));
							data.iconType = cursor.getInt(cursor.getColumnIndex("iconType"));
							data.owner = "dock";
							dl.add(data);
						}
					}
					// Orders the dock left to right, placeholder included; rows with cellX 3, 0, 1
					// come out as 0, 1, 3.
					Collections.sort(dl, new Comparator<OriginData>() {
						@Override
						public int compare(OriginData lhs, OriginData rhs) {
							return lhs.cellX - rhs.cellX;
						}
					});
					cursor.close();
					dockList.add(dl);
				} catch (SecurityException e) {
					// Returning here discards screens already collected, so callers get null
					// rather than a partial result.
					return null;
				}
			}
		}
		return dockList;
	}

	/**
	 * Same per-screen loop as queryDockData but for container -100, with no sorting, so rows keep
	 * the provider's order.
	 */
	private List<List<OriginData>> queryHomescreenData() {
		String[] projection = null;
		String selection = "container=? and screen=?";
		List<List<OriginData>> homescreenList = null;
		int maxScreen = queryMaxScreen("-100");
		if (maxScreen >= 0) {
			homescreenList = new ArrayList<List<OriginData>>();
			for (int screen = 0; screen <= maxScreen; screen++) {
				List<OriginData> dl = new ArrayList<OriginData>();
				String[] selectionArgs = { "-100", "" + screen };
				try {
					Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
					while (cursor.moveToNext()) {
						OriginData data = new OriginData();
						data.id = cursor.getInt(cursor.getColumnIndex("_id"));
						data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
						data.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
						// items outside a 10x10 grid are skipped
						if (data.cellX >= 10 || data.cellY >= 10) {
							// For example, a row at cellX 10, cellY 0 is dropped even though its
							// screen is valid.
							continue;
						} else {
							data.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
							data.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
							data.intent = cursor.getString(cursor.getColumnIndex("intent"));
							data.screen = cursor.getInt(cursor.getColumnIndex("screen"));
							data.itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
							data.title = cursor.getString(cursor.getColumnIndex("title"));
							data.iconType = cursor.getInt(cursor.getColumnIndex("iconType"));
							data.owner = "viewport";
							dl.add(data);
						}
					}
					cursor.close();
					homescreenList.add(dl);
				} catch (SecurityException e) {
					return null;
				}
			}
		}
		return homescreenList;
	}

	/**
	 * Returns the largest screen value among rows in the given container, or -1 if the cursor is
	 * null, access is refused or no row is read.
	 */
	private int queryMaxScreen(String where) {
		// The aggregate is aliased so its column can be found by the name "maxid" below.
		String[] projection = { "Max(screen) as maxid" };
		String selection = "container=?";
		String[] selectionArgs = { where };
		int maxScreen = -1;
	
			try {
				Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
				if (cursor == null) {
					return -1;
				}
				// The aggregate yields a single row; if there were several, the last value read
				// would win.
				while (cursor.moveToNext()) {
					maxScreen = cursor.getInt(cursor.getColumnIndex("maxid"));
				}
				cursor.close();
			} catch (SecurityException e) {
				return -1;
			}
		return maxScreen;
	}

	/**
	 * Returns every row whose container equals screenId, tagged with the caller's owner, in the
	 * provider's order and with no grid filtering. The result is empty when nothing matches and
	 * null on a SecurityException.
	 */
	@Override
	public List<OriginData> otherFolderData(int screenId, String owner) {
		String[] projection = null;
		String selection = "container=?";
		// For example, screenId 42 selects the rows whose container is "42".
		String[] selectionArgs = { screenId + "" };
		List<OriginData> dataList = new ArrayList<OriginData>();
		try {
			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
			while (cursor.moveToNext()) {
				OriginData data = new OriginData();
				data.id = cursor.getInt(cursor.getColumnIndex("_id"));
				data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
				data.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
				data.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
				data.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
				data.intent = cursor.getString(cursor.getColumnIndex("intent"));
				data.screen = cursor.getInt(cursor.getColumnIndex("screen"));
				data.itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
				data.title = cursor.getString(cursor.getColumnIndex("title"));
				data.iconType = cursor.getInt(cursor.getColumnIndex("iconType"));
				data.owner = owner;
				dataList.add(data);
			}
			cursor.close();
		} catch (SecurityException e) {
			return null;
		}
		return dataList;
	}

}
