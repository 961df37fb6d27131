/*
 * Serves read-only, case-insensitive substring search over app titles in the SQLite table
 * "allapp", exposed as a ContentProvider. A call to query matches the URI and takes the first
 * selection argument as the search text. getSuggestions then turns that text into a LIKE pattern,
 * and doSearch runs it through a SQLiteQueryBuilder. The database is opened once in onCreate
 * through a process-wide helper singleton and kept in mSearchDB for every later query.
 */
package com.drarevan.launcher.search;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class SearchSuggestionProvider extends ContentProvider {
	private static final int SEARCH_APPS = 0;
	private static final int GET_APP = 1;
	private static final int SEARCH_SUGGEST = 2;
	/**
	 * Identity projection map: SQLiteQueryBuilder accepts only requested columns present here, so
	 * these five are the only ones a query can return. The KEY_ and table constants it reads are
	 * compile-time constants, so declaring them further down does not leave them null here.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	private SQLiteDatabase mSearchDB;
	static final String AUTHORITY = "com.drarevan.launcher.search.SearchSuggestionProvider";
	static final String TAB_NAME = "allapp";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TAB_NAME);
	public static final String KEY_PACKAGENAME = "packageName";
	public static final String KEY_ACTIVITYNAME = "activityName";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SHORTCUTICON = "shortcutIcon";
	public static final String CONTENT_MIME_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.drarevan.launcher.search";
	public static final String CONTENT_MIME_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.drarevan.launcher.search";

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, TAB_NAME, SEARCH_APPS);
		// The "#" segment matches only a numeric last segment, such as allapp/5.
		matcher.addURI(AUTHORITY, TAB_NAME + "/#", GET_APP);
		matcher.addURI(AUTHORITY, TAB_NAME, SEARCH_SUGGEST);
		return matcher;
	}

	private static HashMap<String, String> buildColumnMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(BaseColumns._ID, BaseColumns._ID);
		map.put(KEY_PACKAGENAME, KEY_PACKAGENAME);
		map.put(KEY_ACTIVITYNAME, KEY_ACTIVITYNAME);
		map.put(KEY_TITLE, KEY_TITLE);
		map.put(KEY_SHORTCUTICON, KEY_SHORTCUTICON);
		return map;
	}

	@Override
	public boolean onCreate() {
		// Opens, or on first use creates, the database file; the helper's onCreate makes no
		// tables, so "allapp" must already exist for searches to succeed.
		mSearchDB = SearchOpenHelper.getHelper(getContext()).getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_APPS:
			// Only selectionArgs[0] is used as the search text; the caller's projection, selection
			// and sortOrder are not applied.
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			return getSuggestions(selectionArgs[0]);
		case SEARCH_SUGGEST:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			return getSuggestions(selectionArgs[0]);
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	private Cursor doSearch(String selection, String[] selectionArgs, String[] columns) {
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TAB_NAME);
		builder.setProjectionMap(mColumnMap);
		cursor = builder.query(mSearchDB, columns, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			// An empty result is closed and returned as null, so callers must test for null rather
			// than for a zero count.
			if (!cursor.moveToFirst()) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}

	private Cursor getSuggestions(String query) {
		// Lowercases with the default locale; for example "Cam" becomes the bound pattern "%cam%",
		// which matches the title "Camera" because SQLite LIKE ignores ASCII case.
		query = query.toLowerCase();
		String[] columns = new String[] { BaseColumns._ID, KEY_TITLE, KEY_PACKAGENAME, KEY_ACTIVITYNAME, KEY_SHORTCUTICON };
		String selection = KEY_TITLE + " like ?";
		String[] selectionArgs = new String[] { "%" + query + "%" };
		return doSearch(selection, selectionArgs, columns);
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		// Only the SEARCH_SUGGEST match code gets a type; any other code throws.
		case SEARCH_SUGGEST:
			return CONTENT_MIME_DIR;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	private static class SearchOpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "drarevan_launcher.db";
		private static final int DATABASE_VERSION = 1;
		private static SearchOpenHelper instance;

		public SearchOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Synchronized so that concurrent first calls build one instance; the context passed on
		 * that first call is kept for the life of the process.
		 */
		public static synchronized SearchOpenHelper getHelper(Context context) {
			if (instance == null) {
				instance = new SearchOpenHelper(context);
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
