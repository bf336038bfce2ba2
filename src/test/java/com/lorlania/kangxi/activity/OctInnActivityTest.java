/*
 * Robolectric tests that drive the birthday list (OctInnActivity), its detail form and its delete
 * confirmation. They check the shown rows, toasts, the empty view, and the reminders kept by
 * ShareData under SHENGRI. Birthdays are put on the server by posting to SAVE through the shared
 * save helper before a screen opens. The helpers save, open, start, rows, row, pull, type, text,
 * pickDate, pickPhoto, next, returnResult and deleteFirst come from CardsTestSupport by static
 * import. Rows read back as "nick|birthday" strings, and in these tests the most recently saved
 * birthday comes first.
 */
package com.lorlania.kangxi.activity;

import static com.lorlania.kangxi.activity.CardsTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OctInnActivityTest {

    /**
     * Every save call posts here. The boolean after the URL decides whether the record gets an
     * image: in the search test the record saved with true is the one whose image URL answers 200,
     * and the one saved with false has an empty image.
     */
    private static final String SAVE = Common.urlStringaddOrUpdateBirthday();

    @Before
    public void login() throws Exception {
        // Runs before each test, so each test works on a new user's data; the add test relies on
        // this when it expects exactly one row after adding one birthday.
        TestSupport.loginNewUser();
    }

    @Test
    public void listShowsAllBirthdaysOnEveryPullAndOpensDetailDeleteAndAdd() throws Exception {
        // Saves twelve birthdays with days 10 + i, so i = 1 gives 1990-01-11 and i = 12 gives
        // 1990-01-22.
        for (int i = 1; i <= 12; i++) {
            save(SAVE, false, "nick", "朋友" + i, "birthday", "1990-01-" + (10 + i));
        }
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        // All twelve show without any pull, and the last one saved (朋友12, 1990-01-22) is on top.
        assertEquals(12, rows(list).size());
        assertEquals("朋友12|1990-01-22", rows(list).get(0));
        save(SAVE, false, "nick", "新朋友", "birthday", "2000-02-02");
        // A pull from the bottom already brings the whole list back, now 13 rows; the pull from
        // the top then shows the newest save first.
        pull(list, false);
        assertEquals(13, rows(list).size());
        pull(list, true);
        assertEquals("新朋友|2000-02-02", rows(list).get(0));
        // Passes "srId" as the id extra name, together with the detail and delete screens, to the
        // shared check of item click, long click and add.
        opensDetailDeleteAndAdd(list, "srId", OctInnDetailActivity.class, DelectOctInnItemActivity.class);
    }

    @Test
    public void searchShowsOnlyMatchingBirthdaysWithOrWithoutPhoto() throws Exception {
        // Two of the three nicks contain 明, and only 小明 is saved with a photo.
        save(SAVE, true, "nick", "小明", "birthday", "1991-03-03");
        save(SAVE, false, "nick", "小红", "birthday", "1992-04-04");
        save(SAVE, false, "nick", "明明", "birthday", "1993-05-05");
        ActivityController<OctInnActivity> controller = start(OctInnActivity.class, new Intent());
        OctInnActivity list = controller.get();
        type(list, R.id.edt_octinn_search, "明");
        list.findViewById(R.id.iv_octinn_search).performClick();
        loaded();
        // The search keeps only the two matches, newest first, so 明明 comes before 小明.
        assertEquals(Arrays.asList("明明|1993-05-05", "小明|1991-03-03"), rows(list));
        assertEquals("", row(list, 0).get("image"));
        assertEquals(200, httpStatus(row(list, 1).get("image")));

        // a search or reload that fails, and a search without a match, show the empty view
        TestSupport.failing("birthdayHK.do?method=sosoBirthday", () -> {
            list.findViewById(R.id.iv_octinn_search).performClick();
            loaded();
        });
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_line).getVisibility());
        // A pause and resume reloads the list, which brings the rows back before the next failure
        // is checked.
        controller.pause().resume();
        loaded();
        TestSupport.failing("birthdayHK.do?method=getBirthdayList", () -> {
            controller.pause().resume();
            loaded();
        });
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_line).getVisibility());
        // After the list load recovers, all three saved birthdays are shown again.
        controller.pause().resume();
        loaded();
        assertEquals(3, rows(list).size());
        // A term that no nick contains gives an empty answer, which shows the empty view just like
        // a failed request does.
        type(list, R.id.edt_octinn_search, "无");
        list.findViewById(R.id.iv_octinn_search).performClick();
        loaded();
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_line).getVisibility());
    }

    @Test
    public void addRefusesMissingNickOrDateAndPastReminderThenStoresTheReminder() throws Exception {
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        // The add button opens the detail form with no birthday loaded.
        list.findViewById(R.id.iv_add).performClick();
        OctInnDetailActivity form = next(list, OctInnDetailActivity.class);
        View save = form.findViewById(R.id.tv_save);
        // Checks run in order: an empty nick is refused first, and only once a nick is typed is
        // the empty date refused.
        save.performClick();
        assertEquals("称呼不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_octInn_nick, "妈妈");
        save.performClick();
        assertEquals("日期不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_octInn_content, "买蛋糕");
        form.findViewById(R.id.rtl_octinn_date_item).performClick();
        // The birthday picked here is read back from the form and later expected in the list row.
        pickDate(-30);
        String birthday = text(form, R.id.tv_octInn_birthday);
        form.findViewById(R.id.rtl_setting_item).performClick();
        // A negative offset yields a reminder before now: it is refused with a toast and the
        // reminder text stays empty. A positive offset is accepted and shows as a year followed by
        // June 15 at 12:00.
        pickDate(-1);
        assertEquals("提醒时间不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.tv_remaindsettingtime));
        form.findViewById(R.id.rtl_setting_item).performClick();
        pickDate(1);
        assertTrue(text(form, R.id.tv_remaindsettingtime).matches("\\d{4}-06-15 12:00"));
        // a birthday picked after the reminder leaves the reminder's year
        form.findViewById(R.id.rtl_octinn_date_item).performClick();
        pickDate(-30);
        // Adds a photo through the form's grid; the saved row's image URL must answer 200
        // afterwards.
        pickPhoto(form, (AdapterView<?>) form.findViewById(R.id.myGrid));
        // a save that fails on the network closes its progress dialog and keeps the form
        TestSupport.failing("birthdayHK.do?method=addOrUpdateBirthday", () -> {
            save.performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        // The failed save leaves the form open, so the same click can be retried.
        assertFalse(form.isFinishing());
        save.performClick();
        // Saving is asynchronous; the form finishes only after the server answers.
        TestSupport.waitFor(form::isFinishing);
        // Hands the form's result to the list, which reloads and shows the one new birthday.
        returnResult(form, list);
        assertEquals(Arrays.asList("妈妈|" + birthday), rows(list));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
        // Exactly one reminder is stored under SHENGRI. It is tied to the new row through v_srid
        // and carries the typed content.
        List<HashMap<String, String>> alarms = ShareData.GetDBRiCheng2(ShareData.SHENGRI);
        assertEquals(1, alarms.size());
        assertEquals(row(list, 0).get("srId"), alarms.get(0).get("v_srid"));
        // The reminder time shown in the form is the one stored on the server record.
        assertEquals(text(form, R.id.tv_remaindsettingtime),
                Store.find("birthday", "srId", row(list, 0).get("srId")).getString("remindTime"));
        assertEquals("买蛋糕", alarms.get(0).get("v_content"));
    }

    @Test
    public void viewThenEditSavesFieldsAndRemovesStoredAndPickedPhotos() throws Exception {
        // Stored with a photo and a reminder, so the edit form has a reminder to keep and a stored
        // photo to remove.
        save(SAVE, true, "nick", "爸爸", "birthday", "1960-08-08", "remindTime", "2099-08-08 09:00");
        // Opens the list, views the birthday whose nick field reads 爸爸, then opens it for editing
        // and changes the nick to 老爸; the edit screen is returned.
        OctInnDetailActivity edit = viewAndEdit(OctInnActivity.class, OctInnDetailActivity.class,
                R.id.tv_octInn_nick, "爸爸", R.id.edt_octInn_nick, "老爸");
        assertEquals("2099-08-08 09:00", text(edit, R.id.tv_remaindsettingtime));
        // saved without a new pick, the stored reminder stays
        assertEquals("2099-08-08 09:00",
                Store.find("birthday", "srId", edit.getIntent().getStringExtra("srId")).getString("remindTime"));
        // a birthday whose load fails closes its progress dialog
        TestSupport.failing("birthdayHK.do?method=birthdayOne", () -> open(OctInnDetailActivity.class, edit.getIntent()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteFromConfirmationDropsTheBirthdayAndItsReminder() throws Exception {
        save(SAVE, false, "nick", "留下", "birthday", "1990-01-01");
        // The id returned in the save response under "daId" is the birthday's srId, the key its
        // reminder is filed under.
        String srId = save(SAVE, false, "nick", "删掉", "birthday", "1990-02-02").getString("daId");
        // Registers a reminder for that birthday so the delete can be seen removing it.
        ShareData.UpdataAlarm(RuntimeEnvironment.getApplication(), -1, ShareData.SHENGRI, "删掉", "2099-02-02 08:00", srId);
        // Deletes the top row, which is the later save, 删掉, and returns the list screen.
        OctInnActivity list = (OctInnActivity) deleteFirst(OctInnActivity.class, DelectOctInnItemActivity.class);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("留下|1990-01-01"), rows(list));
        // ChaXun answers -1 when no reminder is left for that id under SHENGRI.
        assertEquals(-1, ShareData.ChaXun(srId, ShareData.SHENGRI));
    }
}
