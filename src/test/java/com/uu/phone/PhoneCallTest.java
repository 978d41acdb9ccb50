package com.uu.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.StandIn;
import com.uu.Waits;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.DeviceStores;

/** The dial tab and the callback call screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void setUp() throws Exception {
        DeviceStores.register();
    }

    private static void press(PhoneCall activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void theDialTabTypesDeletesAndDialsOrAsksToLogIn() {
        PhoneCall activity = Robolectric.buildActivity(PhoneCall.class).setup().get();
        activity.findViewById(R.id.dialButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        press(activity, R.id.one, R.id.three, R.id.nine, R.id.star, R.id.deleteButton, R.id.pound);
        assertEquals("139#", ((EditText) activity.findViewById(R.id.digits)).getText().toString());
        activity.findViewById(R.id.dialButton).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(KClogin.class.getName(), login.getComponent().getClassName());
        assertEquals("139#", login.getStringExtra("called_num"));

        StandIn.saveAccount(activity, "1000001", "123456");
        activity.findViewById(R.id.dialButton).performClick();
        assertEquals(CallScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String progress(CallScreenActivity activity) {
        return ((TextView) activity.findViewById(R.id.calling_text)).getText().toString();
    }

    @Test
    public void aCallbackIsRequestedRecordedAndTheRingingCallbackClosesTheScreen() {
        StandIn.saveAccount(app, "1000001", "123456");
        standIn.server.giveBalance("1000001", 10);
        DeviceStores.addContact(app.getContentResolver(), "王五", "13900000001");
        Intent intent = new Intent(app, CallScreenActivity.class).putExtra("called_num", "139-0000-0001");
        CallScreenActivity activity = Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
        assertEquals("王五", ((TextView) activity.findViewById(R.id.calling_name)).getText().toString());

        Waits.until("the request accepted", () -> progress(activity).contains("13800000001"), 10);
        activity.OpenDatabase();
        Cursor records = activity.RecordQueryAll();
        assertTrue(records.moveToFirst());
        assertEquals("13900000001", records.getString(records.getColumnIndex("callnumber")));
        records.close();
        activity.CloseDatabase();

        assertFalse(activity.isFinishing());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
        Waits.until("the screen closes", activity::isFinishing, 2);
    }

    @Test
    public void anUnpaidAccountIsToldToRechargeAndTheScreenCloses() {
        StandIn.saveAccount(app, "1000001", "123456");
        Intent intent = new Intent(app, CallScreenActivity.class).putExtra("called_num", "13900000001");
        CallScreenActivity activity = Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
        Waits.until("the refusal", () -> progress(activity).equals("呼叫失败！帐号余额不足，请先充值！"), 10);
        Waits.until("the screen closes", activity::isFinishing, 8);
    }
}
