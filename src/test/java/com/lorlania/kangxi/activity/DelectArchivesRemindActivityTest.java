/*
 * Tests DelectArchivesRemindActivity, which takes a record id in del_iteminfo and asks the backend
 * to clear that record's reminder. Records are added straight to the stub Store, and the tests
 * keep those same JSONObjects. A change the backend makes to a record therefore shows up in the
 * test's object.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DelectArchivesRemindActivityTest {

    /** A record of the user with a reminder, as the records screens keep it on the backend. */
    private static JSONObject recordWithReminder(String uid) throws Exception {
        // The reminder time lies far ahead, so it never counts as past while the tests run.
        JSONObject record = new JSONObject().put("uid", uid).put("daId", Store.nextId()).put("title", "复查")
                .put("remindTime", "2099-01-02 08:30").put("type", "0").put("status", "0");
        Store.items("record").add(record);
        return record;
    }

    private static DelectArchivesRemindActivity open(String daId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelectArchivesRemindActivity.class);
        if (daId != null) {
            intent.putExtra("del_iteminfo", daId);
        }
        return Robolectric.buildActivity(DelectArchivesRemindActivity.class, intent).setup().get();
    }

    @Test
    public void deleteAsksTheBackendToDropTheGivenReminder() throws Exception {
        String uid = TestSupport.loginNewUser().getString("uid");
        JSONObject record = recordWithReminder(uid);
        JSONObject other = recordWithReminder(uid);
        final DelectArchivesRemindActivity activity = open(record.getString("daId"));
        activity.findViewById(R.id.iv_del_alarm).performClick();
        // The request completes asynchronously, so the test waits on the result code.
        TestSupport.waitFor(() -> shadowOf(activity).getResultCode() == DelectArchivesRemindActivity.ARCHIVES_REMIND_CODE);
        // The result extra is the literal "daIds", not the deleted id.
        assertEquals("daIds", shadowOf(activity).getResultIntent().getStringExtra("del_context"));
        assertEquals("", record.getString("remindTime"));
        // Only the named record loses its reminder; the other record of the same user keeps its
        // time.
        assertEquals("2099-01-02 08:30", other.getString("remindTime"));
    }

    @Test
    public void withoutAnItemNothingIsSentAndAnUnknownOneShowsTheBackendsMessage() throws Exception {
        String uid = TestSupport.loginNewUser().getString("uid");
        // With no id the screen refuses at once, so the toast is there without waiting.
        open(null).findViewById(R.id.iv_del_alarm).performClick();
        assertEquals("没有数据到这里！", ShadowToast.getTextOfLatestToast());

        JSONObject record = recordWithReminder(uid);
        // Appending "0" gives an id no record has. The backend's error message is toasted and the
        // record keeps its reminder.
        open(record.getString("daId") + "0").findViewById(R.id.iv_del_alarm).performClick();
        TestSupport.waitFor(() -> "提醒不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2099-01-02 08:30", record.getString("remindTime"));
    }
}
