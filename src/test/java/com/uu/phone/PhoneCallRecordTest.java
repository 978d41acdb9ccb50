package com.uu.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.R;
import com.uu.Waits;
import com.uu.ui.MainListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.DeviceStores;

/** The call records tab. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static long at(int daysAgo, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    private PhoneCallRecord open() {
        PhoneCallRecord activity = Robolectric.buildActivity(PhoneCallRecord.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        Waits.until("the records", () -> list.getAdapter() != null, 5);
        return activity;
    }

    private static String label(ListView list, int position) {
        FrameLayout parent = new FrameLayout(list.getContext());
        return ((TextView) list.getAdapter().getView(position, null, parent).findViewById(R.id.more_info_text))
                .getText().toString();
    }

    @Test
    public void newCallLogEntriesAreCopiedListedWithDayLabelsAndDeleted() {
        DeviceStores.register();
        DeviceStores.addCall(app.getContentResolver(), "+86 139-0000-0001", "王五", at(0, 9, 5), CallLog.Calls.INCOMING_TYPE);
        DeviceStores.addCall(app.getContentResolver(), "13900000002", null, at(1, 21, 30), CallLog.Calls.MISSED_TYPE);
        DeviceStores.addCall(app.getContentResolver(), "020-88880000", null, at(40, 8, 0), CallLog.Calls.OUTGOING_TYPE);
        DeviceStores.addCall(app.getContentResolver(), "10", null, at(2, 8, 0), CallLog.Calls.OUTGOING_TYPE);
        PhoneCallRecord activity = open();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("8613900000001", ((Map<?, ?>) list.getAdapter().getItem(0)).get("content"));
        assertEquals("王五", ((Map<?, ?>) list.getAdapter().getItem(0)).get("text"));
        assertEquals("09:05", label(list, 0));
        assertEquals("昨天 21:30", label(list, 1));
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(at(40, 8, 0));
        assertEquals((old.get(Calendar.MONTH) + 1) + "月" + old.get(Calendar.DATE) + "日 08:00", label(list, 2));

        // A second opening copies nothing twice.
        activity.finish();
        activity = open();
        list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        final ListView rows = list;
        FrameLayout parent = new FrameLayout(activity);
        rows.getAdapter().getView(1, null, parent).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Waits.until("one number deleted", () -> rows.getAdapter().getCount() == 2, 5);
        assertEquals("020", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("content").toString().substring(0, 3));

        rows.getAdapter().getView(0, null, parent).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        Waits.until("all deleted", () -> rows.getAdapter() == null, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void closingTheScreenUnregistersItsReceivers() {
        DeviceStores.register();
        DeviceStores.addCall(app.getContentResolver(), "13900000002", null, at(0, 8, 0), CallLog.Calls.MISSED_TYPE);
        Intent[] reloads = {new Intent("INTENAL_ACTION_PhoneCallRecord"), new Intent("therehaveacallhandoff")};
        int before = shadowOf(app).getReceiversForIntent(reloads[0]).size()
                + shadowOf(app).getReceiversForIntent(reloads[1]).size();
        ActivityController<PhoneCallRecord> screen = Robolectric.buildActivity(PhoneCallRecord.class).setup();
        ListView list = screen.get().findViewById(R.id.list);
        Waits.until("the records", () -> list.getAdapter() != null, 5);
        screen.pause().stop().destroy();
        assertEquals(before, shadowOf(app).getReceiversForIntent(reloads[0]).size()
                + shadowOf(app).getReceiversForIntent(reloads[1]).size());
    }

    @Test
    public void theCallTypeIconsFollowTheLogTypeWithOutgoingAsDefault() {
        String[] types = {"1", "2", "3", "9"};
        int[] icons = {android.R.drawable.sym_call_incoming, android.R.drawable.sym_call_outgoing,
                android.R.drawable.sym_call_missed, android.R.drawable.sym_call_outgoing};
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String type : types) {
            Map<String, Object> row = new HashMap<>();
            row.put("text", "王五");
            row.put("content", "13900000001");
            row.put("infotext", "09:05");
            row.put("icontype", type);
            rows.add(row);
        }
        MainListAdapter adapter = new MainListAdapter(app, null, new String[]{null, "text", "content", "infotext"}, rows, 2);
        for (int i = 0; i < types.length; i++) {
            ImageView icon = adapter.getView(i, null, new FrameLayout(app)).findViewById(R.id.prog_list_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
