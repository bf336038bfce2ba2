/*
 * Runs the splash screen under Robolectric and checks where it sends the user: the three-page
 * guide on first launch, and the login or main screen after that. afterSplash takes the splash
 * through a leave-and-return lifecycle, advances the main looper three seconds, requires the
 * splash to be finishing and returns the intent it started. Both tests read their destination from
 * that intent. The first seeds a BWL reminder beforehand so it can check that first launch leaves
 * that list empty; the second sets the first-launch and login preferences between two splash runs.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlania.kangxi.ActivityAdvs;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.library.util.PreferenceUtil;
import com.lorlania.library.view.ImageViewPagerLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Each call builds a fresh splash, so one test can run it several times with different
     * preferences in between.
     */
    private static Intent afterSplash() {
        // the user leaves the splash and comes back to it: its picture is still one that can be drawn
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().restart().start().resume().get();
        ImageView picture = (ImageView) splash.findViewById(R.id.iv_welcome);
        // The casts throw if the picture is not a bitmap drawable. The assertion fails if the
        // bitmap was recycled during the stop and restart.
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
        // Advances the main looper's clock by three seconds, so work the splash posted for that
        // period runs before finishing is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // The started intent is taken off the shadow's queue. If nothing was started this returns
        // null, and the caller's getComponent call then throws.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheThreePageGuideWhoseEnterOpensLoginAndClearsTheAlarms() {
        // Adds a reminder one hour ahead (3600000 ms) under BWL with key "1", so the later isEmpty
        // check proves that first launch removed it.
        ShareData.UpdataAlarm(RuntimeEnvironment.getApplication(), -1, ShareData.BWL, "买药",
                ShareData.getStringWithDate(new Date(System.currentTimeMillis() + 3600000L), "yyyy-MM-dd HH:mm"), "1");
        Intent next = afterSplash();
        assertEquals(ActivityAdvs.class.getName(), next.getComponent().getClassName());
        assertTrue(ShareData.GetDBRiCheng2(ShareData.BWL).isEmpty());

        // The guide is built from the splash's own intent, so any extras the splash set reach it.
        ActivityAdvs guide = Robolectric.buildActivity(ActivityAdvs.class, next).setup().get();
        ImageViewPagerLoading pager = (ImageViewPagerLoading) guide.findViewById(R.id.pager_top);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third and last page; idling lets the page change finish before its views
        // are looked up.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // The enter button is reached as child 1 of ImageView1's parent, so this depends on that
        // layout's child order.
        View last = guide.findViewById(R.id.ImageView1);
        ((ViewGroup) last.getParent()).getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchesOpenLoginOrTheMainScreenWhenLoggedIn() {
        // Writes the first-launch flag, so the splash no longer routes to the guide; without a
        // login value, it must go to login.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), "lorlania_kangxi").setStringValue("kangxi_first", "1");
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
        // Once the login preference is set, the same splash run must go to MainActivity instead.
        GlobalApp.getInstance().savePreferences("login", "1");
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
