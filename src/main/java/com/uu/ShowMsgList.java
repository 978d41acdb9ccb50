/*
 * Shows the stored messages that are not marked as used, so the user can open one. getRecord reads
 * them from DatabaseOfKCmessage into a list of maps, which a SimpleAdapter displays by their
 * "title" key. Tapping a row starts SystemBrocastInfo with that row's id and title as extras. The
 * back key finishes the activity.
 */
package com.uu;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.uu.tools.DatabaseOfKCmessage;
import com.uu.tools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 显示消息列表
 */
public class ShowMsgList extends ListActivity{
	
	private final String TAG="ShowMsgList";
	Context mcontext=this;
	
	/**
	 * Stays an empty list when the query returns a null cursor, so the list then shows no rows.
	 */
	List contents=new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcmessagelist);
		// Must run before the adapter is built, because getRecord replaces contents with a new
		// list and an adapter built earlier would keep the old empty one.
		getRecord();
		
		SimpleAdapter sa= new SimpleAdapter(this,// simpleAdapter中信息
    			contents,
    			android.R.layout.simple_list_item_1,
    			new String[]{"title" },
    			new int[]{ android.R.id.text1});
		getListView().setTextFilterEnabled(true); 
		setListAdapter(sa);
	}
	public void getRecord() {
		Map<String,Object> map;
		DatabaseOfKCmessage mDatabaseOfKCmessage = new DatabaseOfKCmessage(mcontext);
		mDatabaseOfKCmessage.OpenDatabase();
		Cursor mCursor = mDatabaseOfKCmessage.RecordQueryAll();
		if (mCursor == null) Log.i(TAG,"mCursor =null");
		else {
			contents=new ArrayList<Map<String,Object>>();
			Log.i(TAG,"mCursor not=null");
			Integer j=mCursor.getCount();
			mCursor.moveToFirst();
			String id;
			String use;
			// Stops when the position reaches the row count. With 3 rows, positions 0 to 2 are
			// read, and the loop ends when moveToNext reaches 3.
			while (mCursor.getPosition() != j){	
				String body = mCursor.getString(mCursor.getColumnIndex("messagebody"));
				id = mCursor.getString(mCursor.getColumnIndex("messageid"));
				use = mCursor.getString(mCursor.getColumnIndex("messageuse"));
				Log.i(TAG,"body="+body+" ,id="+id);
				
				// The cursor advances before the "yes" check, so skipped rows still move the loop
				// forward.
				mCursor.moveToNext();
				map=new HashMap<String, Object>();
				// messages already marked as used are not listed
				if(!"yes".equals(use)){
					map.put("title", body);
					map.put("id", id);
					contents.add(map);
				}
			}
			mCursor.close();
		}
		// Runs whether or not the cursor was null.
		mDatabaseOfKCmessage.CloseDatabase();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	
		// The item is a map built in getRecord, holding the "id" and "title" keys.
		Map map = (Map)l.getItemAtPosition(position);
    	String id_ = (String)map.get("id");
    	String title_=(String)map.get("title");
    	
    	Intent mintent=new Intent();
    	mintent.setClass(ShowMsgList.this,com.uu.SystemBrocastInfo.class );
		mintent.putExtra("id", id_);
		mintent.putExtra("title", title_);
		startActivity(mintent);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly; all other keys go to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
