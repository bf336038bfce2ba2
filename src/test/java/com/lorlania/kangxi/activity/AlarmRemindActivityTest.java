/*
 * Tests the reminder screen's five tabs, with a freshly logged-in user for each test. Reminders
 * are written through ShareData before the activity opens. Tabs are chosen by clicking their radio
 * buttons, and rows are read back from the visible children of the pull-to-refresh list. Switch
 * state is checked by the drawable resource behind a row's status view, and the AlarmManager
 * shadow shows which trigger times are armed. Loops over TABS put every reminder type through the
 * same steps.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRemindActivityTest {

    /** The five tabs: radio, reminder type, a row's on/off view. */
    private static final Object[][] TABS = {
            {R.id.radio_archives, ShareData.DANGAN, R.id.tv_remind_status},
            {R.id.radio_birthday, ShareData.SHENGRI, R.id.tv_alarm_off},
            {R.id.radio_memorandum, ShareData.BWL, R.id.tv_alarm_off},
            {R.id.radio_stepwarning, ShareData.STEP, R.id.tv_remind_status},
            {R.id.radio_travlwarning, ShareData.TRAVAL, R.id.tv_remind_status},
    };

    /** A row's time and text views, in the archive-style rows and in the birthday/memo rows. */
    private static final int[][] ROW_TEXTS = {
            {R.id.tv_remind_datetime, R.id.tv_remind_type}, {R.id.tv_time, R.id.tv_alarm_remind_type}};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by every helper below, so open must run before showTab, list, rows or
     * background.
     */
    private AlarmRemindActivity activity;

    @Before
    public void login() throws Exception {
        // loginNewUser also passes the new account's uid to SetDBTableName and SetDBTableName_N,
        // so each test starts under a different user.
        TestSupport.loginNewUser();
    }

    /** As the detail screens do: a new reminder, switched on. */
    private void add(String type, String content, String time) {
        ShareData.UpdataAlarm(app, -1, type, content, time, "");
    }

    private ActivityController<AlarmRemindActivity> open() {
        // setup runs create, start and resume; settle then lets the first list load finish before
        // anything is read.
        ActivityController<AlarmRemindActivity> controller = Robolectric.buildActivity(AlarmRemindActivity.class).setup();
        activity = controller.get();
        TestSupport.settle();
        return controller;
    }

    private void showTab(Object[] tab) {
        activity.findViewById((Integer) tab[0]).performClick();
        TestSupport.settle();
    }

    private ListView list() {
        // The inner ListView, whose children are the header and the laid-out rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** The shown rows, each "time text", after the list's header row. */
    private List<String> rows() {
        List<String> out = new ArrayList<String>();
        ListView list = list();
        // Starts at child 1 to skip the header; only rows currently laid out are children, so rows
        // scrolled off-screen are not counted.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Archive-style rows have no tv_time, so the null lookup picks pair 0; birthday and
            // memo rows use pair 1.
            int[] ids = ROW_TEXTS[row.findViewById(R.id.tv_time) == null ? 0 : 1];
            out.add(((TextView) row.findViewById(ids[0])).getText() + " " + ((TextView) row.findViewById(ids[1])).getText());
        }
        return out;
    }

    private int background(int row, int statusId) {
        // row + 1 skips the header. getCreatedFromResId gives the resource the background was
        // loaded from; these tests expect alarm_01 for a row switched on and alarm_02 for one
        // switched off.
        return shadowOf(list().getChildAt(row + 1).findViewById(statusId).getBackground()).getCreatedFromResId();
    }

    private List<Long> armed() {
        // Collects the trigger time of each scheduled alarm; tests compare it with millis(...) of
        // a reminder to see which one is armed.
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Long> out = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            out.add(a.getTriggerAtMs());
        }
        return out;
    }

    private static long millis(String time) throws Exception {
        // Parses in the JVM's default time zone and throws ParseException on text that does not
        // fit yyyy-MM-dd HH:mm.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    @Test
    public void eachTabListsTheRemindersOfItsOwnType() {
        add(ShareData.DANGAN, "复查血压", "2099-01-02 08:30");
        add(ShareData.SHENGRI, "妈妈生日", "2099-03-04 09:00");
        add(ShareData.BWL, "买药", "2099-05-06 10:15");
        add(ShareData.STEP, "长城", "2099-07-08 11:20");
        add(ShareData.TRAVAL, "西湖", "2099-09-10 12:45");
        // The screen opens on the archive tab, which must show only its own reminder.
        open();
        assertEquals("提醒", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("2099-01-02 08:30 复查血压"), rows());
        assertEquals(R.drawable.alarm_01, background(0, R.id.tv_remind_status));

        String[] expected = {"2099-01-02 08:30 复查血压", "2099-03-04 09:00 妈妈生日", "2099-05-06 10:15 买药",
                "2099-07-08 11:20 长城", "2099-09-10 12:45 西湖"};
        // Going from the last tab back to the first makes every click a real change of tab, and
        // the walk ends by returning to the tab shown at open.
        for (int i = TABS.length - 1; i >= 0; i--) {
            showTab(TABS[i]);
            assertEquals(List.of(expected[i]), rows());
            assertEquals(R.drawable.alarm_01, background(0, (Integer) TABS[i][2]));
        }
    }

    @Test
    public void anEmptyTabShowsItsPrompt() {
        add(ShareData.BWL, "买药", "2099-05-06 10:15");
        ActivityController<AlarmRemindActivity> controller = open();
        // Only a memo reminder exists, so the archive tab shown at open is empty.
        View empty = activity.findViewById(R.id.null_line);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("陛下，您还没有档案提醒信息，现在就去添加吧！",
                ((TextView) activity.findViewById(R.id.null_text)).getText().toString());
        showTab(TABS[4]);
        assertEquals("陛下，您还没有旅行提醒信息，现在就去添加吧！",
                ((TextView) activity.findViewById(R.id.null_text)).getText().toString());
        // TABS[2] is the memo tab, which holds the only reminder, so its prompt is hidden.
        showTab(TABS[2]);
        assertEquals(View.GONE, activity.findViewById(R.id.null_line).getVisibility());

        // back on the screen after leaving it, the header picture can still be drawn
        controller.pause().stop().restart().start().resume();
        ImageView header = (ImageView) activity.findViewById(R.id.iv_remind);
        assertFalse(((BitmapDrawable) header.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void switchingARowOffArmsTheNextReminderAndOnArmsItAgain() throws Exception {
        // Each type gets an earlier (2098) and a later (2099) reminder; the rows are expected in
        // time order, so the first data row is the 2098 one.
        for (Object[] tab : TABS) {
            add((String) tab[1], "早", "2098-01-01 08:00");
            add((String) tab[1], "晚", "2099-01-01 08:00");
        }
        open();
        for (Object[] tab : TABS) {
            showTab(tab);
            int status = (Integer) tab[2];
            // Child 1 is the first data row after the header, the 2098 reminder; its status view
            // is the switch.
            list().getChildAt(1).findViewById(status).performClick();
            TestSupport.settle();
            // The stored row at index 0 is the same 2098 reminder, and "0" in i_statu is what
            // switching off stores.
            assertEquals("0", ShareData.GetDBRiCheng2((String) tab[1]).get(0).get("i_statu"));
            assertEquals(R.drawable.alarm_02, background(0, status));
            assertEquals(R.drawable.alarm_01, background(1, status));
        }
        // With every 2098 reminder off, the single armed trigger is the 2099 time.
        assertEquals(List.of(millis("2099-01-01 08:00")), armed());

        // The loop ended on the travel tab, whose rows use tv_remind_status, so this switches its
        // 2098 reminder back on.
        list().getChildAt(1).findViewById(R.id.tv_remind_status).performClick();
        TestSupport.settle();
        assertEquals("1", ShareData.GetDBRiCheng2(ShareData.TRAVAL).get(0).get("i_statu"));
        assertEquals(R.drawable.alarm_01, background(0, R.id.tv_remind_status));
        // Switching it on moves the armed time back to 2098, the earliest reminder that is on.
        assertEquals(List.of(millis("2098-01-01 08:00")), armed());
    }

    @Test
    public void longPressedRowIsDeletedCancelKeepsRowsAndAllEmptiesTheTab() throws Exception {
        for (Object[] tab : TABS) {
            add((String) tab[1], "早", "2098-01-01 08:00");
            add((String) tab[1], "晚", "2099-01-01 08:00");
        }
        open();
        View menu = activity.findViewById(R.id.rlt_alarm_menu_select);
        // Child 2 is the second data row. The long press shows the selection menu, and Cancel must
        // hide it without deleting anything.
        list().getChildAt(2).performLongClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(2, ShareData.GetDBRiCheng2(ShareData.DANGAN).size());

        for (Object[] tab : TABS) {
            showTab(tab);
            // Long-pressing the first data row selects the 2098 reminder; iv_del_alarm deletes it,
            // leaving only the 2099 row in the list and in storage.
            list().getChildAt(1).performLongClick();
            activity.findViewById(R.id.iv_del_alarm).performClick();
            TestSupport.settle();
            assertEquals(View.GONE, activity.findViewById(R.id.rlt_alarm_menu_select).getVisibility());
            assertEquals(List.of("2099-01-01 08:00 晚"), rows());
            List<HashMap<String, String>> left = ShareData.GetDBRiCheng2((String) tab[1]);
            assertEquals(1, left.size());
            assertEquals("晚", left.get(0).get("v_content"));
        }
        // Only 2099 reminders are left, so the one armed trigger is that time.
        assertEquals(List.of(millis("2099-01-01 08:00")), armed());

        showTab(TABS[0]);
        list().getChildAt(1).performLongClick();
        // tv_all deletes every reminder of the shown tab. The test then expects an empty tab with
        // its prompt, a hidden menu and no scheduled alarm.
        activity.findViewById(R.id.tv_all).performClick();
        TestSupport.settle();
        assertTrue(ShareData.GetDBRiCheng2(ShareData.DANGAN).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.null_line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_alarm_menu_select).getVisibility());
        assertTrue(armed().isEmpty());
    }
}
