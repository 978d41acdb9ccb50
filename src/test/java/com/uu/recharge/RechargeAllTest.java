package com.uu.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.StandIn;
import com.uu.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The recharge card form. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAllTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn standIn = new StandIn();

    private static void charge(RechargeAll activity, String cardno, String cardpwd) {
        ShadowDialog.reset();
        ((EditText) activity.findViewById(R.id.InputSerialField)).setText(cardno);
        ((EditText) activity.findViewById(R.id.InputPwdField)).setText(cardpwd);
        activity.findViewById(R.id.DoChargeButton).performClick();
    }

    @Test
    public void aCardIsRefusedUntilValidThenTheBalanceGrows() {
        StandIn.saveAccount(app, "1000001", "123456");
        RechargeAll activity = Robolectric.buildActivity(RechargeAll.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_package)).setSelection(3);
        Waits.until("the package text", () -> ((TextView) activity.findViewById(R.id.showpackinfo)).length() > 0, 2);

        charge(activity, "1234", "98765");
        Waits.until("asked for the card", () -> Waits.dialogMessage().equals("请输入充值卡号"), 5);
        charge(activity, "12345678", "98765");
        Waits.until("refused", () -> Waits.dialogMessage().equals("充值结果失败(充值卡号或者密码错误)"), 5);

        standIn.server.makeCardValid("12345678", "98765");
        charge(activity, "12345678", "98765");
        Waits.until("accepted", () -> Waits.dialogMessage().startsWith("请求成功！"), 5);
        assertEquals(50, standIn.server.balanceOf("1000001"));
    }

    @Test
    public void withoutAnAccountTheLoginOpens() {
        RechargeAll activity = Robolectric.buildActivity(RechargeAll.class).setup().get();
        assertEquals(KClogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
