/*
 * Hosts FootprintPageFragment in a bare FragmentActivity and checks its two-type footprint list
 * against a stub server. @Before logs in a new user and keeps the session id, which addFootprint
 * posts to seed records. showTab attaches the fragment and stores the host that list() and
 * titles() read. The tests wait on the list's titles through paging, type switches, results from
 * the screens it opens, a failing refresh, an early destroy and a delete. The delete also clears
 * the STEP reminder with the same key.
 */
package com.lorlania.kangxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.activity.DelectFootPrintItemActivity;
import com.lorlania.kangxi.activity.FootprintDetailActivity;
import com.lorlania.kangxi.alarm.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FootprintPageFragmentTest {

    /**
     * The method name is appended to this prefix.
     */
    private static final String FOOTPRINT = "http://app.health.example:8080/healthapp/footprint.do?method=";
    private String session;
    /**
     * Set by each showTab call; list() and titles() read the latest host.
     */
    private FragmentActivity host;

    @Before
    public void login() throws Exception {
        session = TestSupport.loginNewUser().getString("login_session");
    }

    private String addFootprint(String type, String title) throws Exception {
        // Returns the daId from the reply; the tests use it as the zjId the screens pass and the
        // reminder key.
        return TestSupport.post(FOOTPRINT + "addOrUpdateFootprint", "sessionid", session, "zjType", type,
                "title", title, "memo", "", "recordTime", "2024-05-01").getString("daId");
    }

    private ListView list() {
        return ((PullToRefreshListView) host.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** The titles the list shows, header row left out. */
    private ArrayList<String> titles() {
        ListView list = list();
        ArrayList<String> out = new ArrayList<String>();
        // Starts at 1 to skip the header row. getView with a null convertView builds a fresh row,
        // so rows not on screen are read too.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_footprint_max_text)).getText().toString());
        }
        return out;
    }

    private ActivityController<FragmentActivity> showTab() {
        // setup creates, starts and resumes the host before the fragment is added.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FootprintPageFragment(R.layout.fragment_footprint_page)).commit();
        // Runs the commit now, so the fragment's views exist and its first load has started when
        // this returns.
        host.getSupportFragmentManager().executePendingTransactions();
        return controller;
    }

    @Test
    public void eachTypeListsItsOwnFootprintsPagedAndOpensTheScreens() throws Exception {
        // Twelve life footprints fill a page of 10 with 2 left for the next; the single travel one
        // tests that the lists are kept apart.
        for (int i = 1; i <= 12; i++) {
            addFootprint("0", "生活" + i);
        }
        String travel = addFootprint("1", "旅行1");
        showTab();
        TestSupport.waitFor(() -> titles().size() == 10);
        // Newest first: the last one added heads the list.
        assertEquals("生活12", titles().get(0));
        PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(R.id.dangan_pull_list);
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> titles().size() == 12);
        TestSupport.pull(ptr, true);
        TestSupport.waitFor(() -> titles().size() == 10);
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> titles().size() == 12);

        // the other type starts again from its first page
        host.findViewById(R.id.rdb_travel).performClick();
        TestSupport.waitFor(() -> titles().equals(Arrays.asList("旅行1")));
        // Position 1 is the first row after the header; a null view is enough for the list's item
        // listener here.
        list().performItemClick(null, 1, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(FootprintDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(travel, detail.getStringExtra("zjId"));
        // The detail screen gets the footprint id, the type "1" under tyep_tag, and isClick set to
        // false.
        assertEquals("1", detail.getStringExtra("tyep_tag"));
        assertFalse(detail.getBooleanExtra("isClick", true));
        host.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(host).getNextStartedActivity();
        // The add button passes an empty id and the type now selected.
        assertEquals("", add.getStringExtra("zjId"));
        assertEquals("1", add.getStringExtra("tyep_tag"));

        host.findViewById(R.id.rdb_our_life).performClick();
        TestSupport.waitFor(() -> titles().size() == 10 && titles().get(0).equals("生活12"));
        host.findViewById(R.id.iv_add).performClick();
        Intent lifeAdd = shadowOf(host).getNextStartedActivity();
        assertEquals("0", lifeAdd.getStringExtra("tyep_tag"));
        // coming back from a screen it opened reloads the list from the first page
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> titles().size() == 12);
        // Handing a result back for the add intent, here with code 0 and no data, makes the list
        // reload from its first page: 12 rows drop to 10.
        shadowOf(host).receiveResult(lifeAdd, 0, null);
        TestSupport.waitFor(() -> titles().size() == 10);
        // a refresh that gets no answer shows the list it cleared as empty
        TestSupport.failing("footprint.do?method=getFootprintList", () -> {
            TestSupport.pull(ptr, true);
            // null_line is the view shown when the list is empty.
            TestSupport.waitFor(() -> host.findViewById(R.id.null_line).isShown());
        });
    }

    @Test
    public void deletingALifeFootprintDropsItFromTheListAndRemovesItsReminder() throws Exception {
        addFootprint("0", "留下");
        String zjId = addFootprint("0", "删掉");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A STEP reminder one day ahead, keyed by the footprint's id, so deleting the footprint
        // can be seen to remove it.
        ShareData.UpdataAlarm(RuntimeEnvironment.getApplication(), -1, ShareData.STEP, "删掉",
                ShareData.getStringWithDate(tomorrow.getTime(), "yyyy-MM-dd HH:mm"), zjId);
        // destroyed unfinished (as the system may) while the list loads: the late answer is dropped
        TestSupport.throwsNothing(() -> {
            // The first host is destroyed right after the fragment is attached; settle lets the
            // pending reply arrive, and nothing may throw.
            showTab().destroy();
            TestSupport.settle();
        });
        // A second showTab replaces host, so the helpers read the new list.
        showTab();
        TestSupport.waitFor(() -> titles().equals(Arrays.asList("删掉", "留下")));
        // Calls the long-click listener directly at position 1, the newest footprint, which is the
        // one to delete.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
        Intent delete = shadowOf(host).getNextStartedActivity();
        assertEquals(DelectFootPrintItemActivity.class.getName(), delete.getComponent().getClassName());

        DelectFootPrintItemActivity d = Robolectric.buildActivity(DelectFootPrintItemActivity.class, delete).setup().get();
        d.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(d::isFinishing);
        // Deleting the footprint also removed its reminder: ChaXun returns -1.
        assertEquals(-1, ShareData.ChaXun(zjId, ShareData.STEP));
        // Passes the delete screen's result code and intent back, which makes the list reload
        // without the deleted row.
        shadowOf(host).receiveResult(delete, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        TestSupport.waitFor(() -> titles().equals(Arrays.asList("留下")));
    }
}
