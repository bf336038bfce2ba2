/*
 * Checks the service tab fragment against the stub server. It must load two banners and three
 * staff cells, open a web page from a banner and a contact dialog from a staff cell, and start
 * call, mail and message screens from its header icons. add hosts the fragment, which sends its
 * requests, and show also waits until both answers are shown; the returned controller lets tests
 * drive the lifecycle. Other tests rewrite the banner answer to drop the contact, deliver answers
 * after the tab is destroyed, and build a second tab to see its banner turn on its own.
 */
package com.lorlania.kangxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.activity.MainWebViewActivity;
import com.lorlania.kangxi.activity.MessageActivity;
import com.lorlania.kangxi.activity.ServiceDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerPageFragmentTest {

    /**
     * The call and mail intents in these tests are read from the application's queue rather than
     * from one activity's.
     */
    private static Intent nextFromApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows the service tab; its requests are sent. */
    private static ActivityController<FragmentActivity> add() {
        // setup takes the host through create, start and resume before the fragment is added.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ServerPageFragment(R.layout.fragment_server_page)).commit();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    /** Shows the service tab once its banners and staff have loaded. */
    private static ActivityController<FragmentActivity> show() {
        ActivityController<FragmentActivity> screen = add();
        FragmentActivity host = screen.get();
        final ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager_ads);
        final GridView grid = (GridView) host.findViewById(R.id.gridView1);
        // Waits until there are two banners, a staff adapter and at least one banner page laid
        // out; reading views earlier would find empty adapters.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 2 && grid.getAdapter() != null
                && pager.getChildCount() > 0);
        return screen;
    }

    @Test
    public void serviceTabShowsBannersAndStaffAndStartsCallMailAndMessage() throws Exception {
        TestSupport.loginNewUser();
        ActivityController<FragmentActivity> screen = show();
        FragmentActivity host = screen.get();
        final ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager_ads);
        final GridView grid = (GridView) host.findViewById(R.id.gridView1);
        assertEquals("私人助理", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        // One indicator per banner, so two banners give two children.
        assertEquals(2, ((LinearLayout) host.findViewById(R.id.numlayout)).getChildCount());
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("小熙", ((TextView) cell.findViewById(R.id.tv_kefu_name)).getText().toString());
        // the banners and staff avatars show the stand-in's pictures, not the loading image
        TestSupport.waitFor(() -> TestSupport.shownWidth(pager.getChildAt(0)) == 240
                && TestSupport.shownWidth(grid.getChildAt(0).findViewById(R.id.iv_kefu_avatar)) == 96);

        // Clicking the first banner page must start the web screen, with the page address in the
        // url extra.
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.health.example:88/admin.php/Mod/sel_about", web.getStringExtra("url"));

        // Clicks cell 1, the staff cell checked above. The contact dialog is then built from the
        // intent that was started, so its phone and mail rows can be clicked.
        grid.performItemClick(cell, 1, 1);
        Intent contact = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceDialogActivity.class.getName(), contact.getComponent().getClassName());
        ServiceDialogActivity dialog = Robolectric.buildActivity(ServiceDialogActivity.class, contact).setup().get();
        dialog.findViewById(R.id.rlt_phone).performClick();
        Intent call = nextFromApp();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        dialog.findViewById(R.id.rlt_email).performClick();
        Intent mail = nextFromApp();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:xiaoxi@health.example", mail.getDataString());

        // The header icons must use the service-wide number and address, not the ones for one
        // staff member shown in the dialog.
        host.findViewById(R.id.iv_phone).performClick();
        assertEquals("tel:4008001234", nextFromApp().getDataString());
        host.findViewById(R.id.iv_email).performClick();
        mail = nextFromApp();
        assertEquals("mailto:service@health.example", mail.getDataString());
        assertEquals("康熙助理私人助理邮件", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        host.findViewById(R.id.iv_message).performClick();
        assertEquals(MessageActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // back from another app, the header picture can still be drawn
        screen.pause().stop().restart().start().resume();
        ImageView header = (ImageView) host.findViewById(R.id.iv_server);
        // The cast expects the header to hold a BitmapDrawable; a recycled bitmap there could not
        // be drawn after the restart.
        assertFalse(((BitmapDrawable) header.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void bannersWithoutTheContactLeaveCallAndMailSuspended() throws Exception {
        TestSupport.loginNewUser();
        // Keeps the real handler so the replacement can call it and strip only the kf key, and so
        // the finally block can put it back for later tests.
        StubServer.Handler real = StubServer.handler("Api/kf_slide");
        StubServer.route("Api/kf_slide", req -> {
            JSONObject answer = (JSONObject) real.handle(req);
            answer.remove("kf");
            return answer;
        });
        try {
            // Fails if clicking the phone icon throws; with no contact data, a toast is expected
            // instead of a call.
            TestSupport.throwsNothing(() -> show().get().findViewById(R.id.iv_phone).performClick());
        } finally {
            StubServer.route("Api/kf_slide", real);
        }
        assertEquals("已暂停服务，请谅解！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersComingAfterTheServiceTabIsGoneChangeNothing() throws Exception {
        TestSupport.loginNewUser();
        // Hands late the teardown and the two request paths this tab sends; the test only requires
        // that nothing is thrown.
        TestSupport.throwsNothing(() -> MainPageFragmentTest.late(() -> add().pause().stop().destroy(),
                "Api/kf_slide", "cusser.do?method=cusSerList"));
    }

    @Test
    public void bannerOfANewServiceTabTurnsByItselfOnceTheOldOneIsGone() throws Exception {
        // IsRun1 is set before any tab is built; the second tab's banner must then reach page 1
        // with no touch.
        GlobalApp.IsRun1 = true;
        TestSupport.loginNewUser();
        // The first tab is fully destroyed before the second one is shown, so the banner is
        // checked only after the old tab is gone.
        show().pause().stop().destroy();
        ViewPager pager = (ViewPager) show().get().findViewById(R.id.viewpager_ads);
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
    }
}
