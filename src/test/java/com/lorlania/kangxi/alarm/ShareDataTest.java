/*
 * Checks ShareData's reminder store together with Android's alarm and notification services under
 * Robolectric. Reminders are added with UpdataAlarm and looked up by key and type with ChaXun. The
 * ShadowAlarmManager's next scheduled alarm shows which reminder is armed after each switch-off or
 * delete. Other tests cover which time strings IsTimeOut accepts, and the per-user tables selected
 * through GlobalApp's SetDBTableName and SetDBTableName_N.
 */
package com.lorlania.kangxi.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShareDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm manager; it records every alarm ShareData schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static String inMinutes(int minutes) {
        // Time strings have minute precision; 60000L keeps the multiplication in long arithmetic.
        return ShareData.getStringWithDate(new Date(System.currentTimeMillis() + minutes * 60000L), "yyyy-MM-dd HH:mm");
    }

    private long armedAt() {
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // Returns -1 when no alarm is scheduled, so the later comparisons need no null checks.
        return next == null ? -1 : next.getTriggerAtMs();
    }

    @Test
    public void futureReminderIsArmedAndPostsItsTextWhenItGoesOff() {
        String time = inMinutes(30);
        ShareData.UpdataAlarm(app, -1, ShareData.DANGAN, "复诊", time, "7");
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // Formatting the trigger time back to minutes must equal the string given, so the alarm is
        // set for exactly that minute.
        assertEquals(time, ShareData.formarttime2(next.getTriggerAtMs()));

        // Sends the alarm's saved intent as a broadcast, as if the alarm went off; settle lets the
        // receiver post its notification.
        app.sendBroadcast(shadowOf(next.operation).getSavedIntent());
        TestSupport.settle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("复诊", shadowOf(posted).getContentText().toString());
    }

    @Test
    public void switchingOffAndDeletingChangeWhatIsArmed() {
        ShareData.UpdataAlarm(app, -1, ShareData.BWL, "买药", inMinutes(10), "1");
        ShareData.UpdataAlarm(app, -1, ShareData.STEP, "爬山", inMinutes(20), "2");
        int first = ShareData.ChaXun("1", ShareData.BWL);
        int second = ShareData.ChaXun("2", ShareData.STEP);
        // With reminders 10 and 20 minutes ahead, the armed alarm is the 10-minute one.
        long firstAt = armedAt();

        // Status 0 switches the first reminder off: its row reads "0" and the next alarm moves to
        // the later reminder. Status 1 arms it again at its own time.
        ShareData.setAlarmClose(first, 0);
        assertEquals("0", ShareData.GetDBRiCheng2(ShareData.BWL).get(0).get("i_statu"));
        assertTrue(armedAt() > firstAt);
        ShareData.setAlarmClose(first, 1);
        assertEquals(firstAt, armedAt());

        ShareData.DeleteAlarm(first);
        assertTrue(armedAt() > firstAt);
        ShareData.DeleteAllAlarm();
        assertNull(alarms.getNextScheduledAlarm());
        // DeleteAllAlarm also removes the rows: ChaXun gives -1 for a key it no longer finds.
        assertEquals(-1, ShareData.ChaXun("2", ShareData.STEP));
        // Ids grow in insert order.
        assertTrue(second > first);
    }

    @Test
    public void onlyTimesStillToComeAreAccepted() {
        // IsTimeOut is true for a time still to come, in either minute or second format. It is
        // false for a past time, unparsable text and null.
        assertTrue(ShareData.IsTimeOut(inMinutes(5)));
        assertFalse(ShareData.IsTimeOut(inMinutes(-5)));
        assertTrue(ShareData.IsTimeOut(ShareData.getStringWithDate(new Date(System.currentTimeMillis() + 86400000L),
                "yyyy-MM-dd HH:mm:ss")));
        assertFalse(ShareData.IsTimeOut("明天"));
        assertFalse(ShareData.IsTimeOut(null));
    }

    @Test
    public void eachUserHasTheirOwnRemindersAndNotices() {
        // Table names pick the user whose data is read; reminder and notice tables are switched
        // together here.
        GlobalApp.getInstance().SetDBTableName("501");
        GlobalApp.getInstance().SetDBTableName_N("501");
        ShareData.UpdataAlarm(app, -1, ShareData.SHENGRI, "妈妈生日", inMinutes(60), "9");
        // The same notice inserted twice counts once.
        ShareData.InsertNotice(3);
        ShareData.InsertNotice(3);
        assertEquals(1, ShareData.IsReadNum());

        GlobalApp.getInstance().SetDBTableName("502");
        GlobalApp.getInstance().SetDBTableName_N("502");
        assertTrue(ShareData.GetDBRiCheng2(ShareData.SHENGRI).isEmpty());
        // The second user sees neither the first user's reminder nor their read notice.
        assertFalse(ShareData.IsRead(3));

        GlobalApp.getInstance().SetDBTableName("501");
        GlobalApp.getInstance().SetDBTableName_N("501");
        assertEquals("妈妈生日", ShareData.GetDBRiCheng2(ShareData.SHENGRI).get(0).get("v_content"));
        assertTrue(ShareData.IsRead(3));
        ShareData.DeleteNotice(3);
        assertEquals(0, ShareData.IsReadNum());
    }
}
