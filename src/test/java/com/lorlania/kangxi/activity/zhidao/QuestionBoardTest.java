/*
 * Tests the question-and-answer screens against a stub HTTP server: asking, searching, listing
 * one's own questions, and reading and replying to a question. Each test first logs in a new user
 * through TestSupport and seeds data by posting to the API directly. ask also reads the stored row
 * back from Store, so the map it returns matches what the screens take as their "data" extra.
 * Screens are built with Robolectric and driven through helpers that find views by id or by
 * visible text. Server replies arrive asynchronously, so row counts and toasts are awaited with
 * TestSupport.waitFor, and paging is driven with TestSupport.pull.
 */
package com.lorlania.kangxi.activity.zhidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class QuestionBoardTest {

    /**
     * Endpoint names such as ask_question and reply_question are appended to this base.
     */
    private static final String API = "http://app.service.example:88/admin.php/Api/";

    /**
     * Set by login(); ask and the reply posts send it, so each test must call login() before
     * seeding.
     */
    private String uid;

    private void login() throws Exception {
        uid = TestSupport.loginNewUser().getString("uid");
    }

    /** Clicks the button showing that text, as a user taps it. */
    private static void click(Activity activity, String text) {
        // The assertion message is the button text, so a failure names the button. performClick
        // returns true only if a click listener ran. If no view shows the text, find returns null
        // and this throws NullPointerException instead.
        assertTrue(text, find(activity.getWindow().getDecorView(), text).performClick());
    }

    /**
     * Depth-first search in child order that returns the first TextView (Buttons included) whose
     * whole text equals the given text, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Each call consumes one queued intent, so consecutive calls check consecutive starts;
        // with none queued, getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity) {
        // The pull-to-refresh wrapper holds the real ListView; adapter counts and item clicks go
        // through that inner list.
        return ((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** Rows of a pull-to-refresh list, without its header row. */
    private static int rows(Activity activity) {
        // The adapter count includes the wrapper's header row, hence the minus one; an empty list
        // gives 0.
        return list(activity).getAdapter().getCount() - 1;
    }

    private HashMap<String, String> ask(String title, String introduce) throws Exception {
        // The question is created through the API directly, not through the screen; status "1"
        // marks success.
        assertEquals("1", TestSupport.post(API + "ask_question", "uid", uid, "title", title, "introduce", introduce)
                .getString("status"));
        HashMap<String, String> question = new HashMap<String, String>();
        // Takes index 0 of this user's stored questions as the one just asked, so the stored order
        // must put the newest first.
        JSONObject row = Store.of("question", uid).get(0);
        // Only these four fields are copied; this map is what the detail screen receives as its
        // "data" extra.
        for (String key : new String[]{"id", "title", "introduce", "add_time"}) {
            question.put(key, row.getString(key));
        }
        return question;
    }

    private static void answered() {
        // The screen shows a dialog while it waits for the server; a hidden dialog means the
        // request has ended, whether it failed or not.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lostNetworkThrowsInNoQuestionScreen() throws Exception {
        login();
        // The nanoTime suffix keeps the title unique among questions left by other tests in the
        // shared store.
        Intent start = new Intent().putExtra("data", ask("头痛" + System.nanoTime(), "两天了")).putExtra("key", "头痛");
        // A one-element array lets a lambda store the detail screen so the reply block can use it
        // later.
        SearchListDetailActivity[] detail = new SearchListDetailActivity[1];
        // Each failing block makes only the named endpoint fail while that block runs. The whole
        // sequence must finish without any exception escaping.
        TestSupport.throwsNothing(() -> {
            TestSupport.failing("Api/search", () -> {
                Robolectric.buildActivity(ActivitySearchList.class, start).setup();
                answered();
            });
            TestSupport.failing("Api/question_list", () -> {
                Robolectric.buildActivity(ActivityMyTiWen.class).setup();
                answered();
            });
            TestSupport.failing("Api/ask_question", () -> {
                ActivityTiWen asking = Robolectric.buildActivity(ActivityTiWen.class).setup().get();
                type(asking, R.id.et_tiwen_text, "头晕");
                click(asking, "发布");
                answered();
            });
            TestSupport.failing("Api/question_detail", () -> {
                detail[0] = Robolectric.buildActivity(SearchListDetailActivity.class, start).setup().get();
                answered();
            });
            // Uses the screen built in the block above, so the two blocks must stay in this order.
            TestSupport.failing("Api/reply_question", () -> {
                type(detail[0], R.id.edt_input_query, "多休息");
                click(detail[0], "提交");
                answered();
            });
        });
    }

    @Test
    public void boardOpensAskingSearchingAndMyQuestions() throws Exception {
        login();
        ActivitySearch board = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        // The surrounding spaces test trimming: the started search screen must receive the bare
        // word.
        type(board, R.id.et_kangxi_zhidao_search_text, " 血压 ");
        click(board, "搜索");
        assertEquals("血压", started(board, ActivitySearchList.class).getStringExtra("key"));
        // This button also opens the search list with the word typed in the field.
        click(board, "问题回答");
        assertEquals("血压", started(board, ActivitySearchList.class).getStringExtra("key"));
        click(board, "我要提问");
        started(board, ActivityTiWen.class);
        click(board, "我的提问");
        started(board, ActivityMyTiWen.class);
    }

    @Test
    public void askedQuestionIsListedUnderMyQuestionsAndAnEmptyTitleIsRefused() throws Exception {
        login();
        ActivityTiWen asking = Robolectric.buildActivity(ActivityTiWen.class).setup().get();
        // With an empty title, publishing shows a prompt toast and the screen stays open.
        click(asking, "发布");
        TestSupport.waitFor(() -> "请输入问题标题".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(asking.isFinishing());

        type(asking, R.id.et_tiwen_text, "饭后胃胀怎么办");
        type(asking, R.id.et_tiwen_text_buchong, "最近一个月饭后总觉得胀");
        click(asking, "发布");
        // A successful publish finishes the screen; the success toast is then checked.
        TestSupport.waitFor(asking::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        ActivityMyTiWen mine = Robolectric.buildActivity(ActivityMyTiWen.class).setup().get();
        // The user is new, so exactly one row means only the question just asked is listed.
        TestSupport.waitFor(() -> rows(mine) == 1);
        // Child views are indexed from the first visible position, while position 1 is the first
        // row after the header; with first visible 0 this takes child 1.
        View row = list(mine).getChildAt(1 - list(mine).getFirstVisiblePosition());
        assertEquals("饭后胃胀怎么办", text(row, R.id.tv_tiwen_title));
        assertEquals("最近一个月饭后总觉得胀", text(row, R.id.tv_tiwen_introduce));
        list(mine).performItemClick(row, 1, 0);
        Intent intent = started(mine, SearchListDetailActivity.class);
        assertEquals("饭后胃胀怎么办", ((HashMap<?, ?>) intent.getSerializableExtra("data")).get("title"));
    }

    @Test
    public void searchListsMatchingQuestionsPagesUpAndDownAndOpensOne() throws Exception {
        login();
        String word = "词" + System.nanoTime();
        // Twelve questions span two pages: the first load shows 10, pulling with false adds the
        // other 2, and pulling with true reloads the first page back to 10.
        for (int i = 1; i <= 12; i++) {
            ask("问题" + i + word, "说明" + i);
        }
        Intent start = new Intent().putExtra("key", word);
        ActivitySearchList search = Robolectric.buildActivity(ActivitySearchList.class, start).setup().get();
        // The word passed as "key" is put into the search field.
        assertEquals(word, text(search, R.id.et_kangxi_zhidao_search_text));
        TestSupport.waitFor(() -> rows(search) == 10);
        PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.dangan_pull_list);
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> rows(search) == 12);
        TestSupport.pull(ptr, true);
        TestSupport.waitFor(() -> rows(search) == 10);

        View row = list(search).getChildAt(1 - list(search).getFirstVisiblePosition());
        // The first data row is the last one asked, question 12, so the list runs newest first.
        list(search).performItemClick(row, 1, 0);
        Intent intent = started(search, SearchListDetailActivity.class);
        assertEquals("问题12" + word, ((HashMap<?, ?>) intent.getSerializableExtra("data")).get("title"));

        // a new search typed on the screen replaces the rows, from its first page
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> rows(search) == 12);
        type(search, R.id.et_kangxi_zhidao_search_text, "问题12" + word);
        click(search, "搜索");
        // Of the twelve titles, only one contains the whole typed text, so the new search leaves a
        // single row.
        TestSupport.waitFor(() -> rows(search) == 1);
    }

    @Test
    public void questionShowsItsAnswersPagesThemAndFoldsOne() throws Exception {
        login();
        HashMap<String, String> question = ask("孩子发烧" + System.nanoTime(), "三十八度五");
        // Eleven replies exceed one page of 10, so paging can be checked on the answer list.
        for (int i = 1; i <= 11; i++) {
            TestSupport.post(API + "reply_question", "qid", question.get("id"), "uid", uid, "answer", "回答" + i);
        }
        SearchListDetailActivity detail = Robolectric.buildActivity(SearchListDetailActivity.class,
                new Intent().putExtra("data", question)).setup().get();
        assertEquals(question.get("title"), text(detail, R.id.tv_query_text));
        assertEquals("三十八度五", text(detail, R.id.tv_query_content));
        // The add_time read back from the store is shown unchanged.
        assertEquals(question.get("add_time"), text(detail, R.id.tv_netfriend_time));
        ListView answers = (ListView) detail.findViewById(R.id.mlv_search_list);
        TestSupport.waitFor(() -> answers.getAdapter().getCount() == 10);
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) detail.findViewById(R.id.dangan_pull_scroll);
        TestSupport.pull(ptr, false);
        TestSupport.waitFor(() -> answers.getAdapter().getCount() == 11);
        TestSupport.pull(ptr, true);
        TestSupport.waitFor(() -> answers.getAdapter().getCount() == 10);

        // Lets the list lay out its rows, so getChildAt returns a view.
        ShadowLooper.idleMainLooper();
        View row = answers.getChildAt(0);
        // The first row holds the last reply posted, so answers run newest first.
        assertEquals("回答11", text(row, R.id.edt_thelatest_content));
        TextView content = (TextView) row.findViewById(R.id.edt_thelatest_content);
        // Clicking tv_unfold_text caps the content at three lines and hides that view. Clicking
        // tv_unfold_text_close raises the cap to the full line count and swaps the two views back.
        row.findViewById(R.id.tv_unfold_text).performClick();
        assertEquals(3, content.getMaxLines());
        assertEquals(View.GONE, row.findViewById(R.id.tv_unfold_text).getVisibility());
        row.findViewById(R.id.tv_unfold_text_close).performClick();
        assertEquals(content.getLineCount(), content.getMaxLines());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unfold_text).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_unfold_text_close).getVisibility());
    }

    @Test
    public void emptyReplyIsRefusedAndAGivenOneIsShownWithTheQuestion() throws Exception {
        login();
        HashMap<String, String> question = ask("失眠" + System.nanoTime(), "总是睡不着");
        Intent start = new Intent().putExtra("data", question);
        SearchListDetailActivity detail = Robolectric.buildActivity(SearchListDetailActivity.class, start).setup().get();
        // Waiting for the no-answer toast also makes sure the detail load has finished before the
        // submit click.
        TestSupport.waitFor(() -> "暂无回答".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, "提交");
        // Checked with no wait: the empty-reply check runs before any request is sent.
        assertEquals("请输入您所要回答的内容！", ShadowToast.getTextOfLatestToast());

        type(detail, R.id.edt_input_query, "睡前少看手机");
        click(detail, "提交");
        // A successful reply finishes the detail screen.
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast());

        // Reopened with the same intent, the question now loads the one reply just given.
        SearchListDetailActivity again = Robolectric.buildActivity(SearchListDetailActivity.class, start).setup().get();
        ListView answers = (ListView) again.findViewById(R.id.mlv_search_list);
        TestSupport.waitFor(() -> answers.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("睡前少看手机", text(answers.getChildAt(0), R.id.edt_thelatest_content));
    }
}
