// Part of the stand-in backend (see StubServer): medical records (档案) - hospital, clinic,
// check-up and vaccine.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records are stored as kind "record" with camel-case keys (daId, recordTypeId, doctorTime...).
 * The Java API (archives.do, by session) reads and writes them; the PHP list (Api/archives_list,
 * by uid) answers them with lower-case keys and the first photo as "image".
 */
public class RecordsApi {

    static final String KIND = "record";
    static final int PAGE_SIZE = 10;
    /** Type labels by recordTypeId "1".."4", as the type popup names them. */
    static final String[] TYPES = {"医院", "门诊", "体检", "疫苗"};

    static void register() {
        StubServer.route("Api/archives_list", RecordsApi::list);
        StubServer.route("archives.do?method=archOne", RecordsApi::one);
        StubServer.route("archives.do?method=addOrUpdateArch", RecordsApi::save);
        StubServer.route("archives.do?method=delArch", RecordsApi::delete);
    }

    private static synchronized Object list(StubServer.Req r) throws Exception {
        if (r.p("uid").isEmpty()) {
            return StubServer.status("0", "请先登录");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject item : Store.of(KIND, r.p("uid"))) {
            if (r.p("type").isEmpty() || r.p("type").equals(item.optString("recordTypeId"))) {
                JSONArray images = item.getJSONArray("images");
                rows.add(new JSONObject().put("uid", item.optString("uid")).put("daid", item.optString("daId"))
                        .put("title", item.optString("title")).put("remarks", item.optString("remarks"))
                        .put("doctortime", item.optString("doctorTime"))
                        .put("recordtypeid", item.optString("recordTypeId"))
                        .put("image", images.length() > 0 ? images.getString(0) : "").put("images", images.toString())
                        .put("addTime", item.optString("addTime")).put("updateTime", item.optString("updateTime")));
            }
        }
        JSONArray page = StubServer.page(rows, r.p("page"), PAGE_SIZE);
        // The list takes an empty "data" for a timed-out request: no rows are answered as a message.
        return page.length() == 0 ? StubServer.status("0", "暂无数据") : StubServer.status("1", "").put("data", page);
    }

    private static synchronized Object one(StubServer.Req r) throws Exception {
        if (r.sessionUid() == null) {
            return StubServer.code("0", "请先登录");
        }
        JSONObject item = r.own(KIND, "daId");
        if (item == null) {
            return StubServer.code("0", "档案不存在");
        }
        int type = Integer.parseInt("0" + item.optString("recordTypeId"));
        JSONObject data = new JSONObject().put("daId", item.optString("daId"))
                .put("recordTypeId", item.optString("recordTypeId"))
                .put("recordType", type >= 1 && type <= TYPES.length ? TYPES[type - 1] : "")
                .put("doctorTime", item.optString("doctorTime")).put("title", item.optString("title"))
                .put("remarks", item.optString("remarks")).put("remindTime", item.optString("remindTime"))
                .put("image", new JSONArray(item.getJSONArray("images").toString()));
        return StubServer.code("1", "").put("data", data);
    }

    /** Adds when daId is empty, else updates; uploaded photos are added to the record's. */
    private static synchronized Object save(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请先登录");
        }
        String now = String.valueOf(System.currentTimeMillis());
        JSONObject item;
        if (r.p("daId").isEmpty()) {
            item = new JSONObject().put("daId", Store.nextId()).put("uid", uid).put("addTime", now)
                    .put("images", new JSONArray()).put("remindTime", "");
            Store.items(KIND).add(item);
        } else {
            item = r.own(KIND, "daId");
            if (item == null) {
                return StubServer.code("0", "档案不存在");
            }
        }
        for (String key : new String[]{"recordTypeId", "doctorTime", "title", "remarks", "remindTime", "type", "status"}) {
            if (r.params.containsKey(key)) {
                item.put(key, r.p(key));
            }
        }
        for (String url : r.files.values()) {
            item.getJSONArray("images").put(url);
        }
        item.put("updateTime", now);
        return StubServer.code("1", "保存成功").put("daId", item.getString("daId"));
    }

    private static synchronized Object delete(StubServer.Req r) throws Exception {
        if (r.sessionUid() == null) {
            return StubServer.code("0", "请先登录");
        }
        JSONObject item = r.own(KIND, "daId");
        if (item == null) {
            return StubServer.code("0", "档案不存在");
        }
        Store.items(KIND).remove(item);
        return StubServer.code("1", "删除成功");
    }
}
