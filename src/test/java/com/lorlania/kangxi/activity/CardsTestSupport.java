/*
 * Robolectric helpers for the list and detail screen tests. They post items to the backend as the
 * logged-in user, start screens and wait for AQuery requests to drain, read and drive the
 * pull-to-refresh list and the photo grids, and check which screens a tap starts. The list helpers
 * skip adapter position 0, so item index n is adapter position n + 1 throughout. Starting a
 * screen, pulling the list and handing back a result all end in loaded(), so the caller sees a
 * screen only after its requests and their callbacks have run. Started intents are taken one at a
 * time from the activity's queue, so each check uses up the intent it asserts on.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the card, business-card and birthday tests share. */
class CardsTestSupport {

    /** Saves an item as the logged-in user, with one photo when photo is true. */
    static JSONObject save(String url, boolean photo, String... keyValues) throws Exception {
        // The session comes from the stored login preference, so a user must already be logged in.
        // keyValues alternate key and value: save(url, false, "name", "A", "tel", "1") sends
        // name=A and tel=1. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        if (photo) {
            // The raw app icon is read in full and sent as image0. try-with-resources closes the
            // resource stream once it has been read.
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.app_icon)) {
                params.put("image0", new ByteArrayInputStream(in.readAllBytes()));
            }
        }
        // A one-element array lets the anonymous callback hand out its answer, because an inner
        // class can only capture effectively final locals. The wait below polls it, so a request
        // that delivers null json never ends that wait by itself.
        final JSONObject[] answer = new JSONObject[1];
        new AQuery(RuntimeEnvironment.getApplication()).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                answer[0] = json;
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        // Only an answer whose code is "1" is returned. Any other code fails the calling test
        // here.
        assertEquals("1", answer[0].optString("code"));
        return answer[0];
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so requests fired during
        // any of those are already under way when loaded() waits.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        loaded();
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    /** Opens the screen the activity started last, which must be of that class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent comes from the activity's started-activity queue and must name the given
        // class, or started() fails the test.
        return open(screen, started(from, screen));
    }

    /** Waits until no request is under way and the callbacks have run. */
    static void loaded() {
        // The loop waits and settles twice, because a callback run by settle() can start another
        // request, and the second round waits for that one too.
        for (int i = 0; i < 2; i++) {
            TestSupport.waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
            TestSupport.settle();
        }
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** The list's rows, each its TextViews' texts joined by "|". */
    static List<String> rows(Activity activity) {
        ListView list = list(activity);
        List<String> out = new ArrayList<String>();
        // Starting at 1 skips position 0, matching row() and longPress(). An adapter count of 11
        // gives 10 strings.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // substring(1) drops the "|" that texts() puts before the first text. TextViews "Ann"
            // and "12" give "|Ann|12", which becomes "Ann|12". A row with no TextView gives "",
            // and substring(1) then throws.
            out.add(texts(list.getAdapter().getView(i, null, list)).substring(1));
        }
        return out;
    }

    private static String texts(View view) {
        // The walk is depth-first with a view's own text before its children's texts. Views that
        // are not ViewGroups fail the loop condition at once.
        String out = view instanceof TextView ? "|" + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> row(Activity activity, int index) {
        // The cast is unchecked, so an item of another type only fails where one of its values is
        // used.
        return (Map<String, String>) list(activity).getAdapter().getItem(index + 1);
    }

    static void longPress(Activity activity, int index) {
        ListView list = list(activity);
        // The listener is called directly with a null view, so no touch dispatch is involved. Both
        // position and id are index + 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, index + 1, index + 1);
    }

    /**
     * Replaces the field's whole text, as typing after clearing would.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the list down from its top or up from its end and waits for the load. */
    static void pull(Activity activity, boolean down) {
        TestSupport.pull((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list), down);
        loaded();
    }

    /** Picks June 15 (12:00) of this year + years in the date popup. */
    static void pickDate(int years) {
        // The latest popup on the application is read, so a date field must have been tapped
        // first. Child 0 must be the DatePicker, and child 1 is treated as a TimePicker only if it
        // is one. DatePicker months are 0-based, so month 5 is June. The last child is the button
        // row, and its child at index 1 is clicked to confirm.
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) root.getChildAt(0)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + years, 5, 15);
        if (root.getChildAt(1) instanceof TimePicker) {
            ((TimePicker) root.getChildAt(1)).setHour(12);
            ((TimePicker) root.getChildAt(1)).setMinute(0);
        }
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
    }

    /** Taps the add tile and picks a new photo. */
    static void pickPhoto(Activity detail, AdapterView<?> grid) throws Exception {
        // The add tile is the "camera_default" entry. If the grid has none, indexOf returns -1 and
        // the click goes to position -1.
        int tile = photos(grid).indexOf("camera_default");
        grid.performItemClick(null, tile, tile);
        // The tap must start ActivitySelectPhoto. That picker is never run; its result is built
        // below instead.
        Intent picker = started(detail, ActivitySelectPhoto.class);
        // The result list is the grid's current entries with a new device picture inserted where
        // the add tile was. For [a, camera_default] the tile is 1, so the result is [a, pN.png,
        // camera_default]. nanoTime keeps two picks in one test from sharing a file name.
        ArrayList<String> list = new ArrayList<String>(photos(grid));
        list.add(tile, TestSupport.pictureOnDevice("p" + System.nanoTime() + ".png"));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dataList", list));
    }

    static List<String> photos(AdapterView<?> grid) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add((String) grid.getAdapter().getItem(i));
        }
        return out;
    }

    static void deletePhoto(AdapterView<?> grid, int position) {
        // The delete button is found in a freshly inflated cell view. For a stored photo a
        // confirmation dialog follows (see viewAndEdit); a photo picked in the same edit goes
        // without one.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_button).performClick();
    }

    static int httpStatus(String url) throws Exception {
        // Used to check that a stored photo's URL is served, expecting 200.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Checks what a row's tap and long press and the add icon start. */
    static void opensDetailDeleteAndAdd(Activity list, String idKey, Class<?> detail, Class<?> confirm) {
        // Adapter position 2 is item index 1, the same row that row(list, 1) reads.
        list(list).performItemClick(null, 2, 2);
        Intent intent = started(list, detail);
        assertEquals(row(list, 1).get(idKey), intent.getStringExtra(idKey));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(intent.getBooleanExtra("isClick", true));
        longPress(list, 1);
        assertEquals(row(list, 1).get(idKey), started(list, confirm).getStringExtra("del_iteminfo"));
        list.findViewById(R.id.iv_add).performClick();
        // The add icon starts the same detail class with an empty id.
        assertEquals("", started(list, detail).getStringExtra(idKey));
    }

    /**
     * Pulls the list to its second page; then a delete's result, and a return to the list, each
     * reload it from the first page.
     */
    static void reloadsFromPageOne(ActivityController<? extends Activity> controller, Class<?> confirm) {
        // Expects more than ten items on the backend, so that pulling up adds a second page. Each
        // later count of ten shows the list was reloaded from page one rather than added to.
        Activity list = controller.get();
        pull(list, false);
        longPress(list, 0);
        // The confirm screen is not run; its result is built here with code 2 and del_context "1".
        shadowOf(list).receiveResult(started(list, confirm), 2, new Intent().putExtra("del_context", "1"));
        loaded();
        assertEquals(10, rows(list).size());
        pull(list, false);
        // Pausing and resuming stands for returning to the list, which must reload it.
        controller.pause().resume();
        loaded();
        assertEquals(10, rows(list).size());
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue. It returns null when nothing
        // was started, and the next line then throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Views the list's first item (one photo), opens the photo in the viewer, then edits: editId
     * set to value, the stored photo and one of two picked ones deleted. Returns the edit screen.
     */
    static <D extends Activity> D viewAndEdit(Class<? extends Activity> listScreen, Class<D> detail, int shownId,
                                               String shown, int editId, String value) throws Exception {
        Activity list = open(listScreen, new Intent());
        // Position 1 is the list's first item.
        list(list).performItemClick(null, 1, 1);
        D view = next(list, detail);
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.myGrid);
        assertEquals(shown, text(view, shownId));
        // The stored photo sits at grid index 1; after the viewer's delete only "camera_default"
        // is left.
        String stored = photos(grid).get(1);
        assertEquals(200, httpStatus(stored));
        grid.performItemClick(null, 1, 1);
        Intent viewer = started(view, MyShowSelectSingleImageActivity.class);
        assertEquals(stored, viewer.getStringExtra("path"));
        assertFalse(view.isFinishing());
        // The viewer's result with del true removes the photo from this screen's grid only. The
        // edit screen opened next still has it at position 1, behind a confirmed delete.
        shadowOf(view).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("del", true).putExtra("path", stored));
        assertEquals(Arrays.asList("camera_default"), photos(grid));

        // On this screen tv_save starts the same detail class for editing.
        view.findViewById(R.id.tv_save).performClick();
        D edit = next(view, detail);
        grid = (AdapterView<?>) edit.findViewById(R.id.myGrid);
        type(edit, editId, value);
        deletePhoto(grid, 1);
        // btn_pos accepts the dialog that deleting the stored photo opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        pickPhoto(edit, grid);
        pickPhoto(edit, grid);
        // After two picks the grid is [p1, p2, camera_default]: each pick goes where the add tile
        // was. Deleting position 0 therefore leaves picked.subList(1, 3).
        List<String> picked = photos(grid);
        deletePhoto(grid, 0);
        assertEquals(picked.subList(1, 3), photos(grid));
        edit.findViewById(R.id.tv_save).performClick();
        // The save finishes the screen only once the backend has answered.
        TestSupport.waitFor(edit::isFinishing);

        // The edit intent with isClick false reopens the saved item for viewing, to read back what
        // the backend holds.
        D again = open(detail, edit.getIntent().putExtra("isClick", false));
        assertEquals(value, text(again, shownId));
        List<String> now = photos((AdapterView<?>) again.findViewById(R.id.myGrid));
        assertEquals(2, now.size());
        assertFalse(now.contains(stored));
        return edit;
    }

    /** Deletes the list's first item through the confirmation screen; returns the list. */
    static Activity deleteFirst(Class<? extends Activity> listScreen, Class<? extends Activity> confirmScreen) {
        Activity list = open(listScreen, new Intent());
        longPress(list, 0);
        Activity confirm = next(list, confirmScreen);
        // btn_delect confirms the delete on the confirmation screen.
        confirm.findViewById(R.id.btn_delect).performClick();
        TestSupport.waitFor(confirm::isFinishing);
        returnResult(confirm, list);
        return list;
    }

    /** Hands the result the finished screen set to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // from.getIntent() is the intent the list started, so the list matches this result to its
        // own request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        loaded();
    }
}
