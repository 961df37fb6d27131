/*
 * Reads the Samsung launcher's favorites table through a content provider and converts each row
 * into OriginData for ITransfer callers: one list per home screen, one dock list wrapped in an
 * outer list, and a flat list per folder. The home-screen path asks queryMaxScreen for the highest
 * screen number and then queries screens 0 through it one by one. Dock rows take their order from
 * the screen column and, after sorting, get an all-apps placeholder appended at the end. A
 * SecurityException from any query yields null rather than partial results.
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
 * 处理原始数据 samsunglauncher专属
 * 
 */
class SamsungTransfer implements ITransfer {

	private ContentResolver cr = null;
	private String authority = "com.sec.android.app.launcher.settings";
	/**
	 * Every query in this class uses this URI; only the selection and its arguments change between
	 * methods.
	 */
	private Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");

	SamsungTransfer(Context context) {
		cr = context.getContentResolver();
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
	public List<OriginData> otherFolderData(int containerId, String owner) {
		// A null projection returns all columns, which the named getColumnIndex lookups below
		// depend on.
		String[] projection = null;
		String selection = "container=?";
		// The container id is bound as a string argument, and every row found is tagged with the
		// owner the caller passed in.
		String[] selectionArgs = { containerId + "" };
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

	// 查询桌面数据
	private List<List<OriginData>> queryHomescreenData() {
		String[] projection = null;
		String selection = "container=? and screen=?";
		List<List<OriginData>> homescreenList = null;
		// The highest screen number decides how many per-screen lists are built; -1 leaves the
		// result null.
		int maxScreen = queryMaxScreen("-100");
		if (maxScreen >= 0) {
			homescreenList = new ArrayList<List<OriginData>>();
			// The loop is inclusive, giving one list per screen from 0 to maxScreen, including
			// screens that have no items.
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
					cursor.close();
					homescreenList.add(dl);
				} catch (SecurityException e) {
					// A failure on any screen discards the screens already collected and returns
					// null.
					return null;
				}
			}
		}
		return homescreenList;
	}

	// 查询dock数据
	private List<List<OriginData>> queryDockData() {
		String[] projection = null;
		String selection = "container=?";
		String[] selectionArgs = { "-101" };
		// The dock rows go into a single inner list inside this outer list, matching the nested
		// shape of the home-screen result.
		List<List<OriginData>> dockList = new ArrayList<List<OriginData>>();
		List<OriginData> dl = new ArrayList<OriginData>();
		try {
			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				OriginData data = new OriginData();
				data.id = cursor.getInt(cursor.getColumnIndex("_id"));
				// the dock position is stored in the screen column
				data.cellX = cursor.getInt(cursor.getColumnIndex("screen"));
				data.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
				data.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
				data.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
				data.intent = cursor.getString(cursor.getColumnIndex("intent"));
				// Every dock item is reported on screen 0, since the row's screen value has
				// already been used as cellX.
				data.screen = 0;
				data.itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
				data.title = cursor.getString(cursor.getColumnIndex("title"));
				data.iconType = cursor.getInt(cursor.getColumnIndex("iconType"));
				data.owner = "dock";
				dl.add(data);
			}
			cursor.close();
			// Sorting ascending by cellX happens before the placeholder exists, so it plays no
			// part in the placeholder's position.
			Collections.sort(dl, new Comparator<OriginData>() {
				@Override
				public int compare(OriginData lhs, OriginData rhs) {
					return lhs.cellX - rhs.cellX;
				}
			});
			// placeholder for the all-apps button at the end of the dock
			OriginData data = new OriginData();
			data.title = "DrarevanAllApp";
			// Equal to the number of real dock items; with four items it gets cellX 4, and since
			// it is added after the sort it stays last in the list.
			data.cellX = dl.size();
			data.screen = 0;
			dl.add(data);
		} catch (SecurityException e) {
			return null;
		}
		dockList.add(dl);
		return dockList;
	}

	/**
	 * Queries only the "-100" container; other arguments return -1 straight away. Max over screen
	 * is aliased as maxid so it can be read by name, and the last row read wins.
	 */
	private int queryMaxScreen(String where) {
		String[] projection = { "Max(screen) as maxid" };
		String selection = "container=?";
		String[] selectionArgs = { where };
		int maxScreen = -1;
		if (where.equals("-100")) {
			try {
				Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
				if (cursor == null) {
					return -1;
				}
				while (cursor.moveToNext()) {
					maxScreen = cursor.getInt(cursor.getColumnIndex("maxid"));
				}
				cursor.close();
			} catch (SecurityException e) {
				return -1;
			}
		}
		return maxScreen;
	}
}
