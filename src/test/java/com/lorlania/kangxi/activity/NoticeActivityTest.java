/*
 * Covers NoticeActivity's list of notices served by the stub admin API: paging, unread marks kept
 * locally by ShareData, tapping a notice to open it, deleting by a long press and dialog or by a
 * swipe, a lost network, and an empty list. open logs in a new user, marks notice 112 unread and
 * waits for the first page of ten. rows leaves out the header row, and row converts a list
 * position into the laid-out child view.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Base address of the notice endpoints; a notice's content URL is this base plus
     * notice_content?id= and the notice id.
     */
    private static final String API = "http://app.health.example:88/admin.php/Api/";

    private NoticeActivity activity;
    private String session;

    private void login() throws Exception {
        session = TestSupport.loginNewUser().getString("login_session");
    }

    /** Logs in a new user, marks the newest notice unread and shows the first page. */
    private void open() throws Exception {
        login();
        // Notice 112 is the newest and fills row 1, so only that row should carry the unread mark.
        ShareData.InsertNotice(112);
        activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        TestSupport.waitFor(() -> rows() == 10);
    }

    private PullToRefreshListView pullList() {
        return (PullToRefreshListView) activity.findViewById(R.id.notic_list);
    }

    private ListView list() {
        return pullList().getRefreshableView();
    }

    /** Notice rows, without the list's header row. */
    private int rows() {
        return list().getAdapter().getCount() - 1;
    }

    /** The view of the notice row at that list position (the header is 0) once laid out. */
    private View row(int position) {
        // Idling the main looper finishes pending layout. Children exist only for visible rows, so
        // the position is shifted by the first visible one.
        ShadowLooper.idleMainLooper();
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.tv_notice_content)).getText().toString();
    }

    private boolean unreadMark(View row) {
        return row.findViewById(R.id.notice_msg_image).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsUnreadMarksAndPagesUpAndDown() throws Exception {
        open();
        View row = row(1);
        assertEquals("端午服务安排", rowTitle(row));
        // The notice time is shown down to the minute.
        assertEquals("2024-05-12 09:00", ((TextView) row.findViewById(R.id.tv_notice_time)).getText().toString());
        assertTrue(unreadMark(row));
        assertFalse(unreadMark(row(2)));

        // The server holds twelve notices: loading more shows all twelve, and refreshing returns
        // to the first ten.
        TestSupport.pull(pullList(), false);
        TestSupport.waitFor(() -> rows() == 12);

        TestSupport.pull(pullList(), true);
        TestSupport.waitFor(() -> rows() == 10);
    }

    @Test
    public void tapOpensTheNoticeAndClearsItsUnreadMark() throws Exception {
        open();
        list().performItemClick(row(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("端午服务安排", intent.getStringExtra("title"));
        // The content URL carries the tapped notice's id. Afterwards IsRead(112) is false, meaning
        // the stored unread mark is gone, and the row's dot disappears too.
        assertEquals(API + "notice_content?id=112", intent.getStringExtra("url"));
        assertFalse(ShareData.IsRead(112));
        TestSupport.waitFor(() -> !unreadMark(row(1)));
    }

    @Test
    public void longPressAsksAndOnYesDeletesTheNoticeAndItsUnreadMark() throws Exception {
        open();
        row(1).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否删除通知？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // The negative button only closes the dialog: all ten rows and the unread mark stay.
        dialog.findViewById(R.id.btn_neg).performClick();
        TestSupport.settle();
        assertEquals(10, rows());
        assertTrue(ShareData.IsRead(112));

        row(1).performLongClick();
        // The positive button deletes notice 112 on the server and drops its unread mark; the next
        // notice moves up to row 1, and the server's first page now starts with 111.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        TestSupport.waitFor(() -> rows() == 9);
        assertEquals("版本更新说明", rowTitle(row(1)));
        assertFalse(ShareData.IsRead(112));
        JSONObject page = TestSupport.post(API + "notice_list", "sessionid", session, "pageNo", "1");
        assertEquals("111", page.getJSONArray("data").getJSONObject(0).getString("id"));
    }

    @Test
    public void swipeDeletesTheRow() throws Exception {
        open();
        View row = row(1);
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // A press at x = 5 dragged to 60 percent of the row's width within 20 ms deletes the row
        // like a confirmed long press does.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, row.getWidth() * 0.6f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, row.getWidth() * 0.6f, y, 0));
        assertFalse(ShareData.IsRead(112));
        TestSupport.waitFor(() -> rows() == 9);
        assertEquals("版本更新说明", rowTitle(row(1)));
    }

    @Test
    public void lostNetworkKeepsTheUnreadMarksAndLeavingStopsTheReceiver() throws Exception {
        login();
        ShareData.InsertNotice(112);
        ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class);
        // The screen is set up while the list request fails; the stored unread mark for 112
        // survives, so the count stays 1.
        TestSupport.failing("Api/notice_list", () -> {
            screen.setup();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(1, ShareData.IsReadNum());
        // Destroying the screen removes its notice receiver.
        screen.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("My_Notice_Receiver")).isEmpty());
    }

    @Test
    public void emptyListSaysSoAndDropsTheStoredUnreadMarks() throws Exception {
        login();
        // Notices 101 to 112 are all deleted on the server, so the list comes back empty while 105
        // is still marked unread locally.
        for (int id = 101; id <= 112; id++) {
            TestSupport.post(API + "notice_delete", "id", String.valueOf(id), "sessionid", session);
        }
        ShareData.InsertNotice(105);
        activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        TestSupport.waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.null_line).getVisibility());
        assertEquals("陛下，您还没有通知信息，现在就去添加吧！",
                ((TextView) activity.findViewById(R.id.null_text)).getText().toString());
        // An empty list shows the end-of-data toast and the empty view, and drops every stored
        // unread mark.
        assertEquals(0, ShareData.IsReadNum());
    }
}
