package com.uu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.uu.KC2011;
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

import java.util.List;

/** The account screens that ask the service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn standIn = new StandIn();

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void press(Activity activity, int button, String expected) {
        ShadowDialog.reset();
        activity.findViewById(button).performClick();
        Waits.until(expected, () -> Waits.dialogMessage().startsWith(expected), 10);
    }

    @Test
    public void theBalanceIsShownOrTheLoginAskedFor() {
        ServiceQueryMoney away = Robolectric.buildActivity(ServiceQueryMoney.class).setup().get();
        assertEquals("查询余额请先登录!", Waits.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("the login", away::isFinishing, 2);
        assertEquals(KClogin.class.getName(), shadowOf(away).getNextStartedActivity().getComponent().getClassName());

        StandIn.saveAccount(app, "1000001", "123456");
        standIn.server.giveBalance("1000001", 25);
        ServiceQueryMoney activity = Robolectric.buildActivity(ServiceQueryMoney.class).setup().get();
        TextView tips = activity.findViewById(R.id.tips);
        Waits.until("the balance", () -> tips.getText().toString().contains("可用余额: 25.00元"), 10);
        assertTrue(tips.getText().toString().contains("我的UU号: 1000001"));
    }

    @Test
    public void theAnswerNumberIsSetOnceAndAnEmptyOneAskedFor() {
        StandIn.saveAccount(app, "1000001", "123456");
        ServiceAnswer activity = Robolectric.buildActivity(ServiceAnswer.class).setup().get();
        type(activity, R.id.e_pwd2, " ");
        activity.findViewById(R.id.e_login).performClick();
        assertEquals("请输入接听号!", Waits.dialogMessage());
        type(activity, R.id.e_pwd2, "13800000005");
        activity.findViewById(R.id.e_login).performClick();
        Waits.until("the screen closes", activity::isFinishing, 10);
        assertEquals("13800000005", standIn.server.answerOf("1000001"));
        press(activity, R.id.e_login, "已设置了该号码");

        ServiceAnswer again = Robolectric.buildActivity(ServiceAnswer.class).setup().get();
        type(again, R.id.e_pwd2, "+8613800000006");
        again.findViewById(R.id.e_login).performClick();
        Waits.until("the screen closes", again::isFinishing, 10);
        assertEquals("+8613800000006", standIn.server.answerOf("1000001"));
    }

    @Test
    public void thePasswordIsSentByTextToARegisteredPhoneOnly() {
        ServiceGetPwd activity = Robolectric.buildActivity(ServiceGetPwd.class).setup().get();
        type(activity, R.id.e_acount, "1380");
        press(activity, R.id.e_login, "请输入新手机号");
        type(activity, R.id.e_acount, "13911112222");
        press(activity, R.id.e_login, "手机尚未注册！");
        type(activity, R.id.e_acount, "13800000001");
        press(activity, R.id.e_login, "请求成功！");
        assertTrue(standIn.server.smsTo("13800000001").get(0).contains("密码：123456"));
    }

    @Test
    public void aNewPhoneIsBoundWithTheCodeSentToIt() {
        StandIn.saveAccount(app, "1000001", "123456");
        ServiceRebind activity = Robolectric.buildActivity(ServiceRebind.class).setup().get();
        type(activity, R.id.e_acount, "13811112222");
        type(activity, R.id.e_pwd, "000000");
        press(activity, R.id.e_login, "获取失败！密码错误");
        type(activity, R.id.e_pwd, "123456");
        press(activity, R.id.e_login, "获取成功！");
        String text = standIn.server.smsTo("13811112222").get(0);
        String code = text.replaceAll("\\D", "");

        type(activity, R.id.e_validate, "0" + code);
        press(activity, R.id.e_register, "更改失败！您输入的验证码错误");
        type(activity, R.id.e_validate, code);
        activity.findViewById(R.id.e_register).performClick();
        Waits.until("back to the main screen", activity::isFinishing, 10);
        assertEquals(KC2011.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13811112222", standIn.server.phoneOf("1000001"));
    }

    @Test
    public void registeringSendsTheAccountByTextOncePerPhone() {
        ServiceRegister activity = Robolectric.buildActivity(ServiceRegister.class).setup().get();
        type(activity, R.id.e_acount, "13833334444");
        press(activity, R.id.e_login, "请求成功，请查收短信");
        List<String> texts = standIn.server.smsTo("13833334444");
        assertTrue(texts.get(0).matches("【UU电话】注册成功，您的账号：\\d+，密码：\\d+，请妥善保管。"));
        press(activity, R.id.e_login, "短时间重复提交");
        type(activity, R.id.e_acount, "1383333444");
        press(activity, R.id.e_login, "手机号格式错误");
    }
}
