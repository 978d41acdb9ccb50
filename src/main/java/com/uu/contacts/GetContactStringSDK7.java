/*
 * Reads contacts from ContactsContract.Contacts, limited to visible groups, and phone numbers from
 * the CommonDataKinds.Phone data rows, joined back through CONTACT_ID. Here getContactUri lists
 * contacts and getContentUri lists phone rows. getContacId names the Phone column that holds the
 * owning contact's id, while getContactId names the contact's own _ID.
 */
package com.uu.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class GetContactStringSDK7 extends GetContactStringAbstract {
	@Override
	public Uri getContactUri() 
	{
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public String getDisplayName() {
		return  ContactsContract.Contacts.DISPLAY_NAME;
	}

	@Override
	public String getContactId() {
		return ContactsContract.Contacts._ID;
	}

	@Override
	public Uri getContentUri() 
	{
		return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	}

	@Override
	public String getContacId() {
		return ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
	}

	@Override
	public String getContacNumber() {
		return ContactsContract.CommonDataKinds.Phone.NUMBER;
	}

	@Override
	public String getLookupName() {
		return ContactsContract.Contacts.DISPLAY_NAME;
	}

	@Override
	public Cursor onGetContacts(Context mContext) {
		ContentResolver cr = mContext.getContentResolver();
		// Only contacts in visible groups
		return cr.query(getContactUri(), null, ContactsContract.Contacts.IN_VISIBLE_GROUP+" = '1'", null,null);
	}

	@Override
	public String onGetSelectName(Cursor cursor)
	{
		// Returns null when the cursor is null or the name cannot be read. The exception is
		// printed, not thrown.
		String nameString = null;
		if (cursor!=null)
		{
			try {
				int nameindex = cursor.getColumnIndexOrThrow( getDisplayName());
				nameString = cursor.getString(nameindex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nameString;
	}

	@Override
	public String[] onGetSelectNumber(Context mContext,Cursor cursor) 
	{
		String[] rid = null;
		if(cursor!=null)
		{
			String numberString = null;
			int hasPhoneIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			// A contact whose HAS_PHONE_NUMBER is 0 skips the second query and gets null rather
			// than an empty array.
			boolean hasPhone = (cursor.getInt(hasPhoneIndex) > 0);
			if (hasPhone) 
			{
				ContentResolver cr = mContext.getContentResolver();
				// Selects phone rows whose CONTACT_ID equals the _ID in the current contact row.
				// All columns come back, but only NUMBER is read.
				Cursor phones = cr.query(getContentUri(), null, getContacId()+ " = " +cursor.getString(cursor.getColumnIndex(getContactId())), null, null);
				 final Set<String> numbers = new HashSet<String>(); 
				 int SystemTimes = 0;
				while(phones.moveToNext()) 
				{
					numberString = phones.getString(phones.getColumnIndex(getContacNumber()));
					 String FlagString = ChooseRule(numberString);
					 if(FlagString!=null)
					   {
							SystemTimes++;
							numbers.add(FlagString);
					   }
				}
				phones.close();				
				// The set collapses duplicates, so a number saved twice gives one entry. If every
				// number fails ChooseRule the array is empty.
				rid = numbers.toArray(new String[0]);
				if (rid.length > 0)
					Log.i("ddd", "rid="+rid[0]);
			}
		}
		return rid;
	}
}
