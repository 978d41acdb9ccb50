/*
 * Turns a list of string-keyed row maps into ListView rows, reading each row's fields through the
 * key array given at construction. Row height depends on Resource.screenDensity and on the mode
 * value. Mode 1 fills a compact icon-and-title row. Mode 2 fills a call-log row whose button, tap
 * and long press lead to the call screen or to a choice dialog. Every call attempt first passes
 * CheckUser, which sends the user to login when no id is stored. Delete choices go back to the
 * owner through the optional Handler as message 111.
 */
package com.uu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.phone.CallScreenActivity;
import com.uu.settings.Resource;
import com.uu.tools.Log;
import com.uu.tools.UserInfo;

import java.util.List;
import java.util.Map;

public class MainListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Keys are positional: slot 0 icon, 1 title, 2 content, 3 info text, 4 button bitmap, 5 info
	 * icon.
	 */
	private String[] mIndex = null;		//index of the list
	private  List<Map<String, Object>> mList = null;
	/**
	 * 1 selects the compact row and 2 the call-log row; any other value inflates single_list_item
	 * but binds nothing in getView's switch.
	 */
	private int mType = -1;
	private Context mcontxt = null;
	/**
	 * Set only by the first constructor; when it stays null, delete choices made in showChoose are
	 * dropped.
	 */
	Handler mHandler;

	public MainListAdapter(Context context, Handler tHandler,String[] index,
			List<Map<String, Object>> list,int tpe) {
		this.mInflater = LayoutInflater.from(context);
		this.mIndex = index;
		this.mList = list;
		this.mType = tpe;
		this.mcontxt = context;
		this.mHandler =tHandler;
	}

	public MainListAdapter(Context context, String[] index,
			List<Map<String, Object>> list,int tpe) {
		this.mInflater = LayoutInflater.from(context);
		this.mIndex = index;
		this.mList = list;
		this.mType = tpe;
		this.mcontxt = context;
	}

	/**
	 * A null list yields 0 rows instead of throwing.
	 */
	public int getCount() {
		int count = 0;

	    if (this.mList != null){
	        count = this.mList.size();
	    }

	    return count;
	}

	public Object getItem(int position) {
	    return this.mList.get(position);
	}

	public long getItemId(int position) {
		 return position;
	}

	public View getView(final int postion, View convertView, ViewGroup parent) {
		Bitmap mIcon = null;
	    String mTitle= null;
	    String mContent= null;
	    String mInfotext =null;
	    Bitmap mButton = null;
	    Bitmap infoicon = null;
	    // Each field is read only when the key array is long enough, so a 3-key index leaves info
	    // text, button and info icon null. The casts assume the map holds a Bitmap or String under
	    // that key.
	    int len = mIndex.length;

	    if (len > 0){
	        mIcon = (Bitmap) this.mList.get(postion).get(this.mIndex[0]);
	    }

	    if (len > 1) {
	        mTitle = (String) this.mList.get(postion).get(this.mIndex[1]);
	    }

	    if (len > 2){
	        mContent = (String) this.mList.get(postion).get(this.mIndex[2]);
	    }

		if (len > 3){
			mInfotext = (String) this.mList.get(postion).get(this.mIndex[3]);
		}

	    if (len > 4){
	        mButton = (Bitmap) this.mList.get(postion).get(this.mIndex[4]);
	    }

	    if (len > 5){
	        infoicon = (Bitmap) this.mList.get(postion).get(this.mIndex[5]);
	    }
	    // 根据屏幕密度设置列表项高度
        ViewHolder holder = null;
        Log.i("dd","position="+postion);
        // A row is inflated only when no recycled view is passed; otherwise the holder saved in
        // its tag is reused, so recycled views must come from this adapter in the same mode.
        if (convertView == null ) {
        	if(mIndex != null){
        		int heigth ;
        		// These are raw pixel heights. Example: density 1 gives 55, then mode 1 makes it
        		// 45 and other modes make it 65.
        		if(Resource.screenDensity == 0)
        			heigth = 43 ;
        		else if(Resource.screenDensity == 1)
        			heigth = 55 ;
        		else
        			heigth = 60;

        		if(this.mType == 1){
        			convertView = mInflater.inflate(R.layout.mailwindowslist, null);
            		heigth -= 10;
        		}else{

        			heigth += 10;
            		convertView = mInflater.inflate(R.layout.single_list_item, null);
        		}
        		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,heigth));
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.prog_list_icon);
        		holder.title  = (TextView) convertView.findViewById(R.id.prog_list_title);
        		// In mode 1 the extra holder fields stay null, which is why case 1 below touches
        		// only icon and title.
        		if(this.mType != 1){
        			holder.content = (TextView) convertView.findViewById(R.id.prog_list_content);
            		holder.button = (ImageView) convertView.findViewById(R.id.prog_list_button);
            		holder.infotext = (TextView) convertView.findViewById(R.id.more_info_text);
            		holder.infoicon = (ImageView) convertView.findViewById(R.id.more_info_icon);
            		Log.i("dd","mType="+mType);
        		}
                convertView.setTag(holder);
        	}
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        switch(mType){
        	case 1 :
        		holder.icon.setImageBitmap(mIcon);
        		holder.icon.setVisibility(View.VISIBLE);
        		holder.title.setText(mTitle);
        		holder.title.setVisibility(View.VISIBLE);
        		break;
        	case 2:
    			holder.icon.setVisibility(View.VISIBLE);
    			// The call-type key is read directly rather than through mIndex: "1" shows
    			// incoming, "2" outgoing, "3" missed, and any other value, null included, shows
    			// outgoing.
    			String calltus =(String)this.mList.get(postion).get("icontype");
    			if("1".equals(calltus)){
    				holder.icon.setImageResource(android.R.drawable.sym_call_incoming);
    			}else if("2".equals(calltus)){
    				holder.icon.setImageResource(android.R.drawable.sym_call_outgoing);
    			}else if("3".equals(calltus)){
    				holder.icon.setImageResource(android.R.drawable.sym_call_missed);
    			}else{
    				holder.icon.setImageResource(android.R.drawable.sym_call_outgoing);
    			}

        		holder.title.setText(mTitle);
        		holder.title.setVisibility(View.VISIBLE);
        		holder.content.setVisibility(View.VISIBLE);
        		holder.content.setText(mContent);
        		holder.infotext.setVisibility(View.VISIBLE);
        		holder.infotext.setText(mInfotext);
            	holder.infoicon.setVisibility(View.INVISIBLE);

            	holder.button.setVisibility(View.VISIBLE);
            	holder.button.setPadding(0, 0, 5, 0);
            	// Final copies are captured by the listeners, which are replaced on each bind, so
            	// a recycled row always acts on the number of its current position.
            	final String callnumber =mContent;
            	final String callname =mTitle;
        		holder.button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// A row with no number ignores the button.
						if(callnumber != null){
							if(CheckUser()){
								Intent intent =new Intent();
				    			intent.putExtra("called_num", callnumber);
								intent.setClass(mcontxt, CallScreenActivity.class);
						        // A failed activity start is only printed, so the tap does nothing
						        // visible.
						        try{
						        	mcontxt.startActivity(intent);
						        }catch(Exception e){
						        	e.printStackTrace();
						        }
							}
						}
					}
        		});

        		//点击选择
            	convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						showChoose(callnumber,callname);
					}
				});
            	// Returning true consumes the long press, so the plain click listener does not
            	// also fire.
            	convertView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						showChoose(callnumber,callname);
						return true;
					}
				});
        		break;
        }

	    return convertView;
	}
	/**
	 * Returns true only when the stored id has at least 2 characters. Otherwise it shows an alert
	 * and returns false at once without waiting for the dialog. Both OK and cancelling the dialog
	 * open the login screen.
	 */
	public boolean CheckUser(){
		boolean res= true;
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontxt);
	    if((mUserInfo.id_of_kc ==null)||(mUserInfo.id_of_kc.length()<2)){
	    	res = false;
	    	new AlertDialog.Builder(mcontxt).setTitle(mcontxt.getResources().getString(R.string.lb_alter)).setMessage("请先登录UU!").setPositiveButton(mcontxt.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface arg0, int arg1) {
	    			Intent intent = new Intent();
					intent.setClass(mcontxt, KClogin.class);
					mcontxt.startActivity(intent);
	    		}
	    	}).setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface arg0) {
	    			Intent intent = new Intent();
					intent.setClass(mcontxt, KClogin.class);
					mcontxt.startActivity(intent);
				}

	    	}).show();
	    }
	    return res;
	}

	public void showChoose(final String number,String Name){
		// Item index decides the action: 0 places a call, 1 deletes this record and 2 clears all
		// records.
		final String chooses[] = {"拨打","删除本记录","清除所有记录"};
		new AlertDialog.Builder(mcontxt).setIcon(R.drawable.ic_dial_action_call).setTitle(Name).setItems(chooses,new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog,int which){
				 if(which==0){
					if(number != null){
						if(CheckUser()){
							Intent intent =new Intent();
			    			intent.putExtra("called_num", number);
							intent.setClass(mcontxt, CallScreenActivity.class);
					        try{
					        	mcontxt.startActivity(intent);
					        }catch(Exception e){
					        	e.printStackTrace();
					        }

						}

					}

				 }else{
					// Choices 1 and 2 are not handled here. The owner's Handler receives what=111
					// with "which" and "number", and it performs the deletion.
					Message msg =new Message();
					Bundle mBundle =new Bundle();
					mBundle.putInt("which", which);
					mBundle.putString("number", number);
					msg.what=111;
					msg.setData(mBundle);
					if(mHandler != null)
						mHandler.sendMessage(msg);

				 }

			}
		 }).create().show();
	}


	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView infotext;
		ImageView button;
		ImageView infoicon;
	}

}
