/*
 * Drives LoginActivity under Robolectric by typing into its two fields and clicking the login
 * button. It then checks the latest toast, the next started intent and the app's stored
 * preferences. The validation cases run before any server exists. The server-backed cases start
 * the stub server and register an account through the reg endpoint before logging in. They wait
 * for the outcome because the server's answer arrives asynchronously.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Registration endpoint used to create the account a test then logs in with; the phone number
     * or email goes in emailOrMob.
     */
    static final String REG = "http://app.health.example:8080/healthapp/member.do?method=reg";

    static LoginActivity logIn(String user, String password) {
        // A new activity is built on each call, so every attempt starts from a fresh screen with
        // empty fields.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phoneoremail)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // Client-side validation answers within this click, so its toast can be read as soon as
        // logIn returns; server answers cannot.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
        // The three attempts show the order of checks: an empty name is refused first, then a name
        // that is neither a phone number nor an email, and only a valid name reaches the
        // empty-password check.
        logIn("", "secret1");
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        logIn("lilei", "secret1");
        assertEquals("邮箱号或者手机号不合法！", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        TestSupport.startServer();
        // The account is registered with secret1 and the login uses secret2, so the toast must
        // carry the server's wrong-password message rather than a local one.
        TestSupport.post(REG, "emailOrMob", "13800000001", "password", "secret1");
        logIn("13800000001", "secret2");
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rightPasswordKeepsTheSessionNamesTheUsersTablesAndOpensTheMainScreen() throws Exception {
        TestSupport.startServer();
        TestSupport.post(REG, "emailOrMob", "han.meimei@health.example", "password", "secret1");
        final LoginActivity login = logIn("han.meimei@health.example", "secret1");
        // Finishing the login screen is the sign that the server accepted the login, so the toast
        // and intent are read only after it.
        TestSupport.waitFor(login::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        GlobalApp app = GlobalApp.getInstance();
        assertEquals("1", app.getPreferences("login"));
        assertFalse(app.getPreferences("login_session").isEmpty());
        // Both table names end with the stored uid, so each user gets separate tables; a uid of 7,
        // for example, gives ALARM_REMIND_TBS7.
        assertEquals("ALARM_REMIND_TBS" + app.getPreferences("uid"), app.GetDBTableName());
        assertEquals("NOTICE_REMIND_TBS" + app.getPreferences("uid"), app.GetNoticeDBTableName());

        // A second login screen opened after a successful login comes back with the last user's
        // email already filled in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("han.meimei@health.example",
                ((EditText) again.findViewById(R.id.edt_phoneoremail)).getText().toString());
        // the password is kept nowhere on the device
        assertEquals("", ((EditText) again.findViewById(R.id.edt_password)).getText().toString());
        assertEquals("", app.getPreferences("password"));
    }
}
