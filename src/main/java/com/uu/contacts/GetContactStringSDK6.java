/*
 * Reads contacts from the older People table and numbers from the Phones table, linked by the
 * person column. Both URI getters return the People URI, and the column getters return the People
 * columns that the query helpers reuse.
 */
package com.uu.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.util.HashSet;
import java.util.Set;

public class GetContactStringSDK6 extends GetContactStringAbstract {
	@Override
	public Uri getContactUri() 
	{
		return Contacts.People.CONTENT_URI;
	}

	@Override
	public String getDisplayName() {
		return People.NAME;          
	}

	@Override
	public String getContactId() {
		return People._ID;
	}

	@Override
	public Uri getContentUri() 
	{
		return Contacts.People.CONTENT_URI;
	}

	@Override
	public String getContacId() {
		return People._ID;
	}

	@Override
	public String getContacNumber() {
		return People.NUMBER;
	}

	@Override
	public String getLookupName() {
		return People.NAME;//<------------在SDK5或6前---显示联系人名字--使用的字段
	}

	@Override
	public Cursor onGetContacts(Context mContext) {
		ContentResolver cr = mContext.getContentResolver();//<------注意和SDK7的不同
		// Null projection, selection and sort order return every column of every contact.
		return cr.query(getContactUri(), null, null, null,null);
	}
	
	@Override
	public String onGetSelectName(Cursor cursor)
	{
		// Throws if the name column is absent. Unlike the newer implementation, a null cursor is
		// not handled here.
		int nameindex = cursor.getColumnIndexOrThrow(getDisplayName());
		return cursor.getString(nameindex);
	}

	@Override
	public String[] onGetSelectNumber(Context mContext,Cursor cursor) 
	{
		Cursor phoneCur = null;
		String[] rid = null;
		if(cursor != null)
		{
			ContentResolver cr = mContext.getContentResolver();
			Uri phoneUri = Phones.CONTENT_URI;
			String[] projection2 = { Phones.NUMBER };//---------------SDK5 and earlier don't support ContactsContract
		    Set<String> numbers = new HashSet<String>();
		    int SystemTimes = 0;
			// Runs one query for each phone type 1, 2 and 3, filtered by the id in the contact
			// cursor's current row. The caller must already have moved the cursor to a row.
			for(int i =1;i<=3;i++)//<----------Query phone types 1 to 3 of this person
			{
				phoneCur = cr.query(phoneUri,projection2,
									"type=" + i + " AND " + 
									"person=" +
									cursor.getString(cursor.getColumnIndex(getContactId())),
									null, null);					
				while(phoneCur.moveToNext())
				{
					String numberString = phoneCur.getString(phoneCur.getColumnIndex(getContacNumber()));
					String FlagString =  ChooseRule(numberString);
					if((FlagString!=null))
					{
							SystemTimes++;
							numbers.add(FlagString);
					}
				}
				phoneCur.close();
			}
		    // The HashSet drops duplicates across types, so a number stored under two types
		    // appears once, and the array order is unspecified. If no number passes ChooseRule the
		    // array is empty. A null cursor gives null.
		    rid = numbers.toArray(new String[0]);
		}
		return rid;
	}
}
