package com.uu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.StandIn;
import com.uu.recharge.RechargeFriendRecomand;
import com.uu.recharge.RechargeMorePackainfo;
import com.uu.recharge.RechargePackageInfo;
import com.uu.service.AboutInfo;
import com.uu.service.ServiceAnswer;
import com.uu.service.ServiceFavourable;
import com.uu.service.ServiceGetPwd;
import com.uu.service.ServicePackageInfo;
import com.uu.service.ServiceRebind;
import com.uu.tools.ShowNoFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account list, the info screens and the recommendation. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachRowOfTheAccountListOpensItsScreen() {
        AcountManager activity = Robolectric.buildActivity(AcountManager.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(11, list.getAdapter().getCount());
        Class<?>[] screens = {ServiceFavourable.class, ServicePackageInfo.class, KClogin.class, ServiceAnswer.class,
                ServiceGetPwd.class, ServiceRebind.class, RechargeFriendRecomand.class, RechargePackageInfo.class,
                null, AboutInfo.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(list).performItemClick(i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(null, next);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertEquals("关于UU", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
        shadowOf(list).performItemClick(10);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theInfoScreensShowTheirTextAndCloseOnTheButton() {
        Class<?>[] screens = {ServicePackageInfo.class, ServiceFavourable.class, AboutInfo.class,
                RechargePackageInfo.class, RechargeMorePackainfo.class, ShowNoFunction.class};
        int[] texts = {R.string.service_cause, R.string.yhhd_txt, R.string.help_text, R.string.recharge_cause,
                R.string.morepackageinfo, 0};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            String tips = ((TextView) activity.findViewById(R.id.tips)).getText().toString();
            assertTrue(screens[i].getName(), texts[i] == 0 ? tips.contains("此项目功能正在完善中") : tips.equals(app.getString(texts[i])));
            activity.findViewById(R.id.e_register).performClick();
            assertTrue(screens[i].getName(), activity.isFinishing());
        }
    }

    @Test
    public void aFriendIsRecommendedByTextWithTheUuNumber() {
        StandIn.saveAccount(app, "1000001", "123456");
        RechargeFriendRecomand activity = Robolectric.buildActivity(RechargeFriendRecomand.class).setup().get();
        Button recommend = activity.findViewById(R.id.e_register);
        assertEquals("现在推荐", recommend.getText().toString());
        recommend.performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("推荐人UU号1000001"));
    }
}
