package com.uu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.KClogin;
import com.uu.R;
import com.uu.StandIn;
import com.uu.Waits;
import com.uu.phone.CallScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.DeviceStores;

/** The contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DeviceStores.register();
        DeviceStores.addContact(app.getContentResolver(), "张三", "13800000009");
        DeviceStores.addContact(app.getContentResolver(), "Alice", "139-0000-0001", "020-8888-0000", "12");
        DeviceStores.addContact(app.getContentResolver(), "UU回拨专线", "4000000000");
        DeviceStores.addContact(app.getContentResolver(), "李四", "13800000010");
    }

    private ContactsListActivity open() {
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        Waits.until("the list", () -> activity.getListAdapter() != null, 5);
        return activity;
    }

    private static String name(ListView list, int position) {
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("Name").toString();
    }

    @Test
    public void contactsAreSortedByPinyinInitialAndTheLetterBarJumps() {
        ContactsListActivity activity = open();
        ListView list = activity.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alice", name(list, 0));
        assertEquals("李四", name(list, 1));
        assertEquals("张三", name(list, 2));

        TextView letterZ = activity.findViewById(R.id.letterZ);
        assertEquals("Z", letterZ.getTag());
        letterZ.performClick();
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void pickingANumberCallsBackOrAsksToLogInFirst() {
        ContactsListActivity activity = open();
        shadowOf(activity.getListView()).performItemClick(0);
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, numbers.getListView().getAdapter().getCount());
        shadowOf(numbers.getListView()).performItemClick(0);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(KClogin.class.getName(), login.getComponent().getClassName());

        StandIn.saveAccount(app, "1000001", "123456");
        shadowOf(activity.getListView()).performItemClick(2);
        numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(numbers.getListView()).performItemClick(0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13800000009", call.getStringExtra("called_num"));
    }

    @Test
    public void theLetterIndexIsTheFirstEntryOfThatLetterOrNone() {
        List<Map<String, String>> sorted = new java.util.ArrayList<>();
        for (String letter : new String[]{"A", "L", "L", "Z"}) {
            Map<String, String> item = new HashMap<>();
            item.put("PinYin", letter);
            sorted.add(item);
        }
        assertEquals(1, ContactsListActivity.firstIndexOfLetter(sorted, "l"));
        assertEquals(-1, ContactsListActivity.firstIndexOfLetter(sorted, "B"));
    }

    @Test
    public void theNumberRuleKeepsPhoneAndLandlineNumbersOnly() {
        GetContactStringAbstract rule = GetContactStringAbstract.InitialGetContact();
        assertEquals("13800000009", rule.ChooseRule("+138-0000-0009"));
        assertEquals("02088880000", rule.ChooseRule("020-8888-0000#"));
        assertEquals("02088880000", rule.ChooseRule("(020) 8888 0000"));
        assertEquals(null, rule.ChooseRule("123"));
        assertEquals(null, rule.ChooseRule("abc12345"));
        assertEquals(null, rule.ChooseRule(null));
    }
}
