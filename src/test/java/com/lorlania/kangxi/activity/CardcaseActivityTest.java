/*
 * Tests the business-card list screen in the same way as the card list: paging by pulls, search,
 * add, view-edit and delete. Each test runs under a new user. Cards are saved on the server
 * through the addOrUpdateBusCard URL, rows are compared by their text parts and row fields, and
 * TestSupport.failing makes the list endpoint throw to check a failed reload.
 */
package com.lorlania.kangxi.activity;

import static com.lorlania.kangxi.activity.CardsTestSupport.*;
import static org.junit.Assert.*;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardcaseActivityTest {

    /**
     * The server URL that each save call posts new business cards to.
     */
    private static final String SAVE = Common.urlStringgetaddOrUpdateBusCard();

    @Before
    public void login() throws Exception {
        TestSupport.loginNewUser();
    }

    @Test
    public void listPagesUpAndDownAndOpensDetailDeleteAndAdd() throws Exception {
        // Eleven cards give a first page of ten. Pulling up brings in the eleventh, and pulling
        // down reloads page one, back to ten.
        for (int i = 1; i <= 11; i++) {
            save(SAVE, false, "cardLable", "名片" + i, "contact", "电话" + i);
        }
        ActivityController<CardcaseActivity> controller = start(CardcaseActivity.class, new Intent());
        CardcaseActivity list = controller.get();
        assertEquals(10, rows(list).size());
        // The card saved last heads the list, label first and then contact.
        assertTrue(rows(list).get(0).startsWith("名片11|电话11|"));
        pull(list, false);
        assertEquals(11, rows(list).size());
        pull(list, true);
        assertEquals(10, rows(list).size());
        reloadsFromPageOne(controller, DelectCardCaseItemActivity.class);
        opensDetailDeleteAndAdd(list, "mpId", CardCaseDetailActivity.class, DelectCardCaseItemActivity.class);

        // after paging, a search starts at page 1 and replaces the rows; a failed reload shows
        // the empty view
        pull(list, false);
        // Among the labels 名片1 to 名片11, three contain this text (名片1, 名片10 and 名片11), the count
        // expected next.
        type(list, R.id.edt_cardcase_search, "名片1");
        list.findViewById(R.id.iv_cardcase_search).performClick();
        loaded();
        assertEquals(3, rows(list).size());
        // The list endpoint throws during the pull-down reload; the failed load must show the
        // empty view.
        TestSupport.failing("businesscard.do?method=getBusCardList", () -> pull(list, true));
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_line).getVisibility());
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
        // The third card matches by label and the first by contact, while the second matches
        // neither. The label match was saved later and comes first.
        assertEquals(2, rows(list).size());
        assertEquals("王记", row(list, 0).get("cardLable"));
        // The first-saved card, saved with a photo, is now row 1, and its image URL answers 200.
        assertEquals(200, httpStatus(row(list, 1).get("image")));
    }

    @Test
    public void addSavesFieldsAndPhotoAndTheListShowsIt() throws Exception {
        CardcaseActivity list = open(CardcaseActivity.class, new Intent());
        list.findViewById(R.id.iv_add).performClick();
        CardCaseDetailActivity form = next(list, CardCaseDetailActivity.class);
        type(form, R.id.et_card_cardlabel_type, "供应商");
        // Whatever is typed into this second field appears as the row's second text part.
        type(form, R.id.et_card_contact_date, "2024-05-01");
        pickPhoto(form, (AdapterView<?>) form.findViewById(R.id.myGrid));
        form.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(form::isFinishing);
        // The list gets the form's result before the toast and rows are read.
        returnResult(form, list);
        assertEquals("添加名片夹成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("供应商|2024-05-01|"));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
    }

    @Test
    public void viewThenEditSavesFieldsAndRemovesStoredAndPickedPhotos() throws Exception {
        save(SAVE, true, "cardLable", "律师", "contact", "张", "memo", "旧");
        // The memo must show in the view screen first; it is then edited from the old text to the
        // new.
        viewAndEdit(CardcaseActivity.class, CardCaseDetailActivity.class,
                R.id.tv_card_cardcasedetail_remark, "旧", R.id.et_card_cardcasedetail_remark, "新");
    }

    @Test
    public void deleteFromConfirmationDropsTheBusinessCard() throws Exception {
        save(SAVE, false, "cardLable", "留下", "contact", "1");
        save(SAVE, false, "cardLable", "删掉", "contact", "2");
        CardcaseActivity list = (CardcaseActivity) deleteFirst(CardcaseActivity.class, DelectCardCaseItemActivity.class);
        assertEquals("删除名片夹成功！", ShadowToast.getTextOfLatestToast());
        // Of the two business cards, only the one saved first must remain.
        assertEquals(1, rows(list).size());
        assertEquals("留下", row(list, 0).get("cardLable"));
    }
}
