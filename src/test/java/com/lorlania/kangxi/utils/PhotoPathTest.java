/*
 * Checks the photo selection flow. ActivitySelectPhoto must return the given list, then the picked
 * device photo, then the add tile, within the limit set by maxSel. PicdoRun must turn only local
 * files into JPEG upload parts handed to its callback, and the single-image viewer must return the
 * path to remove after confirmation. picker starts the selector with a list and a limit, taps the
 * first grid cell and saves, and returned reads the resulting list.
 */
package com.lorlania.kangxi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.activity.MyShowSelectSingleImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPathTest {

    /**
     * given is the list already held, which may include the "camera_default" tile; the tap on cell
     * 0 picks the picture placed on the device.
     */
    private Activity picker(int maxSel, String... given) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectPhoto.class)
                .putExtra("dataList", new ArrayList<String>(Arrays.asList(given))).putExtra("maxSel", maxSel);
        Activity activity = Robolectric.buildActivity(ActivitySelectPhoto.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_select_photo);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.tv_save).performClick();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static List<String> returned(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list comes back as a Serializable extra, hence the unchecked cast.
        return (List<String>) shadowOf(activity).getResultIntent().getSerializableExtra("dataList");
    }

    @Test
    public void pickerReturnsTheGivenPhotosThenThePickedOnesThenTheAddTile() throws Exception {
        String photo = TestSupport.pictureOnDevice("visit.png");
        Activity activity = picker(24, "http://app.health.example:88/a.jpg", "camera_default");
        // Expected order: the remote address first, then the picked photo, then the tile last.
        assertEquals(Arrays.asList("http://app.health.example:88/a.jpg", photo, "camera_default"), returned(activity));
    }

    @Test
    public void pickerRefusesMoreThanMaxSelAndDropsTheTileWhenFull() throws Exception {
        TestSupport.pictureOnDevice("visit.png");
        // maxSel 1 with one remote photo already given leaves no room, so the tap is refused with
        // a toast and the full list drops the tile.
        Activity activity = picker(1, "http://app.health.example:88/a.jpg", "camera_default");
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("http://app.health.example:88/a.jpg"), returned(activity));
    }

    @Test
    public void picdoRunHandsOnOnlyTheLocalPhotosAsUploadParts() throws Exception {
        String photo = TestSupport.pictureOnDevice("scan.png");
        final HashMap<String, Object> parts = new HashMap<String, Object>();
        final boolean[] done = new boolean[1];
        // Of the tile, a remote address and one local file, only the local file must become a
        // part, so one entry is expected.
        new PicdoRun(new ArrayList<String>(Arrays.asList("camera_default", "http://app.health.example:88/a.jpg", photo)),
                RuntimeEnvironment.getApplication(), hm -> {
                    parts.putAll(hm);
                    done[0] = true;
                });
        // The callback may run later, so the test waits on done; it is a one-element array so the
        // lambda can set it.
        TestSupport.waitFor(() -> done[0]);
        assertEquals(1, parts.size());
        // FF D8 is the JPEG start-of-image marker, so the part must be JPEG data even though the
        // source file was a png.
        byte[] jpeg = ((InputStream) parts.get("image0")).readAllBytes();
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    public void viewerDeleteReturnsThePathToRemove() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShowSelectSingleImageActivity.class)
                .putExtra("path", "http://app.health.example:88/a.jpg");
        MyShowSelectSingleImageActivity viewer = Robolectric.buildActivity(MyShowSelectSingleImageActivity.class, intent)
                .setup().get();
        // Called directly with a null view, without clicking a button.
        viewer.delete(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否移除该图片？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the result is set before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // del true together with the path tells the caller which photo to remove from its list.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("del", false));
        assertEquals("http://app.health.example:88/a.jpg", shadowOf(viewer).getResultIntent().getStringExtra("path"));
    }
}
