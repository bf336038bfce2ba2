// Part of the stand-in backend (see StubServer): insurance policies with their fetch (tiqu) and
// claim (lipei) records and photos.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A policy is stored as kind "policy": uid, bxid, record_type, the detail fields under the names
 * the detail reply uses (number, name, gc_yeartime, bz_yeartime...), "images", and the record
 * lists "tiqu" and "lipei" of {id, time, reason, money}. Add and update send sn, company,
 * g_yeartime and b_yeartime, and the records as JSON arrays in data1 (fetch) and data2 (claim);
 * a record typed into the form's own fields is kept as one more record.
 */
public class PolicyApi {

    private static final int PAGE_SIZE = 10;

    static void register() {
        StubServer.route("Api/insurance_list", locked(PolicyApi::list));
        StubServer.route("Api/insurance_con", locked(PolicyApi::detail));
        StubServer.route("Api/a_insurance", locked(PolicyApi::add));
        StubServer.route("Api/e_insurance", locked(PolicyApi::update));
        StubServer.route("Api/insurance_del", locked(PolicyApi::delete));
        StubServer.route("Api/jilu_del", locked(PolicyApi::deleteRecord));
        StubServer.route("Api/jilu_edit", locked(PolicyApi::editRecord));
    }

    /** Runs the handler under the store's lock, as the store's own methods do. */
    private static StubServer.Handler locked(final StubServer.Handler handler) {
        return r -> {
            synchronized (Store.class) {
                return handler.handle(r);
            }
        };
    }

    private static Object list(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.status("0", "请先登录");
        }
        List<JSONObject> mine = Store.of("policy", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (!mine.get(i).optString("record_type").equals(r.p("record_type"))) {
                mine.remove(i);
            }
        }
        JSONArray page = StubServer.page(mine, r.p("pageNo"), PAGE_SIZE);
        if (page.length() == 0) {
            return StubServer.status("0", "暂无数据");
        }
        JSONArray rows = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject p = page.getJSONObject(i);
            JSONArray images = p.getJSONArray("images");
            rows.put(new JSONObject().put("uid", p.get("uid")).put("addtime", p.get("addtime"))
                    .put("bxid", p.get("bxid")).put("number", p.get("number")).put("name", p.get("name"))
                    .put("image", images.length() > 0 ? images.getString(0) : ""));
        }
        return StubServer.status("1", "").put("data", rows);
    }

    private static Object detail(StubServer.Req r) throws Exception {
        JSONObject p = Store.find("policy", "bxid", r.p("bid"));
        if (p == null) {
            return StubServer.status("0", "保单不存在");
        }
        JSONObject data = new JSONObject(p.toString());
        data.put("image1", data.remove("images"));
        return StubServer.status("1", "").put("data", data);
    }

    private static Object add(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.status("0", "请先登录");
        }
        JSONObject p = new JSONObject().put("uid", uid).put("bxid", Store.nextId())
                .put("record_type", r.p("record_type"))
                .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("images", new JSONArray()).put("tiqu", new JSONArray()).put("lipei", new JSONArray());
        fill(p, r, r.p("fetch_time"), r.p("claim_time"));
        Store.items("policy").add(p);
        return StubServer.status("1", "添加成功");
    }

    private static Object update(StubServer.Req r) throws Exception {
        JSONObject p = Store.find("policy", "bxid", r.p("bid"));
        String uid = r.sessionUid();
        if (p == null || uid == null || !uid.equals(p.optString("uid"))) {
            return StubServer.status("0", "保单不存在");
        }
        fill(p, r, "", "");
        return StubServer.status("1", "修改成功");
    }

    /** Takes the sent fields, photos and records into the policy. */
    private static void fill(JSONObject p, StubServer.Req r, String fetchTime, String claimTime) throws Exception {
        p.put("number", r.p("sn")).put("name", r.p("company")).put("gc_yeartime", r.p("g_yeartime"))
                .put("bz_yeartime", r.p("b_yeartime"));
        for (String key : new String[] {"mobile", "bx_gw", "bx_goods", "bx_fee", "content", "claim_pre"}) {
            p.put(key, r.p(key));
        }
        for (String url : r.files.values()) {
            p.getJSONArray("images").put(url);
        }
        addRecords(p.getJSONArray("tiqu"), r.p("data1"));
        addRecords(p.getJSONArray("lipei"), r.p("data2"));
        addRecord(p.getJSONArray("tiqu"), fetchTime.isEmpty() ? r.p("ttime") : fetchTime, r.p("treason"), r.p("tmoney"));
        addRecord(p.getJSONArray("lipei"), claimTime.isEmpty() ? r.p("ltime") : claimTime, r.p("lreason"), r.p("lmoney"));
    }

    private static void addRecords(JSONArray into, String json) throws Exception {
        JSONArray sent = new JSONArray(json.isEmpty() ? "[]" : json);
        for (int i = 0; i < sent.length(); i++) {
            JSONObject o = sent.getJSONObject(i);
            addRecord(into, o.optString("time"), o.optString("reason"), o.optString("money"));
        }
    }

    private static void addRecord(JSONArray into, String time, String reason, String money) throws Exception {
        if (!(time + reason + money).isEmpty()) {
            into.put(new JSONObject().put("id", Store.nextId()).put("time", time).put("reason", reason).put("money", money));
        }
    }

    private static Object delete(StubServer.Req r) throws Exception {
        JSONObject p = Store.find("policy", "bxid", r.p("bid"));
        if (p == null) {
            return StubServer.status("0", "保单不存在");
        }
        Store.items("policy").remove(p);
        return StubServer.status("1", "删除成功");
    }

    /** The policy's record list holding the record with that id, and its index there. */
    private static Object[] findRecord(String id) throws Exception {
        for (JSONObject p : Store.items("policy")) {
            for (String kind : new String[] {"tiqu", "lipei"}) {
                JSONArray records = p.getJSONArray(kind);
                for (int i = 0; i < records.length(); i++) {
                    if (records.getJSONObject(i).optString("id").equals(id)) {
                        return new Object[] {records, i};
                    }
                }
            }
        }
        return null;
    }

    private static Object deleteRecord(StubServer.Req r) throws Exception {
        Object[] at = findRecord(r.p("id"));
        if (at == null) {
            return StubServer.status("0", "记录不存在");
        }
        ((JSONArray) at[0]).remove((Integer) at[1]);
        return StubServer.status("1", "删除成功");
    }

    private static Object editRecord(StubServer.Req r) throws Exception {
        Object[] at = findRecord(r.p("id"));
        if (at == null) {
            return StubServer.status("0", "记录不存在");
        }
        ((JSONArray) at[0]).getJSONObject((Integer) at[1]).put("time", r.p("time")).put("reason", r.p("reason"))
                .put("money", r.p("money"));
        return StubServer.status("1", "修改成功");
    }
}
