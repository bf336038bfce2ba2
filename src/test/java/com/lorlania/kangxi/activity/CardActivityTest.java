/*
 * Tests the card list screen and its add, view-edit and delete flows, each under a new user. Cards
 * are first saved on the server through the addOrUpdateCard URL, and the screen is then checked
 * through its rows, which are compared as "label|number|end date" text, through paging by pulls,
 * through search, and through the screens it opens. TestSupport.failing makes one endpoint throw
 * on the server, so the paths for a lost network can be checked as well.
 */
package com.lorlania.kangxi.activity;

import static com.lorlania.kangxi.activity.CardsTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    /**
     * The server URL that each save call posts new cards to.
     */
    private static final String SAVE = Common.urlStringgetaddOrUpdateCard();

    @Before
    public void login() throws Exception {
        TestSupport.loginNewUser();
    }

    @Test
    public void listPagesUpAndDownAndOpensDetailDeleteAndAdd() throws Exception {
        // Twelve cards give a first page of ten. Pulling up loads the other two for twelve, and
        // pulling down reloads page one, back to ten.
        for (int i = 1; i <= 12; i++) {
            save(SAVE, false, "cardLable", "卡" + i, "cardNumber", "N" + i, "endTime", "2030-01-01");
        }
        ActivityController<CardActivity> controller = start(CardActivity.class, new Intent());
        CardActivity list = controller.get();
        assertEquals(10, rows(list).size());
        // The card saved last heads the list.
        assertEquals("卡12|N12|2030-01-01", rows(list).get(0));
        pull(list, false);
        assertEquals(12, rows(list).size());
        pull(list, true);
        assertEquals(10, rows(list).size());
        reloadsFromPageOne(controller, DelectCardItemActivity.class);
        opensDetailDeleteAndAdd(list, "kbId", CardDetailActivity.class, DelectCardItemActivity.class);

        // after paging, a search starts at page 1 and replaces the rows; a search without a match,
        // and a reload that finds no card left, show the empty view
        pull(list, false);
        // Of the labels saved above, four contain this text (卡1 and 卡10 to 卡12), which is the
        // count the next check expects.
        type(list, R.id.edt_card_search, "卡1");
        list.findViewById(R.id.iv_card_search).performClick();
        loaded();
        assertEquals(4, rows(list).size());
        type(list, R.id.edt_card_search, "无");
        list.findViewById(R.id.iv_card_search).performClick();
        loaded();
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_line).getVisibility());
        // Resuming reloads a full first page of ten without the failed search filter.
        controller.pause().resume();
        loaded();
        assertEquals(10, rows(list).size());
        // Removes this user's cards straight from the server's store, selected by the uid saved at
        // login, so the next reload finds none.
        Store.items("card").removeAll(Store.of("card", GlobalApp.getInstance().getPreferences("uid")));
        controller.pause().resume();
        loaded();
        assertEquals(View.VISIBLE, list.findViewById(R.id.null_line).getVisibility());
    }

    @Test
    public void searchShowsOnlyMatchingCardsWithOrWithoutPhoto() throws Exception {
        save(SAVE, true, "cardLable", "星巴克", "cardNumber", "A1");
        save(SAVE, false, "cardLable", "超市", "cardNumber", "B1");
        save(SAVE, false, "cardLable", "金卡", "cardNumber", "A2", "memo", "星巴克送的");
        CardActivity list = open(CardActivity.class, new Intent());
        type(list, R.id.edt_card_search, "星巴克");
        list.findViewById(R.id.iv_card_search).performClick();
        loaded();
        // One card matches by label and one only by its memo; the one saved later comes first. The
        // card that matches neither field is left out.
        assertEquals(Arrays.asList("金卡|A2|", "星巴克|A1|"), rows(list));
        // The card saved without a photo has an empty image field, while the other card's image
        // URL answers HTTP 200.
        assertEquals("", row(list, 0).get("image"));
        assertEquals(200, httpStatus(row(list, 1).get("image")));

        // a row reused for the card without a photo shows app_icon, now and later, not the photo
        ListView view = list(list);
        View reused = view.getAdapter().getView(2, null, view);
        ImageView image = (ImageView) reused.findViewById(R.id.iv_carditem_name1);
        Drawable before = image.getDrawable();
        // The view is bound at position 2 and then rebound at position 1 for the card without a
        // photo. Its drawable must change at once and stay the same after settle, so a late photo
        // load cannot land in the reused view.
        view.getAdapter().getView(1, reused, view);
        Drawable shown = image.getDrawable();
        TestSupport.settle();
        assertNotSame(before, shown);
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void addRefusesMissingLabelOrNumberThenSavesWithPhotoAndEndDate() throws Exception {
        CardActivity list = open(CardActivity.class, new Intent());
        list.findViewById(R.id.iv_add).performClick();
        CardDetailActivity form = next(list, CardDetailActivity.class);
        View save = form.findViewById(R.id.tv_save);
        save.performClick();
        // The label is checked before the number: an empty form reports the label, and a form with
        // only a label reports the number.
        assertEquals("标签不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_card_cardLable, "图书卡");
        save.performClick();
        assertEquals("卡号不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_card_cardNumber, "9527");
        form.findViewById(R.id.rlt_card_endTime).performClick();
        pickDate(1);
        String endTime = text(form, R.id.tv_card_endTime);
        // The pattern fixes only month and day; the year is left open.
        assertTrue(endTime, endTime.matches("\\d{4}-06-15"));
        pickPhoto(form, (AdapterView<?>) form.findViewById(R.id.myGrid));
        // a save that fails on the network closes its progress dialog and keeps the form
        TestSupport.failing("card.do?method=addOrUpdateCard", () -> {
            save.performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertFalse(form.isFinishing());
        save.performClick();
        // The second save goes through and finishes the form.
        TestSupport.waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Once the result is handed back, the list shows the new card with its end date and a
        // photo URL that answers 200.
        returnResult(form, list);
        assertEquals(Arrays.asList("图书卡|9527|" + endTime), rows(list));
        assertEquals(200, httpStatus(row(list, 0).get("image")));
    }

    @Test
    public void viewThenEditSavesFieldsAndRemovesStoredAndPickedPhotos() throws Exception {
        save(SAVE, true, "cardLable", "会员卡", "cardNumber", "123", "integral", "-1");
        CardDetailActivity edit = viewAndEdit(CardActivity.class, CardDetailActivity.class,
                R.id.tv_card_cardLable, "会员卡", R.id.edt_card_cardLable, "会员卡二");
        // The card was saved with integral "-1", and the edit form must show that field empty.
        assertEquals("", text(edit, R.id.edt_card_integral));
        // a card whose load fails closes its progress dialog
        TestSupport.failing("card.do?method=cardOne", () -> open(CardDetailActivity.class, edit.getIntent()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteFromConfirmationDropsTheCard() throws Exception {
        save(SAVE, false, "cardLable", "留下", "cardNumber", "1");
        save(SAVE, false, "cardLable", "删掉", "cardNumber", "2");
        CardActivity list = (CardActivity) deleteFirst(CardActivity.class, DelectCardItemActivity.class);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // Of the two cards, only the one saved first must remain after deleting from the
        // confirmation screen.
        assertEquals(Arrays.asList("留下|1|"), rows(list));
    }
}
