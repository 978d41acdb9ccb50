/*
 * Lets a logged-in user set their answer number. onCreate adapts the shared login layout so only
 * the answer-number field and the login button remain, pre-filled from the saved UserInfo; with no
 * stored account id it sends the user to KClogin instead. The login button checks the field and
 * calls login, which shows a progress dialog and sends the request on a worker thread. The worker
 * puts a text in msgString and posts MSG_LOGIN_OK or MSG_LOGIN_FAIL to mHandler. On success
 * mHandler shows the text for one second, then on MSG_CLOSE_DLG opens the follow-up screens named
 * in the launching intent and finishes.
 */
package com.uu.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import org.json.JSONException;
import org.json.JSONObject;
import com.uu.phone.CallScreenActivity;
import com.uu.settings.Resource;
import com.uu.tools.HttpTools;
import com.uu.tools.Log;
import com.uu.tools.MD5;
import com.uu.tools.UserInfo;

/**
 * 设置接听号界面
 */
public class ServiceAnswer extends Activity {


    private static String TAG = "ServiceAnswer";
    private LinearLayout layt = null;
    /**
     * Activity class taken from the "class" extra. After a successful save, mHandler starts it
     * again.
     */
    private Object callBackClass = null;
    /**
     * Number taken from the "called_num" extra. When it is present, a successful save goes on to
     * CallScreenActivity with it.
     */
    private String callNumber = null;
    Context mContxt = this;
    SharedPreferences mySharedPreferences = null;
    /**
     * Reset to zero in onCreate and on every login button press, and incremented by login, so each
     * press begins counting from zero.
     */
    private int TryTime = 0;
    UserInfo mUserInfo = new UserInfo();
    /**
     * Message codes shared between the worker thread in login and mHandler. MSG_LOGIN_OK and
     * MSG_LOGIN_FAIL come from the thread, while mHandler posts MSG_CLOSE_DLG to itself.
     */
    private final int MSG_CLOSE_DLG = 0;
    private final int MSG_LOGIN_OK = 1;
    private final int MSG_LOGIN_FAIL = 2;
    /**
     * Written by the worker thread just before it posts a message, and read by mHandler to fill
     * the progress or alert dialog.
     */
    private String msgString = null;
    ProgressDialog mProgress;

    private Button mLogin; //登陆
    private Button mRegister; //注册
    private EditText mEditText_acount; //账号
    private EditText mEditText_pwd; //接听号
    private TextView mTextView_justGone; //空 GONE
    private TextView mTextView_justGone0; //空 GONE
    private Spinner mSpinner_justGone; //空 GONE


    /**
     * Fills the two fields only when both the "kcnumber" and "kcpwd" extras are present. A null
     * intent, a null bundle or a missing extra leaves them untouched. After onCreate,
     * mEditText_pwd is the answer-number box, so kcpwd lands there.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            Bundle content = intent.getExtras();
            if (content == null) return;
            String _kcnumber = content.getString("kcnumber");
            String _kcpwd = content.getString("kcpwd");
            if (_kcnumber != null && _kcpwd != null) {
                mEditText_acount.setText(_kcnumber);
                mEditText_pwd.setText(_kcpwd);
            }
        }
    };

    private View.OnClickListener mLoginListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            TryTime = 0;

            // Input made only of spaces counts as empty: the alert is shown and login is not
            // called. The alert's OK button only closes the alert.
            if (mEditText_pwd.getText().toString().trim().equals("")) {
                new AlertDialog.Builder(mContxt)
                        .setTitle(getResources().getString(R.string.lb_alter))
                        .setMessage("请输入接听号!")
                        .setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                    }
                                }).show();
            } else {
                login();


            }
        }
    };
    /**
     * Opens ServiceRegister and finishes this screen, so pressing back does not return here. The
     * register button is set to GONE in onCreate.
     */
    private View.OnClickListener mRegisterListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            Intent mIntent = new Intent();
            mIntent.setClass(mContxt, ServiceRegister.class);
            ServiceAnswer.this.startActivity(mIntent);
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login);

        mySharedPreferences = getSharedPreferences(Resource.PREFS_VIP_BIAOSHI,
                Activity.MODE_PRIVATE);
        TryTime = 0;

        // The layt variable is reused to hide the three extra rows of the shared layout.
        layt = (LinearLayout) findViewById(R.id.sublistacountpwd3);
        layt.setVisibility(View.GONE);

        layt = (LinearLayout) findViewById(R.id.sublistacountpwd4);
        layt.setVisibility(View.GONE);

        layt = (LinearLayout) findViewById(R.id.sublistacountpwd2);
        layt.setVisibility(View.GONE);

        //登陆
        mLogin = (Button) findViewById(R.id.e_login);
        //注册
        mRegister = (Button) findViewById(R.id.e_register);
        mRegister.setVisibility(View.GONE);

        mLogin.setOnClickListener(mLoginListener);
        mRegister.setOnClickListener(mRegisterListener);

        //账号 id_of_kc
        mEditText_acount = (EditText) findViewById(R.id.e_acount);
        // The account edit box is hidden and the mb text view shows the account id instead, so the
        // id is visible but cannot be edited.
        mEditText_acount.setVisibility(View.GONE);
        TextView tv = (TextView)findViewById(R.id.mb);
        tv.setVisibility(View.VISIBLE);
        //登陆密码
        mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
        mEditText_pwd.setVisibility(View.GONE);

        //接听号输入框
        mEditText_pwd = (EditText) findViewById(R.id.e_pwd2);
        mEditText_pwd.setVisibility(View.VISIBLE);

        mTextView_justGone = (TextView) findViewById(R.id.v_showmoreinfo);
        mTextView_justGone.setVisibility(View.GONE);

        //提示
        mTextView_justGone = (TextView) findViewById(R.id.tips);
        mTextView_justGone.setText(getString(R.string.s_setting_answer_tips));

        //账号标签
        TextView tev = (TextView) findViewById(R.id.v_acount);
        tev.setText(getString(R.string.login_show_account2));

        mTextView_justGone0 = (TextView) findViewById(R.id.e_validate);
        mTextView_justGone0.setVisibility(View.GONE);

        mTextView_justGone0 = (TextView) findViewById(R.id.v_password);
        mTextView_justGone0.setText("接听号");

        mSpinner_justGone = (Spinner) findViewById(R.id.spinner_package);
        mSpinner_justGone.setVisibility(View.GONE);


        // id_of_kc fills both the hidden edit box and the visible mb label, and the stored answer
        // number pre-fills the input so the user sees the current value.
        mUserInfo.loadUserInfo(mContxt);
        Log.i(TAG, "on kclongi creat...");
        mUserInfo.tostring();
        mEditText_acount.setText(mUserInfo.id_of_kc);
        tv.setText(mUserInfo.id_of_kc);
        mEditText_pwd.setText(mUserInfo.answer);

        // needclose is cleared here and set only by MSG_LOGIN_OK. mHandler starts the follow-up
        // screens and finishes only while it is true.
        needclose = false;

        // Both extras are optional. Without a bundle, no follow-up screen opens after saving; the
        // activity still finishes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            callBackClass = bundle.get("class");
            callNumber = bundle.getString("called_num");
        } else {
            Log.i(TAG, "bundle=null");
        }

        // Without a stored account id, the answer number cannot be set. Pressing OK or cancelling
        // the alert both start KClogin with the single-top flag and ServiceQueryMoney as the
        // "class" extra, then finish this screen.
        if (mUserInfo.id_of_kc == null || "".equals(mUserInfo.id_of_kc)) {
            new AlertDialog.Builder(mContxt)
                    .setTitle(getResources().getString(R.string.lb_alter))
                    .setMessage("设置接听号请先登录!")
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("class", ServiceQueryMoney.class);
                                    mIntent.setClass(mContxt, KClogin.class);
                                    mIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContxt.startActivity(mIntent);
                                    finish();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface d) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("class", ServiceQueryMoney.class);
                            mIntent.setClass(mContxt, KClogin.class);
                            mIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContxt.startActivity(mIntent);
                            finish();
                        }
                    })
                    .show();

        }
    }

    public void checkIsNeedToShow() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed MSG_CLOSE_DLG. The replacement Handler has
        // no handleMessage override, so anything a still-running worker posts afterwards does
        // nothing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = new Handler();
        Log.i(TAG, "onDestroy");
    }

    /**
     * Must be called on the UI thread, because it creates and shows the progress dialog. Only the
     * request and the parsing run on the new thread, and all UI work returns through mHandler.
     */
    public void login() {

        TryTime++;
        {
            mProgress = new ProgressDialog(mContxt);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage("正在保存设置,请稍候...");
            mProgress.show();

            new Thread(new Runnable() {
                // The fields of this Runnable are set when it is built on the UI thread, so the
                // answer number is read from the box before the thread starts.
                String caller = mEditText_pwd.getText().toString();
                MD5 md = new MD5();
                // The query sends the account id, md.md5 of the stored password, the version
                // fields from Resource, the URL-encoded answer number, and a sign built with
                // md.md5 from the account id joined with Resource.key.
                String url = "http://api.voiceapp.example:2011/mobile/setcaller?kcid=" + mUserInfo.id_of_kc + "&pwd=" + md.md5(mUserInfo.password_of_kc) + "&v=" + Resource.v + "&pv=" + Resource.pv + "&caller=" + Uri.encode(caller) + "&sign=" + md.md5(mUserInfo.id_of_kc + Resource.key);

                @Override
                public void run() {
                    HttpTools mleon = new HttpTools();

                    // A null result is handled below as a network failure, with its own message.
                    JSONObject jObj2 = mleon.doGetMethod(url,
                            mleon.isWifi(mContxt));
                    Message msg = new Message();
                    if (jObj2 != null) {

                        try {
                            Object gObjtemp;
                            int gresultMSG;

                            {
                                {
                                    // Going through toString accepts the code whether it is sent
                                    // as a JSON number or as a numeric string. A missing result
                                    // key throws JSONException.
                                    gObjtemp = jObj2.get("result"); //得到服务器的信息
                                    gresultMSG = Integer.valueOf(gObjtemp
                                            .toString());
                                }

                                // 0 is the only success code. It saves the new answer number into
                                // UserInfo and returns early, so the failure message below is not
                                // also sent. Every other code, for example -12 (at most two
                                // changes a day), breaks out with its text and ends in
                                // MSG_LOGIN_FAIL.
                                switch (gresultMSG) {
                                    case 0:
                                        msgString = "设置成功";
                                        mUserInfo.answer = caller;
                                        mUserInfo.saveUserInfo(mContxt);
                                        msg.what = MSG_LOGIN_OK;
                                        mHandler.sendMessage(msg);
                                        return;
                                    case -1:
                                        msgString = "账户密码错误";
                                        break;
                                    case -2:
                                        msgString = "已设置了该号码";
                                        break;
                                    case -6:
                                        msgString = "sign错误";
                                        break;
                                    case -10:
                                        msgString = "系统繁忙，请稍后再试";
                                        break;
                                    case -12:
                                        msgString = "用户每天最多可修改2次";
                                        break;
                                    case -20:
                                        msgString = "同一接听手机号每天可设置3次";
                                        break;
                                    default:
                                        msgString = "未知错误";
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        msg.what = MSG_LOGIN_FAIL;
                        mHandler.sendMessage(msg);
                    } else {
                        // No JSON came back, so this is reported as a failure that asks the user
                        // to check network access.
                        msgString = "未知错误,请确保手机能访问网络！";
                        msg.what = MSG_LOGIN_FAIL;
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Reads the subscriber id from TelephonyManager and turns a null into an empty string, so
     * callers never get null.
     */
    public String getIMSI() {
        TelephonyManager tm = (TelephonyManager) ServiceAnswer.this
                .getSystemService(TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi == null)
            imsi = "";
        return imsi;
    }

    boolean needclose;

    /**
     * Created together with the activity on the UI thread, so handleMessage runs there and may
     * touch dialogs even though most messages come from the worker.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives one second after MSG_LOGIN_OK. Each startActivity has its own try block,
                // so a failure to start the callback class still lets the call screen open and the
                // activity finish.
                case MSG_CLOSE_DLG:
                    mProgress.dismiss();
                    if (needclose) {
                        if (callBackClass != null) {
                            Intent mIntent = new Intent();
                            // callBackClass came from Bundle.get as an Object, so it is cast to
                            // Class here. The single-top flag reuses an instance already on top
                            // instead of stacking a new one.
                            mIntent.setClass(mContxt, (Class) callBackClass);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            try {
                                ServiceAnswer.this.startActivity(mIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (callNumber != null) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("called_num", callNumber);
                            mIntent.setClass(mContxt, CallScreenActivity.class);
                            try {
                                ServiceAnswer.this.startActivity(mIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    }
                    break;
                case MSG_LOGIN_OK: {
                    // Keeps the progress dialog open with the success text for 1000 ms, until
                    // MSG_CLOSE_DLG dismisses it.
                    mProgress.setMessage(msgString);
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 1000);
                    needclose = true;
                }
                break;
                case MSG_LOGIN_FAIL: {
                    // On failure the progress dialog is closed and msgString is shown in an alert.
                    // The screen stays open, so the user can edit the number and press the button
                    // again.
                    mProgress.dismiss();
                    if (mContxt != null) {
                        new AlertDialog.Builder(mContxt)
                                .setTitle(getResources().getString(R.string.lb_alter))
                                .setMessage(msgString)
                                .setPositiveButton(getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                            }
                                        }).show();
                    }
                }
                break;
            }
        }
    };
}
