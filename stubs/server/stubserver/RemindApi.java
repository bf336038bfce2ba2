// Part of the stand-in backend (see StubServer): deleting the reminders of the user's records.
package stubserver;

import org.json.JSONObject;

/**
 * A record's reminder is its "remindTime" (with "type" and "status"), kept on the record (kind
 * "record", id key "daId"). Deleting the reminder clears those and keeps the record.
 */
public class RemindApi {

    static void register() {
        StubServer.route("archives.do?method=delBirthdayRemind", RemindApi::delArchRemind);
    }

    /** daIds: one id or several, comma-separated. */
    private static synchronized Object delArchRemind(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请先登录");
        }
        StringBuilder deleted = new StringBuilder();
        for (String id : r.p("daIds").split(",")) {
            JSONObject record = Store.find("record", "daId", id.trim());
            if (record != null && record.optString("uid").equals(uid) && !record.optString("remindTime").isEmpty()) {
                record.put("remindTime", "").put("type", "0").put("status", "0");
                deleted.append(deleted.length() == 0 ? "" : ",").append(id.trim());
            }
        }
        if (deleted.length() == 0) {
            return StubServer.code("0", "提醒不存在");
        }
        return StubServer.code("1", "删除成功").put("data", new JSONObject().put("daIds", deleted.toString()));
    }
}
