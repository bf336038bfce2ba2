// Part of the stand-in backend (see StubServer): service banners and staff, messages, the profile
// and the about page.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The site content is under "service" in content.json; messages are stored per user as kind
 * "message"; the profile is the account itself (MemberApi.user).
 */
public class ServiceApi {

    private static final String[] PROFILE = {"avatar", "userName", "birthDate", "address", "mobile", "email",
            "EmeContactPerson", "EmeContactMobile"};

    static void register() {
        StubServer.route("Api/kf_slide", r -> StubServer.code("1", "")
                .put("data", service().getJSONArray("slides")).put("kf", service().getJSONObject("kf")));
        StubServer.route("cusser.do?method=cusSerList", r -> StubServer.code("1", "")
                .put("data", service().getJSONArray("staff")));
        StubServer.route("Mod/sel_about", r -> service().getString("about"));
        StubServer.route("message.do?method=writeMessage", ServiceApi::writeMessage);
        StubServer.route("member.do?method=personInfo", ServiceApi::personInfo);
        StubServer.route("member.do?method=updatePersonInfo", ServiceApi::updatePersonInfo);
    }

    private static JSONObject service() throws Exception {
        return Store.content().getJSONObject("service");
    }

    private static Object writeMessage(StubServer.Req r) throws Exception {
        String uid = r.sessionUid();
        if (uid == null) {
            return StubServer.code("0", "请重新登录");
        }
        if (r.p("msg").isEmpty()) {
            return StubServer.code("0", "留言不能为空");
        }
        synchronized (Store.class) {
            Store.items("message").add(new JSONObject().put("uid", uid).put("msgId", Store.nextId())
                    .put("msg", r.p("msg")).put("time", String.valueOf(System.currentTimeMillis())));
        }
        return StubServer.code("1", "留言成功");
    }

    private static Object personInfo(StubServer.Req r) throws Exception {
        JSONObject user = r.sessionUid() == null ? null : MemberApi.user(r.sessionUid());
        if (user == null) {
            return StubServer.code("0", "请重新登录");
        }
        JSONObject data = new JSONObject();
        synchronized (MemberApi.class) {
            for (String key : PROFILE) {
                data.put(key, user.optString(key));
            }
        }
        return StubServer.code("1", "").put("data", data);
    }

    /** Changes the fields sent; an uploaded photo becomes the avatar. */
    private static Object updatePersonInfo(StubServer.Req r) throws Exception {
        JSONObject user = r.sessionUid() == null ? null : MemberApi.user(r.sessionUid());
        if (user == null) {
            return StubServer.code("0", "请重新登录");
        }
        synchronized (MemberApi.class) {
            for (String key : PROFILE) {
                if (r.params.containsKey(key)) {
                    user.put(key, r.p(key));
                }
            }
            for (String url : r.files.values()) {
                user.put("avatar", url);
            }
            user.put("updateTime", String.valueOf(System.currentTimeMillis()));
        }
        return StubServer.code("1", "修改成功");
    }
}
