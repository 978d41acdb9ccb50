package com.uu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.uu.tools.DatabaseOfKCmessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unread system messages and the message screen that marks one read. */
@RunWith(RobolectricTestRunner.class)
public class ShowMsgListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anOpenedMessageIsMarkedReadAndNoLongerListed() {
        DatabaseOfKCmessage db = new DatabaseOfKCmessage(app);
        db.OpenDatabase();
        db.RecordInsert("欢迎使用UU电话！", "101");
        db.RecordInsert("充值即送话费。", "102");
        db.CloseDatabase();

        ShowMsgList list = Robolectric.buildActivity(ShowMsgList.class).setup().get();
        assertEquals(2, list.getListView().getAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("102", open.getStringExtra("id"));

        SystemBrocastInfo info = Robolectric.buildActivity(SystemBrocastInfo.class, open).setup().get();
        assertEquals("充值即送话费。", ((TextView) info.findViewById(R.id.tips)).getText().toString());
        info.findViewById(R.id.e_register).performClick();
        assertEquals(true, info.isFinishing());

        list = Robolectric.buildActivity(ShowMsgList.class).setup().get();
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertEquals(true, Robolectric.buildActivity(KC2011.class).get().checkMSGRead("102"));
    }

    @Test
    public void aMessageStoreThatCannotOpenListsNothing() {
        app.getDatabasePath("kc2011b.db").mkdirs();
        ShowMsgList list = Robolectric.buildActivity(ShowMsgList.class).setup().get();
        assertEquals(0, list.getListView().getAdapter().getCount());
    }
}
