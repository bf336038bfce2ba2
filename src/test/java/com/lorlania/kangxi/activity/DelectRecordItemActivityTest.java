/*
 * Tests DelectRecordItemActivity, reached by long-pressing a row in RecordPageActivity. It reuses
 * RecordPageActivityTest's helpers and its static user, which login() sets before each test. A
 * successful delete drops the backend record and its local alarm and returns code 1, after which
 * the list toasts and reloads. A record already gone is reported, keeps its alarm and returns
 * cancelled.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DelectRecordItemActivityTest {

    @Before
    public void login() throws Exception {
        RecordPageActivityTest.user = TestSupport.loginNewUser();
    }

    @Test
    public void deleteFromTheConfirmationDropsTheRowAndItsReminder() throws Exception {
        RecordPageActivityTest.addRecord("1", "骨折");
        String daId = RecordPageActivityTest.addRecord("1", "肺炎");
        // A local alarm is registered for the record so the delete can be seen removing it. ChaXun
        // gives -1 once no alarm is found.
        ShareData.UpdataAlarm(RuntimeEnvironment.getApplication(), -1, ShareData.DANGAN, "肺炎", "2099-01-01 08:00", daId);
        final RecordPageActivity list = RecordPageActivityTest.open("1");
        TestSupport.waitFor(() -> RecordPageActivityTest.rows(list) == 2);
        ListView rows = RecordPageActivityTest.list(list);
        // Child 1 is the first record row. The row left afterwards is the first record added, so
        // this is the one added second.
        rows.getChildAt(1).performLongClick();
        Intent confirm = shadowOf(list).getNextStartedActivity();

        final DelectRecordItemActivity delete = Robolectric.buildActivity(DelectRecordItemActivity.class, confirm).setup().get();
        delete.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(delete::isFinishing);
        assertEquals(1, shadowOf(delete).getResultCode());
        assertEquals(-1, ShareData.ChaXun(daId, ShareData.DANGAN));
        assertNull(Store.find("record", "daId", daId));

        // The list gets the delete screen's result by hand, with code 1.
        shadowOf(list).receiveResult(confirm, 1, shadowOf(delete).getResultIntent());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> RecordPageActivityTest.rows(list) == 1);
        assertEquals("骨折", RecordPageActivityTest.rowText(list, 0, R.id.tv_infirmary_max_text));
    }

    @Test
    public void aRecordThatIsGoneIsReportedAndNothingIsReturned() throws Exception {
        String daId = RecordPageActivityTest.addRecord("1", "骨折");
        ShareData.UpdataAlarm(RuntimeEnvironment.getApplication(), -1, ShareData.DANGAN, "骨折", "2099-01-01 08:00", daId);
        // The record is removed from the Store directly, so the backend no longer has it while the
        // local alarm stays.
        Store.items("record").remove(Store.find("record", "daId", daId));
        final DelectRecordItemActivity delete = Robolectric.buildActivity(DelectRecordItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DelectRecordItemActivity.class).putExtra("del_iteminfo", daId))
                .setup().get();
        delete.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(delete::isFinishing);
        assertEquals("档案不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(delete).getResultCode());
        assertNotEquals(-1, ShareData.ChaXun(daId, ShareData.DANGAN));
        // No log line may contain the user's session id.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(RecordPageActivityTest.user.getString("login_session")));
        }
    }
}
