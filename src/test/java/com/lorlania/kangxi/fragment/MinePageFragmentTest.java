/*
 * Checks the mine tab of the main screen under Robolectric. After a new user is logged in through
 * the shared test helpers, the tab must show the saved user name. Each of its nine grid entries
 * must start its own screen, and pushed notice broadcasts must raise an unread badge on the notice
 * entry. Both tests reach the tab through mineTab, which builds the main activity, clicks the tab
 * and lets pending work settle before any view is read.
 */
package com.lorlania.kangxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.activity.AlarmRemindActivity;
import com.lorlania.kangxi.activity.CardActivity;
import com.lorlania.kangxi.activity.CardcaseActivity;
import com.lorlania.kangxi.activity.MainActivity;
import com.lorlania.kangxi.activity.MemoActivity;
import com.lorlania.kangxi.activity.NoticeActivity;
import com.lorlania.kangxi.activity.OctInnActivity;
import com.lorlania.kangxi.activity.RepasswordActivity;
import com.lorlania.kangxi.activity.SettingActivity;
import com.lorlania.kangxi.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MinePageFragmentTest {

    /**
     * Takes MainActivity through create, start and resume, then switches to the mine tab; settle
     * runs queued work so the fragment's views are filled before the caller reads them.
     */
    private static MainActivity mineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.settle();
        return main;
    }

    @Test
    public void showsTheUserAndEachOfTheNineEntriesOpensItsScreen() throws Exception {
        TestSupport.loginNewUser();
        // Covers a user who has an avatar saved; the second test leaves it unset, so both header
        // cases are checked by name.
        GlobalApp.getInstance().savePreferences("avatar", "http://app.health.example:88/Public/upload/kangxilaile/me.jpg");
        MainActivity main = mineTab();
        assertEquals(GlobalApp.getInstance().getPreferences("userName"),
                ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // Expected targets in grid order: entry i of this array must match the screen started by
        // clicking cell i, so reordering the grid means reordering this list.
        Class<?>[] screens = {UserInfoActivity.class, CardActivity.class, OctInnActivity.class, MemoActivity.class,
                CardcaseActivity.class, AlarmRemindActivity.class, NoticeActivity.class, SettingActivity.class,
                RepasswordActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // A null view is passed because only the position and id are used.
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the screen its own click started.
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void noticeBadgeShowsTheUnreadCountOfPushedNotices() throws Exception {
        TestSupport.loginNewUser();
        // Two notices with distinct ids, so the badge below is expected to read 2, one per notice.
        for (int id : new int[]{101, 102}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":" + id + "}"));
        }
        // Lets the receivers handle both broadcasts before the tab is built and reads the unread
        // count.
        TestSupport.settle();
        MainActivity main = mineTab();
        // a user without an avatar is shown by name too
        assertEquals(GlobalApp.getInstance().getPreferences("userName"),
                ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // Child 6 is the notice entry, the seventh target in the first test. Child 5, the alarm
        // entry, must keep its badge hidden, which shows the count is not put on every cell.
        TextView badge = (TextView) grid.getChildAt(6).findViewById(R.id.Msg_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.Msg_num).getVisibility());
    }
}
