/*
 * Hosts MainPageFragment in a bare FragmentActivity and checks the home tab against a stub server:
 * banner pager, product grid, tip and guidance cards, sharing, and the two question slots. open
 * logs in and then calls show. show attaches the tab and waits until both card titles and the grid
 * have data. add only attaches, for tests that make endpoints fail or answer late. The web screens
 * the tab opens are built separately and checked for their title and loaded URL. keepsItsPage also
 * checks that they keep the same WebView and page across a leave-and-return lifecycle.
 */
package com.lorlania.kangxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.activity.JKTSWebViewActivity;
import com.lorlania.kangxi.activity.JKZDWebViewActivity;
import com.lorlania.kangxi.activity.MainWebViewActivity;
import com.lorlania.kangxi.activity.zhidao.ActivitySearch;
import com.lorlania.kangxi.activity.zhidao.SearchListDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {

    /**
     * The tests expect every page URL the tab passes on to be this prefix plus an id such as s1,
     * p2, t1 or g2.
     */
    private static final String PAGE = "http://app.health.example:88/admin.php/Api/article?id=";

    /**
     * The controller is kept so tests can pause, stop and destroy the tab's host.
     */
    private ActivityController<FragmentActivity> host;
    private FragmentActivity activity;

    private void open() throws Exception {
        TestSupport.loginNewUser();
        show();
    }

    private void show() {
        add();
        // Data from all three loads must be on screen before a test goes on.
        TestSupport.waitFor(() -> text(R.id.tv_title1).length() > 0 && text(R.id.tv_title2).length() > 0
                && grid().getAdapter().getCount() > 0);
    }

    /** Shows the home tab; its requests are sent. */
    private void add() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainPageFragment(R.layout.fragment_main_page)).commit();
        // Runs the commit now, so the views exist and the tab's requests are under way when add
        // returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.main_hotgridview);
    }

    private Intent started(Class<?> screen) {
        // Consumes one queued intent per call, so consecutive calls check consecutive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private WebView web(android.app.Activity screen) {
        return (WebView) screen.findViewById(R.id.web_webView);
    }

    /** Leaving the page for another app and coming back finds the page the user went on to. */
    private void keepsItsPage(ActivityController<?> screen) {
        // The screen must keep the same WebView instance after stop and restart, and must not load
        // a new URL on resume. The last loaded URL is still the page it was moved to.
        WebView shown = web(screen.get());
        shown.loadUrl(PAGE + "s1");
        screen.pause().stop().restart().start().resume();
        assertSame(shown, web(screen.get()));
        assertEquals(PAGE + "s1", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void eachBannerAndProductTapOpensItsPage() throws Exception {
        open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_ads);
        // Three banners, each with its own indicator in numlayout.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.numlayout)).getChildCount());
        // the banners and products show the stand-in's pictures, not the loading image
        TestSupport.waitFor(() -> TestSupport.shownWidth(pager.getChildAt(0)) == 240
                && TestSupport.shownWidth(grid().getChildAt(0).findViewById(R.id.name)) == 120);
        Map<String, String> titles = new HashMap<String, String>();
        titles.put(PAGE + "s1", "春季养生");
        titles.put(PAGE + "s2", "合理膳食");
        titles.put(PAGE + "s3", "科学运动");
        Intent intent = null;
        // Each banner opens the web screen with its own url and matching title; the intent from
        // the last banner is kept for the next step.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            intent = started(MainWebViewActivity.class);
            assertEquals(titles.get(intent.getStringExtra("url")), intent.getStringExtra("title"));
        }
        // The started screen shows the title it was given and loads the url it was given.
        MainWebViewActivity page = Robolectric.buildActivity(MainWebViewActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("title"), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf(web(page)).getLastLoadedUrl());

        assertEquals(4, grid().getAdapter().getCount());
        // Position 1 is the second of four products, so its url ends in p2.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        intent = started(MainWebViewActivity.class);
        assertEquals("血糖仪", intent.getStringExtra("title"));
        assertEquals(PAGE + "p2", intent.getStringExtra("url"));
    }

    @Test
    public void tipAndGuidanceCardsShowTheirTextAndOpenTheirPages() throws Exception {
        open();
        assertEquals("多喝温水", text(R.id.tv_title1));
        assertEquals("健康贴士第1条：多喝温水。", text(R.id.tv_content1));
        assertEquals("糖尿病饮食指导", text(R.id.tv_title2));

        activity.findViewById(R.id.ll_jkts_content_webview).performClick();
        Intent intent = started(JKTSWebViewActivity.class);
        // The tip card passes its url under Flag_url; the screen it opens loads that url and shows
        // a fixed title.
        assertEquals(PAGE + "t1", intent.getStringExtra("Flag_url"));
        ActivityController<JKTSWebViewActivity> tip = Robolectric.buildActivity(JKTSWebViewActivity.class, intent).setup();
        assertEquals("健康贴士", ((TextView) tip.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(PAGE + "t1", shadowOf(web(tip.get())).getLastLoadedUrl());
        keepsItsPage(tip);

        activity.findViewById(R.id.ll_jkzd_content_webview).performClick();
        intent = started(JKZDWebViewActivity.class);
        ActivityController<JKZDWebViewActivity> guide = Robolectric.buildActivity(JKZDWebViewActivity.class, intent).setup();
        assertEquals("健康指导", ((TextView) guide.get().findViewById(R.id.tv_title)).getText().toString());
        // The guidance screen is checked only through its title and loaded URL.
        assertEquals(PAGE + "g2", shadowOf(web(guide.get())).getLastLoadedUrl());
        keepsItsPage(guide);
    }

    @Test
    public void lostNetworkThrowsNothingAndTheQuestionButtonsWaitForQuestions() throws Exception {
        TestSupport.loginNewUser();
        // The nested failing calls make all three endpoints fail together for the inner block.
        // Waiting for the dialog to close, then settling, lets every failed request finish.
        TestSupport.throwsNothing(() -> TestSupport.failing("Api/slide", () -> TestSupport.failing("Api/get_list",
                () -> TestSupport.failing("Api/question_all_list", () -> {
                    add();
                    TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
                    TestSupport.settle();
                }))));
        // With no questions loaded, the change button and both question slots start nothing.
        activity.findViewById(R.id.tv_change_content).performClick();
        activity.findViewById(R.id.shouye_line1).performClick();
        activity.findViewById(R.id.shouye_line2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void answersComingAfterTheHomeTabIsGoneChangeNothing() throws Exception {
        TestSupport.loginNewUser();
        TestSupport.throwsNothing(() -> late(() -> {
            add();
            // The tab is destroyed while its requests are still being delayed; late then lets the
            // answers arrive, and nothing may throw.
            host.pause().stop().destroy();
        }, "Api/slide", "Api/get_list", "Api/question_all_list"));
    }

    /** Runs the action while the stand-in answers the endpoints half a second late, then lets the answers land. */
    static void late(Runnable action, String... endpoints) {
        // Original handlers are saved before rerouting, because each delaying handler looks its
        // original up in this map.
        Map<String, StubServer.Handler> real = new HashMap<String, StubServer.Handler>();
        for (String endpoint : endpoints) {
            real.put(endpoint, StubServer.handler(endpoint));
            StubServer.route(endpoint, req -> {
                // 500 ms is long enough for the action to finish, for example destroying the tab,
                // before any answer comes back.
                Thread.sleep(500);
                return real.get(endpoint).handle(req);
            });
        }
        try {
            action.run();
            // Settled twice so answers delayed by the sleep still land before the originals are
            // put back.
            TestSupport.settle();
            TestSupport.settle();
        } finally {
            // Restores each endpoint's original handler, in a finally block so it happens even if
            // the action throws.
            real.forEach(StubServer::route);
        }
    }

    @Test
    public void bannerOfANewHomeTabTurnsByItselfOnceTheOldOneIsGone() throws Exception {
        // This static flag is set before either tab is created.
        GlobalApp.IsRun = true;
        open();
        // The first tab is destroyed and a second one is shown; the new pager must reach item 1
        // with no user action.
        host.pause().stop().destroy();
        show();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_ads);
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void nextStepsThroughTheTipsAndThenLoadsTheFollowingPage() throws Exception {
        open();
        View next = activity.findViewById(R.id.ll_layout_next);
        // Nine clicks move from the first tip to the tenth, the last of the loaded page, where the
        // last-item toast appears.
        for (int i = 0; i < 9; i++) {
            next.performClick();
        }
        assertEquals("勤洗双手", text(R.id.tv_title1));
        assertEquals("已经是最后一条数据了！", ShadowToast.getTextOfLatestToast());

        // The tenth click fetches the following page, hence the wait. The two clicks after it are
        // checked with no wait, ending back on that page's first tip.
        next.performClick();
        TestSupport.waitFor(() -> text(R.id.tv_title1).equals("注意保暖"));
        next.performClick();
        assertEquals("坚持锻炼", text(R.id.tv_title1));
        next.performClick();
        assertEquals("注意保暖", text(R.id.tv_title1));
    }

    @Test
    public void shareHandsTheTipToTheSystemShareSheet() throws Exception {
        open();
        activity.findViewById(R.id.ll_layout_shared).performClick();
        // The share board is a PopupWindow, found through the application's shadow.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(R.id.tv_share_system).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The subject is a fixed prefix joined to the tip title; the text must contain the tip's
        // content.
        assertEquals("健康指导--多喝温水", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("健康贴士第1条：多喝温水。"));
        // Choosing system share also closes the board.
        assertFalse(board.isShowing());
    }

    @Test
    public void twoQuestionsShownChangeOnRequestAndOpenTheQuestionBoard() throws Exception {
        TestSupport.startServer();
        // Questions left by other tests are cleared under the HomeApi class lock, so the tab sees
        // only the three asked here.
        synchronized (stubserver.HomeApi.class) {
            Store.items("question").clear();
        }
        String uid = TestSupport.loginNewUser().getString("uid");
        for (int i = 1; i <= 3; i++) {
            // The ask_question URL is built by replacing the article path in PAGE.
            TestSupport.post(PAGE.replace("article?id=", "ask_question"), "uid", uid, "title", "问题" + i,
                    "introduce", "说明" + i);
        }
        show();
        TestSupport.waitFor(() -> text(R.id.tiwen_title2).length() > 0);
        // The two slots start with the newest two questions: 3, then 2.
        assertEquals("问题3", text(R.id.tiwen_title1));
        assertEquals("说明3", text(R.id.tiwen_content1));
        assertEquals("问题2", text(R.id.tiwen_title2));
        activity.findViewById(R.id.shouye_line2).performClick();
        Intent intent = started(SearchListDetailActivity.class);
        assertEquals("问题2", ((HashMap<?, ?>) intent.getSerializableExtra("data")).get("title"));

        // fewer than ten questions: the slots wrap round the three there are
        activity.findViewById(R.id.tv_change_content).performClick();
        // After one change the slots show questions 1 and 3, wrapping past the oldest back to the
        // newest.
        assertEquals("问题1", text(R.id.tiwen_title1));
        assertEquals("说明1", text(R.id.tiwen_content1));
        assertEquals("问题3", text(R.id.tiwen_title2));
        assertEquals("说明3", text(R.id.tiwen_content2));
        activity.findViewById(R.id.shouye_line1).performClick();
        assertEquals("问题1", ((HashMap<?, ?>) started(SearchListDetailActivity.class).getSerializableExtra("data")).get("title"));
        activity.findViewById(R.id.shouye_line2).performClick();
        assertEquals("问题3", ((HashMap<?, ?>) started(SearchListDetailActivity.class).getSerializableExtra("data")).get("title"));

        // Tapping the question area itself opens the question board.
        activity.findViewById(R.id.tiwen_content).performClick();
        started(ActivitySearch.class);
    }
}
