/*
 * Login screen for a calling account: it pre-fills the account and password from the stored
 * UserInfo, and on tap runs the server login on a worker thread. showmsg turns the result code
 * into a text in msgString and a message for mHandler. mHandler shows a failure dialog, or briefly
 * shows the success text and then opens the screen or call that launched this login before
 * finishing. On success the user info is saved with the SIM's IMSI, and the VIP validity date from
 * a balance query is written to shared preferences.
 */
package com.uu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import com.uu.phone.CallScreenActivity;
import com.uu.service.ServiceRegister;
import com.uu.settings.Resource;
import com.uu.tools.HttpTools;
import com.uu.tools.Log;
import com.uu.tools.UserInfo;

public class KClogin extends Activity {
    private static String TAG = "KClogin";
    private EditText mEditText_acount;
    private EditText mEditText_pwd;
    private Button mLogin;
    private Button mRegister;
    private TextView mTextView_justGone;
    private TextView mTextView_justGone0;
    private Spinner mSpinner_justGone;
    /**
     * Activity class to return to after a successful login, taken from the launching intent's
     * "class" extra; it is cast to Class when used, so the extra must hold a Class object.
     */
    private Object callBackClass = null;
    /**
     * Number to dial after a successful login, from the "called_num" extra; when set,
     * CallScreenActivity is opened with it.
     */
    private String callNumber = null;
    Context mContxt = this;
    SharedPreferences mySharedPreferences = null;
    /**
     * Number of login attempts in the current round: a tap resets it, login() increments it, and
     * code -10 retries only while it is below 3.
     */
    private int TryTime = 0;
    ProgressDialog mProgress;
    private final int MSG_CLOSE_DLG = 0;
    private final int MSG_LOGIN_OK = 1;
    private final int MSG_LOGIN_FAIL = 2;

    /**
     * Text written by showmsg on the worker thread and read by mHandler on the UI thread, so it
     * must be set before the message is sent.
     */
    private String msgString = null;

    /**
     * Fills both fields from the "kcnumber" and "kcpwd" extras of a received broadcast, and only
     * when both are present, so one missing value never blanks a field.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            if (i != null) {
                Bundle b = i.getExtras();
                if (b != null) {
                    String kcnumber_t = b.getString("kcnumber");
                    String kcpwd_t = b.getString("kcpwd");
                    if (kcnumber_t != null && kcpwd_t != null) {
                        mEditText_acount.setText(kcnumber_t);
                        mEditText_pwd.setText(kcpwd_t);
                    }

                }
            }

        }

    };

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login);
        // Holds the stored VIP date that showmsg reads as a fallback and overwrites after a
        // successful login.
        mySharedPreferences = getSharedPreferences(Resource.PREFS_VIP_BIAOSHI, Activity.MODE_PRIVATE);

        TryTime = 0;
        mLogin = (Button) findViewById(R.id.e_login);
        mRegister = (Button) findViewById(R.id.e_register);
        mLogin.setOnClickListener(mLoginListener);
        mRegister.setOnClickListener(mRegisterListener);
        mEditText_acount = (EditText) findViewById(R.id.e_acount);
        mEditText_pwd = (EditText) findViewById(R.id.e_pwd);

        mTextView_justGone = (TextView) findViewById(R.id.v_showmoreinfo);
        mTextView_justGone.setVisibility(View.GONE);

        mTextView_justGone0 = (TextView) findViewById(R.id.e_validate);
        mTextView_justGone0.setVisibility(View.GONE);

        mSpinner_justGone = (Spinner) findViewById(R.id.spinner_package);
        mSpinner_justGone.setVisibility(View.GONE);

        // Loads the saved account so the fields start with the last stored credentials.
        UserInfo mUserInfo = new UserInfo();
        mUserInfo.loadUserInfo(mContxt);
        Log.i(TAG, "on kclongi creat...");
        mUserInfo.tostring();
        mEditText_acount.setText(mUserInfo.id_of_kc);
        mEditText_pwd.setText(mUserInfo.password_of_kc);
        needclose = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            callBackClass = bundle.get("class");
            callNumber = bundle.getString("called_num");
        } else {
            Log.i(TAG, "bundle=null");
        }

        if (mUserInfo.id_of_kc != null) {
            if (mUserInfo.id_of_kc.length() > 0) {
            }
        }
    }

    /**
     * The tap resets the retry count so each user-started login gets its own three attempts.
     */
    View.OnClickListener mLoginListener = new View.OnClickListener() {
        public void onClick(View v) {
            TryTime = 0;
            login();
        }
    };
    /**
     * Opens registration and finishes this screen, so back navigation does not return here.
     */
    View.OnClickListener mRegisterListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i1 = new Intent();
            i1.setClass(mContxt, ServiceRegister.class);
            startActivity(i1);
            finish();
        }
    };
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted one second after MSG_LOGIN_OK. needclose is false when no login has
                // succeeded, so then the dialog is only dismissed and the screen stays.
                case MSG_CLOSE_DLG:
                    mProgress.dismiss();
                    if (needclose) {
                        // The return activity is started with SINGLE_TOP, so an existing instance
                        // at the top of the task is reused rather than stacked.
                        if (callBackClass != null) {
                            Intent intent = new Intent();
                            intent.setClass(mContxt, (Class<?>) callBackClass);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if (callNumber != null) {
                            Intent intent = new Intent();
                            intent.putExtra("called_num", callNumber);
                            intent.setClass(mContxt, CallScreenActivity.class);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Finishes after either launch, so a successful login never leaves this
                        // screen in the back stack.
                        finish();

                    }
                    break;
                case MSG_LOGIN_OK:
                    // Keeps the progress dialog open with the success text for one second before
                    // MSG_CLOSE_DLG closes it and leaves the screen.
                    mProgress.setMessage(msgString);
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 1000);
                    needclose = true;
                    break;
                case MSG_LOGIN_FAIL:
                    // The dialog's OK button does nothing more than close the alert, so the user
                    // stays on the login form to retry.
                    mProgress.dismiss();

                    if (mContxt != null) {
                        new AlertDialog.Builder(mContxt)
                                .setTitle(getResources().getString(R.string.lb_alter))
                                .setMessage(msgString)
                                .setPositiveButton(getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                return;
                                            }
                                        }).show();
                    }
                    break;
            }
        }
    };

    /**
     * Set only by MSG_LOGIN_OK; it decides whether MSG_CLOSE_DLG leaves the screen.
     */
    boolean needclose = false;


    public void checkIsNeedToShow() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending close or result messages. The replacement handler is a plain
        // Handler, so results the worker thread sends later reach no screen logic.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = new Handler();
        Log.i(TAG, "onDestroy");
    }

    /**
     * Each call shows a new progress dialog and starts one worker thread. The -10 retry dismisses
     * the old dialog before calling this again, so only one dialog is showing.
     */
    public void login() {
        TryTime++;
        mProgress = new ProgressDialog(mContxt);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("正在登录,请稍候...");
        mProgress.show();

        new Thread(new Runnable() {

            String url = "http://mobile.voip.example:2011/mobile/logging?";
            // The account and password are read when the Runnable is built on the UI thread,
            // before the thread starts, so edits made during the request do not affect it.
            String acount = mEditText_acount.getText().toString();
            String pwd = mEditText_pwd.getText().toString();

            public void run() {
                HttpTools mleon;
                UserInfo mUserInfo;

                mleon = new HttpTools();
                mUserInfo = mleon.Longin(url, acount, pwd, mleon.isWifi(mContxt));

                if (mUserInfo != null) {
                    mUserInfo.tostring();

                    // Return code 0 means success: the IMSI is added and the info is saved. Any
                    // other code clears the stored user info through setUserinfoNull.
                    if (mUserInfo.returncode == 0) {

                        mUserInfo.phonecard_imsi = getIMSI();
                        mUserInfo.saveUserInfo(mContxt);
                    } else {
                        mUserInfo.setUserinfoNull(mContxt);
                    }
                    mUserInfo.tostring();

                    showmsg(mUserInfo.returncode);

                } else {
                    // A null result from Longin is reported with code -99.
                    showmsg(-99);
                }

            }
        }).start();
    }

    /**
     * Runs on the worker thread. Every path except the -10 retry ends by sending exactly one
     * message to mHandler.
     */
    private void showmsg(int returncode) {
        Message msg = new Message();
        switch (returncode) {
            case 0:
                msgString = "保存成功！您现在就可以拨打电话啦!";
                msg.what = MSG_LOGIN_OK;
                // The success message is sent before the balance query, so the UI starts its
                // one-second close while the query is still running.
                mHandler.sendMessage(msg); // send the message

                String url2 = "http://mobile.voip.example:2011/mobile/search_balance?";
                String acount = mEditText_acount.getText().toString();
                String pwd = mEditText_pwd.getText().toString();
                HttpTools mleon2 = new HttpTools();
                JSONObject jObj2 = mleon2.QueryMoney(url2, acount, pwd, mleon2.isWifi(mContxt));
                if (jObj2 != null) {
                    // The stored VIP value is the fallback, with "" when none exists. It is
                    // written back unchanged when the balance reply's result is not "0" or lacks
                    // vip_validtime.
                    String strVip2 = mySharedPreferences.getString(Resource.PREFS_VIP_VLAUES, "");

                    try {
                        if (jObj2.get("result").equals("0")) {
                            strVip2 = jObj2.get("vip_validtime").toString();
                            Resource.ICONVIPDATE = strVip2;
                        }
                    } catch (JSONException e) {
                        Log.v("-------", e.getMessage());
                    }

                    try {
                        SharedPreferences.Editor sharedata = mySharedPreferences.edit();
                        sharedata.putString(Resource.PREFS_VIP_VLAUES, strVip2);
                        sharedata.commit();
                    } catch (Exception e) {
                        Log.v(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                Resource.ICONVIPDATE = "";

                return;

            case -1:
                msgString = "保存失败！帐号或密码错误，密码中若有字母，请注意大小写！";
                break;
            case -2:
                msgString = "保存失败！帐号或密码错误，密码中若有字母，请注意大小写！";
                break;
            case -3:
                msgString = "保存失败！您输入的手机号码有误，请注意检查号码位数！";
                break;
            case -10:
                // Example: a tap sets TryTime to 0 and login makes it 1. Two -10 replies retry at
                // 2 and 3, and a third -10 finds TryTime at 3, so the failure text is shown after
                // three attempts.
                if (TryTime < 3) {
                    msgString = "正在登录,请稍候...";
                    // login() builds a dialog and reads the views, so the retry is moved to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgress.dismiss();
                            login();
                        }
                    });

                    return;
                }
                msgString = "保存失败！服务故障（-13），请联系客服！";
                break;
            case -13:
                msgString = "保存失败！服务故障（-13），请联系客服！";
                break;
            case -6:
                msgString = "保存失败！服务故障（-6），请联系客服！";
                break;
            case -99:
                msgString = "保存失败！服务故障（-99），请联系客服！";
                // falls through to the default message
            default:
                msgString = "未知错误,请确保手机能访问网络！";
        }

        // Only failure codes reach this point; success and retry return earlier.
        msg.what = MSG_LOGIN_FAIL;
        mHandler.sendMessage(msg);
    }

    /**
     * getSubscriberId can return null, for example with no SIM, and that is replaced with "", so
     * the stored phonecard_imsi is never null.
     */
    public String getIMSI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

}
