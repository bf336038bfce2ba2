/*
 * Finds the launcher activity through the package manager's launch intent and builds it from its
 * class name. It then advances the main looper three seconds so the splash can start its next
 * screen, and builds that screen from the started intent. Finally it prints the text of every
 * visible TextView in the reached screen. It prints instead of asserting, so the result is read
 * from the output.
 */
package com.lorlania.kangxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): with the stand-in backend running, launches the app's launcher activity as
 * the host would, follows it past the splash and prints the screen it reaches.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name is known only from the manifest at run time, so it is loaded
        // reflectively; asSubclass throws ClassCastException if it is not an Activity.
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched: " + splash.getClass().getName());
        // This advances the looper's clock as well as running due tasks. If the splash starts
        // nothing within three seconds, getNextStartedActivity returns null and the next build
        // fails.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TestSupport.settle();
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("reached:  " + screen.getClass().getName() + texts);
    }

    /**
     * A depth-first walk in child order, so texts come out in layout order. isShown also checks
     * ancestors, so nothing under a hidden group is printed even though the walk still descends
     * into it.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
