package com.uu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.R;
import com.uu.tools.Log;

import java.util.List;
import java.util.Map;

/**
 * 联系人列表adapter。
 */
public class ContactListAdapter2 extends BaseAdapter {

	private List<Map<String, String>> AllContacts = null;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private int mItemLayout;

	private String[] mIndex = null;

	public ContactListAdapter2(Context context, int layout, String[] index,
			List<Map<String, String>> Contactsdata) {
		mContext = context;
		mItemLayout = layout;
		AllContacts = Contactsdata;
		mIndex = index;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (AllContacts != null) {
			Log.i("dd", "AllContacts.size()=" + AllContacts.size());
			return AllContacts.size();
		} else {
			Log.i("dd", "getCount=0");
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return AllContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int getCount = AllContacts.size();
		Log.i("dd", "position=" + position + " ,getCount=" + getCount);
		if (position >= 0 && position + 1 <= getCount) {

		} else {
			return convertView;
		}
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();
			holder.HintTextView = (TextView) convertView
					.findViewById(R.id.text_first_char_hint);
			holder.title = (TextView) convertView.findViewById(R.id.content);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.more_info_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String username = AllContacts.get(position).get(mIndex[0]);
		Log.i("dd", "username1=" + username);
		holder.title.setText(username);
		holder.icon.setImageResource(R.drawable.badge_action_call);
		char newPreviewChar = ' ';
		char newCurrentChar = ' ';
		if (position < AllContacts.size() && position > 0) {
			String username1 = AllContacts.get(position).get(mIndex[1]);

			if (username1 != null)
				newCurrentChar = username1.charAt(0);

			String username2 = AllContacts.get(position - 1).get(
					mIndex[1]);
			if (username2 != null)
				newPreviewChar = username2.charAt(0);

		} else if (position == 0) {
			String username1 = AllContacts.get(position).get(mIndex[1]);
			if (username1 != null)
				newCurrentChar = username1.charAt(0);

		}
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
