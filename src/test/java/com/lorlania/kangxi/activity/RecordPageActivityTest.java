/*
 * Robolectric tests for the record list screen, which is opened with a "record_type" extra and
 * shows one type of record. Before each test a fresh user logs in. Each test then posts records
 * for that user to the archive update endpoint, builds the screen and waits until the list adapter
 * reaches an expected row count, because rows arrive asynchronously. The helpers read the inner
 * ListView of the pull-to-refresh wrapper and skip its header row. The tests cover paging and
 * reloads, the title and empty prompt for each type, and which screen and extras a tap, a long
 * press or the add button starts.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordPageActivityTest {

    /**
     * Set again before every test by login(); addRecord reads its "login_session", so a record can
     * only be added after login has run.
     */
    static JSONObject user;

    @Before
    public void login() throws Exception {
        // A new user for each test keeps records from earlier tests out of the row counts.
        user = TestSupport.loginNewUser();
    }

    /** Stores a record through the stand-in and returns its daId. */
    static String addRecord(String type, String title) throws Exception {
        // An empty daId asks for a new record, and the daId in the response is taken as its id.
        // The remarks are the title with a fixed prefix, so rowText can check both fields for one
        // record.
        return TestSupport.post(Common.urlStringUpdateArch(), "sessionid", user.getString("login_session"),
                "daId", "", "recordTypeId", type, "title", title, "remarks", "备注" + title,
                "doctorTime", "2024-05-01").getString("daId");
    }

    static ActivityController<RecordPageActivity> start(String type) {
        // setup() takes the screen through create, start and resume, so its first loads begin
        // here. The controller is returned so that a test can pause and resume it later.
        return Robolectric.buildActivity(RecordPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordPageActivity.class).putExtra("record_type", type))
                .setup();
    }

    static RecordPageActivity open(String type) {
        return start(type).get();
    }

    static ListView list(RecordPageActivity activity) {
        // The id names the PullToRefreshListView wrapper, and getRefreshableView returns the inner
        // ListView whose adapter and children the tests read.
        return ((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** Rows shown, without the header row. */
    static int rows(RecordPageActivity activity) {
        // The adapter counts a header at position 0, so 10 records give a count of 11 and a result
        // of 10, and an empty list gives 0.
        return list(activity).getAdapter().getCount() - 1;
    }

    static String rowText(RecordPageActivity activity, int row, int id) {
        ListAdapter adapter = list(activity).getAdapter();
        // row + 1 skips the header. Asking the adapter for a new view, with a null convertView,
        // lets the test read rows that are off screen, such as row 11.
        return ((TextView) adapter.getView(row + 1, null, list(activity)).findViewById(id)).getText().toString();
    }

    @Test
    public void listLoadsPageOneOfItsTypePullUpAppendsTheNextPullDownReloads() throws Exception {
        // Twelve records of type 2 fill one page of 10 with 2 left over for a second page. The
        // single type-1 record checks that other types stay out of the list.
        for (int i = 1; i <= 12; i++) {
            addRecord("2", "门诊" + i);
        }
        addRecord("1", "住院1");
        ActivityController<RecordPageActivity> controller = start("2");
        final RecordPageActivity activity = controller.get();
        assertEquals("门诊", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // 10 is one full first page.
        TestSupport.waitFor(() -> rows(activity) == 10);
        // The screen loads twice as it opens (initUI and onResume): let the second answer land.
        TestSupport.settle();
        // Row 0 holds the last record added, so the list shows the newest first.
        assertEquals("门诊12", rowText(activity, 0, R.id.tv_infirmary_max_text));
        assertEquals("备注门诊12", rowText(activity, 0, R.id.tv_infirmary_min_text));
        assertEquals("2024-05-01", rowText(activity, 0, R.id.tv_infirmary_time_text));

        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list);
        // With false, the pull loads the next page: 10 rows plus the remaining 2 make 12, and the
        // oldest record comes last.
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> rows(activity) == 12);
        assertEquals("门诊1", rowText(activity, 11, R.id.tv_infirmary_max_text));

        // With true, the pull reloads from page one and drops the appended rows, going from 12
        // back to 10.
        TestSupport.pull(ptr, true);
        TestSupport.waitFor(() -> rows(activity) == 10);
        assertEquals("门诊12", rowText(activity, 0, R.id.tv_infirmary_max_text));

        // coming back to the list, and a delete's result, reload it from the first page
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> rows(activity) == 12);
        // Resuming reloads page one, so 12 rows go back to 10.
        controller.pause().resume();
        TestSupport.waitFor(() -> rows(activity) == 10);
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> rows(activity) == 12);
        // Child 0 is the header, so child 1 is the first record. The long press starts the delete
        // screen, and that intent is then answered with result code 1 and "del_context" set to
        // "1".
        assertTrue(list(activity).getChildAt(1).performLongClick());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1,
                new Intent().putExtra("del_context", "1"));
        TestSupport.waitFor(() -> rows(activity) == 10);

        // a lost reload empties the rows, and the list is told so: it shows its empty prompt
        TestSupport.failing("Api/archives_list", () -> {
            TestSupport.pull(ptr, true);
            TestSupport.waitFor(() -> rows(activity) == 0);
        });
        // The empty prompt is visible even though the rows came from a failed reload and not from
        // an empty answer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.null_line).getVisibility());
    }

    @Test
    public void eachTypeHasItsTitleAndEmptyPrompt() {
        // Each entry holds the type id, the expected title and the word used in the empty prompt.
        // For type 1 that word differs from the title.
        String[][] types = {{"1", "住院", "医院"}, {"2", "门诊", "门诊"}, {"3", "体检", "体检"}, {"4", "疫苗", "疫苗"}};
        for (String[] type : types) {
            RecordPageActivity activity = open(type[0]);
            // The fresh user has no records, so every type ends with this toast. The reset makes
            // the next pass wait for its own toast and not one left over from this pass.
            TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            assertEquals(type[1], ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("陛下，您还没有" + type[2] + "信息，现在就去添加吧！",
                    ((TextView) activity.findViewById(R.id.null_text)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.null_line).getVisibility());
        }
    }

    @Test
    public void tapOpensReadOnlyDetailLongPressOpensDeleteAndPlusOpensAnEmptyForm() throws Exception {
        String daId = addRecord("4", "疫苗1");
        final RecordPageActivity activity = open("4");
        TestSupport.waitFor(() -> rows(activity) == 1);

        ListView list = list(activity);
        // Position 1 is the first record after the header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(daId, detail.getStringExtra("daId"));
        assertEquals("4", detail.getStringExtra("type_id"));
        // The default is true, so this assertion passes only when the screen explicitly puts
        // false, which opens the detail read-only.
        assertFalse(detail.getBooleanExtra("isClick", true));

        assertTrue(list.getChildAt(1).performLongClick());
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(DelectRecordItemActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals(daId, delete.getStringExtra("del_iteminfo"));

        // The add button opens the same detail screen with an empty daId and isClick set to true,
        // which gives an empty, editable form.
        activity.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("", add.getStringExtra("daId"));
        assertEquals("4", add.getStringExtra("type_id"));
        assertTrue(add.getBooleanExtra("isClick", true));
    }
}
