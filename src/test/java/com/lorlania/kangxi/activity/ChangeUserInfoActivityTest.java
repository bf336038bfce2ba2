/*
 * Tests ChangeUserInfoActivity in the two modes set by the flag_userinfo extra. "1" edits the
 * nickname in the text field. "2" fills the field with a birth date returned by
 * TimePickerActivity. Each test logs in a new user, presses confirm, then checks the result code
 * and extra, the stored preference and the user record that MemberApi reads from the stub backend.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.timepicker.TimePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberApi;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserInfoActivityTest {

    private static ChangeUserInfoActivity open(String flag) {
        return Robolectric.buildActivity(ChangeUserInfoActivity.class,
                new Intent().putExtra("flag_userinfo", flag)).setup().get();
    }

    @Test
    public void nickIsRefusedEmptyOrOverSevenAndSavedAtSeven() throws Exception {
        // A new user per test keeps the record read through MemberApi free of other tests'
        // changes.
        String uid = TestSupport.loginNewUser().getString("uid");
        GlobalApp.getInstance().savePreferences("userName", "小明");
        ChangeUserInfoActivity screen = open("1");
        EditText field = (EditText) screen.findViewById(R.id.edt_my_username);
        assertEquals("小明", field.getText().toString());

        // A field of spaces gets the empty-input refusal, so the text is trimmed before the check.
        field.setText("  ");
        screen.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("修改内容不能为空，请输入！", ShadowToast.getTextOfLatestToast());
        // Eight characters, one over the limit of seven.
        field.setText("一二三四五六七八");
        screen.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("昵称不能超过7个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A refused input leaves the stored nickname as it was.
        assertEquals("小明", GlobalApp.getInstance().getPreferences("userName"));

        // Trimmed, this is exactly seven characters, which is the limit and is accepted.
        field.setText(" 一二三四五六七 ");
        screen.findViewById(R.id.btn_comfirm).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Nickname mode finishes with code 17; birth-date mode uses 18.
        assertEquals(17, shadowOf(screen).getResultCode());
        assertEquals("一二三四五六七", shadowOf(screen).getResultIntent().getStringExtra("context"));
        assertEquals("一二三四五六七", GlobalApp.getInstance().getPreferences("userName"));
        assertEquals("一二三四五六七", MemberApi.user(uid).getString("userName"));
    }

    @Test
    public void birthDateIsPickedInTheTimePickerAndSaved() throws Exception {
        String uid = TestSupport.loginNewUser().getString("uid");
        ChangeUserInfoActivity screen = open("2");
        screen.findViewById(R.id.edt_my_username).performClick();
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimePickerActivity.class.getName(), toPicker.getComponent().getClassName());
        // The picker runs on the intent the screen started and is confirmed with its default date.
        // Its result is then handed back by hand.
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, toPicker).setup().get();
        picker.findViewById(R.id.tv_comfirm).performClick();
        String birth = shadowOf(picker).getResultIntent().getStringExtra("time");
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(birth, ((EditText) screen.findViewById(R.id.edt_my_username)).getText().toString());

        screen.findViewById(R.id.btn_comfirm).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(18, shadowOf(screen).getResultCode());
        assertEquals(birth, GlobalApp.getInstance().getPreferences("birthDate"));
        assertEquals(birth, MemberApi.user(uid).getString("birthDate"));
        // The date is stored as four-digit year, month and day.
        assertTrue(birth.matches("\\d{4}-\\d{2}-\\d{2}"));
    }
}
