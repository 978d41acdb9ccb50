/*
 * A splash screen that waits 20 ms after creation and then checks a stored agreement flag. If the
 * flag is set, it opens MainActivity as a fresh task. If not, it shows a dialog that can't be
 * dismissed, with links to the privacy and user agreement pages plus agree and decline buttons.
 * Agreeing saves true and opens the main screen. Declining saves false and closes this screen. The
 * flag lives in the "AppInfo" preferences under "agree", read by readIsAgree and written by
 * saveIsAgree.
 */
package com.uu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlashActivity extends Activity {
    /**
     * Assigned in onCreate before the delayed message is posted, so the handler and the dialog
     * callbacks can reach the activity through it.
     */
    private FlashActivity instance;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the code that onCreate posts is acted on; any other message is ignored.
            if (msg.what == 1000) {
                // 判断是否已同意协议
                if (readIsAgree()) {
                    Intent intent = new Intent(instance, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so this splash
                    // screen is not left under MainActivity on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    instance.startActivity(intent);
                } else {
                    instance.showDialog();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        instance = this;
        // The check runs 20 ms later on this thread's looper, after onCreate has returned.
        mHandler.sendEmptyMessageDelayed(1000, 20);
    }

    private void showDialog() {
        // Inflated with no parent; the layout's root must be a LinearLayout or this cast throws.
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.agreement_dialog, null);
        TextView privacy = view.findViewById(R.id.agreement_privacy);
        TextView user = view.findViewById(R.id.agreement_user);
        // Each link opens WebViewActivity with the "title" and "url" extras it reads, and the
        // dialog stays open underneath.
        privacy.setOnClickListener(v -> {
            Intent intent = new Intent(instance, WebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "http://app.vendor.example/api/news/info/uu/agreement_privacy");
            instance.startActivity(intent);
        });
        user.setOnClickListener((v -> {
            Intent intent = new Intent(instance, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "http://app.vendor.example/api/news/info/uu/agreement_user");
            instance.startActivity(intent);
        }));
        new AlertDialog.Builder(this)
                .setTitle("用户协议于隐私政策")
                .setIcon(R.drawable.calling_star)
                .setView(view)
                .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The flag is saved before navigating, so the next launch goes straight to
                        // MainActivity.
                        saveIsAgree(true);
                        Intent intent = new Intent(instance, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        instance.startActivity(intent);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Storing false reads the same as never having answered, so the dialog
                        // appears again on the next launch.
                        saveIsAgree(false);
                        instance.finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private boolean readIsAgree() {
        // The "AppInfo" file and "agree" key must match saveIsAgree.
        SharedPreferences sp = instance.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        // Falls back to false when the key has never been written, as on first launch.
        return sp.getBoolean("agree", false);
    }

    private void saveIsAgree(Boolean agree) {
        SharedPreferences sp = instance.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("agree", agree);
        // apply writes to disk asynchronously, but readIsAgree sees the new value in memory at
        // once.
        editor.apply();
    }
}
