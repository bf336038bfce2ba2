/*
 * Tests UpDataVersion's update check against the local test server, whose stored "version" record
 * is rewritten before each case. With the server at 1.1, the test waits for the offer dialog,
 * confirms it and follows the install intent to the downloaded file. With the server at 1.0, no
 * dialog may appear, and isNewer is then checked on two version pairs. The @After step puts the
 * server back to 1.0, so later tests see the same version as the installed one.
 */
package com.gdsww.activity.updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.utils.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UpDataVersionTest {

    /**
     * The server is started first so that Store's content exists before its "version" object is
     * edited.
     */
    private static void serverVersion(String version) throws Exception {
        TestSupport.startServer();
        Store.content().getJSONObject("version").put("version", version);
    }

    @After
    public void restore() throws Exception {
        // Runs after every test, including a failed one, so a 1.1 left by the first case cannot
        // make other tests meet an update offer.
        serverVersion("1.0");
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        serverVersion("1.1");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpDataVersion(activity).version(new AQuery(activity), Common.urlStringCode());
        // The check answers through AQuery's asynchronous callback, so the dialog only appears
        // once the main looper has run; waitFor polls for up to ten seconds.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.1", ((TextView) offer.findViewById(R.id.txt_title)).getText().toString());
        offer.findViewById(R.id.btn_pos).performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file URI; reading its bytes shows that the download was written
        // to disk before the installer was started.
        String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
        assertTrue(apk.startsWith("stand-in update package"));
        // Confirming the offer must also dismiss it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theInstalledVersionBringsNothing() throws Exception {
        serverVersion("1.0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpDataVersion(activity).version(new AQuery(activity), Common.urlStringCode());
        // Nothing should happen here, so there is no event to wait for; settle simply runs the
        // looper for a fixed 600 ms.
        TestSupport.settle();
        assertNull(ShadowDialog.getLatestDialog());
        // The expected comparison is per numeric part: 10 > 9 makes "1.10" newer than "1.9", even
        // though it sorts lower as text, while "1.0" against "1.0.0" is not newer.
        assertTrue(UpDataVersion.isNewer("1.10", "1.9"));
        assertFalse(UpDataVersion.isNewer("1.0", "1.0.0"));
    }
}
