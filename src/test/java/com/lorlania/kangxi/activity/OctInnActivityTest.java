package com.lorlania.kangxi.activity;

import static com.lorlania.kangxi.activity.CardsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OctInnActivityTest {

    private static final String SAVE = Common.urlStringaddOrUpdateBirthday();

    @Before
    public void login() throws Exception {
        TestSupport.loginNewUser();
    }

    @Test
    public void listShowsAllBirthdaysOnEveryPullAndOpensDetailDeleteAndAdd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            save(SAVE, i == 12, "nick", "朋友" + i, "birthday", "1990-01-" + (10 + i));
        }
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        assertEquals(12, rows(list).size());
        assertEquals("朋友12|1990-01-22", rows(list).get(0));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
        save(SAVE, false, "nick", "新朋友", "birthday", "2000-02-02");
        pull(list, false);
        assertEquals(13, rows(list).size());
        pull(list, true);
        assertEquals("新朋友|2000-02-02", rows(list).get(0));

        list(list).performItemClick(null, 2, 2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(row(list, 1).get("srId"), detail.getStringExtra("srId"));
        assertFalse(detail.getBooleanExtra("isClick", true));
        longPress(list, 1);
        assertEquals(row(list, 1).get("srId"), next(list, DelectOctInnItemActivity.class).getIntent().getStringExtra("del_iteminfo"));
        list.findViewById(R.id.iv_add).performClick();
        OctInnDetailActivity form = next(list, OctInnDetailActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.edt_octInn_nick).getVisibility());
        assertEquals("", text(form, R.id.tv_octInn_birthday));
    }

    @Test
    public void searchShowsOnlyMatchingBirthdaysWithOrWithoutPhoto() throws Exception {
        save(SAVE, true, "nick", "小明", "birthday", "1991-03-03");
        save(SAVE, false, "nick", "小红", "birthday", "1992-04-04");
        save(SAVE, false, "nick", "明明", "birthday", "1993-05-05");
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        type(list, R.id.edt_octinn_search, "明");
        list.findViewById(R.id.iv_octinn_search).performClick();
        loaded();
        assertEquals(Arrays.asList("明明|1993-05-05", "小明|1991-03-03"), rows(list));
        assertEquals("", row(list, 0).get("image"));
        assertEquals(200, httpStatus(row(list, 1).get("image")));
    }

    @Test
    public void addRefusesMissingNickOrDateAndPastReminderThenStoresTheReminder() throws Exception {
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        list.findViewById(R.id.iv_add).performClick();
        OctInnDetailActivity form = next(list, OctInnDetailActivity.class);
        View save = form.findViewById(R.id.tv_save);
        save.performClick();
        assertEquals("称呼不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_octInn_nick, "妈妈");
        save.performClick();
        assertEquals("日期不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_octInn_content, "买蛋糕");
        form.findViewById(R.id.rtl_octinn_date_item).performClick();
        pickDate(-30);
        String birthday = text(form, R.id.tv_octInn_birthday);
        form.findViewById(R.id.rtl_setting_item).performClick();
        pickDate(-1);
        assertEquals("提醒时间不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.tv_remaindsettingtime));
        form.findViewById(R.id.rtl_setting_item).performClick();
        pickDate(1);
        String remind = text(form, R.id.tv_remaindsettingtime);
        assertTrue(remind, remind.matches("\\d{4}-06-15 12:00"));
        pickPhoto(form, (AdapterView<?>) form.findViewById(R.id.myGrid));
        save.performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        returnResult(form, list);
        assertEquals(Arrays.asList("妈妈|" + birthday), rows(list));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
        List<HashMap<String, String>> alarms = ShareData.GetDBRiCheng2(ShareData.SHENGRI);
        assertEquals(1, alarms.size());
        assertEquals(row(list, 0).get("srId"), alarms.get(0).get("v_srid"));
        assertEquals("买蛋糕", alarms.get(0).get("v_content"));
    }

    @Test
    public void viewThenEditSavesFieldsAndRemovesStoredAndPickedPhotos() throws Exception {
        save(SAVE, true, "nick", "爸爸", "birthday", "1960-08-08", "content", "打电话", "remindTime", "2099-08-08 09:00");
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        list(list).performItemClick(null, 1, 1);
        OctInnDetailActivity view = next(list, OctInnDetailActivity.class);
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.myGrid);
        assertEquals("爸爸", text(view, R.id.tv_octInn_nick));
        assertEquals("1960-08-08", text(view, R.id.tv_octInn_birthday));
        String stored = photos(grid).get(1);
        assertEquals(200, httpStatus(stored));
        grid.performItemClick(null, 1, 1);
        assertEquals(stored, shadowOf(view).getNextStartedActivity().getStringExtra("path"));

        view.findViewById(R.id.tv_save).performClick();
        OctInnDetailActivity edit = next(view, OctInnDetailActivity.class);
        grid = (AdapterView<?>) edit.findViewById(R.id.myGrid);
        assertEquals("2099-08-08 09:00", text(edit, R.id.tv_remaindsettingtime));
        type(edit, R.id.edt_octInn_nick, "老爸");
        deletePhoto(grid, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        pickPhoto(edit, grid);
        pickPhoto(edit, grid);
        List<String> picked = photos(grid);
        deletePhoto(grid, 0);
        assertEquals(picked.subList(1, 3), photos(grid));
        edit.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(edit::isFinishing);

        OctInnDetailActivity again = open(OctInnDetailActivity.class, edit.getIntent().putExtra("isClick", false));
        assertEquals("老爸", text(again, R.id.tv_octInn_nick));
        List<String> now = photos((AdapterView<?>) again.findViewById(R.id.myGrid));
        assertEquals(2, now.size());
        assertFalse(now.contains(stored));
    }

    @Test
    public void deleteFromConfirmationDropsTheBirthdayAndItsReminder() throws Exception {
        save(SAVE, false, "nick", "留下", "birthday", "1990-01-01");
        String srId = save(SAVE, false, "nick", "删掉", "birthday", "1990-02-02").getString("daId");
        ShareData.UpdataAlarm(org.robolectric.RuntimeEnvironment.getApplication(), -1, ShareData.SHENGRI, "删掉", "2099-02-02 08:00", srId);
        OctInnActivity list = open(OctInnActivity.class, new Intent());
        longPress(list, 0);
        DelectOctInnItemActivity confirm = next(list, DelectOctInnItemActivity.class);
        confirm.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(confirm::isFinishing);
        returnResult(confirm, list);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("留下|1990-01-01"), rows(list));
        assertEquals(-1, ShareData.ChaXun(srId, ShareData.SHENGRI));
    }
}
