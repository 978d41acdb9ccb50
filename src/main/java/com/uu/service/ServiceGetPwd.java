/*
 * Requests that a password be sent to a phone number. onCreate adapts the login layout to show one
 * phone-number field and a button relabelled for retrieving the password, and hides the password,
 * validation and register controls. The button listener starts a worker thread that checks the
 * length of the number, calls HttpTools.GetPwdBack and maps the returned code to a message in
 * msgString. Every path ends by posting MSG_SHOW_HANDLE2 to mHandler, which shows msgString in an
 * alert on the UI thread.
 */
package com.uu.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uu.R;
import com.uu.tools.HttpTools;

public class ServiceGetPwd extends Activity {
    Context mcontxt = this;
    private Button mComfirmRebind;
    private Button mGetPwdBack;
    private TextView mTextView_acount;
    private TextView mTextView_pwd;
    private TextView mTextView_recomand;
    private TextView mTextView_title;
    private EditText mEditText_newnumber;
    private EditText mEditText_code;
    private EditText mEditText_pwd;

    private final int MSG_SHOW_HANDLE2 = 0;
    private String msgString = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login);
        mTextView_title = (TextView) findViewById(R.id.titile);
        // mTextView_title ends up holding the tips view, so the tips view is the one hidden here,
        // while titile keeps its layout visibility.
        mTextView_title = (TextView) findViewById(R.id.tips);
        mTextView_title.setVisibility(View.GONE);

        mTextView_acount = (TextView) findViewById(R.id.v_acount);
        mTextView_acount.setText("请输入您的密保手机号： ");
        mTextView_acount.setVisibility(View.VISIBLE);

        // The account edit box is reused as the phone-number input that the button listener reads.
        mEditText_newnumber = (EditText) findViewById(R.id.e_acount);
        mEditText_newnumber.setVisibility(View.VISIBLE);
        mTextView_pwd = (TextView) findViewById(R.id.v_password);
        mTextView_pwd.setVisibility(View.GONE);
        mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
        mEditText_pwd.setVisibility(View.GONE);
        mGetPwdBack = (Button) findViewById(R.id.e_login);
        mGetPwdBack.setVisibility(View.VISIBLE);
        mGetPwdBack.setText("取回密码");

        mGetPwdBack.setOnClickListener(mGetPwdBackListener);
        mTextView_recomand = (TextView) findViewById(R.id.v_showinforegister);
        // The register hint stays visible under the button, filled from login_show_registerinfo.
        mTextView_recomand.setText(getResources().getString(
                R.string.login_show_registerinfo));
        mTextView_recomand.setVisibility(View.VISIBLE);

        mEditText_code = (EditText) findViewById(R.id.e_validate);
        mEditText_code.setVisibility(View.GONE);
        mComfirmRebind = (Button) findViewById(R.id.e_register);
        mComfirmRebind.setVisibility(View.GONE);
    }

    /**
     * Created on the UI thread, so the alert is built there even though every message comes from
     * the worker thread. Only MSG_SHOW_HANDLE2 is handled.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_HANDLE2: {
                    new AlertDialog.Builder(mcontxt)
                            .setTitle(getResources().getString(R.string.lb_alter))
                            .setMessage(msgString)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                        }
                                    }).show();
                }
                break;
            }
        }
    };

    private View.OnClickListener mGetPwdBackListener = new View.OnClickListener() {
        public void onClick(View arg0) {

            new Thread(new Runnable() {
                String url = "http://api.voiceapp.example:2011/mobile/find_password?";
                // The URL and the phone number are read when the Runnable is built on the UI
                // thread, before the worker starts.
                String phonenumber = mEditText_newnumber.getText()
                        .toString();
                @Override
                public void run() {
                    Message msg = new Message();
                    // Input shorter than 5 characters, such as "1234", is rejected before any
                    // network call with a prompt to enter the number. The worker then returns
                    // without calling GetPwdBack.
                    if (phonenumber == null || phonenumber.length() < 5) {
                        msgString = "请输入新手机号";
                        msg.what = MSG_SHOW_HANDLE2;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    HttpTools mleon = new HttpTools();
                    // GetPwdBack returns an integer code. 0 shows that the password will be sent
                    // by SMS to the bound phone. -2, -6, -9 and -10 map to account missing, sign
                    // error, phone not registered and system busy, and any other value to unknown
                    // error.
                    int callOK = mleon.GetPwdBack(url, phonenumber,
                            mleon.isWifi(mcontxt));
                    switch (callOK) {
                        case 0:

                            msgString = "请求成功！UU稍后将会以短信方式把密码发送到您绑定的手机上！";
                            msg.what = MSG_SHOW_HANDLE2;
                            mHandler.sendMessage(msg);
                            break;

                        case -2:
                            msgString = "账户不存在！";
                            msg.what = MSG_SHOW_HANDLE2;
                            mHandler.sendMessage(msg);
                            break;
                        case -6:
                            msgString = "sign错误！";
                            msg.what = MSG_SHOW_HANDLE2;
                            mHandler.sendMessage(msg);
                            break;
                        case -9:

                            msgString = "手机尚未注册！";
                            msg.what = MSG_SHOW_HANDLE2;
                            mHandler.sendMessage(msg);
                            break;

                        case -10:
                            msgString = "系统繁忙！";
                            msg.what = MSG_SHOW_HANDLE2;
                            mHandler.sendMessage(msg);
                            break;

                        default:
                            msgString = "未知错误";
                            msg.what = MSG_SHOW_HANDLE2;
                            mHandler.sendMessage(msg);
                            break;
                    }
                }
            }).start();

        }
    };
}
