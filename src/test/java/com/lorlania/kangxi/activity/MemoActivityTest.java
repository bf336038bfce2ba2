/*
 * Exercises the memo list (MemoActivity), the memo form (MemoDetailActivity) and the delete screen
 * (DelectMemoItemActivity) against the stub server. Before each test a new user logs in and the
 * session id is kept, so helpers can create and list memos through the memo.do endpoints without
 * the UI. Each list helper goes through the adapter, whose row 0 is the pull-to-refresh header, so
 * memo rows start at position 1. Reminder cases also check the local alarm store through
 * ShareData. Screen results are handed back with receiveResult to trigger the list's reload.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MemoActivityTest {

    private static final String MEMO = "http://app.health.example:8080/healthapp/memo.do?method=";
    /**
     * Toast text the screens show when a request gets no answer.
     */
    static final String NO_NETWORK = "陛下，您网络好像超时了哦？！";
    private String session;

    @Before
    public void login() throws Exception {
        // A new user per test means every test starts with no memos and no alarms.
        session = TestSupport.loginNewUser().getString("login_session");
    }

    private String addMemo(String title) throws Exception {
        // An empty bwId creates a new memo. The id is read from the daId field of the answer, and
        // tests later pass it as bwId.
        return TestSupport.post(MEMO + "addOrUpdateMemo", "sessionid", session, "bwId", "", "title", title,
                "content", title + "内容").getString("daId");
    }

    private JSONArray memos() throws Exception {
        // Only the first page is fetched, newest memo first.
        return TestSupport.post(MEMO + "getMemoList", "sessionid", session, "pageNo", "1").getJSONArray("data");
    }

    private static ListView list(MemoActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** The titles the list shows, header row left out. */
    private static ArrayList<String> titles(MemoActivity a) {
        ListView list = list(a);
        ArrayList<String> out = new ArrayList<String>();
        // Each row is built through the adapter's getView rather than read from laid-out children,
        // so rows outside the visible area are included.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_memo_title)).getText().toString());
        }
        return out;
    }

    /** Picks a day in the reminder popup (at this hour and minute) and confirms. */
    public static void pickDay(int daysFromNow) {
        // The popup's first child is the date picker and its last child the button bar, whose
        // second button confirms. Only the date changes, so -1 means yesterday at the current hour
        // and minute, which is already in the past.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup root = (ViewGroup) popup.getContentView();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromNow);
        ((DatePicker) root.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
    }

    @Test
    public void listPagesAndOpensDetailDeleteAndEmptyForm() throws Exception {
        // Twelve memos against a first page of ten: the first load shows ten with the newest on
        // top, loading more reaches twelve with the oldest last, and a refresh drops back to the
        // first ten.
        for (int i = 1; i <= 12; i++) {
            addMemo("备忘" + i);
        }
        ActivityController<MemoActivity> controller = Robolectric.buildActivity(MemoActivity.class).setup();
        MemoActivity a = controller.get();
        TestSupport.waitFor(() -> titles(a).size() == 10);
        assertEquals("备忘12", titles(a).get(0));
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.dangan_pull_list);
        // A pull with false loads the next page; a pull with true refreshes from the first page.
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> titles(a).size() == 12);
        assertEquals("备忘1", titles(a).get(11));
        TestSupport.pull(ptr, true);
        TestSupport.waitFor(() -> titles(a).size() == 10);
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> titles(a).size() == 12);
        // coming back to the list reloads it from the first page
        controller.pause().resume();
        TestSupport.waitFor(() -> titles(a).size() == 10);
        assertEquals("备忘12", titles(a).get(0));

        // The server's newest memo must be the one at row 1, just below the header.
        String newest = memos().getJSONObject(0).getString("bwId");
        list(a).performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MemoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra("bwId"));
        // isClick false opens the memo read-only, as the read-only test below shows.
        assertFalse(detail.getBooleanExtra("isClick", true));

        // A long press opens the delete screen with the memo id in del_iteminfo.
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 0);
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(DelectMemoItemActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals(newest, delete.getStringExtra("del_iteminfo"));
        // and so does a delete's result
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> titles(a).size() == 12);
        shadowOf(a).receiveResult(delete, 2, new Intent().putExtra("del_context", "1"));
        TestSupport.waitFor(() -> titles(a).size() == 10);

        a.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(MemoDetailActivity.class.getName(), add.getComponent().getClassName());
        // The add button opens an empty form, marked by an empty bwId.
        assertEquals("", add.getStringExtra("bwId"));

        // a refresh that gets no answer shows the list it cleared as empty
        TestSupport.failing("memo.do?method=getMemoList", () -> {
            TestSupport.pull(ptr, true);
            // null_line is the empty-list view, shown once the refresh has cleared the rows and no
            // answer has refilled them.
            TestSupport.waitFor(() -> a.findViewById(R.id.null_line).isShown());
        });
    }

    @Test
    public void newMemoRefusesAPastReminderSavesAFutureOneAndTheListShowsIt() throws Exception {
        MemoActivity list = Robolectric.buildActivity(MemoActivity.class).setup().get();
        // The new user has no memos yet, so the empty view and its hint are shown.
        TestSupport.waitFor(() -> list.findViewById(R.id.null_line).isShown());
        assertEquals("阁下，您还没有备忘录信息，现在就去添加吧！", ((TextView) list.findViewById(R.id.null_text)).getText().toString());
        list.findViewById(R.id.iv_add).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();

        MemoDetailActivity d = Robolectric.buildActivity(MemoDetailActivity.class, form).setup().get();
        ((EditText) d.findViewById(R.id.edt_memo_title)).setText("复诊");
        ((EditText) d.findViewById(R.id.edt_memo_content)).setText("带病历");
        // The reminder row opens the date popup. Yesterday is refused with a toast and leaves the
        // time field empty; tomorrow is accepted and written to the field.
        d.findViewById(R.id.rl_setting_item).performClick();
        pickDay(-1);
        assertEquals("提醒时间不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) d.findViewById(R.id.tv_remaindsettingtime)).getText().toString());
        d.findViewById(R.id.rl_setting_item).performClick();
        pickDay(1);
        String remind = ((TextView) d.findViewById(R.id.tv_remaindsettingtime)).getText().toString();
        // The chosen reminder time passes ShareData.IsTimeOut.
        assertTrue(ShareData.IsTimeOut(remind));

        d.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(d::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the title and the exact reminder string shown on the form. Locally one
        // BWL alarm is stored, holding the title and linked to the memo by v_srid.
        JSONObject saved = memos().getJSONObject(0);
        assertEquals("复诊", saved.getString("title"));
        assertEquals(remind, saved.getString("remindTime"));
        ArrayList<HashMap<String, String>> alarms = ShareData.GetDBRiCheng2(ShareData.BWL);
        assertEquals(1, alarms.size());
        assertEquals("复诊", alarms.get(0).get("v_content"));
        assertEquals(saved.getString("bwId"), alarms.get(0).get("v_srid"));

        // The form's own result is handed back to the list, which reloads and shows the new title.
        shadowOf(list).receiveResult(form, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        TestSupport.waitFor(() -> titles(list).contains("复诊"));
    }

    @Test
    public void readOnlyMemoOpensTheEditorWhichSavesTheChange() throws Exception {
        // The memo is created on the server and opened read-only: its title is shown as text, the
        // edit field is hidden, the save button reads as an edit button, and clicking it finishes
        // this screen and starts an editor.
        String bwId = addMemo("体检");
        Intent view = new Intent().putExtra("bwId", bwId).putExtra("isClick", false);
        MemoDetailActivity r = Robolectric.buildActivity(MemoDetailActivity.class, view).setup().get();
        TextView title = (TextView) r.findViewById(R.id.tv_memo_title);
        TestSupport.waitFor(() -> title.getText().toString().equals("体检"));
        assertFalse(r.findViewById(R.id.edt_memo_title).isShown());
        TextView edit = (TextView) r.findViewById(R.id.tv_save);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertTrue(r.isFinishing());

        Intent editor = shadowOf(r).getNextStartedActivity();
        // without an answer the editor drops its dialog and says so, and a save keeps the screen
        TestSupport.failing("memo.do?method=memoOne", () -> {
            Robolectric.buildActivity(MemoDetailActivity.class, editor).setup();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        MemoDetailActivity e = Robolectric.buildActivity(MemoDetailActivity.class, editor).setup().get();
        EditText field = (EditText) e.findViewById(R.id.edt_memo_title);
        TestSupport.waitFor(() -> field.getText().toString().equals("体检"));
        field.setText("年度体检");
        TestSupport.failing("memo.do?method=addOrUpdateMemo", () -> {
            // Clearing the toasts first means the toast asserted next can only come from this
            // failed save.
            ShadowToast.reset();
            e.findViewById(R.id.tv_save).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        // A failed save leaves the editor open; the retry succeeds, and the server still holds a
        // single memo, so saving an existing bwId updates it in place.
        assertFalse(e.isFinishing());
        e.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(e::isFinishing);
        assertEquals(1, memos().length());
        assertEquals("年度体检", memos().getJSONObject(0).getString("title"));
    }

    @Test
    public void deletingAMemoRemovesItAndItsReminder() throws Exception {
        String bwId = addMemo("买药");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The alarm is added directly, with -1 as its id argument, for tomorrow and linked to the
        // memo, so the delete screen must remove both the memo and the alarm.
        ShareData.UpdataAlarm(RuntimeEnvironment.getApplication(), -1, ShareData.BWL, "买药",
                ShareData.getStringWithDate(tomorrow.getTime(), "yyyy-MM-dd HH:mm:ss"), bwId);
        DelectMemoItemActivity d = Robolectric.buildActivity(DelectMemoItemActivity.class,
                new Intent().putExtra("del_iteminfo", bwId)).setup().get();
        d.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(d::isFinishing);
        // Result code 2 is the code the list treats as a finished delete.
        assertEquals(2, shadowOf(d).getResultCode());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, memos().length());
        // ChaXun answers -1 once no BWL alarm is stored for that memo id.
        assertEquals(-1, ShareData.ChaXun(bwId, ShareData.BWL));
    }
}
