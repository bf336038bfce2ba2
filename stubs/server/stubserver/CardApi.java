// Part of the stand-in backend (see StubServer): cards (card.do), business cards (businesscard.do)
// and birthdays (birthdayHK.do).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The three kinds keep their photos under the host their detail screen puts before
 * "/Public/upload..." paths, so the URL a detail screen asks DelPhoto/photoDel to delete is the
 * stored one. Lists answer the first photo's URL; details answer the photos' paths, comma-joined.
 */
public class CardApi {

    static final int PAGE_SIZE = 10;

    /** One kind of item: its store kind, id key, the fields it keeps and those a search looks in. */
    static class Kind {
        final String kind, idKey, host;
        final String[] fields, searched;

        Kind(String kind, String idKey, String host, String[] fields, String[] searched) {
            this.kind = kind;
            this.idKey = idKey;
            this.host = host;
            this.fields = fields;
            this.searched = searched;
        }
    }

    static void register() {
        Kind card = new Kind("card", "kbId", "http://app.example:88",
                new String[]{"cardLable", "cardNumber", "integral", "endTime", "memo"},
                new String[]{"cardLable", "cardNumber", "memo"});
        Kind busCard = new Kind("busCard", "mpId", "http://api.example:88",
                new String[]{"cardLable", "contact", "memo"}, new String[]{"cardLable", "contact", "memo"});
        Kind birthday = new Kind("birthday", "srId", "http://api.birthday-app.example:88",
                new String[]{"nick", "birthday", "content", "remindTime", "type", "status"},
                new String[]{"nick", "birthday", "content"});
        routes("card.do?method=", card, "getCardList", "sosoCard", "cardOne", "addOrUpdateCard", "delCard");
        routes("businesscard.do?method=", busCard, "getBusCardList", "sosoBusCard", "busCardOne",
                "addOrUpdateBusCard", "delBusCard");
        routes("birthdayHK.do?method=", birthday, "getBirthdayList", "sosoBirthday", "birthdayOne",
                "addOrUpdateBirthday", "delBirthday");
    }

    private static void routes(String prefix, final Kind k, String list, String search, String one, String save,
                               String del) {
        StubServer.route(prefix + list, r -> list(r, k, null));
        StubServer.route(prefix + search, r -> list(r, k, r.p("soso")));
        StubServer.route(prefix + one, r -> one(r, k));
        StubServer.route(prefix + save, r -> save(r, k));
        StubServer.route(prefix + del, r -> del(r, k));
    }

    /** A page of the user's items (all of them when no pageNo is sent), those holding soso if given. */
    private static synchronized Object list(StubServer.Req r, Kind k, String soso) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请先登录");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject item : Store.of(k.kind, uid)) {
            boolean match = soso == null;
            for (int i = 0; !match && i < k.searched.length; i++) {
                match = item.optString(k.searched[i]).contains(soso);
            }
            if (match) {
                JSONArray images = item.getJSONArray("images");
                JSONObject row = new JSONObject(item.toString());
                row.remove("images");
                rows.add(row.put("image", images.length() > 0 ? images.getString(0) : ""));
            }
        }
        JSONArray data = r.params.containsKey("pageNo") ? StubServer.page(rows, r.p("pageNo"), PAGE_SIZE)
                : new JSONArray(rows);
        return StubServer.code("1", "").put("data", data);
    }

    private static synchronized Object one(StubServer.Req r, Kind k) throws Exception {
        JSONObject item = r.own(k.kind, k.idKey);
        if (item == null) {
            return StubServer.code("0", "记录不存在");
        }
        JSONObject data = new JSONObject();
        for (String field : k.fields) {
            data.put(field, item.optString(field));
        }
        if (data.has("remindTime") && data.getString("remindTime").isEmpty()) {
            data.put("remindTime", "null");
        }
        StringBuilder paths = new StringBuilder();
        JSONArray images = item.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            String url = images.getString(i);
            paths.append(i == 0 ? "" : ",").append(url.substring(url.indexOf("/Public/upload")));
        }
        return StubServer.code("1", "").put("data", data.put("image", paths.toString()));
    }

    /** A new item when the id is empty or not sent, else the user's item; sent photos are added. */
    private static synchronized Object save(StubServer.Req r, Kind k) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请先登录");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        JSONObject item;
        if (r.p(k.idKey).isEmpty()) {
            item = new JSONObject().put(k.idKey, Store.nextId()).put("uid", uid).put("addTime", now)
                    .put("images", new JSONArray());
            Store.items(k.kind).add(item);
        } else if ((item = r.own(k.kind, k.idKey)) == null) {
            return StubServer.code("0", "记录不存在");
        }
        for (String field : k.fields) {
            item.put(field, r.p(field));
        }
        for (String url : r.files.values()) {
            item.getJSONArray("images").put(k.host + url.substring(url.indexOf(StubServer.UPLOAD_PATH)));
        }
        item.put("updateTime", now);
        return StubServer.code("1", "保存成功").put("daId", item.getString(k.idKey));
    }

    private static synchronized Object del(StubServer.Req r, Kind k) throws Exception {
        JSONObject item = r.own(k.kind, k.idKey);
        if (item == null) {
            return StubServer.code("0", "记录不存在");
        }
        Store.items(k.kind).remove(item);
        return StubServer.code("1", "删除成功");
    }
}
