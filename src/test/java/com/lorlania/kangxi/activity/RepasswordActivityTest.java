/*
 * Tests for the screen that registers an account ("type" 0), recovers a forgotten password (1) or
 * changes a password (2), each through a phone tab and an e-mail tab. build starts the test
 * server, sets up the screen and can switch it to the e-mail tab. A test fills the fields, asks
 * for a code, submits first with bad input and then with the code the server issued, read back
 * through MemberApi.codeSentTo. It then waits for the screen to finish and proves the result by
 * logging in with the new password outside the screen. lostNetwork checks that the waiting dialog
 * closes when an endpoint fails.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberApi;

@RunWith(RobolectricTestRunner.class)
public class RepasswordActivityTest {

    /**
     * logsIn posts to this login endpoint directly, so the check does not go through the screen
     * under test.
     */
    private static final String LOGIN = "http://app.health.example:8080/healthapp/member.do?method=login";

    private static ActivityController<RepasswordActivity> build(String type, boolean email) throws Exception {
        // The server is started before the screen is built, so the requests the screen sends on
        // setup have an answer.
        TestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepasswordActivity.class).putExtra("type", type);
        ActivityController<RepasswordActivity> screen = Robolectric.buildActivity(RepasswordActivity.class, intent).setup();
        if (email) {
            screen.get().findViewById(R.id.rdb_email).performClick();
            // Runs the work the tab click posted to the main thread, so the e-mail fields exist
            // before the test uses them.
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static RepasswordActivity open(String type, boolean email) throws Exception {
        return build(type, email).get();
    }

    private static void type(RepasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The password always goes into edt_code. The confirmation field depends on the tab: the phone
     * tab's btn_register_ok pairs with edt_confirmation_code and the e-mail tab's button with
     * edt_email_recode.
     */
    private static void submit(RepasswordActivity activity, int button, String password, String confirm) {
        type(activity, R.id.edt_code, password);
        type(activity, button == R.id.btn_register_ok ? R.id.edt_confirmation_code : R.id.edt_email_recode, confirm);
        activity.findViewById(button).performClick();
    }

    private static boolean logsIn(String user, String password) throws Exception {
        // optString returns an empty string when "code" is missing, so only an explicit "1" counts
        // as a successful login.
        return "1".equals(TestSupport.post(LOGIN, "username", user, "password", password).optString("code"));
    }

    private static void requestCode(RepasswordActivity activity, int button) {
        activity.findViewById(button).performClick();
        // A disabled button means the countdown has started, so the code request has been handled.
        TestSupport.waitFor(() -> !activity.findViewById(button).isEnabled());
    }

    /** Sends the request while the stand-in fails it: the waiting dialog goes away all the same. */
    private static void lostNetwork(String endpoint, Runnable request) {
        TestSupport.failing(endpoint, () -> {
            request.run();
            // The latest dialog is taken to be the waiting dialog. The wait ends only when it
            // hides, even though the request failed.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void registerByPhoneChecksThePasswordsThenTheAccountLogsIn() throws Exception {
        // turned while on the e-mail tab, the screen comes back on the phone tab alone
        RepasswordActivity activity = build("0", true).recreate().get();
        ShadowLooper.idleMainLooper();
        // One child means the recreated screen holds a single tab fragment, not one stacked on top
        // of another.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.tab_fragment_content)).getChildCount());
        assertTrue(((RadioButton) activity.findViewById(R.id.rdb_phonenumber)).isChecked());
        assertEquals("注册", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        type(activity, R.id.edt_phone, "13700000011");
        requestCode(activity, R.id.btn_get_verification_code);
        assertTrue(((TextView) activity.findViewById(R.id.btn_get_verification_code)).getText().toString().endsWith("秒后重新获取"));
        // "short" has 5 characters, below the minimum of 6. It is rejected before any request, so
        // the toast is checked at once without waiting.
        submit(activity, R.id.btn_register_ok, "short", "short");
        assertEquals("密码未输入或者密码长度小于6", ShadowToast.getTextOfLatestToast());
        submit(activity, R.id.btn_register_ok, "secret1", "secret2");
        assertEquals("两次输入密码不一至，请重新输入!", ShadowToast.getTextOfLatestToast());
        // A wrong code only fails at the server, so the toast that follows is waited for.
        type(activity, R.id.edit_verification, "000000");
        submit(activity, R.id.btn_register_ok, "secret1", "secret1");
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // codeSentTo returns the code the server issued for that number.
        type(activity, R.id.edit_verification, MemberApi.codeSentTo("13700000011"));
        submit(activity, R.id.btn_register_ok, "secret1", "secret1");
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows the account was stored with it.
        assertTrue(logsIn("13700000011", "secret1"));
    }

    @Test
    public void registerByEmailChecksTheCodeItWasSentThenTheAccountLogsIn() throws Exception {
        RepasswordActivity activity = open("0", true);
        type(activity, R.id.edt_email, "lucy@health.example");
        requestCode(activity, R.id.btn_email_get_verification_code);
        assertEquals("验证码获取成功！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edt_verification_code, "000000");
        submit(activity, R.id.btn_email_ok, "secret1", "secret1");
        // On the e-mail tab a wrong code is rejected at once, with no wait, against the code this
        // screen received.
        assertEquals("验证码输入错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edt_verification_code, MemberApi.codeSentTo("lucy@health.example"));
        submit(activity, R.id.btn_email_ok, "secret1", "secret1");
        TestSupport.waitFor(activity::isFinishing);
        assertTrue(logsIn("lucy@health.example", "secret1"));
    }

    @Test
    public void forgottenAndChangedPasswordsByPhoneNeedTheSentCode() throws Exception {
        // The account is registered directly through the registration endpoint, so both flows act
        // on an existing account.
        TestSupport.post(LoginActivityTest.REG, "emailOrMob", "13700000012", "password", "secret1");
        // Each step holds the type, the expected title and the new password. Both steps run in
        // order on the same account.
        String[][] steps = {{"1", "找回密码", "newpass1"}, {"2", "修改密码", "newpass2"}};
        for (String[] step : steps) {
            RepasswordActivity activity = open(step[0], false);
            assertEquals(step[1], ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            type(activity, R.id.edt_phone, "13700000012");
            requestCode(activity, R.id.btn_get_verification_code);
            type(activity, R.id.edit_verification, "000000");
            submit(activity, R.id.btn_register_ok, step[2], step[2]);
            TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            type(activity, R.id.edit_verification, MemberApi.codeSentTo("13700000012"));
            submit(activity, R.id.btn_register_ok, step[2], step[2]);
            TestSupport.waitFor(activity::isFinishing);
            assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
            assertTrue(logsIn("13700000012", step[2]));
        }
    }

    @Test
    public void forgottenAndChangedPasswordsByEmail() throws Exception {
        TestSupport.post(LoginActivityTest.REG, "emailOrMob", "lily@health.example", "password", "secret1");
        // The success toast differs by flow: recovering a password and changing it show different
        // texts.
        String[][] steps = {{"1", "newpass1", "修改成功！"}, {"2", "newpass2", "修改密码成功"}};
        for (String[] step : steps) {
            RepasswordActivity activity = open(step[0], true);
            type(activity, R.id.edt_email, "lily@health.example");
            requestCode(activity, R.id.btn_email_get_verification_code);
            type(activity, R.id.edt_verification_code, MemberApi.codeSentTo("lily@health.example"));
            submit(activity, R.id.btn_email_ok, step[1], step[1]);
            TestSupport.waitFor(activity::isFinishing);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertTrue(logsIn("lily@health.example", step[1]));
        }
    }

    @Test
    public void aLostNetworkTakesTheWaitingDialogAwayOnEachTabAndFlow() throws Exception {
        // Each row holds the type, the endpoint that takes the final submit and the endpoint that
        // sends the e-mail code. For type 2 the code comes from a different endpoint.
        String[][] flows = {{"0", "member.do?method=reg", "member.do?method=getMailOrMobCode"},
                {"1", "member.do?method=updatePassword", "member.do?method=getMailOrMobCode"},
                {"2", "member.do?method=updatePassword", "Api/code_email"}};
        for (String[] flow : flows) {
            RepasswordActivity phone = open(flow[0], false);
            type(phone, R.id.edt_phone, "13700000014");
            // The phone submit goes out while the submit endpoint fails, and only the dialog
            // closing is checked.
            lostNetwork(flow[1], () -> submit(phone, R.id.btn_register_ok, "secret1", "secret1"));

            RepasswordActivity email = open(flow[0], true);
            type(email, R.id.edt_email, "lost@health.example");
            lostNetwork(flow[2], () -> email.findViewById(R.id.btn_email_get_verification_code).performClick());
            // The failed code request can leave the button disabled, so it is enabled by hand.
            // This lets requestCode click it again and wait for it to disable.
            email.findViewById(R.id.btn_email_get_verification_code).setEnabled(true);
            requestCode(email, R.id.btn_email_get_verification_code);
            type(email, R.id.edt_verification_code, MemberApi.codeSentTo("lost@health.example"));
            lostNetwork(flow[1], () -> submit(email, R.id.btn_email_ok, "secret1", "secret1"));
            // A failed submit leaves the screen open so the user can try again.
            assertFalse(email.isFinishing());
        }
        // Only the last toast is checked, the one from the final flow's failed e-mail submit.
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
    }
}
