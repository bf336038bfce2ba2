/*
 * Tests FootprintDetailActivity in three uses: a new form (empty zjId), a view of a saved
 * footprint (isClick false), and the editor the view starts (isClick true). The tyep_tag extra
 * passes the footprint type. Saved state is read back through direct footprint.do calls and the
 * stub Store. The failure paths run inside TestSupport.failing blocks keyed by request path, and
 * each expects the no-network toast.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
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

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FootprintDetailActivityTest {

    private static final String FOOTPRINT = "http://app.health.example:8080/healthapp/footprint.do?method=";
    /**
     * The session of the user logged in before each test, sent as sessionid on direct backend
     * calls.
     */
    private String session;

    @Before
    public void login() throws Exception {
        session = TestSupport.loginNewUser().getString("login_session");
    }

    private JSONObject one(String zjId) throws Exception {
        // Reads a footprint's stored fields straight from the backend, without any screen.
        return TestSupport.post(FOOTPRINT + "footprintOne", "sessionid", session, "zjId", zjId).getJSONObject("data");
    }

    private static TextView text(FootprintDetailActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static ListAdapter grid(FootprintDetailActivity a) {
        return ((GridView) a.findViewById(R.id.myGrid)).getAdapter();
    }

    private static void clickPhotoX(FootprintDetailActivity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.myGrid);
        // The X button is found in a freshly built cell view for that position.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_button).performClick();
    }

    private static FootprintDetailActivity form(String type) {
        return Robolectric.buildActivity(FootprintDetailActivity.class,
                new Intent().putExtra("zjId", "").putExtra("tyep_tag", type)).setup().get();
    }

    /** Opens the picker from the add tile, ticks the one photo on the device and hands the choice back. */
    private static void pickPhoto(FootprintDetailActivity a) {
        ((GridView) a.findViewById(R.id.myGrid)).performItemClick(null, grid(a).getCount() - 1, 0);
        // The picker is started for result; the real ActivitySelectPhoto then runs on that intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySelectPhoto.class.getName(), pick.getComponent().getClassName());
        ActivitySelectPhoto p = Robolectric.buildActivity(ActivitySelectPhoto.class, pick).setup().get();
        GridView photos = (GridView) p.findViewById(R.id.gv_select_photo);
        // Ticks the first photo; each test calling this has written exactly one picture to the
        // device.
        photos.performItemClick(null, 0, 0);
        p.findViewById(R.id.tv_save).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void newTravelFootprintTakesDatePhotoAndAFutureReminderAndIsSaved() throws Exception {
        String picture = TestSupport.pictureOnDevice("trip.png");
        FootprintDetailActivity a = form("1");
        ((EditText) a.findViewById(R.id.edt_footprint_title)).setText("杭州");
        ((EditText) a.findViewById(R.id.edt_footprint_memo)).setText("西湖");
        pickPhoto(a);
        // The picked photo goes before the add tile, which stays last.
        assertEquals(Arrays.asList(picture, "camera_default"), Arrays.asList(grid(a).getItem(0), grid(a).getItem(1)));

        a.findViewById(R.id.rlt_setting_remind).performClick();
        // A day in the past is refused with a toast and leaves the reminder empty; a day ahead is
        // accepted.
        MemoActivityTest.pickDay(-1);
        assertEquals("提醒时间不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tv_remaindsettingtime).getText().toString());
        a.findViewById(R.id.rlt_setting_remind).performClick();
        MemoActivityTest.pickDay(1);
        String remind = text(a, R.id.tv_remaindsettingtime).getText().toString();
        assertTrue(ShareData.IsTimeOut(remind));
        // a record date picked after the reminder, in another year, leaves the reminder's year
        a.findViewById(R.id.rel_time_footprint).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // updateDate(2024, 4, 1) uses a 0-based month, so it sets May and the field shows
        // 2024-05-01. Child 1 of the last child is the confirm button.
        ViewGroup root = (ViewGroup) popup.getContentView();
        ((DatePicker) root.getChildAt(0)).updateDate(2024, 4, 1);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
        assertEquals("2024-05-01", text(a, R.id.tv_footprint_time).getText().toString());

        a.findViewById(R.id.tv_accomplish).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
        // The new user has only this footprint, so the first row of page 1 for type "1" is the one
        // just saved.
        JSONObject row = TestSupport.post(FOOTPRINT + "getFootprintList", "sessionid", session, "zjType", "1", "pageNo", "1")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("杭州", row.getString("title"));
        assertEquals("2024-05-01", row.getString("recordTime"));
        // The image field holds an upload path, which shows the picked photo was uploaded.
        assertTrue(row.getString("image").contains(StubServer.UPLOAD_PATH));
        JSONObject saved = one(row.getString("zjId"));
        assertEquals("西湖", saved.getString("memo"));
        assertEquals(remind, saved.getString("remindTime"));
        // Type "1" sets a TRAVAL alarm for the footprint and none under STEP.
        assertTrue(ShareData.ChaXun(row.getString("zjId"), ShareData.TRAVAL) != -1);
        assertEquals(-1, ShareData.ChaXun(row.getString("zjId"), ShareData.STEP));
    }

    @Test
    public void viewedFootprintOpensTheEditorWhichDeletesAServerPhotoAndSaves() throws Exception {
        // addOrUpdateFootprint returns the new footprint's id under daId.
        String zjId = TestSupport.post(FOOTPRINT + "addOrUpdateFootprint", "sessionid", session, "zjType", "0",
                "title", "公园", "memo", "散步", "recordTime", "2024-06-01").getString("daId");
        String photo = StubServer.UPLOAD_BASE + "park.jpg";
        // Two photo URLs are added straight into the stored record.
        Store.find("footprint", "zjId", zjId).getJSONArray("images").put(photo).put(StubServer.UPLOAD_BASE + "lake.jpg");

        Intent view = new Intent().putExtra("zjId", zjId).putExtra("tyep_tag", "0").putExtra("isClick", false);
        // destroyed unfinished (as the system may) while the record loads: the late answer is dropped
        TestSupport.throwsNothing(() -> {
            Robolectric.buildActivity(FootprintDetailActivity.class, view).create().destroy();
            TestSupport.settle();
        });
        FootprintDetailActivity r = Robolectric.buildActivity(FootprintDetailActivity.class, view).setup().get();
        TestSupport.waitFor(() -> text(r, R.id.tv_footprint_title).getText().toString().equals("公园"));
        assertEquals("散步", text(r, R.id.tv_footprint_memo).getText().toString());
        assertEquals("2024-06-01", text(r, R.id.tv_footprint_time).getText().toString());
        // The first stored photo is at grid position 1.
        assertEquals(photo, grid(r).getItem(1));
        assertEquals("编辑", text(r, R.id.tv_accomplish).getText().toString());
        r.findViewById(R.id.tv_accomplish).performClick();
        Intent edit = shadowOf(r).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("isClick", false));
        // without an answer the editor drops its dialog and says so, and a failed save keeps the screen
        TestSupport.failing("footprint.do?method=footprintOne", () -> {
            Robolectric.buildActivity(FootprintDetailActivity.class, edit).setup();
            // The editor runs while footprintOne fails; the wait ends when the loading dialog is
            // gone.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(MemoActivityTest.NO_NETWORK, ShadowToast.getTextOfLatestToast());

        FootprintDetailActivity e = Robolectric.buildActivity(FootprintDetailActivity.class, edit).setup().get();
        // Three entries: the two stored photos and one more tile.
        TestSupport.waitFor(() -> grid(e).getCount() == 3);
        assertEquals("公园", ((EditText) e.findViewById(R.id.edt_footprint_title)).getText().toString());
        // The failed delete of position 2 is checked only for its toast. The backend keeps that
        // photo, since one image remains after the later delete.
        TestSupport.failing("DelPhoto/photoDel", () -> {
            ShadowToast.reset();
            clickPhotoX(e, 2);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            TestSupport.waitFor(() -> MemoActivityTest.NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        });
        clickPhotoX(e, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(1, grid(e).getCount());
        // The backend removal is asynchronous, so the test waits for the stored image count.
        TestSupport.waitFor(() -> Store.find("footprint", "zjId", zjId).optJSONArray("images").length() == 1);

        ((EditText) e.findViewById(R.id.edt_footprint_title)).setText("中山公园");
        // A failed save closes the dialog and toasts, and the screen stays open, so the next press
        // can retry.
        TestSupport.failing("footprint.do?method=addOrUpdateFootprint", () -> {
            ShadowToast.reset();
            e.findViewById(R.id.tv_accomplish).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertEquals(MemoActivityTest.NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        e.findViewById(R.id.tv_accomplish).performClick();
        TestSupport.waitFor(e::isFinishing);
        assertEquals("中山公园", one(zjId).getString("title"));
    }

    @Test
    public void theXOnAPhotoPickedBeforeSavingRemovesIt() throws Exception {
        TestSupport.pictureOnDevice("walk.png");
        FootprintDetailActivity a = form("0");
        pickPhoto(a);
        assertEquals(2, grid(a).getCount());
        // A photo picked but not yet saved goes without a confirmation dialog, leaving only the
        // add tile.
        clickPhotoX(a, 0);
        assertEquals(1, grid(a).getCount());
        assertEquals("camera_default", grid(a).getItem(0));
    }
}
