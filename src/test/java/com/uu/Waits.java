package com.uu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in answers on its own threads while the main looper runs. */
public class Waits {

    /**
     * Runs the main looper until the condition holds, at most the given real seconds. The looper's
     * clock moves on only as far as real time has, so the app's timers keep pace with the stand-in.
     */
    public static void until(String what, BooleanSupplier condition, int seconds) {
        long last = System.currentTimeMillis();
        long end = last + seconds * 1000L;
        while (!condition.getAsBoolean() && last < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting: " + what, condition.getAsBoolean());
    }

    /** The broadcasts sent so far with this action. */
    public static List<Intent> sent(Context context, String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf((android.app.Application) context.getApplicationContext()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The message of the dialog shown last, "" when none is showing. */
    public static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? ""
                : String.valueOf(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
