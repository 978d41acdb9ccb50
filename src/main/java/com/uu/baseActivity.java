/*
 * Copies new entries from the system call log into a local SQLite table and offers basic
 * operations on that table. QueryAllPhoneCallList drives the flow: it reads the last-imported call
 * time from UserInfo and queries the call log for newer rows. It opens the database, then inserts
 * each usable row through RecordInsert and saves the newest timestamp. Finally it closes the
 * database and sends a broadcast. Every Record* method uses the shared mSQLiteDatabase handle, so
 * OpenDatabase must run before them and CloseDatabase after them.
 */
package com.uu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.uu.settings.Resource;
import com.uu.tools.DatabaseHelper;
import com.uu.tools.Log;
import com.uu.tools.SingleCallInfo;
import com.uu.tools.UserInfo;

public class baseActivity extends Activity
{

	final public  String TAG =  "baseActivity";
	
     /**
      * Field initialisers run on the instance itself, so mContext is just this activity.
      */
     public Context mContext=baseActivity.this;
	 
	/**
	 * These S* values start null here; getPeople builds its whole query from them, so they must be
	 * assigned before getPeople is called.
	 */
	protected Uri ScontactUri = null;
	protected String Sdisplayname= null;
	protected String SContactsiD= null;
	protected Uri   SCONTENT_URI = null;
	protected String SCONTACT_ID= null;
	protected String SNUMBER= null;
	protected String SLookupname= null;
	 
    // 表的名称
    public static final String TABLE_NAME = "kccallrecord";
    public static final String CALLNAME = "callname";
    public static final String CALLLNUMBER = "callnumber";
    public static final String CALLTYPE = "calltype";
    public static final String CALLTIMESTAMP = "calltimestamp";
    public static final String CALLTIMELLENGTH = "calltimelength";
    /**
     * The ID column autoincrements, and the table has no unique key on number or timestamp; "if
     * not exists" lets the statement run again without error.
     */
    private static final String CREAT_TABLE = "CREATE TABLE if not exists kccallrecord (ID INTEGER PRIMARY KEY autoincrement ,callname TEXT , callnumber TEXT , calltype TEXT , calltimestamp LONG , calltimelength LONG );";

    private DatabaseHelper mDatabaseHelper = null;
    private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * On failure the exception is only logged, and mSQLiteDatabase keeps its earlier value, which
	 * is null on the first call.
	 */
	public  void OpenDatabase()
	{
		Log.i(TAG, "OpenDatabase ok222");
		try {
			mDatabaseHelper = new DatabaseHelper(mContext, CREAT_TABLE, TABLE_NAME);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();

			Log.i(TAG, "OpenDatabase ok");
		} catch (Exception e) {
			Log.i(TAG, "OpenDatabase fail");
			e.printStackTrace();
		}

	}

	/**
	 * Closes only the database handle; mDatabaseHelper is left as it is.
	 */
	public void CloseDatabase() {

		try {
			mSQLiteDatabase.close();

			Log.i(TAG, "CloseDatabase ok");
		} catch (Exception e) {
			Log.i(TAG, "CloseDatabase fail");
			e.printStackTrace();
		}

	}

	

	public void OpenOrCreatTable() {
		try {

			Log.i(TAG, "creat msql=" + CREAT_TABLE);
			// Lets callers rebuild the table after RecordDelettTable has dropped it.
			mSQLiteDatabase.execSQL(CREAT_TABLE);
		} catch (SQLException e) {
			Log.e(TAG, "Creat exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows come back newest call first; returns null if the query throws, and the caller must
	 * close the cursor.
	 */
	public Cursor RecordQueryAll() {
		Cursor c=null;
		try {
			final String sql = "SELECT * FROM " + TABLE_NAME
					+ " ORDER BY calltimestamp DESC";
			c = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return c;
	}

	public void RecordDeleteNumber(String selectNumber) {

		final String whereClause = CALLLNUMBER + "=?";
		try {
			// Removes every row with this exact digit-only number, not just one call.
			mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[] { selectNumber });
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Drops the whole table, and later Record* calls fail until OpenOrCreatTable runs again.
	 */
	public void RecordDelettTable() {
		try {
			final String sql = "drop table " + TABLE_NAME;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The match is on calltimestamp alone, so every row sharing that timestamp is overwritten with
	 * these values.
	 */
	public void RecordUpdate(SingleCallInfo mRecord) {

		try {
			final ContentValues cv = new ContentValues();
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);

			// The timestamp is a number, so it is written straight into the WHERE clause with no
			// bind arguments.
			final String whereClause = CALLTIMESTAMP + "=" + mRecord.calltimestamp;

			Log.i(TAG, "update whereClause=" + whereClause);
			mSQLiteDatabase.update(TABLE_NAME, cv, whereClause, null);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	public void RecordInsert(SingleCallInfo mRecord) {
		try {
			final ContentValues cv = new ContentValues();
			
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			Log.i(TAG, "add ContentValues");
			final long id = mSQLiteDatabase.insert(TABLE_NAME, null, cv);
			// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
			// and that case is retried as an update keyed by timestamp.
			if (-1 == id) {
				RecordUpdate(mRecord);
			}
			Log.i(TAG, "RecordInsert " + mRecord.callName + "xxxxxxxx ok");
		} catch (Exception e) {
			Log.i(TAG, "RecordInsert " + mRecord.callName + "yyyyyyyy fail");
			e.printStackTrace();
		}
	}

	public void RecordDelete(SingleCallInfo mRecord) {
		final String whereClause =  CALLLNUMBER + "=?";
		try {
			mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[] { mRecord.callNumber });
			Log.i(TAG, "RecordDelete " + mRecord.callName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to the number passed in when the cursor is null or has no rows.
	 */
	public String getPeople(String mNumber) {
		String name = mNumber;
		final String[] projection = new String[] { SLookupname, SNUMBER };

		 final Cursor cursor = getContentResolver().query(SCONTENT_URI, projection,
				 SNUMBER + " = ?", new String[] { mNumber }, null);

		 if (cursor != null) {

			Log.d(TAG, "getPeople cursor.getCount() = "	+ cursor.getCount());
			
			// Each matching row overwrites name, so the last row's display name is the one
			// returned.
			for(int i=0;i<cursor.getCount();i++)
			{
				cursor.moveToPosition(i);//让游标定位到指定的位置
				final int nameFieldColumnIndex = cursor.getColumnIndex(Sdisplayname);
				name = cursor.getString(nameFieldColumnIndex);
				Log.i(TAG, name+" .... "+nameFieldColumnIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
			
		}
		else
		{
			Log.d(TAG, "getPeople null");
		}
		
		
		return name;
					
     }
	
	public void QueryAllPhoneCallList()
	{
		UserInfo mUserInfo=new UserInfo();
		mUserInfo.loadUserInfo(mContext);
                final long startTime = mUserInfo.lastcall;
		long getStarttime=0;
		final boolean bTest = Resource.bTest; 
		// Only calls strictly newer than the saved lastcall are read, in ascending date order.
		final Cursor mCursor = getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, "date>?", new String[] { String
						.valueOf(startTime) }, CallLog.Calls.DATE);

		final Integer num = mCursor == null ? 0 : mCursor.getCount();
		Log.i(TAG, "xxxx num=" + num + "  ,startTime=" + startTime);

		if (mCursor != null) {
			mCursor.moveToFirst();

			OpenDatabase();
			OpenOrCreatTable();
			// After moveToNext passes the last row, the position equals the count, which ends the
			// loop; an empty cursor has position 0, so the loop never starts.
			while (mCursor.getPosition() != num) {
					
				final String CallName = mCursor.getString(mCursor
						.getColumnIndex(CallLog.Calls.CACHED_NAME));

				final String CallNum =mCursor.getString(mCursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				final String CallTime = mCursor.getString(mCursor
						.getColumnIndex(CallLog.Calls.DATE));
						
				final String ctype = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.TYPE));

				// Keeps digits only; for example "(555) 123-4567" becomes "5551234567".
				final String CallNum1 = CallNum == null ? "" : CallNum.replaceAll("[^0-9]", "");

				final String NameNumDate = CallName + " ," + CallNum1 + " ,"
						+ CallTime + " \n";

				Log.i(TAG, "NameNumDate=" +NameNumDate);

				// Numbers with fewer than three digits, such as "12" or an empty one, are skipped
				// without being stored.
				if (  CallNum1 == null || CallNum1.length() < 3 ) {
					mCursor.moveToNext();
					
				} else {
					final SingleCallInfo mSingleCallInfo = new SingleCallInfo();
					mSingleCallInfo.callNumber = CallNum1;
					mSingleCallInfo.callName = CallName == null ? CallNum1
							: CallName;

					try {

						mSingleCallInfo.calltimestamp = Long
								.valueOf(CallTime);

					} catch (Exception e) {
						e.printStackTrace();
					}

					mSingleCallInfo.calltimelength = "222";
					mSingleCallInfo.ctype = ctype;
					
					// Rows arrive oldest first, so after the loop this holds the newest imported
					// timestamp.
					getStarttime=mSingleCallInfo.calltimestamp;

					RecordInsert(mSingleCallInfo);
					mCursor.moveToNext();
				}
			}
			
			// Moves lastcall forward only, so the next run starts after the last imported call.
			if(getStarttime>mUserInfo.lastcall)
			{
				 mUserInfo.lastcall = getStarttime;
			     mUserInfo.saveLastcallTIme(mContext);
			}
			
			CloseDatabase();

			mCursor.close();
			
			// Sent only when the call-log cursor was not null, whether or not any row was
			// inserted.
			final Intent intent = new Intent("INTENAL_ACTION_PhoneCallRecord");
			sendBroadcast(intent);
		}
	}
	

}
