/*
 * Finds contacts and their phone numbers through one of two implementations. One uses the older
 * People and Phones tables and the other uses ContactsContract, and InitialGetContact picks one
 * from the API level. Callers get a contact cursor from onGetContacts, move it to a row, and read
 * the name and numbers for that row. ChooseRule filters every number.
 */
package com.uu.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.regex.Pattern;

public abstract class GetContactStringAbstract {	
	private static final int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);
	public static GetContactStringAbstract InitialGetContact(){
		GetContactStringAbstract GetThis;
		// ECLAIR_0_1 is API level 6, so level 7 and above get the ContactsContract implementation.
		if (nSdkVersion > Build.VERSION_CODES.ECLAIR_0_1) {
			GetThis = new GetContactStringSDK7();
		} else {
			GetThis = new GetContactStringSDK6();
		}
		return GetThis;
	}
	public abstract Uri getContactUri();//<------------------contacts URI
	public abstract String getDisplayName();//<--------------显示的联系人名字
	public abstract String getContactId();
	public abstract Uri getContentUri();
	public abstract String getContacId();
	public abstract String getContacNumber();//<--------------phone number string 
	public abstract String getLookupName();	//<--------------显示联系人名字
	public abstract Cursor onGetContacts(Context mContext);
	public abstract String onGetSelectName(Cursor CursorData);
	public abstract String[] onGetSelectNumber(Context mContext,Cursor CursorData);
	
	//To Check or Choose The phone Number
	public String ChooseRule(String Cnumber){
		// Pattern.matches must match the whole string. It accepts a 0-prefixed area code followed
		// by at least five digits, or any run of four or more digits.
		String regex = "(\\+??((010|02\\d{1}|0[3-9]\\d{2})\\d{5,}|\\d{4,}))";
		String numberBack = null;
		if(Cnumber != null){
			String CompareS = Cnumber;
			// Separators are removed before matching. "(010) 1234-5678" becomes "01012345678",
			// which matches and is returned in that form. "12-3" becomes "123", which is too short
			// for either branch, so the result is null.
			CompareS = CompareS.replace("-","").replace("#","").replace("+","").replace(" ","").replace("(","").replace(")","");
			try  {  
			    if(Pattern.matches(regex,CompareS))
			    	numberBack = CompareS;
		    }
			catch(Exception e)
			{
				 e.printStackTrace();
			} 
		}
		return numberBack;
	}
}
