/*
 * Checks the about page's title and the URL its WebView last loaded, read through Robolectric's
 * WebView shadow. Then checks the versions page's title and that its back button finishes the
 * activity.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.lorlania.kangxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusWebViewActivityTest {

    @Test
    public void aboutPageLoadsTheAboutUrlAndVersionPageOpensWithItsTitle() {
        AboutusWebViewActivity about = Robolectric.buildActivity(AboutusWebViewActivity.class).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://app.health.example:88/admin.php/Mod/sel_about",
                shadowOf((WebView) about.findViewById(R.id.web_webView)).getLastLoadedUrl());

        VersionsActivity versions = Robolectric.buildActivity(VersionsActivity.class).setup().get();
        assertEquals("版本信息", ((TextView) versions.findViewById(R.id.tv_title)).getText().toString());
        // isFinishing becomes true as soon as finish() runs inside the click, so no looper run is
        // needed before the check.
        versions.findViewById(R.id.iv_back).performClick();
        assertEquals(true, versions.isFinishing());
    }
}
