/*
 * Checks DialogTools.showDialog: the dialog must show the given title, message and button text,
 * and each button must close it. The callback gets one boolean per press, collected in answers in
 * press order, and the host activity must stay open after the negative press.
 */
package com.lorlania.kangxi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorlania.kangxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogToolsTest {

    @Test
    public void yesNoDialogShowsItsTextsAndEachButtonAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> answers = new ArrayList<Boolean>();
        // answers::add records each value passed to the callback; the trailing "1" is passed to
        // showDialog as given.
        DialogTools.showDialog(activity, "是", "否", "删除图片", "是否删除图片？", answers::add, "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除图片", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("是否删除图片？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals("是", ((TextView) dialog.findViewById(R.id.btn_pos)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());

        DialogTools.showDialog(activity, "是", "否", "删除图片", "是否删除图片？", answers::add, "1");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button was pressed first and the negative second, so the positive must
        // report false and the negative true.
        assertEquals(List.of(false, true), answers);
    }
}
