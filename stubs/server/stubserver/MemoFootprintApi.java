// Part of the stand-in backend (see StubServer): memos (memo.do) and footprints (footprint.do).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Memos ("memo", id bwId) and footprints ("footprint", id zjId, of type zjType "0" life or
 * "1" travel), each the logged-in user's own, listed newest first ten to a page.
 */
public class MemoFootprintApi {

    private static final int PAGE = 10;

    static void register() {
        StubServer.route("memo.do?method=getMemoList", MemoFootprintApi::memoList);
        StubServer.route("memo.do?method=memoOne", MemoFootprintApi::memoOne);
        StubServer.route("memo.do?method=addOrUpdateMemo", MemoFootprintApi::saveMemo);
        StubServer.route("memo.do?method=delMemo", r -> delete(r, "memo", "bwId"));
        StubServer.route("footprint.do?method=getFootprintList", MemoFootprintApi::footprintList);
        StubServer.route("footprint.do?method=footprintOne", MemoFootprintApi::footprintOne);
        StubServer.route("footprint.do?method=addOrUpdateFootprint", MemoFootprintApi::saveFootprint);
        StubServer.route("footprint.do?method=delFootprint", r -> delete(r, "footprint", "zjId"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static synchronized Object memoList(StubServer.Req r) throws Exception {
        if (r.sessionUid() == null) {
            return StubServer.code("0", "请先登录");
        }
        JSONArray rows = new JSONArray();
        JSONArray page = StubServer.page(Store.of("memo", r.sessionUid()), r.p("pageNo"), PAGE);
        for (int i = 0; i < page.length(); i++) {
            JSONObject m = page.getJSONObject(i);
            rows.put(new JSONObject().put("bwId", m.getString("bwId")).put("uid", m.getString("uid"))
                    .put("title", m.getString("title")).put("content", m.getString("content"))
                    .put("remindTime", m.getString("remindTime")).put("addTime", m.getString("addTime"))
                    .put("updateTime", m.getString("updateTime")));
        }
        return StubServer.code("1", "").put("data", rows);
    }

    private static synchronized Object memoOne(StubServer.Req r) throws Exception {
        JSONObject m = r.own("memo", "bwId");
        if (m == null) {
            return StubServer.code("0", "备忘录不存在");
        }
        return StubServer.code("1", "").put("data", new JSONObject().put("title", m.getString("title"))
                .put("content", m.getString("content")).put("remindTime", m.getString("remindTime")));
    }

    /** A new memo when bwId is empty; a reminder not sent again stays as it was. */
    private static synchronized Object saveMemo(StubServer.Req r) throws Exception {
        if (r.sessionUid() == null) {
            return StubServer.code("0", "请先登录");
        }
        if (r.p("title").trim().isEmpty()) {
            return StubServer.code("0", "请输入标题");
        }
        JSONObject m;
        if (r.p("bwId").isEmpty()) {
            m = new JSONObject().put("bwId", Store.nextId()).put("uid", r.sessionUid())
                    .put("addTime", now()).put("remindTime", "").put("images", new JSONArray());
            Store.items("memo").add(m);
        } else if ((m = r.own("memo", "bwId")) == null) {
            return StubServer.code("0", "备忘录不存在");
        }
        m.put("title", r.p("title")).put("content", r.p("content")).put("updateTime", now());
        if (r.params.containsKey("remindTime")) {
            m.put("remindTime", r.p("remindTime"));
        }
        return StubServer.code("1", "保存成功").put("daId", m.getString("bwId"));
    }

    private static synchronized Object footprintList(StubServer.Req r) throws Exception {
        if (r.sessionUid() == null) {
            return StubServer.code("0", "请先登录");
        }
        List<JSONObject> ofType = new ArrayList<JSONObject>();
        for (JSONObject f : Store.of("footprint", r.sessionUid())) {
            if (f.getString("zjType").equals(r.p("zjType"))) {
                ofType.add(f);
            }
        }
        JSONArray rows = new JSONArray();
        JSONArray page = StubServer.page(ofType, r.p("pageNo"), PAGE);
        for (int i = 0; i < page.length(); i++) {
            JSONObject f = page.getJSONObject(i);
            JSONArray images = f.getJSONArray("images");
            rows.put(new JSONObject().put("zjId", f.getString("zjId")).put("uid", f.getString("uid"))
                    .put("image", images.length() > 0 ? images.getString(0) : "")
                    .put("title", f.getString("title")).put("memo", f.getString("memo"))
                    .put("recordTime", f.getString("recordTime")).put("zjType", f.getString("zjType")));
        }
        return StubServer.code("1", "").put("data", rows);
    }

    private static synchronized Object footprintOne(StubServer.Req r) throws Exception {
        JSONObject f = r.own("footprint", "zjId");
        if (f == null) {
            return StubServer.code("0", "足迹不存在");
        }
        return StubServer.code("1", "").put("data", new JSONObject().put("recordTime", f.getString("recordTime"))
                .put("title", f.getString("title")).put("memo", f.getString("memo"))
                .put("remindTime", f.getString("remindTime")).put("image", new JSONArray(f.getJSONArray("images").toString())));
    }

    /**
     * A new footprint when no zjId is sent; uploaded photos are added to the ones it has, and a
     * reminder not sent again stays as it was.
     */
    private static synchronized Object saveFootprint(StubServer.Req r) throws Exception {
        if (r.sessionUid() == null) {
            return StubServer.code("0", "请先登录");
        }
        if (r.p("title").trim().isEmpty()) {
            return StubServer.code("0", "请输入标题");
        }
        JSONObject f;
        if (r.p("zjId").isEmpty()) {
            f = new JSONObject().put("zjId", Store.nextId()).put("uid", r.sessionUid())
                    .put("zjType", r.p("zjType")).put("remindTime", "").put("images", new JSONArray());
            Store.items("footprint").add(f);
        } else if ((f = r.own("footprint", "zjId")) == null) {
            return StubServer.code("0", "足迹不存在");
        }
        f.put("title", r.p("title")).put("memo", r.p("memo")).put("recordTime", r.p("recordTime"));
        if (r.params.containsKey("remindTime")) {
            f.put("remindTime", r.p("remindTime"));
        }
        for (String url : r.files.values()) {
            f.getJSONArray("images").put(url);
        }
        return StubServer.code("1", "保存成功").put("daId", f.getString("zjId"));
    }

    private static synchronized Object delete(StubServer.Req r, String kind, String idKey) throws Exception {
        JSONObject item = r.own(kind, idKey);
        if (item == null) {
            return StubServer.code("0", "删除失败");
        }
        Store.items(kind).remove(item);
        return StubServer.code("1", "删除成功");
    }
}
