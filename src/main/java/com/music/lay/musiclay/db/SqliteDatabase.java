/*
 * Wraps one private SQLite file behind synchronized methods, so calls on one instance run one at a
 * time. Every method gets the connection through open(), which reopens it after close(), so
 * callers never manage the connection. createDb should run first, and it builds the schema only
 * while the user version is still 0.
 */
package com.music.lay.musiclay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

/**
 * One SQLite database file of the app. The connection opens on first use and again after close().
 */
public class SqliteDatabase {
	private static final String TAG = "SqliteDatabase";
	private final Context context;
	private final String name;
	private SQLiteDatabase db;

	public SqliteDatabase(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	private synchronized SQLiteDatabase open() {
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		}
		return db;
	}

	// Runs the CREATE statements once, when the database is new (schema version 0)
	public synchronized void createDb(List<String> createStatements) {
		SQLiteDatabase database = open();
		// A nonzero version means the schema already exists. If a statement fails, the whole batch
		// rolls back and the version stays 0, so the next call retries.
		if (database.getVersion() != 0) {
			return;
		}
		database.beginTransaction();
		try {
			for (String sql : createStatements) {
				database.execSQL(sql);
			}
			database.setVersion(1);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// Runs a SELECT; null when it fails
	public synchronized Cursor query(String sql) {
		try {
			// The caller owns the returned cursor and must close it.
			return open().rawQuery(sql, null);
		} catch (SQLException e) {
			Log.e(TAG, "query failed: " + sql, e);
			return null;
		}
	}

	// Returns the new row id, or -1 on failure
	public synchronized long insert(String table, ContentValues values) {
		return open().insert(table, null, values);
	}

	// Returns the number of rows changed
	public synchronized int update(String table, ContentValues values, String where) {
		// A null where clause updates every row.
		return open().update(table, values, where, null);
	}

	// Returns the number of rows deleted; args fill the where clause's ? in order
	public synchronized int delete(String table, String where, String... args) {
		// A null where clause deletes every row.
		return open().delete(table, where, args);
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
