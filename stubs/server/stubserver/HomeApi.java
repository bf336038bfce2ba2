// Part of the stand-in backend (see StubServer): the home page's site content, health tips,
// notices and the question board.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Banners, guidance, products, tips and notices come from content.json ("home", "tips",
 * "notices"); each of their links is a page of this server (Api/article). Questions and answers
 * are stored as users post them; a notice a user deletes is gone from that user's list only.
 */
public class HomeApi {

    private static final String BASE = "http://app.health.example:88/admin.php/Api/";
    private static final int PAGE_SIZE = 10;
    private static final Map<String, Set<String>> DELETED_NOTICES = new HashMap<String, Set<String>>();

    static void register() {
        StubServer.route("Api/slide", HomeApi::home);
        StubServer.route("Api/get_list", HomeApi::tips);
        StubServer.route("Api/article", HomeApi::article);
        StubServer.route("Api/notice_list", HomeApi::notices);
        StubServer.route("Api/notice_content", HomeApi::notice);
        StubServer.route("Api/notice_delete", HomeApi::deleteNotice);
        StubServer.route("Api/question_all_list", r -> StubServer.status("1", "")
                .put("data", StubServer.page(questions(null, ""), "1", PAGE_SIZE)));
        StubServer.route("Api/ask_question", HomeApi::ask);
        StubServer.route("Api/search", r -> questionPage(questions(null, r.p("search")), r.p("page"), "没有找到相关问题"));
        StubServer.route("Api/question_list", r -> questionPage(questions(r.p("uid"), ""), r.p("page"), "您还没有提问"));
        StubServer.route("Api/question_detail", HomeApi::answers);
        StubServer.route("Api/reply_question", HomeApi::reply);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A copy of a content item with its page link (and picture) filled in. */
    private static JSONObject linked(JSONObject item) throws Exception {
        JSONObject out = new JSONObject(item.toString());
        out.put("url", BASE + "article?id=" + item.getString("id"));
        out.put("new_url", out.getString("url"));
        out.put("image", StubServer.UPLOAD_BASE + item.getString("id") + ".jpg");
        return out;
    }

    private static JSONArray linked(JSONArray items) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            out.put(linked(items.getJSONObject(i)));
        }
        return out;
    }

    private static Object home(StubServer.Req r) throws Exception {
        JSONObject home = Store.content().getJSONObject("home");
        JSONObject msg = new JSONObject();
        for (String key : new String[]{"slide", "guidance", "shop"}) {
            msg.put(key, linked(home.getJSONArray(key)));
        }
        return new JSONObject().put("status", "1").put("msg", msg);
    }

    /** Tips by pageNo counted from 0, as the home page asks for them. */
    private static Object tips(StubServer.Req r) throws Exception {
        JSONArray all = Store.content().getJSONArray("tips");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            rows.add(linked(all.getJSONObject(i)));
        }
        int pageNo = r.p("pageNo").matches("\\d+") ? Integer.parseInt(r.p("pageNo")) : 0;
        JSONArray page = StubServer.page(rows, String.valueOf(pageNo + 1), PAGE_SIZE);
        if (page.length() == 0) {
            return StubServer.status("0", "已经没有更多贴士了");
        }
        return StubServer.status("1", "").put("jktsList", page);
    }

    private static Object article(StubServer.Req r) throws Exception {
        JSONObject content = Store.content();
        JSONObject home = content.getJSONObject("home");
        for (JSONArray items : new JSONArray[]{home.getJSONArray("slide"), home.getJSONArray("guidance"),
                home.getJSONArray("shop"), content.getJSONArray("tips")}) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("id").equals(r.p("id"))) {
                    return page(item.getString("title"), item.optString("content"));
                }
            }
        }
        return page("页面不存在", "");
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title.replaceAll("<[^>]*>", "") + "</title></head><body><h3>" + title
                + "</h3><div>" + body + "</div></body></html>";
    }

    private static synchronized Set<String> deleted(String uid) {
        Set<String> set = DELETED_NOTICES.get(uid);
        if (set == null) {
            set = new HashSet<String>();
            DELETED_NOTICES.put(uid, set);
        }
        return set;
    }

    private static JSONObject findNotice(String id) throws Exception {
        JSONArray all = Store.content().getJSONArray("notices");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's notices, newest first, paged from 1; "code" is "0" past the last one. */
    private static Object notices(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请先登录");
        }
        JSONArray all = Store.content().getJSONArray("notices");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject n = new JSONObject(all.getJSONObject(i).toString());
            if (!deleted(uid).contains(n.getString("id"))) {
                rows.add(n.put("uid", uid).put("state", "1").put("updateTime", n.getString("addtime")));
            }
        }
        JSONArray page = StubServer.page(rows, r.p("pageNo"), PAGE_SIZE);
        if (page.length() == 0) {
            return StubServer.code("0", "没有更多通知了");
        }
        return StubServer.code("1", "").put("data", page);
    }

    private static Object notice(StubServer.Req r) throws Exception {
        JSONObject n = findNotice(r.p("id"));
        return n == null ? page("通知不存在", "") : page(n.getString("title"), "<p>" + n.getString("addtime") + "</p>"
                + n.getString("content"));
    }

    private static Object deleteNotice(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请先登录");
        }
        if (findNotice(r.p("id")) == null) {
            return StubServer.code("0", "通知不存在");
        }
        deleted(uid).add(r.p("id"));
        return StubServer.code("1", "删除成功");
    }

    /** Questions newest first: of one user (uid not null), and holding the word (when given). */
    private static synchronized List<JSONObject> questions(String uid, String word) {
        List<JSONObject> all = Store.items("question");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject q = all.get(i);
            if ((uid == null || q.optString("uid").equals(uid))
                    && (q.optString("title").contains(word) || q.optString("introduce").contains(word))) {
                out.add(q);
            }
        }
        return out;
    }

    /** A page of questions; "status" is "0" when it is empty. */
    private static Object questionPage(List<JSONObject> rows, String page, String none) throws Exception {
        JSONArray out = StubServer.page(rows, page, PAGE_SIZE);
        if (out.length() == 0) {
            return StubServer.status("0", "1".equals(page) ? none : "没有更多了");
        }
        return StubServer.status("1", "").put("data", out);
    }

    private static Object ask(StubServer.Req r) throws Exception {
        if (MemberApi.user(r.p("uid")) == null) {
            return StubServer.status("0", "请先登录");
        }
        if (r.p("title").trim().isEmpty()) {
            return StubServer.status("0", "请输入问题标题");
        }
        JSONObject q = new JSONObject().put("id", Store.nextId()).put("uid", r.p("uid")).put("title", r.p("title"))
                .put("introduce", r.p("introduce")).put("add_time", now());
        synchronized (HomeApi.class) {
            Store.items("question").add(q);
        }
        return StubServer.status("1", "提问成功");
    }

    /** The answers to a question, newest first, paged from 1. */
    private static synchronized Object answers(StubServer.Req r) throws Exception {
        List<JSONObject> all = Store.items("answer");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).optString("qid").equals(r.p("qid"))) {
                rows.add(all.get(i));
            }
        }
        JSONArray page = StubServer.page(rows, r.p("page"), PAGE_SIZE);
        if (page.length() == 0) {
            return StubServer.status("0", "1".equals(r.p("page")) ? "暂无回答" : "没有更多了");
        }
        return StubServer.status("1", "").put("data", new JSONObject().put("answer", page));
    }

    private static synchronized Object reply(StubServer.Req r) throws Exception {
        if (MemberApi.user(r.p("uid")) == null) {
            return StubServer.status("0", "请先登录");
        }
        if (Store.find("question", "id", r.p("qid")) == null) {
            return StubServer.status("0", "问题不存在");
        }
        if (r.p("answer").trim().isEmpty()) {
            return StubServer.status("0", "请输入回答内容");
        }
        Store.items("answer").add(new JSONObject().put("id", Store.nextId()).put("qid", r.p("qid"))
                .put("uid", r.p("uid")).put("answer", r.p("answer")).put("an_time", now()));
        return StubServer.status("1", "回答成功");
    }
}
