package org.apache.cordova.xiaobo;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Looks a number up in the phone's contacts.
 */
public class CzLocalNameFinder {

    /**
     * The name under which the number is saved in the contacts, "" when it is not saved.
     */
    public static String findLocalName(String number, boolean isWap, Context context) {
        String name = "";
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
