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
import com.lorlania.kangxi.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    private static final String SAVE = Common.urlStringgetaddOrUpdateCard();

    @Before
    public void login() throws Exception {
        TestSupport.loginNewUser();
    }

    @Test
    public void listPagesUpAndDownAndOpensDetailDeleteAndAdd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            save(SAVE, false, "kbId", "", "cardLable", "卡" + i, "cardNumber", "N" + i, "endTime", "2030-01-01");
        }
        CardActivity list = open(CardActivity.class, new Intent());
        assertEquals(10, rows(list).size());
        assertEquals("卡12|N12|2030-01-01", rows(list).get(0));
        pull(list, false);
        assertEquals(12, rows(list).size());
        assertEquals("卡1|N1|2030-01-01", rows(list).get(11));
        pull(list, true);
        assertEquals(10, rows(list).size());

        list(list).performItemClick(null, 2, 2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(row(list, 1).get("kbId"), detail.getStringExtra("kbId"));
        assertFalse(detail.getBooleanExtra("isClick", true));
        longPress(list, 1);
        assertEquals(row(list, 1).get("kbId"), next(list, DelectCardItemActivity.class).getIntent().getStringExtra("del_iteminfo"));
        list.findViewById(R.id.iv_add).performClick();
        CardDetailActivity form = next(list, CardDetailActivity.class);
        assertEquals("", text(form, R.id.edt_card_cardLable));
        assertEquals(View.VISIBLE, form.findViewById(R.id.edt_card_cardLable).getVisibility());
    }

    @Test
    public void searchShowsOnlyMatchingCardsWithOrWithoutPhoto() throws Exception {
        save(SAVE, true, "cardLable", "星巴克", "cardNumber", "A1");
        save(SAVE, false, "cardLable", "超市", "cardNumber", "B1");
        save(SAVE, false, "cardLable", "金卡", "cardNumber", "A2", "memo", "星巴克送的");
        CardActivity list = open(CardActivity.class, new Intent());
        assertEquals(3, rows(list).size());
        type(list, R.id.edt_card_search, "星巴克");
        list.findViewById(R.id.iv_card_search).performClick();
        loaded();
        assertEquals(Arrays.asList("金卡|A2", "星巴克|A1"), rows(list));
        assertEquals("", row(list, 0).get("image"));
        assertEquals(200, httpStatus(row(list, 1).get("image")));
    }

    @Test
    public void addRefusesMissingLabelOrNumberThenSavesWithPhotoAndEndDate() throws Exception {
        CardActivity list = open(CardActivity.class, new Intent());
        list.findViewById(R.id.iv_add).performClick();
        CardDetailActivity form = next(list, CardDetailActivity.class);
        View save = form.findViewById(R.id.tv_save);
        save.performClick();
        assertEquals("标签不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_card_cardLable, "图书卡");
        save.performClick();
        assertEquals("卡号不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_card_cardNumber, "9527");
        type(form, R.id.edt_card_integral, "30");
        type(form, R.id.edt_card_memo, "借书");
        form.findViewById(R.id.rlt_card_endTime).performClick();
        pickDate(1);
        String endTime = text(form, R.id.tv_card_endTime);
        assertTrue(endTime, endTime.matches("\\d{4}-06-15"));
        pickPhoto(form, (AdapterView<?>) form.findViewById(R.id.myGrid));
        save.performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        returnResult(form, list);
        assertEquals(Arrays.asList("图书卡|9527|" + endTime), rows(list));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
    }

    @Test
    public void viewThenEditSavesFieldsAndRemovesStoredAndPickedPhotos() throws Exception {
        save(SAVE, true, "cardLable", "会员卡", "cardNumber", "123", "integral", "-1", "memo", "旧");
        CardActivity list = open(CardActivity.class, new Intent());
        list(list).performItemClick(null, 1, 1);
        CardDetailActivity view = next(list, CardDetailActivity.class);
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.myGrid);
        assertEquals("会员卡", text(view, R.id.tv_card_cardLable));
        assertEquals("", text(view, R.id.tv_card_integral));
        assertEquals(View.GONE, view.findViewById(R.id.edt_card_cardLable).getVisibility());
        String stored = photos(grid).get(1);
        assertEquals(200, httpStatus(stored));
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(stored, viewer.getStringExtra("path"));
        assertFalse(view.isFinishing());
        shadowOf(view).receiveResult(viewer, android.app.Activity.RESULT_OK, new Intent().putExtra("del", true).putExtra("path", stored));
        assertEquals(Arrays.asList("camera_default"), photos(grid));

        view.findViewById(R.id.tv_save).performClick();
        CardDetailActivity edit = next(view, CardDetailActivity.class);
        grid = (AdapterView<?>) edit.findViewById(R.id.myGrid);
        assertEquals("会员卡", text(edit, R.id.edt_card_cardLable));
        type(edit, R.id.edt_card_cardLable, "会员卡二");
        deletePhoto(grid, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        pickPhoto(edit, grid);
        pickPhoto(edit, grid);
        List<String> picked = photos(grid);
        assertEquals(3, picked.size());
        deletePhoto(grid, 0);
        assertEquals(picked.subList(1, 3), photos(grid));
        edit.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(edit::isFinishing);

        CardDetailActivity again = open(CardDetailActivity.class, edit.getIntent().putExtra("isClick", false));
        assertEquals("会员卡二", text(again, R.id.tv_card_cardLable));
        List<String> now = photos((AdapterView<?>) again.findViewById(R.id.myGrid));
        assertEquals(2, now.size());
        assertFalse(now.contains(stored));
    }

    @Test
    public void deleteFromConfirmationDropsTheCard() throws Exception {
        save(SAVE, false, "cardLable", "留下", "cardNumber", "1");
        save(SAVE, false, "cardLable", "删掉", "cardNumber", "2");
        CardActivity list = open(CardActivity.class, new Intent());
        longPress(list, 0);
        DelectCardItemActivity confirm = next(list, DelectCardItemActivity.class);
        confirm.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(confirm::isFinishing);
        returnResult(confirm, list);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("留下|1"), rows(list));
    }
}
