/*
 * Opens the shared database file and, on first creation, runs the single CREATE statement its
 * caller passed in. On a version upgrade it drops the caller's table and the kccallrecord table,
 * then recreates only the caller's table.
 */
package com.uu.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "kc2011b.db";
	/**
	 * Raising this triggers onUpgrade on existing installs, which drops tables and loses their
	 * rows.
	 */
	private static final int DATABASE_VERSION = 9;
	private Context mcontext = null;
	private String msql = null;
	private String mtable = null;

	public DatabaseHelper(Context context, String sql, String table) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mcontext = context;
		msql = sql;
		mtable = table;
		Log.i(TAG, "DatabaseHelper construct....");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			Log.i(TAG, "creat msql=" + msql);
			db.execSQL(msql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);
		if(newVersion>oldVersion){
			try {
				Log.i(TAG, "onUpgrade....mtable=" + mtable);
				// Both drops share one try block, so if the caller's table does not exist,
				// kccallrecord is not dropped.
				db.execSQL("DROP TABLE " + mtable);
				Log.i(TAG, "onUpgrade....mtable=kccallrecord");
				db.execSQL("DROP TABLE " + "kccallrecord");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs even when newVersion is not higher, re-executing the caller's CREATE statement.
		onCreate(db);
	}
}
