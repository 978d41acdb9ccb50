/*
 * Runs the in-call screen for an outgoing call placed through UCS. It dials by broadcasting the
 * number inside the app, then shows ringback, call status, a running timer and a DTMF keypad.
 * Call-state changes arrive as PhoneEvent broadcasts, and mReceiver forwards each one to mHandle
 * keyed by event type, so every UI change runs on the main thread. initEvent starts the flow,
 * either dialing at once or first retrying the UCS connection through delayed handler messages.
 * Every end path (dial failure, remote hangup, the hangup button or a system phone call) goes
 * through endCallAndFinish, which stops sounds, timer and animation and closes the screen after a
 * delay.
 */
package com.uu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elridor.yzx.api.UCSCall;
import com.elridor.yzx.api.UCSService;
import com.elridor.yzx.preference.UserData;
import com.uu.R;
import com.uu.events.PhoneEvent;
import com.uu.service.CoreService;
import com.uu.util.LinphoneManager;
import com.uu.util.UIDfineAction;
import com.uu.util.VoiceManager;
import com.uu.util.XYTLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the hangup button, both keypad toggles and all twelve keypad
 * cells, and as the checked-change listener for the mute and speaker boxes.
 */
public class PhoneOperateActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private final static String TAG = "PhoneOperateActivity";


    /**
     * endCallAndFinish sends the hangup broadcast only for this code, and showHangupText maps it
     * to the hung-up text alongside 12, 30 and 31.
     */
    private static final int ACTIVE_HANGUP_EVENT = -1; // 主动挂机时本地的event
    private TextView nameTV; // 电话号码
    private ImageButton callHangUpBtn; // 挂机按钮
    private TextView statusTV; // 电话状态栏
    private ImageView dialingIV;
    private AnimationDrawable mAnimationDrawable;

    private TextView hideKeyBoardBtn; //hide dtmf
    private ImageButton keyboardCB; //open dtmf
    private CheckBox muteCB; //静音
    private CheckBox speakCB; //扬声器
    private LinearLayout keyboard_layout, control_layout; // 键盘布局, 操作布局
    private View hideKeyBoardBtnLeft;

    /**
     * Digits typed on the keypad, in order. It is created the first time the keypad is shown and
     * is only ever appended to, so reopening the keypad shows everything typed so far in the call.
     */
    private StringBuilder key_str_builder;
    private String accountId = "";
    private String accountToken = "";
    private String clientId = "";
    private String clientPwd = "";
    private String phoneNumber = "";
    /**
     * Seconds since the call was answered. It is reset to 0 by startTime and read and incremented
     * on the Timer thread once per tick.
     */
    private long times = 0;

    /**
     * Local handler codes share one switch in mHandle with the PhoneEvent types, so none may equal
     * a PhoneEvent type; a duplicate case label would not compile.
     */
    private static final int HANDLE_RECONNECT_USC_STATE = 0x100; // 重连资源服务器
    private static final int HANLDE_PLAY_VOICE = 0X101; // 开始 彩铃(回铃音)
    private static final int HANDLE_UPDAtE_TIMETEXT = 0X103;
    private static final int HANDLE_PLAY_VOICE_NO_BALANCE = 0X106; //play voice of no enough money

    private static final String DIAL_STATE_CHANGED_ACTION = "com.uu.phone.callback"; // 返回
    /**
     * Carries the number in the "phoneNum" extra and is limited to this app's package in
     * dialPhone.
     */
    private static final String PHONE_DIAL_ACTION = "com.uu.dial_phone"; //拨打电话
    /**
     * Sent only on an active hangup, with the current call id in the "callId" extra.
     */
    private static final String PHONE_CALLING_ACTION = "com.uu.hangup_phone";


    /**
     * Last non-empty call id seen in a PhoneEvent. It stays null if the hangup comes before any
     * event carried an id.
     */
    private String mCurrentCallId;

    private MediaPlayer mMediaPlayer;
    private Vibrator vibrator;

    /**
     * Non-null only while the call timer is running; stopTime cancels it and clears it.
     */
    private Timer mTimer = null;

    private long callTime = 0;

    /**
     * Set only when the pause command is sent at dial start, so the matching play command is sent
     * at call end only in that case.
     */
    private boolean isMediaPlaying;

    @Override
    protected void registerReceiver() {
        // Only the call-state action is registered here. The system phone-state receiver is
        // registered separately from initEvent.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DIAL_STATE_CHANGED_ACTION);
        // From Android 13 a dynamic receiver must declare whether it is exported. It is kept
        // private here (below 13 through the app's signature permission); the app's own dial and
        // hangup broadcasts are scoped with setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, UIDfineAction.PERMISSION_APP_BROADCAST, null);
        }
    }

    @Override
    protected void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The event's type becomes the handler's message code, so each PhoneEvent type goes
            // straight to its case in mHandle.
            if (action.equals(DIAL_STATE_CHANGED_ACTION)) {
                // A broadcast without an "event" extra is dropped without changing any state.
                PhoneEvent state = (PhoneEvent) intent.getSerializableExtra("event");
                if (state == null) {
                    return;
                }

                // An event with an empty call id keeps the earlier id. For example, an alerting
                // event with id "a1" followed by a hangup event with no id still leaves "a1" for
                // the hangup broadcast.
                if (!TextUtils.isEmpty(state.callId)) {
                    mCurrentCallId = state.callId;
                }

                Message msg = mHandle.obtainMessage(state.type);
                msg.obj = state;
                mHandle.sendMessage(msg);
            }

        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.direct_call_layout);
    }

    @Override
    protected void initViews() {
        nameTV = (TextView) findViewById(R.id.direct_call_layout_name_tv);
        statusTV = (TextView) findViewById(R.id.direct_call_layout_dialing_tv);
        dialingIV = (ImageView) findViewById(R.id.direct_call_layout_dialing_iv); //拨打电话动画
        callHangUpBtn = (ImageButton) findViewById(R.id.call_hang_up_btn);
        callHangUpBtn.setOnClickListener(this); //挂断

        hideKeyBoardBtn = (TextView) findViewById(R.id.call_hide_keyboard_btn);
        hideKeyBoardBtn.setOnClickListener(this);
        hideKeyBoardBtnLeft = findViewById(R.id.call_hide_left);

        keyboard_layout = (LinearLayout) findViewById(R.id.callpad_layout_main_ll);
        control_layout = (LinearLayout) findViewById(R.id.calling_control_layout);
        speakCB = (CheckBox) findViewById(R.id.direct_call_layout_speak_cb);
        muteCB = (CheckBox) findViewById(R.id.direct_call_layout_mute_cb);
        keyboardCB = (ImageButton) findViewById(R.id.direct_call_layout_keyboard_close_iv);

        ((LinearLayout) findViewById(R.id.callpad_layout_one_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_two_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_three_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_four_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_five_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_six_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_seven_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_eight_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_nine_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_zero_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_husa_parent_rl)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.callpad_layout_star_parent_rl)).setOnClickListener(this);

        speakCB.setOnCheckedChangeListener(this);
        muteCB.setOnCheckedChangeListener(this);
        keyboardCB.setOnClickListener(this);
        // Both the keypad and the control row start hidden. control_layout becomes visible only
        // when the keypad's hide animation ends in showKeyBoard(false).
        keyboard_layout.setVisibility(View.GONE);
        control_layout.setVisibility(View.GONE);

        hideKeyBoardBtnLeft.setVisibility(View.GONE);
        hideKeyBoardBtn.setVisibility(View.GONE);

        // The dialing image must hold an AnimationDrawable or this cast throws. startDialingAnim
        // and stopDialingAnim drive it.
        mAnimationDrawable = (AnimationDrawable) dialingIV.getDrawable();
    }

    @Override
    protected void getIntentData() {
        Bundle b = getIntent().getExtras();
        // Each value is read as a string from the launch extras; a key that is absent leaves its
        // field null.
        accountId = b.getString("accountId");
        accountToken = b.getString("accountToken");
        clientId = b.getString("clientId");
        clientPwd = b.getString("clientPwd");
        phoneNumber = b.getString("phone");
        callTime = System.currentTimeMillis();

        // Copies the account, client credentials and number into UserData, overwriting whatever
        // was stored there before.
        UserData.saveAccountSid(accountId);
        UserData.saveAccountToken(accountToken);
        UserData.saveClientId(clientId);
        UserData.saveClientPwd(clientPwd);
        UserData.savePhoneNumber(phoneNumber);
    }

    @Override
    protected void initEvent() {
        // The order here matters. The phone-state receiver and the music pause come first, so a
        // system call or playing music is handled before dialing starts.
        registerAllToListenReceiver();
        setMediaPlayerPauseBeginDial();
        startDialingAnim();
        nameTV.setText(phoneNumber);
        // When UCS is not connected, the first reconnect check runs after 500 ms with arg1 = 500
        // as its step counter.
        if (!UCSService.isConnected()) {
            Message msg = mHandle.obtainMessage(HANDLE_RECONNECT_USC_STATE);
            msg.arg1 = 500;
            mHandle.sendMessageDelayed(msg, 500);
        } else {
            dialPhone();
        }
        // Starts the ringback after 1 s unless stopVoice removes this message first, for example
        // when an alerting event arrives sooner.
        mHandle.sendEmptyMessageDelayed(HANLDE_PLAY_VOICE, 1000);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_RECONNECT_USC_STATE: { // usc没有连接
                    if (UCSService.isConnected()) { // usc 链接
                        dialPhone();
                    } else {
                        // 重连usc
                        UCSService.connect(accountId, accountToken, clientId, clientPwd);
                        XYTLog.e(TAG, "--------->reconnect");
                        // arg1 grows by 1000 per retry: 500, 1500, 2500, 3500. So connect is
                        // called up to four times, about 0.5, 1.5, 2.5 and 3.5 s after start, and
                        // dialPhone runs at the first check that finds UCS connected.
                        if (msg.arg1 < (3000)) {
                            Message newMsg = mHandle.obtainMessage(HANDLE_RECONNECT_USC_STATE);
                            newMsg.arg1 = (msg.arg1 + 1000);
                            mHandle.sendMessageDelayed(newMsg, 1 * 1000);
                        } else {
                            XYTLog.e(TAG, "--------->startservice");
                            // After the last failed check, the core service is started and no
                            // further check is scheduled, so this path never calls dialPhone.
                            Intent in = new Intent(getApplication(), CoreService.class);
                            startService(in);
                        }
                    }
                    break;
                }
                // The PhoneEvent types come from the call-state broadcast, not local message codes.
                // Both failure and hangup close the screen after 2 s.
                case PhoneEvent.PHONE_DIAL_FAILED: {
                    PhoneEvent error = (PhoneEvent) msg.obj;
                    XYTLog.i(TAG, "DIAL_FAILED errorCode = " + error.reason);
                    XYTLog.i(TAG, "DIAL_FAILED errorCode = " + error.msg);
                    endCallAndFinish(error.reason, error.msg, 2000);
                    break;
                }
                case PhoneEvent.PHONE_ALERTING: {
                    XYTLog.i(TAG, "ON_ALERTING");
                    // The far end is ringing, so the local ringback is stopped and its pending
                    // start cancelled.
                    statusTV.setText(getResources().getString(R.string.receiving));
                    stopVoice();
                    break;
                }
                case PhoneEvent.PHONE_ANSWER: {
                    XYTLog.i(TAG, "ON_ANSWER");
                    // On answer, the dialing animation is hidden and the timer restarts from
                    // "00:00".
                    stopDialingAnim();
                    statusTV.setText("00:00");
                    startTime();
                    break;
                }
                case PhoneEvent.PHONE_HANG_UP: {
                    PhoneEvent phoneState = (PhoneEvent) msg.obj;
                    int errorCode = phoneState.reason;
                    XYTLog.e(TAG, "hang up code:" + errorCode);
                    endCallAndFinish(errorCode, phoneState.msg, 2000);
                    break;
                }
                case HANLDE_PLAY_VOICE:
                    startVoice();
                    break;
                case HANDLE_UPDAtE_TIMETEXT: //update playing time
                    // The text is the mm:ss string built on the Timer thread in startTime.
                    statusTV.setText(msg.obj.toString());
                    break;
                case HANDLE_PLAY_VOICE_NO_BALANCE:
                    playVoiceNoBalance(); //no enough money
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "--------------->onResume");
        // Paired with the stop call in onPause, so the proximity sensor is tied to this screen
        // only while it is in the foreground.
        LinphoneManager.getInstance().startProximitySensorForActivity(PhoneOperateActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "--------------->onPause");
        LinphoneManager.getInstance().stopProximitySensorForActivity(PhoneOperateActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "--------------->onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending reconnect checks, ringback starts and timer updates so none of them touch
        // this destroyed screen.
        mHandle.removeCallbacksAndMessages(null);
        unregisterAllToListenReceiver();
        stopTime();
    }

    /**
     * Shared end-of-call path. errorCode and reason choose the status text, and delayTime is how
     * long that text stays visible before finish: 2000 ms for events, 1000 ms for the button and 0
     * for a system call.
     */
    public void endCallAndFinish(int errorCode, String reason, long delayTime) {
        if (errorCode == ACTIVE_HANGUP_EVENT) { // 主动挂机
            Intent hangupIntent = new Intent(PHONE_CALLING_ACTION);
            hangupIntent.putExtra("callId", mCurrentCallId);
            hangupIntent.setPackage(getPackageName());
            sendBroadcast(hangupIntent);
        }

        // The status text is set before teardown so it is already showing during the delay.
        showHangupText(errorCode, reason);
        stopVoice();

        // The teardown steps share one try block, so a failure is only logged and the delayed
        // finish still runs. A throw in an earlier step skips the later ones.
        try {
            stopTime();
            stopDialingAnim();
            resumeMediaAfterCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishAfterDelay(delayTime);
    }

    /****
     * 屏蔽back键
     ****/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen can only be left through endCallAndFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Each keypad cell sends a fixed code to UCSCall.sendDTMF (0 sends 7, 1 to 9 send 8 to 16,
        // * sends 17, # sends 18) and appends its symbol to the display.
        switch (v.getId()) {
            case R.id.callpad_layout_one_parent_rl: { // 键盘1
                UCSCall.sendDTMF(mContext, 8, null);
                showKey("1");
                break;
            }
            case R.id.callpad_layout_two_parent_rl: {// 键盘2
                UCSCall.sendDTMF(mContext, 9, null);
                showKey("2");
                break;
            }
            case R.id.callpad_layout_three_parent_rl: {// 键盘3
                UCSCall.sendDTMF(mContext, 10, null);
                showKey("3");
                break;
            }
            case R.id.callpad_layout_four_parent_rl: {// 键盘4
                UCSCall.sendDTMF(mContext, 11, null);
                showKey("4");
                break;
            }
            case R.id.callpad_layout_five_parent_rl: {// 键盘5
                UCSCall.sendDTMF(mContext, 12, null);
                showKey("5");
                break;
            }
            case R.id.callpad_layout_six_parent_rl: {// 键盘6
                UCSCall.sendDTMF(mContext, 13, null);
                showKey("6");
                break;
            }
            case R.id.callpad_layout_seven_parent_rl: {// 键盘7
                UCSCall.sendDTMF(mContext, 14, null);
                showKey("7");
                break;
            }
            case R.id.callpad_layout_eight_parent_rl: {// 键盘8
                UCSCall.sendDTMF(mContext, 15, null);
                showKey("8");
                break;
            }
            case R.id.callpad_layout_nine_parent_rl: {// 键盘9
                UCSCall.sendDTMF(mContext, 16, null);
                showKey("9");
                break;
            }
            case R.id.callpad_layout_zero_parent_rl: {// 键盘0
                UCSCall.sendDTMF(mContext, 7, null);
                showKey("0");
                break;
            }
            case R.id.callpad_layout_star_parent_rl: {// 键盘 *
                UCSCall.sendDTMF(mContext, 17, null);
                showKey("*");
                break;
            }
            case R.id.callpad_layout_husa_parent_rl: {// 键盘 #
                UCSCall.sendDTMF(mContext, 18, null);
                showKey("#");
                break;
            }
            case R.id.call_hang_up_btn: {
                // Uses the active-hangup code, so the hangup broadcast is sent and the screen
                // closes after 1 s.
                endCallAndFinish(ACTIVE_HANGUP_EVENT, "", 1000);
                break;
            }
            case R.id.call_hide_keyboard_btn: {
                showKeyBoard(false);
                break;
            }
            case R.id.direct_call_layout_keyboard_close_iv: {
                showKeyBoard(true);
                break;
            }
        }
    }

    /**
     * Swaps between the keypad and the call controls. Hiding restores the dialed number in nameTV,
     * and showing replaces it with the typed digits.
     */
    private void showKeyBoard(final boolean isShow) {
        if (!isShow) {
            nameTV.setText(phoneNumber);
            // Shrinks from full size to zero around the view's centre over 300 ms. The control row
            // and hide buttons are switched only when the animation ends.
            ScaleAnimation mScaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    control_layout.setVisibility(View.VISIBLE);
                    hideKeyBoardBtnLeft.setVisibility(View.GONE);
                    hideKeyBoardBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mScaleAnimation.setInterpolator(new LinearInterpolator());
            mScaleAnimation.setDuration(300); //默认时0
            keyboard_layout.startAnimation(mScaleAnimation);
            keyboard_layout.setVisibility(View.GONE);
        } else {
            // The builder is created here, and this branch is the only place the keypad is made
            // visible, so it exists before any keypad cell can be tapped.
            if (key_str_builder == null) {
                key_str_builder = new StringBuilder();
            }
            // With nothing typed yet, the dialed number stays shown.
            if (key_str_builder.length() > 0) {
                nameTV.setText(key_str_builder.toString());
            }
            control_layout.setVisibility(View.GONE);
            hideKeyBoardBtnLeft.setVisibility(View.INVISIBLE);
            hideKeyBoardBtn.setVisibility(View.VISIBLE);
            // Grows from zero to full size around the centre over 500 ms while the keypad is made
            // visible.
            ScaleAnimation mShowAction = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mShowAction.setInterpolator(new LinearInterpolator());
            mShowAction.setDuration(500); //默认时0
            keyboard_layout.startAnimation(mShowAction);
            keyboard_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on key_str_builder having been created by showKeyBoard(true).
     */
    private void showKey(String input) {
        key_str_builder.append(input);
        nameTV.setText(key_str_builder.toString());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.direct_call_layout_mute_cb:
                // isChecked true 静音 && false 开启
                UCSCall.setMicMute(isChecked);
                break;
            case R.id.direct_call_layout_speak_cb:
                UCSCall.setSpeakerphone(isChecked);
                break;
        }
    }

    /**
     * Builds the final status line. A non-empty reason from the event is shown as is; otherwise
     * errorCode is mapped to fixed text: hung up, insufficient balance, busy, no answer or
     * connection failed.
     */
    private void showHangupText(int errorCode, String reason) {

        if (TextUtils.isEmpty(reason)) {
            switch (errorCode) {
                case ACTIVE_HANGUP_EVENT:
                case 12:
                case 30:
                case 31:
                    reason = "已挂机";
                    break;
                case 3:
                    reason = "余额不足";
                    break;
                case 6:
                    reason = "对方正忙";
                    break;
                case 19:
                    reason = "对方未应答";
                    break;
                case 20:
                    reason = "连接失败";
                    break;
                default:
                    reason = "";
                    break;
            }
        }

        // Unmapped codes get a fallback chosen by the parity of the current time in milliseconds.
        // For example, code 99 at an even millisecond shows network_slow + "(99)", and at an odd
        // one system_busy + "(99)".
        if (TextUtils.isEmpty(reason)) {
            if (System.currentTimeMillis() % 2 == 0) {
                reason = getResources().getString(R.string.network_slow) + "(" + errorCode + ")";
            } else {
                reason = getResources().getString(R.string.system_busy) + "(" + errorCode + ")";
            }
        }

        statusTV.setText(reason);
    }

    private void finishAfterDelay(long delayTime) {
        // Uses its own Handler rather than mHandle, so removeCallbacksAndMessages in onDestroy
        // does not cancel this pending finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayTime);
    }

    // 拨打号码
    private void dialPhone() {
        // Dialing is done by another component receiving this broadcast; this screen only learns
        // the result through DIAL_STATE_CHANGED_ACTION events.
        Intent in = new Intent(PHONE_DIAL_ACTION);
        in.putExtra("phoneNum", phoneNumber);
        in.setPackage(getPackageName());
        sendBroadcast(in);
    }

    private void startVoice() {
        // Starts the ringback through VoiceManager. stopVoice is the matching stop.
        VoiceManager.getInstance().startDirectVoice(mContext);
    }

    /**
     * Plays the default ringtone on the ring stream in a loop and vibrates. A failure in either
     * part is only logged and does not block the other.
     */
    private void playSystemMusic() {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mContext, uri);


            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // With repeat index 2 the device waits 800 ms and vibrates 150 ms once, then repeats
            // waiting 400 ms and vibrating 130 ms until cancel is called.
            long[] pattern = {800, 150, 400, 130}; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopSystemMusic() {
        try {
            // Stops the player only when it exists and is playing, and cancels the vibration once,
            // clearing the field so a second call does nothing.
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //no enough money
    private void playVoiceNoBalance() {
        VoiceManager.getInstance().startVoiceNoBalance(mContext);
    }

    private void stopVoice() {
        // The pending ringback start is removed first, so a voice stopped before the 1 s delay
        // never starts later.
        mHandle.removeMessages(HANLDE_PLAY_VOICE);
        VoiceManager.getInstance().stopVoice();
        stopSystemMusic();
    }

    /**
     * Restarts the call timer from zero. The first tick fires at once and later ticks fire every
     * 1000 ms on the Timer thread.
     */
    private void startTime() {
        stopTime();
        times = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String str = "";

                // Formats the seconds count as mm:ss. For example, 5 gives "00:05", 42 gives fz =
                // 0 and "00:42", and 75 gives fz = 1, fm = 15 and "01:15".
                if (times < 10) {
                    str = "00:0" + times;
                } else {
                    long fz = times / 60;
                    if (fz == 0) {
                        str = "00:" + times;
                    } else {
                        long fm = times - fz * 60;
                        String miao = fm > 9 ? "" + fm : "0" + fm;
                        str = (fz < 10 ? "0" + fz : "" + fz) + ":" + miao;
                    }

                }

                // The string is handed to mHandle because the Timer thread cannot update views.
                // times is incremented after sending, so the first text shown is "00:00".
                Message m = mHandle.obtainMessage(HANDLE_UPDAtE_TIMETEXT);
                m.obj = str;
                mHandle.sendMessage(m);
                times++;
            }
        }, 0, 1000);
    }

    private void stopTime() {
        // Cancels any running timer and clears it, so calling this again does nothing, and
        // startTime can call it first to avoid two timers.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /***********
     * 歌曲暂停/开始播放 相关
     ************/
    private void setMediaPlayerPauseBeginDial() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The pause command is sent only when the ring stream volume is above zero, and only then
        // is isMediaPlaying set.
        if (audio.getStreamVolume(AudioManager.STREAM_RING) > 0) {
            isMediaPlaying = true;
            Log.e(TAG, "isMediaPlaying:" + isMediaPlaying);
            // An implicit broadcast with a "command" extra that asks a music player to pause;
            // setMediaPlayerStartEndDial sends the matching "play".
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }
        Log.e(TAG, "isMediaPlaying:" + isMediaPlaying);
    }

    private void setMediaPlayerStartEndDial() {
        if (isMediaPlaying) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            sendBroadcast(i);
        }
    }

    private void registerAllToListenReceiver() {
        IntentFilter mAllToListenFilter = new IntentFilter();
        mAllToListenFilter.addAction("android.intent.action.PHONE_STATE");
        // Highest priority, so for ordered delivery this receiver is placed ahead of other
        // receivers of the same broadcast.
        mAllToListenFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mAllToListenReceiver, mAllToListenFilter);
    }

    private void unregisterAllToListenReceiver() {
        if (mAllToListenReceiver != null) {
            unregisterReceiver(mAllToListenReceiver);
        }
    }

    private BroadcastReceiver mAllToListenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doReceivePhone(context, intent);
        }

        public void doReceivePhone(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The call state is read from TelephonyManager at receive time rather than from the
            // intent's extras.
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            String model = Build.MODEL;
            // Spaces are removed from Build.MODEL before it is compared, and a null model becomes
            // empty so the comparison cannot throw.
            if (model != null) {
                model = model.replaceAll(" ", "");
            } else {
                model = "";
            }
            // On that one model an idle state is treated as ringing, so every phone-state
            // broadcast there ends this call.
            if ("HUAWEIMT7-CL00".equals(model) && state == TelephonyManager.CALL_STATE_IDLE) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
            // A ringing or off-hook system call ends this call at once using the active-hangup
            // code, so the hangup broadcast is sent and finish has no delay. An idle state is
            // ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    endCallAndFinish(ACTIVE_HANGUP_EVENT, "", 0);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    endCallAndFinish(ACTIVE_HANGUP_EVENT, "", 0);
                    break;
            }
        }
    };

    private void resumeMediaAfterCall() {
        // Resumes music only if the dial-start check paused it.
        setMediaPlayerStartEndDial();
    }


    /***********
     * 拨打电话动画 相关
     ************/
    private void startDialingAnim() {
        // Both methods do nothing when the image had no AnimationDrawable. Stopping also hides the
        // image, so it is shown only while dialing.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
            dialingIV.setVisibility(View.VISIBLE);
        }
    }

    private void stopDialingAnim() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            dialingIV.setVisibility(View.GONE);
        }
    }
}
