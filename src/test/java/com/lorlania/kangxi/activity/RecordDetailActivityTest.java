/*
 * Robolectric tests for the record detail form, launched with the daId, type_id and isClick
 * extras, in add, view and edit modes. They reuse RecordPageActivityTest's user field and its
 * open, rows, rowText and addRecord helpers. Results are checked on the Store's "record" items, on
 * the list screen, and on ShareData reminders under DANGAN. Failed loads and saves are also
 * checked: they must close the progress dialog without reporting success.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {

    @Before
    public void login() throws Exception {
        // stored() and RecordPageActivityTest's helpers read the uid from this static field, so it
        // must be set before each test.
        RecordPageActivityTest.user = TestSupport.loginNewUser();
    }

    private static RecordDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
    }

    /**
     * An empty daId with isClick true opens a new record; a daId with isClick false opens the
     * read-only view.
     */
    private static Intent detail(String daId, String type, boolean edit) {
        return new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class)
                .putExtra("daId", daId).putExtra("type_id", type).putExtra("isClick", edit);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the open time picker to the day (and now's hour and minute) and presses 确定. */
    private static void pick(int year, int month, int day) {
        // Unlike PolicyDetailActivityTest's pickDate, the month goes to DatePicker unchanged and
        // so is 0-based: pick(2024, 2, 5) shows 2024-03-05. Child 1 of the button row is the
        // confirm button.
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) root.getChildAt(0)).updateDate(year, month, day);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
    }

    private static void pickType(RecordDetailActivity activity, int row) {
        activity.findViewById(R.id.rlt_record_type_arrays).performClick();
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Popup row r is stored as type id r + 1: row 1 becomes "2", and row 2 is 体检, the type
        // that list "3" opens.
        types.performItemClick(types.getAdapter().getView(row, null, types), row, row);
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.myGrid);
    }

    private static void clickCell(Activity activity, int position) {
        // Passes the built cell view as the clicked view so the grid's listener receives a real
        // view.
        grid(activity).performItemClick(grid(activity).getAdapter().getView(position, null, grid(activity)), position, position);
    }

    private static void save(final RecordDetailActivity activity) {
        activity.findViewById(R.id.tv_save).performClick();
        // Saving is asynchronous; the form finishes only after the server accepts.
        TestSupport.waitFor(activity::isFinishing);
    }

    private static List<JSONObject> stored() {
        return Store.of("record", RecordPageActivityTest.user.optString("uid"));
    }

    @Test
    public void addARecordWithDateTypeReminderAndPhotoAndTheListShowsIt() throws Exception {
        // The list is opened for type "3", so its add button opens the form titled for that type.
        final RecordPageActivity list = RecordPageActivityTest.open("3");
        list.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        RecordDetailActivity form = open(add);
        assertEquals("体检详情", text(form, R.id.tv_title));

        form.findViewById(R.id.rel_time_record).performClick();
        pick(2024, 2, 5);
        assertEquals("2024-03-05", text(form, R.id.tv_record_date));
        pickType(form, 2);
        assertEquals("体检", text(form, R.id.tv_record_type_text));
        ((EditText) form.findViewById(R.id.et_record_title)).setText("年度体检");
        ((EditText) form.findViewById(R.id.et_record_remark)).setText("血压正常");

        Calendar now = Calendar.getInstance();
        form.findViewById(R.id.rl_setting_item).performClick();
        // A reminder in last year is refused and leaves the text empty; one on January 1 of next
        // year is accepted with now's hour and minute.
        pick(now.get(Calendar.YEAR) - 1, 0, 1);
        assertEquals("提醒时间不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.tv_remaindsettingtime));
        form.findViewById(R.id.rl_setting_item).performClick();
        pick(now.get(Calendar.YEAR) + 1, 0, 1);
        String remind = text(form, R.id.tv_remaindsettingtime);
        assertTrue(remind, remind.startsWith((now.get(Calendar.YEAR) + 1) + "-01-01 "));

        String picture = TestSupport.pictureOnDevice("checkup.png");
        clickCell(form, 0);
        Intent picking = shadowOf(form).getNextStartedActivity();
        ActivitySelectPhoto picker = Robolectric.buildActivity(ActivitySelectPhoto.class, picking).setup().get();
        GridView photos = (GridView) picker.findViewById(R.id.gv_select_photo);
        // The first picker item must be the picture just placed, as the grid check below confirms.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        picker.findViewById(R.id.tv_save).performClick();
        shadowOf(form).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The picked picture is cell 0, followed by one more cell.
        assertEquals(2, grid(form).getAdapter().getCount());
        assertEquals(picture, grid(form).getAdapter().getItem(0));

        save(form);
        // The form returns result code 3, which is passed to the list so that it reloads and shows
        // the new row.
        assertEquals(3, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(add, 3, shadowOf(form).getResultIntent());
        TestSupport.waitFor(() -> RecordPageActivityTest.rows(list) == 1);
        assertEquals("年度体检", RecordPageActivityTest.rowText(list, 0, R.id.tv_infirmary_max_text));
        assertEquals("2024-03-05", RecordPageActivityTest.rowText(list, 0, R.id.tv_infirmary_time_text));

        JSONObject record = stored().get(0);
        assertEquals("血压正常", record.getString("remarks"));
        assertEquals(remind, record.getString("remindTime"));
        assertEquals(1, record.getJSONArray("images").length());
        // The stored image is an upload URL on the server, not the device path.
        assertTrue(record.getJSONArray("images").getString(0).contains("/Public/upload/kangxilaile/"));
        // A reminder is registered for the new record's daId under DANGAN.
        assertNotEquals(-1, ShareData.ChaXun(record.getString("daId"), ShareData.DANGAN));
    }

    @Test
    public void recordTypeIsTheOpenedOneUnlessThePopupPicksAnother() throws Exception {
        // With no popup pick, the record keeps the type it was opened with; the second form's pick
        // of row 1 overrides its "1".
        RecordDetailActivity form = open(detail("", "4", true));
        ((EditText) form.findViewById(R.id.et_record_title)).setText("乙肝疫苗");
        save(form);
        form = open(detail("", "1", true));
        ((EditText) form.findViewById(R.id.et_record_title)).setText("感冒");
        pickType(form, 1);
        save(form);
        // Index 0 holds the record saved last.
        assertEquals("2", stored().get(0).getString("recordTypeId"));
        assertEquals("4", stored().get(1).getString("recordTypeId"));
    }

    @Test
    public void viewARecordThenEditAndSaveIt() throws Exception {
        // addRecord stores the record dated 2024-05-01 with remark "备注" plus its title.
        final String daId = RecordPageActivityTest.addRecord("1", "阑尾炎");
        final RecordDetailActivity view = open(detail(daId, "1", false));
        TestSupport.waitFor(() -> text(view, R.id.tv_record_title).equals("阑尾炎"));
        assertEquals("医院详情", text(view, R.id.tv_title));
        assertEquals("医院", text(view, R.id.tv_record_type_text));
        assertEquals("2024-05-01", text(view, R.id.tv_record_date));
        assertEquals("备注阑尾炎", text(view, R.id.tv_record_remark));
        assertEquals(View.GONE, view.findViewById(R.id.et_record_title).getVisibility());
        assertEquals("编辑", text(view, R.id.tv_save));

        // The edit button finishes the view and starts the editable form for the same record.
        view.findViewById(R.id.tv_save).performClick();
        assertTrue(view.isFinishing());
        final RecordDetailActivity edit = open(shadowOf(view).getNextStartedActivity());
        TestSupport.waitFor(() -> text(edit, R.id.et_record_title).equals("阑尾炎"));
        assertEquals("保存", text(edit, R.id.tv_save));
        ((EditText) edit.findViewById(R.id.et_record_title)).setText("阑尾炎复查");
        save(edit);
        JSONObject record = Store.find("record", "daId", daId);
        assertEquals("阑尾炎复查", record.getString("title"));
        // Editing only the title keeps the record type.
        assertEquals("1", record.getString("recordTypeId"));
    }

    @Test
    public void aLostLoadOrSaveEndsTheDialogAndARefusedSaveIsNotShownAsSaved() throws Exception {
        final String daId = RecordPageActivityTest.addRecord("1", "胃镜");
        // A one-element array lets the lambda hand the opened form out.
        final RecordDetailActivity[] edit = new RecordDetailActivity[1];
        TestSupport.failing("archives.do?method=archOne", () -> {
            edit[0] = open(detail(daId, "1", true));
            Dialog loading = ShadowDialog.getLatestDialog();
            TestSupport.waitFor(() -> !loading.isShowing());
        });
        TestSupport.failing("archives.do?method=addOrUpdateArch", () -> {
            edit[0].findViewById(R.id.tv_save).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        // Neither the failed load nor the failed save shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the record gone from the Store, the server refuses the save and its message is
        // shown, exactly once, while the form stays open.
        Store.items("record").remove(Store.find("record", "daId", daId));
        edit[0].findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> "档案不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(edit[0].isFinishing());
    }

    @Test
    public void removingAStoredPhotoDeletesItOnTheServerAndAPickedOneOnlyHere() throws Exception {
        String daId = RecordPageActivityTest.addRecord("2", "复诊");
        final String url = "http://app.health.example:88/Public/upload/kangxilaile/1.jpg";
        final JSONObject record = Store.find("record", "daId", daId);
        // The stored record gets one image URL, which the form shows as a second cell.
        record.getJSONArray("images").put(url);
        final RecordDetailActivity edit = open(detail(daId, "2", true));
        TestSupport.waitFor(() -> grid(edit).getAdapter().getCount() == 2);

        clickCell(edit, 0);
        Intent picking = shadowOf(edit).getNextStartedActivity();
        // The result list carries the stored URL, a device path and the "camera_default" entry.
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(url, "/sdcard/Pictures/x.png", "camera_default"));
        shadowOf(edit).receiveResult(picking, Activity.RESULT_OK, new Intent().putExtra("dataList", picked));
        GridView grid = grid(edit);
        // Removing cell 1, the picked device path, takes effect at once without a dialog and
        // leaves the stored images unchanged.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_button).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(url, grid.getAdapter().getItem(0));
        assertEquals(1, record.getJSONArray("images").length());

        // Removing the stored photo asks for confirmation, and the server then deletes it from the
        // record before the save.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        TestSupport.waitFor(() -> record.optJSONArray("images").length() == 0);
        save(edit);
        assertEquals(0, record.getJSONArray("images").length());
    }
}
