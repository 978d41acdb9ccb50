package com.uu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import com.uu.contacts.ContactsListActivity;
import com.uu.phone.PhoneCall;
import com.uu.phone.PhoneCallRecord;
import com.uu.recharge.RechargeAll;
import com.uu.service.ServiceQueryMoney;
import com.uu.settings.Resource;
import com.uu.tools.DatabaseOfKCmessage;
import com.uu.ui.AcountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

/** The older version's main screen. */
@RunWith(RobolectricTestRunner.class)
public class KC2011Test {
    @Rule
    public final StandIn standIn = new StandIn();

    private static int storedMessages(Context context) {
        DatabaseOfKCmessage db = new DatabaseOfKCmessage(context);
        db.OpenDatabase();
        Cursor cursor = db.RecordQueryAll();
        int count = cursor.getCount();
        cursor.close();
        db.CloseDatabase();
        return count;
    }

    /** The shown dialog whose message starts so, or null. */
    private static AlertDialog shown(String start) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && message != null && message.getText().toString().startsWith(start)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void showsFourTabsAndStoresNotifiesAndAnnouncesTheSystemMessages() {
        KC2011 activity = Robolectric.buildActivity(KC2011.class).setup().get();
        ShadowTabHost tabs = shadowOf(activity.getTabHost());
        String[] tags = {"tabs_phonecall", "tabs_contacs", "tabs_phonecallRecord", "tabs_recharge"};
        Class<?>[] screens = {PhoneCall.class, ContactsListActivity.class, PhoneCallRecord.class, RechargeAll.class};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(screens[i].getName(),
                    shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("拨号", shadowOf(tabs.getCurrentTabSpec()).getIndicatorLabel());

        Waits.until("two messages stored", () -> storedMessages(activity) == 2, 10);
        Waits.until("the announcements", () -> shown("欢迎使用UU电话") != null && shown("充值即送话费") != null, 5);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("4000000000", Resource.RserviceNumber);
        assertFalse(activity.checkMSGRead("101"));
    }

    @Test
    public void aVipDateStillAheadShowsTheVipTabIconAndAPastOneDoesNot() {
        assertEquals(R.drawable.tab_5, dialTabIcon("2099-01-01 10:00:00"));
        assertEquals(R.drawable.tab_1, dialTabIcon("2000-01-01 10:00:00"));
    }

    private static int dialTabIcon(String vipDate) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Resource.PREFS_VIP_BIAOSHI, Context.MODE_PRIVATE)
                .edit().putString(Resource.PREFS_VIP_VLAUES, vipDate).commit();
        KC2011 activity = Robolectric.buildActivity(KC2011.class).setup().get();
        TabHost.TabSpec dial = shadowOf(activity.getTabHost()).getSpecByTag("tabs_phonecall");
        return shadowOf(shadowOf(dial).getIndicatorIcon()).getCreatedFromResId();
    }

    @Test
    public void theOptionsMenuOpensItsScreens() {
        ActivityController<KC2011> controller = Robolectric.buildActivity(KC2011.class).setup();
        KC2011 activity = controller.get();
        shadowOf(activity).clickMenuItem(KC2011.MENU_QUERYMONEY);
        assertEquals(ServiceQueryMoney.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(KC2011.MENU_SERVICEALL);
        assertEquals(AcountManager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(KC2011.MENU_SEVICE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        Menu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(5, menu.size());
        assertTrue(menu.findItem(KC2011.MENU_QQSOFT) == null);
        shadowOf(activity).clickMenuItem(KC2011.MENU_QUIT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("quit", activity::isFinishing, 2);
    }

    /** A new KC2011's update prompt agreed to: the file handed to the installer. */
    private static File updateOpened() {
        ShadowDialog.reset();
        Robolectric.buildActivity(KC2011.class).setup();
        Waits.until("the update prompt", () -> shown("检测到新版本") != null, 10);
        shown("检测到新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("the downloaded file opened", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        }, 10);
        return new File(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void anUpdateIsDownloadedThenOpenedAndSoIsALaterOne() {
        standIn.server.setUpdateFile(new byte[3000]);
        assertEquals("kcupdate", updateOpened().getParentFile().getName());

        // kcupdate/ is there now: the later update goes to the app's own files.
        standIn.server.setUpdateFile(new byte[5000]);
        File second = updateOpened();
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), second.getParentFile());
        assertEquals(5000, second.length());
    }

    @Test
    public void aFailedDownloadIsToldInTheAboutDialog() {
        standIn.server.setUpdateFile(new byte[3000]);
        Robolectric.buildActivity(KC2011.class).setup();
        Waits.until("the update prompt", () -> shown("检测到新版本") != null, 10);
        standIn.server.setUpdateFile(null);
        shown("检测到新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("the error", () -> shown("升级失败：IOException!") != null, 10);
    }
}
