/*
 * Tests for the settings screen: the version text it shows and the screen or toast each row leads
 * to. A second test logs in, logs out through loginout, and checks that the session flag is
 * cleared and that the main screen's record tab then sends the user to login.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersionAndItsRowsOpenTheirScreens() {
        // Built without an intent or a login, because showing rows and opening screens needs
        // neither.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("当前版本1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        setting.findViewById(R.id.changepassword_item).performClick();
        Intent change = shadowOf(setting).getNextStartedActivity();
        assertEquals(RepasswordActivity.class.getName(), change.getComponent().getClassName());
        // "2" is the type the password screen uses for changing a password.
        assertEquals("2", change.getStringExtra("type"));
        setting.findViewById(R.id.rlt_aboutus_item).performClick();
        assertEquals(AboutusWebViewActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rlt_give_me_versions_item).performClick();
        assertEquals(VersionsActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rlt_give_me_thescore_item).performClick();
        // The rating row starts no screen; it only shows this toast.
        assertEquals("未上线，此功能暂未开通！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutReturnsToLoginAndTheTabsThenAskForIt() throws Exception {
        // A logged-in user first, so that logging out has a session to end.
        TestSupport.loginNewUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Called directly with a null view, so loginout must not use its argument.
        setting.loginout(null);
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logging out stores "0" under the "login" preference, which the main screen's tabs then
        // read.
        assertEquals("0", GlobalApp.getInstance().getPreferences("login"));

        // A fresh main screen finds no login, so the record tab starts LoginActivity instead of
        // showing records.
        MainActivity main = MainActivityTest.open();
        main.findViewById(R.id.tab_record).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
