/*
 * Checks MainActivity's bottom-tab navigation, its redirect of logged-out users to login, the
 * double-back exit and the unread-notice dot. The helpers build and settle the screen, read which
 * fragment occupies fl_main_content, send the broadcast a notice push produces, and count the
 * receivers registered for My_Notice_Receiver. Tests that need a logged-in user call loginNewUser
 * before the screen is built. Receiver counts are read after navigation, after recreation and
 * after destruction, so registrations and unregistrations must balance.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.fragment.FootprintPageFragment;
import com.lorlania.kangxi.fragment.MainPageFragment;
import com.lorlania.kangxi.fragment.MinePageFragment;
import com.lorlania.kangxi.fragment.RecordNavigatePageFragment;
import com.lorlania.kangxi.fragment.ServerPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling lets the screen's start-up work finish before any assertion reads the views.
        TestSupport.settle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // The page is read from the content container rather than from the tab state, so the
        // assertion checks what is actually displayed.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
    }

    /** What the push service hands the app when a notice is pushed. */
    static void pushNotice(int id) {
        // For id 112 the extra is the JSON text {"id":112}; settle lets the registered receivers
        // handle it before the caller checks the dot.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":" + id + "}"));
        TestSupport.settle();
    }

    private static int noticeReceivers() {
        // Counts receivers registered on the application for the notice action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("My_Notice_Receiver")).size();
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        TestSupport.loginNewUser();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        MainActivity main = screen.get();
        assertTrue(shown(main) instanceof MainPageFragment);
        // tabs and pages are parallel arrays: clicking tabs[i] must show a page of class pages[i].
        // The repeated home, service and Mine entries check that a page already created earlier is
        // shown again.
        int[] tabs = {R.id.tab_record, R.id.tv_airlines, R.id.tab_footprint, R.id.tab_mine, R.id.tab_main,
                R.id.tv_airlines, R.id.tab_mine};
        Class<?>[] pages = {RecordNavigatePageFragment.class, ServerPageFragment.class, FootprintPageFragment.class,
                MinePageFragment.class, MainPageFragment.class, ServerPageFragment.class, MinePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestSupport.settle();
            assertEquals(pages[i], shown(main).getClass());
            // isShown also requires the fragment's view to be visible, not merely attached.
            assertTrue(shown(main).getView().isShown());
        }
        // the main screen and the Mine page shown again listen for notices once each, and stop when closed
        assertEquals(2, noticeReceivers());
        // turned, the screen comes back on the home tab
        main = screen.recreate().get();
        TestSupport.settle();
        assertTrue(shown(main) instanceof MainPageFragment);
        // After recreation only one receiver is left, since the destroyed screen and its Mine page
        // unregistered theirs and the new screen, on the home tab, registered its own.
        assertEquals(1, noticeReceivers());
        screen.destroy();
        assertEquals(0, noticeReceivers());
    }

    @Test
    public void loggedOutUsersAreSentToLoginExceptOnTheServiceTab() throws Exception {
        TestSupport.startServer();
        MainActivity main = open();
        // Each of these four tabs starts LoginActivity; getNextStartedActivity consumes the
        // intent, so each pass checks only its own click.
        for (int tab : new int[]{R.id.tab_record, R.id.tab_footprint, R.id.tab_mine, R.id.tab_main}) {
            main.findViewById(tab).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The service tab needs no login and shows its page directly.
        main.findViewById(R.id.tv_airlines).performClick();
        TestSupport.settle();
        assertTrue(shown(main) instanceof ServerPageFragment);
    }

    @Test
    public void backTwiceExits() throws Exception {
        TestSupport.startServer();
        MainActivity main = open();
        // The two presses arrive with no time between them: the first only warns with a toast and
        // keeps the screen, the second finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadDotShowsForAPushedNoticeAndGoesWhenNoneIsLeft() throws Exception {
        TestSupport.loginNewUser();
        MainActivity main = open();
        View dot = main.findViewById(R.id.msg_image);
        assertEquals(View.GONE, dot.getVisibility());
        // After notice 112 is pushed the dot appears, and the notice screen marks its first notice
        // row (row 0 is the header) as unread too.
        pushNotice(112);
        assertEquals(View.VISIBLE, dot.getVisibility());
        final NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) notices.findViewById(R.id.notic_list)).getRefreshableView();
        TestSupport.waitFor(() -> list.getChildCount() > 1);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.notice_msg_image).getVisibility());

        // Deleting the stored unread record and sending the cancel broadcast hides the dot, so the
        // dot follows the stored unread state.
        ShareData.DeleteNotice(112);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("My_Notice_Receiver_cancel"));
        TestSupport.settle();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
