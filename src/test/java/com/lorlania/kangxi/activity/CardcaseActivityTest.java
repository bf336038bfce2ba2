package com.lorlania.kangxi.activity;

import static com.lorlania.kangxi.activity.CardsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class CardcaseActivityTest {

    private static final String SAVE = Common.urlStringgetaddOrUpdateBusCard();

    @Before
    public void login() throws Exception {
        TestSupport.loginNewUser();
    }

    @Test
    public void listPagesUpAndDownAndOpensDetailDeleteAndAdd() throws Exception {
        for (int i = 1; i <= 11; i++) {
            save(SAVE, false, "cardLable", "名片" + i, "contact", "电话" + i);
        }
        CardcaseActivity list = open(CardcaseActivity.class, new Intent());
        assertEquals(10, rows(list).size());
        assertEquals("名片11|电话11", rows(list).get(0).substring(0, 9));
        pull(list, false);
        assertEquals(11, rows(list).size());
        pull(list, true);
        assertEquals(10, rows(list).size());

        list(list).performItemClick(null, 2, 2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(row(list, 1).get("mpId"), detail.getStringExtra("mpId"));
        assertFalse(detail.getBooleanExtra("isClick", true));
        longPress(list, 1);
        assertEquals(row(list, 1).get("mpId"), next(list, DelectCardCaseItemActivity.class).getIntent().getStringExtra("del_iteminfo"));
        list.findViewById(R.id.iv_add).performClick();
        CardCaseDetailActivity form = next(list, CardCaseDetailActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_card_cardlabel_type).getVisibility());
        assertEquals("", text(form, R.id.et_card_cardlabel_type));
    }

    @Test
    public void searchShowsOnlyMatchingBusinessCards() throws Exception {
        save(SAVE, true, "cardLable", "客户", "contact", "王经理");
        save(SAVE, false, "cardLable", "同事", "contact", "李");
        save(SAVE, false, "cardLable", "王记", "contact", "");
        CardcaseActivity list = open(CardcaseActivity.class, new Intent());
        type(list, R.id.edt_cardcase_search, "王");
        list.findViewById(R.id.iv_cardcase_search).performClick();
        loaded();
        assertEquals(2, rows(list).size());
        assertEquals("王记", row(list, 0).get("cardLable"));
        assertEquals("客户", row(list, 1).get("cardLable"));
        assertEquals(200, httpStatus(row(list, 1).get("image")));
    }

    @Test
    public void addSavesFieldsAndPhotoAndTheListShowsIt() throws Exception {
        CardcaseActivity list = open(CardcaseActivity.class, new Intent());
        list.findViewById(R.id.iv_add).performClick();
        CardCaseDetailActivity form = next(list, CardCaseDetailActivity.class);
        type(form, R.id.et_card_cardlabel_type, "供应商");
        type(form, R.id.et_card_contact_date, "2024-05-01");
        type(form, R.id.et_card_cardcasedetail_remark, "送货");
        pickPhoto(form, (AdapterView<?>) form.findViewById(R.id.myGrid));
        form.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(form::isFinishing);
        returnResult(form, list);
        assertEquals("添加名片夹成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list).size());
        assertEquals("供应商", row(list, 0).get("cardLable"));
        assertEquals("2024-05-01", row(list, 0).get("contact"));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
    }

    @Test
    public void viewThenEditSavesFieldsAndRemovesStoredAndPickedPhotos() throws Exception {
        save(SAVE, true, "cardLable", "律师", "contact", "张", "memo", "旧");
        CardcaseActivity list = open(CardcaseActivity.class, new Intent());
        list(list).performItemClick(null, 1, 1);
        CardCaseDetailActivity view = next(list, CardCaseDetailActivity.class);
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.myGrid);
        assertEquals("律师", text(view, R.id.tv_card_cardlabel_type));
        assertEquals("编辑", text(view, R.id.tv_save));
        String stored = photos(grid).get(1);
        assertEquals(200, httpStatus(stored));
        grid.performItemClick(null, 1, 1);
        assertEquals(stored, shadowOf(view).getNextStartedActivity().getStringExtra("path"));

        view.findViewById(R.id.tv_save).performClick();
        CardCaseDetailActivity edit = next(view, CardCaseDetailActivity.class);
        grid = (AdapterView<?>) edit.findViewById(R.id.myGrid);
        assertEquals("旧", text(edit, R.id.et_card_cardcasedetail_remark));
        type(edit, R.id.et_card_cardcasedetail_remark, "新");
        deletePhoto(grid, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        pickPhoto(edit, grid);
        pickPhoto(edit, grid);
        List<String> picked = photos(grid);
        deletePhoto(grid, 1);
        assertEquals(Arrays.asList(picked.get(0), "camera_default"), photos(grid));
        edit.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(2, shadowOf(edit).getResultCode());

        CardCaseDetailActivity again = open(CardCaseDetailActivity.class, edit.getIntent().putExtra("isClick", false));
        assertEquals("新", text(again, R.id.tv_card_cardcasedetail_remark));
        List<String> now = photos((AdapterView<?>) again.findViewById(R.id.myGrid));
        assertEquals(2, now.size());
        assertFalse(now.contains(stored));
    }

    @Test
    public void deleteFromConfirmationDropsTheBusinessCard() throws Exception {
        save(SAVE, false, "cardLable", "留下", "contact", "1");
        save(SAVE, false, "cardLable", "删掉", "contact", "2");
        CardcaseActivity list = open(CardcaseActivity.class, new Intent());
        longPress(list, 0);
        DelectCardCaseItemActivity confirm = next(list, DelectCardCaseItemActivity.class);
        confirm.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(confirm::isFinishing);
        returnResult(confirm, list);
        assertEquals("删除名片夹成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list).size());
        assertEquals("留下", row(list, 0).get("cardLable"));
    }
}
