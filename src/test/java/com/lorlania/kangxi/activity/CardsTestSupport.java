package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Saves an item on the stand-in as the logged-in user, with one photo when photo is true. */
    static JSONObject save(String url, boolean photo, String... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        if (photo) {
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.app_icon)) {
                params.put("image0", new ByteArrayInputStream(in.readAllBytes()));
            }
        }
        final JSONObject[] answer = new JSONObject[1];
        new AQuery(RuntimeEnvironment.getApplication()).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                answer[0] = json;
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        assertEquals("1", answer[0].optString("code"));
        return answer[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        loaded();
        return activity;
    }

    /** Waits until no request is under way and their callbacks have run. */
    static void loaded() {
        for (int i = 0; i < 2; i++) {
            TestSupport.waitFor(() -> AbstractAjaxCallback.getActiveCount() == 0);
            TestSupport.settle();
        }
    }

    /** Opens the screen the activity started last, checking it is of that class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list)).getRefreshableView();
    }

    /** The rows the list shows, each as the texts of its TextViews joined by "|". */
    static List<String> rows(Activity activity) {
        ListView list = list(activity);
        List<String> out = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            out.append(out.length() > 0 && !text.isEmpty() ? "|" : "").append(text);
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> row(Activity activity, int index) {
        return (Map<String, String>) list(activity).getAdapter().getItem(index + 1);
    }

    static void longPress(Activity activity, int index) {
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, null, index + 1, index + 1);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its top (down) or end and drags it that way, then waits for the load. */
    static void pull(Activity activity, boolean down) {
        ListView list = list(activity);
        for (int i = 0; i < 50 && list.canScrollVertically(down ? -1 : 1); i++) {
            list.scrollListBy(down ? -200 : 200);
        }
        TestSupport.pull((PullToRefreshListView) activity.findViewById(R.id.dangan_pull_list), down);
        loaded();
    }

    /** Picks, in the date popup that is showing, a day that many years from today (and 12:00). */
    static void pickDate(int years) {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar c = Calendar.getInstance();
        ((android.widget.DatePicker) root.getChildAt(0)).updateDate(c.get(Calendar.YEAR) + years, 5, 15);
        if (root.getChildAt(1) instanceof android.widget.TimePicker) {
            ((android.widget.TimePicker) root.getChildAt(1)).setHour(12);
            ((android.widget.TimePicker) root.getChildAt(1)).setMinute(0);
        }
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
    }

    /** Hands the detail screen's photo grid a picked photo, as the picker does. */
    static void pickPhoto(Activity detail, AdapterView<?> grid) throws Exception {
        int tile = photos(grid).indexOf("camera_default");
        grid.performItemClick(null, tile, tile);
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.lorlania.kangxi.utils.ActivitySelectPhoto", picker.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<String> list = new ArrayList<String>((ArrayList<String>) picker.getSerializableExtra("dataList"));
        list.remove("camera_default");
        list.addAll(Arrays.asList(TestSupport.pictureOnDevice("p" + System.nanoTime() + ".png"), "camera_default"));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dataList", list));
    }

    /** The grid's entries, tile included. */
    static List<String> photos(AdapterView<?> grid) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add((String) grid.getAdapter().getItem(i));
        }
        return out;
    }

    /** Presses the delete button of the grid's cell at that position. */
    static void deletePhoto(AdapterView<?> grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_button).performClick();
    }

    static int httpStatus(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** Hands the result the finished screen set to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        org.junit.Assert.assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        loaded();
    }
}
