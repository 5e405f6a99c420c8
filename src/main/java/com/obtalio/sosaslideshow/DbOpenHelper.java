package com.obtalio.sosaslideshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * Simple database manipulation class for the picture path table
 */
public class DbOpenHelper {

	private static final String TAG = "SoSaSlideshow";
	private Context mCtx;
	private DatabaseHelper mDBHelper;
	/**
	 * Static, so every helper instance shares the handle from the latest open(); closing one
	 * closes it for all.
	 */
	public static SQLiteDatabase mDB;

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pic_path_database.db";
	private static final String DATABASE_TABLE = "pic_path_table";
	private static final String COLUMN_NAME_PIC_PATH = "pic_path";
	
	public DbOpenHelper(Context context) {
		this.mCtx = context;
	}

	/**
	 * Must run before any other method, since they all use mDB.
	 */
	public DbOpenHelper open() throws SQLException {
		mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDB.close();
	}

	/*
	 * Create/Insert the column of data on the database
	 */
	public void insertColumn(String pathUrl) {
		// The path column is UNIQUE, so re-adding a known path is silently skipped instead of
		// throwing; NULL lets _id autoincrement.
		String query = "INSERT OR IGNORE INTO " + DATABASE_TABLE + " VALUES(NULL, ?);";
		mDB.execSQL(query, new Object[] { String.valueOf(pathUrl) });
	}

	/*
	 * Update one column of data on the database with specific ID
	 */
	public boolean updateColumn(long editRowId, String pathUrl) {
		ContentValues args = new ContentValues();
		args.put(COLUMN_NAME_PIC_PATH, pathUrl);
		// Returns true only if at least one row had that _id.
		return mDB.update(DATABASE_TABLE, args, "_id" + "=" + editRowId, null) > 0;
	}

	/*
	 * Delete a column of data, the data is an integer with specific ID
	 */
	public boolean deleteColumn(long rowId) {
		return mDB.delete(DATABASE_TABLE, "_id" + "=" + rowId, null) > 0;
	}

	/**
	 * Deletes by path; with UNIQUE paths this removes at most one row.
	 */
	public boolean deleteColumn(String pathUrl) {
		Log.d(TAG, "deleteColumn : " + pathUrl);
		return mDB.delete(DATABASE_TABLE, COLUMN_NAME_PIC_PATH + "= ?", new String[] { String.valueOf(pathUrl) }) > 0;
	}
	
	/*
	 * Return a cursor over all columns in the database
	 */
	public Cursor getAllColumns() {
		return mDB.query(DATABASE_TABLE, null, null, null, null, null, null);
	}

	/*
	 * Return a cursor over specific column in the database
	 */
	public Cursor getColumn(long rowId) {
		Cursor mCursor = mDB.query(DATABASE_TABLE, null, "_id" + "=" + rowId, null, null, null, null);
		// Positions on the single row when found; an empty cursor is returned unmoved, so callers
		// must check getCount().
		if (mCursor != null && mCursor.getCount() != 0)
			mCursor.moveToFirst();
		return mCursor;
	}

	/*
	 * SQLiteOpenHelper class
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE " + DATABASE_TABLE + " (");
			// UNIQUE on the path is what makes insertColumn's OR IGNORE drop duplicates.
			sb.append("_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME_PIC_PATH + " TEXT UNIQUE");
			sb.append(");");

			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// UPGRADE database as the version increased
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Any version bump drops every stored path and starts with an empty table.
			onCreate(db);
		}
	}
}
