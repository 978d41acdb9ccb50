/*
 * Shows the device's contacts as a list sorted by the first letter of each name's pinyin, with an
 * A–Z bar for jumping between letters. onCreate shows a progress dialog, then a background thread
 * reads the contacts cursor and builds AllContacts. It posts UpdateUi to the main-thread handler,
 * which sets the adapter, wires the letter bar and adds a floating letter overlay. Tapping a
 * contact re-queries the cursor and finds the row through the unsorted copy AllContactsOld. It
 * lists that contact's numbers in a dialog, and the chosen number goes to the call screen or to
 * the login screen.
 */
package com.uu.contacts;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.phone.CallScreenActivity;
import com.uu.tools.ComparatorGroup1PinYin;
import com.uu.tools.CoverPinYin;
import com.uu.tools.Log;
import com.uu.tools.UserInfo;
import com.uu.ui.ContactListAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 显示联系人列表
 */
public class ContactsListActivity extends ListActivity implements AbsListView.OnScrollListener  {
	// Dialog
	private ProgressDialog mProgressBar;

	/**
	 * AllContactsOld keeps cursor order and every row, so its indices match cursor positions;
	 * AllContacts is filtered and sorted for display.
	 */
	private List<Map<String, String>> AllContactsOld = null;
	private List<Map<String, String>> AllContacts = null;
	private final String TAG = "ContactsListActivity";
	private Context mContext = this;
	private TextView txtOverlay;
	/**
	 * Built while the activity is constructed on the main thread, so posted runnables touch views
	 * on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
	 * posted.
	 */
	private DisapearThread disapearThread = new DisapearThread();
	private UpdateUi mUpdateUi = new UpdateUi();
	/**
	 * Latest state from onScrollStateChanged; DisapearThread reads it to hide the overlay only
	 * while the list is idle.
	 */
	private int scrollState;

	/**
	 * The 26 letters in bar order; SetSelcetLetter maps a vertical position to an index in this
	 * array.
	 */
	private String[] py = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	/**
	 * Letter shown in the overlay; handlers skip jumping when the new letter equals it.
	 */
	private String tagLetter = "A";
	private WindowManager windowManager;

	private View mAtoZ;
	GetContactStringAbstract mgetContact = GetContactStringAbstract
			.InitialGetContact();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kccontacts);
	        populateLoding();

		// Reading and sorting contacts is done off the UI thread; views are touched only in
		// mUpdateUi.
		new Thread() {

			@Override
			public void run() {
				Cursor mContacsc = mgetContact.onGetContacts(mContext);
				InitialContacs(mContacsc);
				if (mContacsc != null) mContacsc.close();
				// Posted after InitialContacs has finished, so UpdateUi always sees the finished
				// AllContacts.
				handler.post(mUpdateUi);
			}

		}.start();

	}
	

	private void setupListView() {
		populateContactList();
		registerClickHandlerForListview();
	}

	/*
	 * 显示点击字母的快捷内容
	 */
	private void populateFastClick() {
		// The overlay is created and added to the window once, then only shown, hidden and
		// retitled.
		if (txtOverlay == null) {

			txtOverlay = (TextView) LayoutInflater.from(this).inflate(
					R.layout.list_popup_char_hint, null);
			txtOverlay.setVisibility(View.INVISIBLE);
			// A 70 by 70 pixel floating view that takes neither focus nor touches, so the list
			// underneath still gets input.
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(70, 70, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			try {
				windowManager.addView(txtOverlay, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void populateLoding() {
		  mProgressBar = new ProgressDialog(this);
		  mProgressBar.setMessage("正在加载，请稍候...");		
		  mProgressBar.show();
	}
	
	
	public void SetUPLetterNavio() {
		mAtoZ = this.findViewById(R.id.aazz);
		final int childCount = ((LinearLayout) mAtoZ).getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Assumes the letter views have consecutive ids starting at letterA, in the same order
			// as their children.
			final TextView tv = (TextView) mAtoZ.findViewById(R.id.letterA + i);
			// The tag keeps the letter text, which the click handler casts to String and compares
			// with tagLetter.
			tv.setTag(tv.getText());
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i(TAG, "get tag=" + v.getTag());
					final String getLetter = (String) v.getTag();
					if (!tagLetter.equals(getLetter)) {
						Log.i("dd", "getLetter=" + getLetter);
						tagLetter = getLetter;
						
						txtOverlay.setText(tagLetter);
						
						txtOverlay.setVisibility(View.VISIBLE);
						handler.removeCallbacks(disapearThread);
						handler.postDelayed(disapearThread, 1500);

						// Jumps to the first contact under that letter; with no such contact the
						// list stays where it is.
						final int localPosition = firstIndexOfLetter(AllContacts,tagLetter);
						if (localPosition != -1) {
							getListView().setSelection(localPosition);
						}
					}
				}
			});
		}
	}
	
	/*
	 * 点击字母时，显示当前点击的字母		 
	 */
	public void SetSelcetLetter(float Y, int high) {
		// Y above the bar gives "A" and Y below it gives "Z"; for example high 520 gives itemH 20,
		// and Y 45 gives index 2, "C".
		String getLetter = " ";

		if (Y < 0) {
			getLetter = "A";

		} else if (Y > high) {
			getLetter = "Z";
		} else {
			// high / py.length is integer division done before the float conversion.
			final float itemH = high / py.length;

			// Math.min keeps Y equal to high on the last letter, not one past the array.
			final int po = Math.min((int) (Y / itemH), py.length - 1);
			try {
				getLetter = py[po];
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (!tagLetter.equals(getLetter)) {
			Log.i("dd", "getLetter=" + getLetter);
			tagLetter = getLetter;
			
			txtOverlay.setText(tagLetter);
			
			txtOverlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);

			final int localPosition = firstIndexOfLetter(AllContacts, tagLetter);
			if (localPosition != -1) {
				getListView().setSelection(localPosition);
			}
		}
	}

	/**
	 * Runs on the main thread from UpdateUi, after the background load has filled AllContacts.
	 */
	private void populateContactList() {
		final ContactListAdapter2 adapter = new ContactListAdapter2(this, R.layout.contact_list_item,
				new String[] {"Name","PinYin" },AllContacts);
		 	setListAdapter(adapter);
	
		getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
		this.getListView().setOnScrollListener(this);
		// The empty-state view stays visible when no contacts are left after filtering.
		if(adapter.getCount()>0){
			findViewById(R.id.empty).setVisibility(View.GONE);
		}
		if (mProgressBar!=null) {
			mProgressBar.dismiss();
		}

	}


	/**
	 * Linear scan; returns the first entry whose PinYin starts with the letter, ignoring case, or
	 * -1.
	 */
	public static int firstIndexOfLetter(List<Map<String, String>> sortLst, String value) {
		// Each entry needs a non-empty "PinYin" value; InitialContacs gives every entry one.
		final int size = sortLst.size();
		for (int i = 0; i < size; i++) {			
			if(value.equalsIgnoreCase(""+sortLst.get(i).get("PinYin").charAt(0))){
				return i;
			}
		}
		return -1;
	}

	/*
	 * 处理点击事件
	 */
	private void registerClickHandlerForListview() {
		final ListView listview = getListView();
		final ContactClick mClicklisten = new ContactClick();
		listview.setOnItemClickListener(mClicklisten);
		getListView().setTextFilterEnabled(true);
	}

	private class ContactClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			popupNumbersListForCall(position);
			Log.i(TAG, "click index=" + position);
		}
	}	

	private void popupNumbersListForCall(int index) {
		if (positionIsValid(index)) {
			getContact(index);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	// Needs the overlay and a non-empty list before it can read a letter.
	if(AllContacts!=null && txtOverlay!=null &&AllContacts.size()>0){
		 // Takes the middle visible row; for example firstVisibleItem 10 and visibleItemCount 7
		 // give 10 + 3 = 13.
		 final int centerItem = firstVisibleItem + (visibleItemCount >> 1);
		 tagLetter = AllContacts.get(centerItem).get("PinYin").substring(0, 1);

		 txtOverlay.setText(tagLetter);
			}

		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// When idle, the overlay hides after 1.5 seconds; during any scroll it is shown at once.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1500);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Leaves AllContacts null when the cursor is null, and onScroll then does nothing.
	 */
	private void InitialContacs(Cursor mContacsc) {
		if (null != mContacsc) {
			final int countA = mContacsc.getCount();

			AllContacts = new ArrayList<Map<String, String>>();
			Log.i("dd", "countA=" + countA);
			// stops at the first position the cursor cannot move to
			for (int i = 0; i < countA && mContacsc.moveToPosition(i); i++) {

				String username = mContacsc.getString(mContacsc.getColumnIndex(mgetContact.getDisplayName()));
				
				Map<String, String> item = new HashMap<String, String>();
				// An empty name becomes a space so that substring(0, 1) below has a character to
				// read.
				if(username==null || username.length()==0){
					username=" ";
				}
				item.put("Name", username);
				// Keeps only the uppercased first character of the pinyin of the name's first
				// character, which is the sort and jump key.
				item.put("PinYin", CoverPinYin.Convert1HZ(username.substring(0, 1)).substring(0, 1).toUpperCase());

				AllContacts.add(item);
			}
			
			// The copy is taken before filtering and sorting so that getIndexFromName can map a
			// name back to its cursor row.
			AllContactsOld = new ArrayList<Map<String, String>>(AllContacts);			
			RemoveSomeName();
			final ComparatorGroup1PinYin cp = new ComparatorGroup1PinYin("PinYin");
			Collections.sort(AllContacts, cp); 
		}
		
	}
	
        public String getPhoneNumber() {
	     TelephonyManager tm = (TelephonyManager) this 
	                   .getSystemService(Context.TELEPHONY_SERVICE); 
	     return tm.getLine1Number();
	  	}
	
	/**
	 * Drops names containing the removename1 string and any name equal to the device's own line
	 * number.
	 */
	public void RemoveSomeName() {
		if (AllContacts != null) {

			final String name1 = getString(R.string.removename1);
			// getLine1Number may return null; name.equals(null) is then false, and only the other
			// two tests remove rows.
			final String name2 = getPhoneNumber();

			final int count = AllContacts.size();
			// Walks backwards so that removing index j does not shift the entries still to be
			// checked.
			for (int j = count - 1; j >= 0; j--) {
				
				final String name = AllContacts.get(j).get("Name");
				if (name == null || name.contains(name1) || name.equals(name2)) {
					AllContacts.remove(j);
				}

			}
		}
	}
	
	/**
	 * Returns the first cursor-order index with this name, so two contacts with the same name both
	 * resolve to the first one.
	 */
	public int getIndexFromName(String indexOfName) {
		if (indexOfName != null) {
			final int count = AllContactsOld.size();
			for (int i = 0; i < count; i++) {
				final String name = AllContactsOld.get(i).get("Name");
				if (indexOfName.equals(name)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	/**
	 * Opens a fresh contacts cursor and positions it on the tapped contact's original row before
	 * reading its numbers.
	 */
	private final void getContact(int nameIndex) {
		final Cursor cursor = mgetContact.onGetContacts(ContactsListActivity.this);
		final String name = AllContacts.get(nameIndex).get("Name");
		// The tapped position refers to the sorted list, and getIndexFromName turns it back into a
		// cursor row.
		int index0= getIndexFromName(name);
		if (-1 != index0) {
			cursor.moveToPosition(index0);
			Log.i(TAG, "name=" + name);
			final String[] nums = mgetContact.onGetSelectNumber(ContactsListActivity.this, cursor);
			if (null != nums && nums.length > 0) {
				final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						ContactsListActivity.this);
				Pattern.compile(",");
				builder.setTitle(name)
						.setItems(nums, new DialogInterface.OnClickListener() {
							
								// Holds the numbers for the click callback, which runs after this
								// method has returned.
								final String mnums[] = nums;
								public void onClick(DialogInterface dialog,
										int which) {
									final String bNumber = mnums[which];
									
									final UserInfo mUserInfo = new UserInfo();
							                mUserInfo.loadUserInfo(mContext);
						
									// A stored id of at least three characters plus a non-null
									// password counts as logged in; otherwise the number goes to
									// the login screen.
									if( mUserInfo.id_of_kc!=null && mUserInfo.password_of_kc!=null && mUserInfo.id_of_kc.length()>=3){
									
											Intent intent = new Intent();
											intent.putExtra("called_num", bNumber);
											intent.setClass(mContext, CallScreenActivity.class);
											ContactsListActivity.this.startActivity(intent);
										
									}else{
										Log.i(TAG, "kc 2011 login");
										Intent intent = new Intent();
										intent.putExtra("called_num", bNumber);
										intent.setClass(mContext, KClogin.class);
										// SINGLE_TOP reuses the login activity if it is already on
										// top of the stack.
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
										ContactsListActivity.this.startActivity(intent);
									}
									
									
								}
				}).show();
			}

			Log.i(TAG, "name=" + name + " nums=" + nums);

		}
		// The cursor is closed after the dialog is shown; the numbers were already copied into
		// nums.
		if (cursor != null) cursor.close();
	}

	/**
	 * True only for 0 <= index < item count, and false whenever the adapter is empty.
	 */
	private boolean positionIsValid(int index) {
		int j = getListAdapter().getCount();
		if (j > 0 && (index >= -1)) {
			return (index < j) && (index >= 0);
		} else
			return false;

	}
	
	private class DisapearThread implements Runnable {
		public void run() {
			// A hide that fires while the user is still scrolling leaves the overlay visible.
			if (scrollState == SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class UpdateUi implements Runnable{

		/**
		 * The adapter is set before the letter bar and overlay, and populateContactList also
		 * dismisses the progress dialog.
		 */
		public void run() {
			setupListView();
			SetUPLetterNavio();
			populateFastClick();			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay was added straight to the WindowManager, so it has to be removed by hand or
		// it outlives the activity.
		if (txtOverlay != null && txtOverlay.getParent() != null) {
			windowManager.removeView(txtOverlay);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back asks for confirmation; confirming finishes the activity and asks ActivityManager to
		// restart this package.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.lb_alter))
			.setMessage(getString(R.string.quitask))
	           .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							ContactsListActivity.this.finish();
							ActivityManager activityMgr= (ActivityManager)ContactsListActivity.this.getSystemService(ACTIVITY_SERVICE);
							activityMgr.restartPackage(ContactsListActivity.this.getPackageName());
						}   	
	    	}).setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
			// Consuming the back key keeps the default finish from running before the user
			// answers.
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	


}
