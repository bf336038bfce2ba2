package com.lorlania.kangxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in backend, a logged-in user, waiting for AQuery's callbacks,
 * pulling lists and photos to pick.
 */
public class TestSupport {

    private static int users;

    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the main looper and the app's background work settle for a while.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the action while the stand-in fails the endpoint (HTTP 500, so AQuery's callback gets
     * no JSON, as on a lost network), then restores it.
     */
    public static void failing(String endpoint, Runnable action) {
        StubServer.Handler real = StubServer.handler(endpoint);
        StubServer.route(endpoint, req -> {
            throw new java.io.IOException("network down");
        });
        try {
            action.run();
        } finally {
            StubServer.route(endpoint, real);
        }
    }

    /** Runs the action and fails on any exception thrown in an AQuery callback (AQuery only logs them). */
    public static void throwsNothing(Runnable action) {
        List<Throwable> thrown = new ArrayList<Throwable>();
        AQUtility.setExceptionHandler((thread, e) -> thrown.add(e));
        try {
            action.run();
        } finally {
            AQUtility.setExceptionHandler(null);
        }
        assertEquals("[]", thrown.toString());
    }

    /** POSTs a form to the stand-in and returns its JSON answer. */
    public static JSONObject post(String url, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Registers a new account on the stand-in, logs it in and keeps what LoginActivity keeps.
     * @return the login answer's data
     */
    public static JSONObject loginNewUser() throws Exception {
        startServer();
        String mobile = String.format("139%08d", System.nanoTime() % 100000000L + (++users));
        post("http://app.health.example:8080/healthapp/member.do?method=reg", "emailOrMob", mobile, "password", "secret1");
        JSONObject data = post("http://app.health.example:8080/healthapp/member.do?method=login",
                "username", mobile, "password", "secret1").getJSONObject("data");
        GlobalApp app = GlobalApp.getInstance();
        app.savePreferences("login", "1");
        java.util.Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            app.savePreferences(key, data.optString(key));
        }
        app.savePreferences("login_num", mobile);
        app.savePreferences("login_pwd", "secret1");
        app.SetDBTableName(data.getString("uid"));
        app.SetDBTableName_N(data.getString("uid"));
        return data;
    }

    /** Scrolls a pull-to-refresh view to its top (down) or end, drags it further and lets go. */
    public static void pull(PullToRefreshBase<?> view, boolean down) {
        View scrolling = view.getRefreshableView();
        int direction = down ? -1 : 1;
        for (int i = 0; i < 100 && scrolling.canScrollVertically(direction); i++) {
            if (scrolling instanceof ListView) {
                ((ListView) scrolling).scrollListBy(direction * scrolling.getHeight() / 2);
            } else {
                scrolling.scrollBy(0, direction * scrolling.getHeight() / 2);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        float from = 200, to = down ? 600 : -200;
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        send(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        send(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        send(view, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private static void send(View view, MotionEvent ev) {
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The width of the picture an image view shows; 40 for the loading image. */
    public static int shownWidth(View image) {
        Drawable shown = ((ImageView) image).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    /** Puts a small PNG into the device's Pictures folder and returns its path. */
    public static String pictureOnDevice(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.app_icon);
             FileOutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        return file.getAbsolutePath();
    }
}
