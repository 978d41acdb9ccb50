/*
 * Bridges Cordova JavaScript calls to Android features: it opens the system contacts editor for a
 * phone number, looks up a number's local name, and reports a persistent device identifier with
 * manifest channel and brand. It also launches PhoneOperateActivity for a direct call. execute
 * dispatches each action name to a handler that replies through the given CallbackContext. The
 * direct-call path keeps its parameters and callback in fields, because it may pause for a consent
 * dialog and a runtime RECORD_AUDIO request and then resume from onRequestPermissionResult. A
 * value stored through StorageUtil under permissionRecordAudio records whether the user was never
 * asked, refused, or agreed.
 */
package org.apache.cordova.xiaobo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.uu.activity.PhoneOperateActivity;
import com.uu.util.StorageUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoBoPlugin extends CordovaPlugin {
    public static final String TAG = "XiaoBoPlugin";
    /**
     * Passed to cordova.requestPermissions and matched again in onRequestPermissionResult to
     * resume the direct call.
     */
    private static final int RECORD_AUDIO_RequestCode = 2002;
    private static final String[] RECORD_AUDIO_PERMISSIONS_LIST = {
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * SharedPreferences file name that holds the generated device id.
     */
    private static final String FP_NAME = "AppInfo";
    /**
     * Set in initialize, so it refers to the most recently initialized plugin and is null before
     * any initialization.
     */
    private static XiaoBoPlugin instance;


    /**
     * Set to true by hasPermisssion or by a granted permission result; no code here sets it back
     * to false.
     */
    private boolean RECORD_AUDIO_GRANTED = false;
    /**
     * Kept so the direct-call reply can still be sent after the dialog or permission round trip,
     * not only within execute.
     */
    private CallbackContext callDirectCallbackContext;

    /**
     * Direct-call parameters, copied from directCall arguments 0 to 4 and forwarded as extras to
     * PhoneOperateActivity.
     */
    private String m_accountId = "";
    private String m_accountToken = "";
    private String m_clientId = "";
    private String m_clientPwd = "";
    private String m_phone = "";

    public static XiaoBoPlugin getInstance() {
        return instance;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;

        // Primes RECORD_AUDIO_GRANTED at startup; the returned value is not used here.
        hasPermisssion();
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        } else if (action.equals("addNewContact")) {
            String phoneNumber = args.getString(0);
            this.addNewContact(phoneNumber, callbackContext);
            return true;
        } else if (action.equals("addExistContact")) {
            String phoneNumber = args.getString(0);
            this.addExistContact(phoneNumber, callbackContext);
            return true;
        } else if (action.equals("editContact")) {
            String phoneNumber = args.getString(0);
            this.editContact(phoneNumber, callbackContext);
            return true;
        } else if (action.equals("findLocalName")) {
            String number = args.getString(0);
            boolean isWap = args.getBoolean(1);
            // The second argument is read as a boolean and passed along, and the found name is
            // returned unchanged.
            String localName = CzLocalNameFinder.findLocalName(number, isWap, cordova.getContext());
            callbackContext.success(localName);
            return true;
        } else if (action.equals("getDeviceId")) {
            this.getDeviceId(callbackContext);
            return true;
        } else if (action.equals("directCall")) {
            this.callDirectCallbackContext = callbackContext;
            m_accountId = args.getString(0);
            m_accountToken = args.getString(1);
            m_clientId = args.getString(2);
            m_clientPwd = args.getString(3);
            m_phone = args.getString(4);
            // Runs on the UI thread because startDirectCall may build and show an AlertDialog.
            cordova.getActivity().runOnUiThread(this::startDirectCall);
            return true;
        }
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    @SuppressLint("IntentReset")
    private void addNewContact(String phoneNumber, CallbackContext callbackContext) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),"contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra("phone", phoneNumber);
        cordova.getActivity().startActivity(intent);
        // Success is reported as soon as the editor is launched, not when the user saves.
        callbackContext.success();
    }

    private void addExistContact(String phoneNumber, CallbackContext callbackContext) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        // Labels the number as a work phone in the insert-or-edit screen.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

        // 验证是否有可以执行此 Intent 的应用程序
        if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
            // Only reached when resolveActivity found a handler, which avoids
            // ActivityNotFoundException from startActivity.
            cordova.getActivity().startActivity(intent);
            callbackContext.success();
        } else {
            callbackContext.error("没有可以编辑联系人的应用");
        }
    }

    private void editContact(String lookupKey, CallbackContext callbackContext) {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + lookupKey));
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    private void sendDeviceId(CallbackContext callbackContext) {
        try {
            String deviceId = this.getDeviceIdEx();
            String packageName = cordova.getContext().getPackageName();

            PackageManager packageManager = cordova.getContext().getPackageManager();
            ApplicationInfo androidApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data; getString then throws and
            // the catch sends the error.
            String channelId = androidApplicationInfo.metaData.getString("channel");
            if (channelId == null) {
                channelId = "";
            }
            // brand is not defaulted; org.json's put removes the key for a null value, so the JSON
            // then has no brand field.
            String brand = androidApplicationInfo.metaData.getString("brand");

            JSONObject jsonobj = new JSONObject();
            jsonobj.put("device_id", deviceId);
            jsonobj.put("package_name", packageName);
            jsonobj.put("channel", channelId);
            jsonobj.put("brand", brand);

            callbackContext.success(jsonobj);
        } catch (Exception e) {
            callbackContext.error(e.toString());
            Log.e(TAG, "sendDeviceId异常", e);
        }
    }

    private void startDirectCall() {
        // The else branch is driven by three stored states: 0 means never asked, -1 means declined
        // in the dialog, and 1 means agreed in the dialog but the system permission is still not
        // granted.
        if (hasPermisssion()){
            Log.i(TAG, "直拨：已有录音授权");
            if (callDirectCallbackContext != null) {
                // The reply is sent before PhoneOperateActivity starts, so it only confirms that
                // the launch began.
                callDirectCallbackContext.success("呼叫成功");
            }

            Intent intent = new Intent(cordova.getContext(), PhoneOperateActivity.class);
            intent.putExtra("accountId", m_accountId);
            intent.putExtra("accountToken", m_accountToken);
            intent.putExtra("clientId", m_clientId);
            intent.putExtra("clientPwd", m_clientPwd);
            intent.putExtra("phone", m_phone);
            cordova.getContext().startActivity(intent);
        } else {
            int permissionGrant = StorageUtil.getInt(cordova.getContext(), "permissionRecordAudio", 0);
            // Unasked users and users who declined earlier see the same dialog; only the log
            // message differs.
            if (permissionGrant == 0 || permissionGrant == -1){
                AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getContext());
                builder.setTitle("提示");
                if (permissionGrant == 0){
                    Log.i(TAG, "直拨：还未申请权限，弹出提示");
                } else {
                    Log.i(TAG, "直拨：用户之前已拒绝，不再询问");
                }
                builder.setMessage("请同意使用录音授权，才能够正常使用网络拨打电话功能！");

                builder.setPositiveButton("同意", (dialog, which) -> {
                    // Stores 1 before the system request so that, if the request is denied, the
                    // resumed call lands in the state-1 error branch instead of showing the dialog
                    // again.
                    StorageUtil.saveInt(cordova.getContext(), "permissionRecordAudio", 1);
                    requestPermissions(RECORD_AUDIO_RequestCode);
                });

                builder.setNegativeButton("取消", (dialog, which) -> {
                    StorageUtil.saveInt(cordova.getContext(), "permissionRecordAudio", -1);
                    Log.e(TAG, "用户未同意使用录音授权，将无法使用直拨功能");
                    callDirectCallbackContext.error("呼叫失败，未同意使用录音授权");
                });

                AlertDialog dialog = builder.create();
                // Not cancelable, so the user must pick a button.
                dialog.setCancelable(false);
                dialog.show();
            } else if (permissionGrant == 1){
                Log.i(TAG, "直拨：用户已同意，但是还未获取到权限");
                callDirectCallbackContext.error("呼叫失败，未同意使用录音授权，如需使用此功能，请进入权限管理给予授权或卸载重新安装同意权限申请");
            }
        }
    }

    private void getDeviceId(CallbackContext callbackContext) {
        this.sendDeviceId(callbackContext);
    }

    /**
     * Returns the stored id when it is non-empty. Otherwise it hashes a random UUID into a
     * 32-character hex id and saves it, so later calls return the same value.
     */
    private String getDeviceIdEx() {
        String deviceId = this.readDeviceID();
        if (deviceId != null && !"".equals(deviceId)) { //从SharedPreferences中找到了则返回
            return deviceId;
        } else {  //没找到则生成并保存
            deviceId = generateHash(UUID.randomUUID().toString());
            this.saveDeviceID(deviceId);
        }
        return deviceId;
    }

    /**
     * 请求权限
     *
     * @param requestCode：请求码
     */
    @Override
    public void requestPermissions(int requestCode) {
        // Other request codes are ignored.
        if (requestCode == RECORD_AUDIO_RequestCode) {
            cordova.requestPermissions(this, requestCode, RECORD_AUDIO_PERMISSIONS_LIST);
        }
    }

    /**
     * 检测APP已受权限
     *
     * @return true：已经获取了所有权限；false：未获取全部权限
     */
    @Override
    public boolean hasPermisssion() {
        // Only ever sets the flag, so once true it stays true for this instance.
        if (cordova.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            RECORD_AUDIO_GRANTED = true;
        }

        return RECORD_AUDIO_GRANTED;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);

        // Reads grantResults at the same indexes as permissions; each granted RECORD_AUDIO entry
        // sets the flag.
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                    RECORD_AUDIO_GRANTED = true;
                }
            }
        }

        // Resumes the direct call for this request code whether or not the grant succeeded;
        // startDirectCall then decides through hasPermisssion and the stored state.
        if (requestCode == RECORD_AUDIO_RequestCode) {
            this.startDirectCall();
        }
    }

    private String readDeviceID() {
        SharedPreferences fp = cordova.getContext().getSharedPreferences(FP_NAME, Context.MODE_PRIVATE);
        // The empty-string default means no id has been generated yet.
        return fp.getString("deviceId", "");
    }

    private void saveDeviceID(String deviceID) {
        SharedPreferences.Editor fp = cordova.getContext().getSharedPreferences(FP_NAME, Context.MODE_PRIVATE).edit();
        fp.putString("deviceId", deviceID);
        // apply writes to disk in the background, but the value is already visible to later reads
        // of the same SharedPreferences.
        fp.apply();
    }

    /**
     * Returns the MD5 digest of info's default-charset bytes as lowercase hex padded to 32
     * characters, or null when info is null or the digest fails.
     */
    public static String generateHash(String info) {
        if (info == null) {
            return null;
        }

        byte[] hash;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(info.getBytes());
            hash = digest.digest();

            // Signum 1 makes the 16 bytes read as a non-negative number, so no minus sign appears
            // in the hex.
            BigInteger bi=new BigInteger(1,hash);
            String result=bi.toString(16);
            // BigInteger drops leading zeros, so a digest starting with byte 0x0a prints as 31
            // characters beginning with "a", and one "0" is prepended to restore 32.
            while(result.length()<32){
                result="0"+result;
            }
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
