package com.uu.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.recharge.RechargeFriendRecomand;
import com.uu.recharge.RechargePackageInfo;
import com.uu.service.AboutInfo;
import com.uu.service.ServiceAnswer;
import com.uu.service.ServiceFavourable;
import com.uu.service.ServiceGetPwd;
import com.uu.service.ServicePackageInfo;
import com.uu.service.ServiceRebind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcountManager extends ListActivity {

	// 设置界面列表栏的Item的Icon的字符串
	private final String ITEM_ICON = "icon";
	// 设置界面列表栏的Item的Text的字符串
	private final String ITEM_TEXT = "text";
	private Context context = this;
	private TextView mTextView;

	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new AlertDialog.Builder(context)
						.setTitle("关于UU")
						.setMessage(getString(R.string.kcabout))
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maillistitem);
		mTextView = (TextView) findViewById(R.id.mainlist_title);
		mTextView.setVisibility(View.GONE);

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(AddItem(R.drawable.favourable, getResources().getString(R.string.cz_yhhd)));
		data.add(AddItem(R.drawable.zhanghu1, getResources().getString(R.string.cz_zfsm)));
		data.add(AddItem(R.drawable.zhanghu2, getResources().getString(R.string.cz_czuu)));
		data.add(AddItem(R.drawable.zhanghu2, getResources().getString(R.string.cz_szjth)));
		data.add(AddItem(R.drawable.zhanghu3, getResources().getString(R.string.cz_qhmm)));
		data.add(AddItem(R.drawable.zhanghu4, getResources().getString(R.string.cz_bdsj)));
		data.add(AddItem(R.drawable.zhanghu5, getResources().getString(R.string.cz_tjhy)));
		data.add(AddItem(R.drawable.zhanghu6, getResources().getString(R.string.cz_czsm)));
		data.add(AddItem(R.drawable.zhanghu7, getResources().getString(R.string.cz_gyuu)));
		data.add(AddItem(R.drawable.zhanghu7, getResources().getString(R.string.cz_uubz)));
		data.add(AddItem(R.drawable.ic_launcher_account, getResources().getString(R.string.cz_yjfk)));
		MainListAdapter mListAdapter = new MainListAdapter(this,
				new String[] { ITEM_ICON, ITEM_TEXT }, data, 1);
		getListView().setAdapter(mListAdapter);
	}

	/**
	 * @描述 用于列表栏添加Item的函数
	 */
	public Map<String, Object> AddItem(int IconId, String ItemName) {
		Map<String, Object> item = new HashMap<String, Object>();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), IconId);
		item.put(ITEM_ICON, bitmap);
		item.put(ITEM_TEXT, ItemName);
		return item;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		performItemClick(position);
		super.onListItemClick(l, v, position, id);
	}

	private void performItemClick(int position) {
		Intent mIntent = new Intent();
		switch (position) {
		case 0:
			mIntent.setClass(AcountManager.this, ServiceFavourable.class);
			break;
		case 1:
			mIntent.setClass(AcountManager.this, ServicePackageInfo.class);
			break;
		case 2:
			mIntent.setClass(AcountManager.this, KClogin.class);
			break;
		case 3:
			mIntent.setClass(AcountManager.this, ServiceAnswer.class);
			break;
		case 4:
			mIntent.setClass(AcountManager.this, ServiceGetPwd.class);
			break;
		case 5:
			mIntent.setClass(AcountManager.this, ServiceRebind.class);
			break;			
		case 6:
			mIntent.setClass(AcountManager.this, RechargeFriendRecomand.class);
			break;
		case 7:
			mIntent.setClass(AcountManager.this, RechargePackageInfo.class);
			break;
		case 8: {
			hand.sendEmptyMessage(0);
			break;
		}
		case 9:
			mIntent.setClass(AcountManager.this, AboutInfo.class);
			break;
		case 10:
			mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.voip-app.example/"));
			break;			
		default:
			return;
		}
		if (position != 8)
			startActivity(mIntent);
	}
}
