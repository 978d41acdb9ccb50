package com.uu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The agreement dialog, its links, and the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    private AlertDialog launch(ActivityController<FlashActivity> controller) {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingStoresTheAnswerAndOpensTheWebShell() {
        ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class);
        AlertDialog dialog = launch(controller);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The next launch goes straight on, without the dialog.
        ShadowDialog.reset();
        ActivityController<FlashActivity> again = Robolectric.buildActivity(FlashActivity.class);
        assertEquals(null, launch(again));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningClosesAndTheLinksOpenTheAgreementPages() {
        ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class);
        AlertDialog dialog = launch(controller);
        TextView privacy = dialog.findViewById(R.id.agreement_privacy);
        privacy.performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("隐私政策", page.getStringExtra("title"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.web_view_title)).getText().toString());
        assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view_content)).getLastLoadedUrl());
        web.findViewById(R.id.web_view_back_text).performClick();
        assertTrue(web.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertFalse(controller.get().getSharedPreferences("AppInfo", 0).getBoolean("agree", true));
    }
}
