/*
 * Opens one SQLite database through a SQLiteOpenHelper and creates every table with CREATE TABLE
 * IF NOT EXISTS each time the database is opened. Reads, inserts, updates and deletes run on the
 * caller's thread. execSQLCmd either runs a statement at once or queues it on a single background
 * thread, which runs queued statements in the order they were given. closeDB queues the close
 * behind those statements and then shuts the executor down, so any later asynchronous command is
 * rejected by the executor.
 */
package com.drarevan.launcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SQL of the launcher database drarevan_launcher.db. */
public abstract class ASqlExecutor implements ISqlExecutor {
	private static final String DATABASE_NAME = "drarevan_launcher.db";
	/**
	 * onUpgrade does nothing, so raising this number creates new tables only through onOpen;
	 * tables that already exist keep their old columns.
	 */
	private static final int DATABASE_VERSION = 1;

	// columns of the item tables, in this order: backups copy homescreen with "select *"
	private static final String ITEM_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, activityName TEXT,"
			+ " cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, appWidgetId INTEGER, owner TEXT,"
			+ " folderId INTEGER, pageId INTEGER, itemType TEXT, title TEXT, intent TEXT, shortcutIcon BLOB,"
			+ " preInstalled INTEGER, isHidden INTEGER";

	/**
	 * Passing the application context keeps the helper from holding on to an Activity; the file is
	 * opened on the first getReadableDatabase or getWritableDatabase call.
	 */
	private final SQLiteOpenHelper mHelper;
	// commands that are not run at once are run here, one after the other
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	protected ASqlExecutor(Context context) {
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// the tables are made in onOpen
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				// the search provider may have created the file first, version 1 without tables
				createTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private static void createTables(SQLiteDatabase db) {
		// homescreen and allapp share the same column list, so rows can be copied between them
		// column for column.
		db.execSQL("CREATE TABLE IF NOT EXISTS homescreen (" + ITEM_COLUMNS + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS allapp (" + ITEM_COLUMNS + ")");
		// tabId and tabName come after the shared columns, so the shared columns keep the same
		// positions as in the other item tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS customtab (" + ITEM_COLUMNS + ", tabId INTEGER, tabName TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS recentapp (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT,"
				+ " activityName TEXT, intent TEXT, lastRunTime INTEGER, runCount INTEGER, shortcutIcon BLOB, isHidden INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS quicklauncher (_id INTEGER PRIMARY KEY AUTOINCREMENT, quickSeat INTEGER,"
				+ " title TEXT, intent TEXT, itemType TEXT, quickIcon BLOB, quickSettingsStyle INTEGER)");
		// id is the primary key, so a second insert with the same id fails instead of adding a
		// row.
		db.execSQL("CREATE TABLE IF NOT EXISTS pinyin (id TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS backupDataTableList (tableName TEXT)");
	}

	public Cursor rawQuery(String sql) {
		// No selection arguments are passed, so any values must already be written into sql; the
		// caller owns the returned Cursor and must close it.
		return mHelper.getReadableDatabase().rawQuery(sql, null);
	}

	@Override
	public void execSQLCmd(final String sql, boolean sync) {
		if (sync) {
			// A synchronous command does not wait for asynchronous ones that are still queued, so
			// it can run before them.
			mHelper.getWritableDatabase().execSQL(sql);
		} else {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// An exception thrown here is raised on the executor thread, not on the thread
					// that queued the command.
					mHelper.getWritableDatabase().execSQL(sql);
				}
			});
		}
	}

	public long insertCmd(String table, ContentValues values) {
		// Returns the new row id, or -1 if the insert failed.
		return mHelper.getWritableDatabase().insert(table, null, values);
	}

	public int updateCmd(String table, ContentValues values, String whereClause) {
		// Returns the number of rows changed; a null whereClause updates every row of the table.
		return mHelper.getWritableDatabase().update(table, values, whereClause, null);
	}

	/**
	 * Returns the number of rows removed; a null whereClause empties the table.
	 */
	public int deleteCmd(String table, String whereClause) {
		return mHelper.getWritableDatabase().delete(table, whereClause, null);
	}

	/** Closes the database once the queued commands have run. */
	@Override
	public void closeDB() {
		// The close is queued rather than run at once, so statements already queued still find the
		// database open.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mHelper.close();
			}
		});
		mExecutor.shutdown();
	}
}
