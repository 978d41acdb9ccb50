/*
 * Keeps server messages in the kcmessage table, keyed by message id with a read flag. OpenDatabase
 * must run first: it builds a DatabaseHelper with this table's CREATE statement and opens a
 * writable handle that the other methods use. Before that the handle is null; the query then
 * returns null and the insert, update and close methods swallow the exception. RecordInsert stores
 * or overwrites a message as unread, and RecordSetRead flips its flag.
 */
package com.uu.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseOfKCmessage {

	private DatabaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private final String TAG = "DatabaseOfKCmessage";
	private Context mContext = null;

	private static final String TABLE_NAME = "kcmessage";
	/**
	 * messageid is the primary key, so one row exists per id and replace overwrites it.
	 */
	public static final String CREAT_TABLE = "CREATE TABLE if not exists kcmessage (messagebody TEXT "
			+ " , messageid TEXT PRIMARY KEY, messageuse LONG );";

	public static final String MSGBODY = "messagebody";
	public static final String MSGID = "messageid";
	public static final String MSGUSE = "messageuse";

	public DatabaseOfKCmessage(Context context) {
		mContext = context;
	}

	public void OpenDatabase() {
		try {
			mDatabaseHelper = new DatabaseHelper(mContext, CREAT_TABLE,
					TABLE_NAME);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			// DatabaseHelper.onCreate runs only when the shared file is first created, possibly by
			// a caller with a different table. The IF NOT EXISTS statement here makes sure
			// kcmessage exists either way.
			OpenOrCreatTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void OpenOrCreatTable() {
		try {
			Log.i(TAG, "creat msql=" + CREAT_TABLE);
			mSQLiteDatabase.execSQL(CREAT_TABLE);
		} catch (SQLException e) {
			Log.e(TAG, "Creat exception");
			e.printStackTrace();
		}
	}

	public void CloseDatabase() {
		try {
			mSQLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void GetAllMessage(List contents) {
		contents = new ArrayList();
		Map<String, Object> map;
		Cursor mCursor = RecordQueryAll();
		if (mCursor != null)// 不为空
		{
			Log.i(TAG, "mCursor not=null");
			Integer num = mCursor.getCount();
			mCursor.moveToFirst();
			// For a non-empty cursor, the loop stops once moveToNext steps past the last row,
			// where the position equals the count.
			while (mCursor.getPosition() != num) {
				Log.i(TAG, Integer.toString(mCursor.getPosition()) + " , "
						+ mCursor.getString(mCursor.getColumnIndex(MSGBODY))
						+ " , "
						+ mCursor.getString(mCursor.getColumnIndex(MSGID))
						+ "\n");
				mCursor.moveToNext();
				map = new HashMap<String, Object>();
				map.put("title", MSGBODY);
				map.put("id", MSGID);
				contents.add(map);
			}
			if (mCursor != null)
				mCursor.close();
		} else {
			Log.i(TAG, "mCursor =null");
		}
	}

	/**
	 * Returns null when the query fails, including when OpenDatabase was never called.
	 */
	public Cursor RecordQueryAll() {
		String sql = "SELECT * FROM " + TABLE_NAME;
		try {
			return mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void RecordInsert(String msgbody,String msgID) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(MSGBODY, msgbody);
			cv.put(MSGID, msgID);
			cv.put(MSGUSE, "no");
			Log.i(TAG, "add ContentValues");
			// replace inserts or, on a duplicate messageid, replaces the row. Re-inserting an id
			// therefore updates its body and resets messageuse to "no".
			mSQLiteDatabase.replace(TABLE_NAME, null, cv);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void RecordSetRead(String msgID) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(MSGUSE, "yes");
			Log.i(TAG, "add ContentValues");
			// Matches by id. An unknown id updates zero rows without raising an error.
			mSQLiteDatabase.update(TABLE_NAME, cv, MSGID + "=?", new String[] { msgID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
