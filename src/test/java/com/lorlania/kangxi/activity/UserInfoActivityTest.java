/*
 * Tests for the profile screen, which loads the logged-in user's profile into its fields. The
 * screen has an edit mode switched by tv_save, and it edits the birth date through
 * TimePickerActivity, the address through ActivityChangeInfo and the avatar through
 * ActivitySelectPhoto. The tests build each of those screens by hand and pass its result back with
 * answer. Profile data is seeded and checked on the server through MemberApi.user, and after a
 * save it is also checked in the app's preferences. lostNetwork checks that a failing endpoint
 * closes the waiting dialog and shows the failure toast.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.timepicker.TimePickerActivity;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberApi;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen and waits until the user's profile has filled it. */
    private static UserInfoActivity open(final String userName) {
        final UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The profile loads asynchronously, so the screen counts as ready once the name field
        // shows the expected user name.
        TestSupport.waitFor(() -> userName.equals(text(screen, R.id.tv_username_content)));
        return screen;
    }

    /** Runs the action while the stand-in fails the endpoint; the waiting dialog goes and the failure shows. */
    private static void lostNetwork(String endpoint, Runnable action) {
        // Clears older toasts so that only a toast raised by this failure can pass the assertion
        // below.
        ShadowToast.reset();
        TestSupport.failing(endpoint, () -> {
            action.run();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals("服务器无响应", ShadowToast.getTextOfLatestToast());
    }

    /** Hands the result the callee finished with to the caller, as the answer to started. */
    private static void answer(Activity caller, Intent started, Activity callee) {
        // The two activities are built separately, so the result the callee recorded when it
        // finished is passed to the caller by hand.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void profileIsLoadedEditedWithPickerAndAddressScreenSavedAndShownAgain() throws Exception {
        String uid = TestSupport.loginNewUser().getString("uid");
        // The server-side profile is changed before the screen opens, so the loaded fields can be
        // compared with known values.
        MemberApi.user(uid).put("userName", "老王").put("address", "北京").put("email", "w@health.example");
        // This first screen opens while the profile endpoint fails and is only used for the
        // failure check; it is then set aside.
        lostNetwork("member.do?method=personInfo", () -> Robolectric.buildActivity(UserInfoActivity.class).setup());
        UserInfoActivity screen = open("老王");
        assertEquals("北京", text(screen, R.id.tv_address_content));
        assertEquals("w@health.example", text(screen, R.id.tv_email_content));
        EditText name = (EditText) screen.findViewById(R.id.tv_username_content);
        // Fields stay disabled until edit mode is entered.
        assertFalse(name.isEnabled());
        screen.findViewById(R.id.birthdate_item).performClick();
        // Outside edit mode, tapping the birth date starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The first click enters edit mode and the button then reads "保存".
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("保存", text(screen, R.id.tv_save));
        assertTrue(name.isEnabled());
        name.setText("老李");

        screen.findViewById(R.id.birthdate_item).performClick();
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimePickerActivity.class.getName(), toPicker.getComponent().getClassName());
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, toPicker).setup().get();
        // Confirming without changing anything returns the picker's default time. The test reads
        // it from the result intent rather than assuming a value.
        picker.findViewById(R.id.tv_comfirm).performClick();
        answer(screen, toPicker, picker);
        String birth = shadowOf(picker).getResultIntent().getStringExtra("time");
        assertEquals(birth, text(screen, R.id.tv_birthdate_content));

        screen.findViewById(R.id.tv_address_content).performClick();
        Intent toAddress = shadowOf(screen).getNextStartedActivity();
        // The current address is passed in the "address" extra and shown by the address screen.
        assertEquals("北京", toAddress.getStringExtra("address"));
        ActivityChangeInfo address = Robolectric.buildActivity(ActivityChangeInfo.class, toAddress).setup().get();
        assertEquals("北京", text(address, R.id.tv_record_remark));
        ((EditText) address.findViewById(R.id.tv_record_remark)).setText("上海浦东");
        address.findViewById(R.id.tv_save).performClick();
        answer(screen, toAddress, address);
        assertEquals("上海浦东", text(screen, R.id.tv_address_content));

        lostNetwork("member.do?method=updatePersonInfo", () -> screen.findViewById(R.id.tv_save).performClick());
        // A failed save keeps the screen open.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.tv_save).performClick();
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("编辑", text(screen, R.id.tv_save));
        assertFalse(name.isEnabled());
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        GlobalApp app = GlobalApp.getInstance();
        // Saving writes each field to preferences, including the e-mail, which was never edited.
        assertEquals("老李", app.getPreferences("userName"));
        assertEquals("上海浦东", app.getPreferences("address"));
        assertEquals(birth, app.getPreferences("birthDate"));
        assertEquals("w@health.example", app.getPreferences("email"));
        // The server record holds the new values as well.
        JSONObject stored = MemberApi.user(uid);
        assertEquals("老李", stored.getString("userName"));
        assertEquals(birth, stored.getString("birthDate"));

        // A new screen loads the saved values back from the server.
        UserInfoActivity again = open("老李");
        assertEquals("上海浦东", text(again, R.id.tv_address_content));
        assertEquals(birth, text(again, R.id.tv_birthdate_content));
    }

    @Test
    public void avatarIsPickedOnlyInEditModeThenUploadedAndShown() throws Exception {
        JSONObject login = TestSupport.loginNewUser();
        // The picture is placed on the device so that the photo picker lists it at position 0.
        String path = TestSupport.pictureOnDevice("me.png");
        UserInfoActivity screen = open(login.getString("userName"));
        screen.findViewById(R.id.iv_user_info_icon).performClick();
        // Outside edit mode, tapping the avatar starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.tv_save).performClick();
        screen.findViewById(R.id.iv_user_info_icon).performClick();
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivitySelectPhoto.class.getName(), toPicker.getComponent().getClassName());
        // maxSel 1 limits the picker to a single picture.
        assertEquals(1, toPicker.getIntExtra("maxSel", 0));
        ActivitySelectPhoto picker = Robolectric.buildActivity(ActivitySelectPhoto.class, toPicker).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_select_photo);
        assertEquals(path, grid.getAdapter().getItem(0));
        // The grid's item click is made with a null view and selects position 0.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tv_save).performClick();
        answer(screen, toPicker, picker);

        TestSupport.waitFor(() -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = MemberApi.user(login.getString("uid")).getString("avatar");
        // The stored avatar path must lie under the upload folder; the message argument prints the
        // value if it does not.
        assertTrue(avatar, avatar.contains("/Public/upload/kangxilaile/"));
        // The preference is updated after the upload answers, so it is waited for.
        TestSupport.waitFor(() -> avatar.equals(GlobalApp.getInstance().getPreferences("avatar")));
    }
}
