/*
 * Reads and writes launcher tables (homescreen, allapp, customtab, quicklauncher, recentapp,
 * pinyin) by building SQL strings and running them through the shared SqlExecutor's rawQuery or
 * execSQLCmd. Methods that return a Cursor hand it open to the caller, who must close it. Helpers
 * that reduce a query to an int, boolean, String or Bitmap close their own cursor. insertData,
 * updateData and deleteData dispatch on the table name to private per-table builders. closeDB ends
 * the shared executor, so a DatabaseService built afterwards gets a fresh one while this object
 * keeps its old reference.
 */
package com.drarevan.launcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DatabaseService {
	/**
	 * Fetched once in the constructor; every query and command on this object goes through it.
	 */
	private SqlExecutor mSqlExecutor;

	public DatabaseService(Context context) {
		mSqlExecutor = SqlExecutor.getInstance(context);
	}

	/**
	 * The table name is concatenated unquoted, so it must be an actual table name, not user text.
	 */
	public final synchronized Cursor loadEntireData(String tableName) {
		String sql = "select * from " + tableName;
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	/**
	 * Not synchronized, unlike most readers here. Values sit in single quotes with embedded quotes
	 * doubled, so a'b is sent as 'a''b'. A null value is concatenated as the text null, giving
	 * packageName = 'null', which matches that literal text and not SQL NULL.
	 */
	public final Cursor loadData(String tableName, String packageName,
			String activityName) {
		String sql = "select * from " + tableName + " where packageName = '"
				+ escapeQuote(packageName, "'") + "' and activityName = '"
				+ escapeQuote(activityName, "'") + "'";
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized Cursor loadDataInAllAppPage(int pageId) {
		String sql = "select * from allapp where pageId = " + pageId;
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized Cursor loadDataInViewportPage(int pageId) {
		// Keeps only viewport rows whose folderId is negative on the given page.
		String sql = "select * from homescreen where owner = 'viewport' and folderId < 0  and pageId = "
				+ pageId;
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized Cursor loadDataInDock() {
		// Rows come back in ascending cellX order, so the cursor walks dock slots by column.
		String sql = "select * from homescreen where owner = 'dock' order by cellX";
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized Cursor loadDataInFolder(int folderId) {
		String sql = "select * from homescreen where folderId = " + folderId;
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized Cursor loadDataInCustomTab(int tabId) {
		String sql = "select * from customtab where tabId = " + tabId;
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized Cursor loadDataInCustomTabWithDataId(int _id) {
		String sql = "select * from customtab where _id = " + _id;
		Cursor result = mSqlExecutor.rawQuery(sql);
		return result;
	}

	public final synchronized int getMaxTabId(String tableName) {
		// An aggregate without GROUP BY always yields exactly one row, so -1 survives only when
		// rawQuery returns null; the loop body runs once.
		int maxid = -1;
		String sql = "select Max(tabId) as maxid from " + tableName;
		Cursor result = mSqlExecutor.rawQuery(sql);
		if (result != null) {
			while (result.moveToNext()) {
				maxid = result.getInt(result.getColumnIndex("maxid"));
			}
			result.close();
		}
		return maxid;
	}
	
	public final synchronized int getMaxPageIdInCustomTab(int tabId) {
		int maxid = -1;
		// Same pattern as getMaxTabId, limited to the one tab's rows.
		String sql = "select Max(pageId) as maxid from customtab where  tabId = " +tabId;
		Cursor result = mSqlExecutor.rawQuery(sql);
		if (result != null) {
			while (result.moveToNext()) {
				maxid = result.getInt(result.getColumnIndex("maxid"));
			}
			result.close();
		}
		return maxid;
	}

	public final synchronized int getMaxPageId(String tableName) {
		int maxid = -1;
		// Only viewport rows count; dock or other owners are ignored.
		String sql = "select Max(pageId) as maxid from " + tableName
				+ " where owner = 'viewport'";
		Cursor result = mSqlExecutor.rawQuery(sql);
		if (result != null) {
			while (result.moveToNext()) {
				maxid = result.getInt(result.getColumnIndex("maxid"));
			}
			result.close();
		}
		return maxid;
	}

	public final boolean checkDataExistOrNot(int _id, String tableName) {
		boolean bool = false;
		// count always gives one row, so the result is true exactly when some row has this _id,
		// and false also when the cursor is null.
		String sql = "select count(_id) as num from " + tableName
				+ " where _id = " + _id;
		Cursor result = mSqlExecutor.rawQuery(sql);
		if (result != null) {
			while (result.moveToNext()) {
				int num = result.getInt(0);
				if (num > 0) {
					bool = true;
				} else {
					bool = false;
				}
			}
			result.close();
		}
		return bool;
	}

	// Doubles the given quote character so the value can sit inside a quoted SQL literal.
	private static String escapeQuote(String value, String quote) {
		// Null passes through and later prints as null in the SQL. Example: O"Neil with quote "
		// becomes O""Neil.
		return value == null ? null : value.replace(quote, quote + quote);
	}

	private long insertHomeScreen(ContentValues cv) {
		return mSqlExecutor.insertCmd("homescreen", cv);
	}

	private long insertAllApp(ContentValues cv) {
		return mSqlExecutor.insertCmd("allapp", cv);
	}

	// Skips identical entries; otherwise replaces whatever occupies the same seat.
	private long insertQuickLauncher(ContentValues cv) {
		// Matches on all four fields at once; any field that differs counts as a new entry.
		String sql = "select * from quicklauncher where title = \""
				+ escapeQuote(cv.getAsString("title"), "\"") + "\" and itemType = \""
				+ escapeQuote(cv.getAsString("itemType"), "\"") + "\" and intent = \""
				+ escapeQuote(cv.getAsString("intent"), "\"") + "\" and quickSettingsStyle = \""
				+ escapeQuote(cv.getAsString("quickSettingsStyle"), "\"") + "\"";
		Cursor result = mSqlExecutor.rawQuery(sql);
		// At least one matching row means the same entry is already stored, so nothing is written
		// and -1 is returned.
		boolean exists = result.moveToFirst();
		result.close();
		if (!exists) {
			// Clears whatever holds the target quickSeat first, so after the insert that seat
			// holds just the new entry.
			sql = "delete from quicklauncher where quickSeat = "
					+ cv.getAsInteger("quickSeat");
			mSqlExecutor.execSQLCmd(sql, true);
			return mSqlExecutor.insertCmd("quicklauncher", cv);
		}
		return -1;
	}

	private long insertCustomTab(ContentValues cv) {
		return mSqlExecutor.insertCmd("customtab", cv);
	}

	private long insertRecentApp(ContentValues cv) {
		return mSqlExecutor.insertCmd("recentapp", cv);
	}

	/**
	 * Returns insertCmd's result, or -1 for an unknown table or a skipped quicklauncher duplicate.
	 */
	public final synchronized long insertData(String tableName, ContentValues cv) {
		if (tableName.equals("homescreen")) {
			return insertHomeScreen(cv);
		}
		if (tableName.equals("allapp")) {
			return insertAllApp(cv);
		}
		if (tableName.equals("quicklauncher")) {
			return insertQuickLauncher(cv);
		}
		if (tableName.equals("customtab")) {
			return insertCustomTab(cv);
		}
		if (tableName.equals("recentapp")) {
			return insertRecentApp(cv);
		}
		return -1;
	}

	private int updateHomeScreen(ContentValues cv, int _id, boolean isFolder) {
		int result = 0;
		// spanX and spanY are written only when present in cv; the other columns are always set,
		// and a missing key becomes null. Example: cellX 2, cellY 1, owner dock, pageId 0,
		// folderId -1, _id 7 gives update homescreen set cellX=2, cellY=1, owner='dock', pageId=0,
		// folderId=-1 where _id=7.
		String sql = "update homescreen set " + "cellX="
				+ cv.getAsInteger("cellX") + ", " + "cellY="
				+ cv.getAsInteger("cellY") + ", "
				+ (cv.getAsInteger("spanX") != null ? "spanX=" + cv.getAsInteger("spanX") + ", " : "")
				+ (cv.getAsInteger("spanY") != null ? "spanY=" + cv.getAsInteger("spanY") + ", " : "")
				+ "owner='"
				+ escapeQuote(cv.getAsString("owner"), "'") + "', " + "pageId="
				+ cv.getAsInteger("pageId") + ", " + "folderId="
				+ cv.getAsInteger("folderId") + " where _id=" + _id;

		// For a folder, its member rows (folderId equal to cv's _id, not the _id parameter) take
		// the new owner before the folder row itself moves.
		if (isFolder) {
			String folderSql = "update homescreen set " + "owner='"
					+ escapeQuote(cv.getAsString("owner"), "'") + "'" + " where folderId="
					+ cv.getAsInteger("_id");
			mSqlExecutor.execSQLCmd(folderSql, false);
		}

		mSqlExecutor.execSQLCmd(sql, false);
		// No row count is read back; 0 is returned whatever the statement does.
		return result;
	}

	private int updateAllApp(ContentValues cv, int _id, boolean isFolder) {
		int result = 0;
		String sql = "update allapp set " + "cellX="
				+ cv.getAsInteger("cellX") + ", " + "cellY="
				+ cv.getAsInteger("cellY") + ", " + "owner='"
				+ escapeQuote(cv.getAsString("owner"), "'") + "', " + "pageId="
				+ cv.getAsInteger("pageId") + ", " + "folderId="
				+ cv.getAsInteger("folderId") + " where _id=" + _id;
		mSqlExecutor.execSQLCmd(sql, false);
		return result;
	}

	private int updateCustomTab(ContentValues cv, int _id, boolean isFolder) {
		int result = 0;
		// Rewrites the tab, name, cell, hidden flag and page of one customtab row.
		String sql = "update customtab set tabId ="
				+ cv.getAsInteger("tabId") + ", tabName = '"
				+ escapeQuote(cv.getAsString("tabName"), "'") + "', cellX="
				+ cv.getAsInteger("cellX") + ", cellY="
				+ cv.getAsInteger("cellY") + ", isHidden="
				+ cv.getAsInteger("isHidden") + ", pageId="
				+ cv.getAsInteger("pageId") + " where _id=" + _id;
		mSqlExecutor.execSQLCmd(sql, false);
		return result;
	}

	/**
	 * Every branch returns 0, so the result carries no success information.
	 */
	public final synchronized int updateData(String tableName,
			ContentValues cv, int _id, boolean isFolder) {
		if (tableName.equals("homescreen")) {
			return updateHomeScreen(cv, _id, isFolder);
		}
		if (tableName.equals("allapp")) {
			return updateAllApp(cv, _id, isFolder);
		}
		if (tableName.equals("customtab")) {
			return updateCustomTab(cv, _id, isFolder);
		}
		return 0;
	}

	public final synchronized int updateRecentApp(ContentValues cv, int _id) {
		int result = 0;
		// runCount is read as a string and inserted unquoted, so it must hold numeric text.
		String sql = "update recentapp set lastRunTime = "
				+ cv.getAsLong("lastRunTime") + ", runCount = "
				+ cv.getAsString("runCount") + " where _id = " + _id;
		mSqlExecutor.execSQLCmd(sql, false);
		return result;
	}

	private int deleteHomeScreen(ContentValues cv, boolean isFolder) {
		int result = 0;
		// The row is removed only if _id, packageName and activityName all match.
		String sql = "delete from homescreen where _id ="
				+ cv.getAsInteger("_id") + " and packageName='"
				+ escapeQuote(cv.getAsString("packageName"), "'") + "' and activityName='"
				+ escapeQuote(cv.getAsString("activityName"), "'") + "'";

		// Folder members (folderId equal to the folder's _id) are deleted before the folder row.
		if (isFolder) {
			String folderSql = "delete from homescreen where folderId = "
					+ cv.getAsInteger("_id");
			mSqlExecutor.execSQLCmd(folderSql, false);
		}

		mSqlExecutor.execSQLCmd(sql, false);
		return result;
	}

	private int deleteAllApp(ContentValues cv, boolean isFolder) {
		int result = 0;
		String sql = "delete from allapp where _id = " + cv.getAsInteger("_id")
				+ " and packageName='" + escapeQuote(cv.getAsString("packageName"), "'")
				+ "' and activityName='" + escapeQuote(cv.getAsString("activityName"), "'") + "'";
		mSqlExecutor.execSQLCmd(sql, false);
		return result;
	}

	private int deleteQuickLauncher(ContentValues cv) {
		int result = 0;
		// Deletes by seat alone, whatever entry occupies it.
		String sql = "delete from quicklauncher where quickSeat = "
				+ cv.getAsInteger("quickSeat");
		mSqlExecutor.execSQLCmd(sql, false);
		return result;
	}

	private int deleteCustomTab(ContentValues cv, boolean isFolder) {
		int result = 0;
		String sql = "delete from customtab where _id = "
				+ cv.getAsInteger("_id") + " and packageName='"
				+ escapeQuote(cv.getAsString("packageName"), "'") + "' and activityName='"
				+ escapeQuote(cv.getAsString("activityName"), "'") + "'";
		// Passes true to execSQLCmd, unlike the other table deletes.
		mSqlExecutor.execSQLCmd(sql, true);
		return result;
	}

	/**
	 * Returns 0 for the four known tables and -1 for anything else.
	 */
	public final synchronized int deleteData(String tableName,
			ContentValues cv, boolean isFolder) {
		if (tableName.equals("homescreen")) {
			return deleteHomeScreen(cv, isFolder);
		}
		if (tableName.equals("allapp")) {
			return deleteAllApp(cv, isFolder);
		}
		if (tableName.equals("quicklauncher")) {
			return deleteQuickLauncher(cv);
		}
		if (tableName.equals("customtab")) {
			return deleteCustomTab(cv, isFolder);
		}
		return -1;
	}

	/**
	 * Differs from execSQLCmdSync only in passing false instead of true to the executor.
	 */
	public final synchronized void execSQLCmd(String sql) {
		mSqlExecutor.execSQLCmd(sql, false);
	}
	
	public final synchronized void execSQLCmdSync(String sql) {
		mSqlExecutor.execSQLCmd(sql, true);
	}

	public final synchronized Bitmap loadShortcutIcon(int _id, Context context) {
		Bitmap result = null;
		// If several rows matched, the loop keeps the last decoded icon; no row leaves the result
		// null.
		String sql = "select shortcutIcon from homescreen where _id = " + _id;
		Cursor cursor = mSqlExecutor.rawQuery(sql);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				byte[] iconByte = cursor.getBlob(cursor
						.getColumnIndex("shortcutIcon"));
				// BitmapFactory returns null when the bytes are not a decodable image.
				result = BitmapFactory.decodeByteArray(iconByte, 0,
						iconByte.length);
			}
			cursor.close();
		}
		return result;
	}
	
	public final synchronized boolean checkExistTable(String tableName) {
		boolean result = false;
		// DISTINCT makes getCount 0 or 1, so any row means the table is present.
		String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"	+ escapeQuote(tableName, "'") + "'";
		Cursor cursor = mSqlExecutor.rawQuery(sql);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	public final synchronized boolean checkEmptyTable(String tableName) {
		boolean result = false;
		// count(*) yields one row; true only when it is zero, and false when the cursor is null.
		String sql = "select count(*) from " + tableName;
        Cursor cursor = mSqlExecutor.rawQuery(sql);
        if (cursor != null) {
        	while(cursor.moveToNext()) {
        		if (cursor.getLong(0) == 0) {
        			result = true;
        		}else {
        			result = false;
        		}
        	}
        	cursor.close();
        }
        return result;
	}

	public final synchronized String getPinyin(String id) {
		Cursor mCursor = null;
		String pinyin = null;
		try {
			// Takes the first matching row's name; no match leaves null.
			String sql = "select name from pinyin where id = '" + escapeQuote(id, "'") + "'";
					
			mCursor = mSqlExecutor.rawQuery(sql);
			if (mCursor != null && mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				pinyin = mCursor.getString(mCursor.getColumnIndex("name"));
			}
			
			return pinyin;
		}
		catch (Exception ex)
		{
			// Any exception is printed and null is returned; finally closes the cursor on both
			// paths.
			ex.printStackTrace();
		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
		}
		return pinyin;
	}
	
	/**
	 * Not synchronized; it closes the shared executor for every holder, not only this service.
	 */
	public final void closeDB() {
		mSqlExecutor.closeDB();
	}
}
