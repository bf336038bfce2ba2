// Part of the stand-in backend (see StubServer): accounts, sessions, verification codes, versions
// and photo deletion.
package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts are keyed by the mobile number or e-mail they registered with. Verification codes are
 * made here and answered in data, where the app's e-mail screens compare them.
 */
public class MemberApi {

    /**
     * Accounts, sessions and codes are held only in these static maps in memory, so all of them
     * are lost when the process restarts, unlike a backend that keeps accounts in storage.
     */
    private static final Map<String, JSONObject> USERS = new HashMap<String, JSONObject>();
    private static final Map<String, String> SESSIONS = new HashMap<String, String>();
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final Random RANDOM = new Random();
    private static int lastUid = 1000;

    static void register() {
        StubServer.route("member.do?method=getMailOrMobCode", MemberApi::sendCode);
        StubServer.route("member.do?method=updatePwdReg", MemberApi::sendCode);
        StubServer.route("Api/code_email", MemberApi::sendCode);
        StubServer.route("member.do?method=reg", MemberApi::reg);
        StubServer.route("member.do?method=login", MemberApi::login);
        StubServer.route("member.do?method=updatePassword", MemberApi::updatePassword);
        StubServer.route("Api/version", r -> StubServer.status("1", "").put("data", Store.content().getJSONObject("version")));
        // This route answers a line of text naming the current version, not an installable package
        // as a download from an .apk path would give.
        StubServer.route("/Public/apk/kangxi.apk", r -> "stand-in update package " + Store.content().getJSONObject("version"));
        StubServer.route("DelPhoto/photoDel", r -> Store.removeImage(r.p("image"))
                ? StubServer.status("1", "删除成功") : StubServer.status("0", "图片不存在"));
    }

    static synchronized String uidOfSession(String session) {
        return SESSIONS.get(session);
    }

    /** The account with that uid, or null. */
    public static synchronized JSONObject user(String uid) {
        for (JSONObject user : USERS.values()) {
            if (user.optString("uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /** The last code sent to an account and not yet used: what its owner reads in the message. */
    public static synchronized String codeSentTo(String account) {
        return CODES.get(account);
    }

    private static String account(StubServer.Req r) {
        return r.params.containsKey("emailOrMob") ? r.p("emailOrMob") : r.p("email");
    }

    private static synchronized Object sendCode(StubServer.Req r) throws Exception {
        String account = account(r);
        if (account.isEmpty()) {
            return StubServer.code("0", "请输入手机号或邮箱");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CODES.put(account, code);
        return StubServer.code("1", "验证码已发送")
                .put("data", new JSONObject().put("code", code).put("emailOrMob", account));
    }

    /** A code sent to the account must come back; an account never sent one may register without. */
    private static synchronized Object reg(StubServer.Req r) throws Exception {
        String account = account(r);
        if (account.isEmpty() || r.p("password").isEmpty()) {
            return StubServer.code("0", "账号和密码不能为空");
        }
        if (USERS.containsKey(account)) {
            return StubServer.code("0", "该账号已注册");
        }
        if ((r.params.containsKey("code") || CODES.containsKey(account)) && !r.p("code").equals(CODES.get(account))) {
            return StubServer.code("0", "验证码错误");
        }
        String now = String.valueOf(System.currentTimeMillis());
        JSONObject user = new JSONObject().put("uid", String.valueOf(++lastUid)).put("password", r.p("password"))
                .put("regTime", now).put("updateTime", now).put("loginTime", "").put("userType", "1")
                .put("cher", "").put("avatar", "").put("city", "").put("address", "").put("userName", account)
                .put("birthDate", "").put("EmeContactPerson", "").put("EmeContactMobile", "")
                .put("mobile", account.contains("@") ? "" : account).put("email", account.contains("@") ? account : "");
        USERS.put(account, user);
        CODES.remove(account);
        return StubServer.code("1", "注册成功");
    }

    private static synchronized Object login(StubServer.Req r) throws Exception {
        JSONObject user = USERS.get(r.p("username"));
        if (user == null || !user.getString("password").equals(r.p("password"))) {
            return StubServer.code("0", "用户名或密码错误");
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user.getString("uid"));
        user.put("loginTime", String.valueOf(System.currentTimeMillis()));
        JSONObject data = new JSONObject(user.toString()).put("login_session", session).put("code", "登录成功");
        return StubServer.code("1", "登录成功").put("data", data);
    }

    /** The code must be the one last sent to the account. */
    private static synchronized Object updatePassword(StubServer.Req r) throws Exception {
        String account = account(r);
        JSONObject user = USERS.get(account);
        if (user == null) {
            return StubServer.code("0", "该账号未注册");
        }
        if (!r.p("code").equals(CODES.get(account))) {
            return StubServer.code("0", "验证码错误");
        }
        if (r.p("password").isEmpty()) {
            return StubServer.code("0", "密码不能为空");
        }
        user.put("password", r.p("password")).put("updateTime", String.valueOf(System.currentTimeMillis()));
        CODES.remove(account);
        return StubServer.code("1", "修改成功");
    }
}
