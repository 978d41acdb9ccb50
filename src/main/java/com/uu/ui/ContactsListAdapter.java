package com.uu.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.uu.R;
import com.uu.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class ContactsListAdapter extends SimpleCursorAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mList = null;
	private Context mContext = null;

	private int mItemLayout;

	private LayoutInflater mLayoutInflater;

	private Cursor mdata;

	private String[] from;
	
	public ContactsListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
		mdata = c;
		this.from = from;
		mItemLayout = layout;
		mLayoutInflater = LayoutInflater.from(context);


	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mdata.moveToPosition(position) == false) {

			return convertView;
		}

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mItemLayout, null);

		}

		String username = mdata.getString(mdata.getColumnIndex(from[0]));
		ViewHolder holder = new ViewHolder();
		holder.HintTextView = (TextView) convertView
				.findViewById(R.id.text_first_char_hint);
		
		holder.title = (TextView) convertView.findViewById(R.id.content);
		holder.icon = (ImageView) convertView
				.findViewById(R.id.more_info_icon);

		holder.title.setText(username);

		holder.icon.setImageResource(R.drawable.badge_action_call);

		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		char newPreviewChar = ' ';
		if (mdata.moveToPosition(position - 1) == true) {
			String username1 = mdata
					.getString(mdata.getColumnIndex(from[0]));
			
			newPreviewChar = StringUtil.getFirstLetter(username1).charAt(0);
		}
		char newCurrentChar = StringUtil.getFirstLetter(username).charAt(0);
		
		newPreviewChar = Character.toUpperCase(newPreviewChar);
		newCurrentChar = Character.toUpperCase(newCurrentChar);
		if (newCurrentChar != newPreviewChar) {
			holder.HintTextView.setVisibility(View.VISIBLE);
			holder.HintTextView.setText(String.valueOf(newCurrentChar));
		} else {
			holder.HintTextView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView HintTextView;
		TextView title;
		ImageView icon;
	}
}
