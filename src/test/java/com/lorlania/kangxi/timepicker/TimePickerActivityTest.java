/*
 * Drives the picker's three wheels with synthetic touch drags and checks the string it returns on
 * confirm. dragToEnd pulls a wheel far past either end so it settles on its first or last item,
 * and drag moves it by an exact number of pixels. pick sets all three wheels, confirms, and checks
 * that the activity finishes with the TIMEPICKER result code and sends the flag back. Flag "1"
 * gives a date and flag "2" a date with hour and minute; cancel leaves no result.
 */
package com.lorlania.kangxi.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorlania.kangxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePickerActivityTest {

    /** Drags a wheel as far as it goes: down brings its first item to the middle, up its last. */
    static void dragToEnd(View wheel, boolean down) {
        // 100000 pixels is far more than the length of any wheel, so the drag stops at an end.
        drag(wheel, down ? 100000 : -100000);
    }

    /** Drags a wheel by that many pixels (a tap for 0) and lets go. */
    static void drag(View wheel, float by) {
        // Starts at y=100; for example, by=-40 ends at y=60, and by=0 ends where it began, which
        // acts as a tap.
        float from = 100, to = from + by;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // UP is sent at the same y as MOVE, so letting go adds no further movement.
        float[] ys = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // All three events share one down time and are 10 ms apart, so they form a single
            // gesture; x stays at 10.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0);
            wheel.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    private static TimePickerActivity open(String flag) {
        return Robolectric.buildActivity(TimePickerActivity.class, new Intent().putExtra("flag", flag)).setup().get();
    }

    private static String confirm(TimePickerActivity picker) {
        picker.findViewById(R.id.tv_comfirm).performClick();
        return shadowOf(picker).getResultIntent().getStringExtra("time");
    }

    /**
     * downs[i] true pulls wheel i to its first item and false to its last; the wheels are taken in
     * the order nian, yue, ri.
     */
    private static Intent pick(String flag, boolean[] downs) {
        TimePickerActivity picker = open(flag);
        int[] wheels = {R.id.time_nian, R.id.time_yue, R.id.time_ri};
        for (int i = 0; i < 3; i++) {
            dragToEnd(picker.findViewById(wheels[i]), downs[i]);
        }
        picker.findViewById(R.id.tv_comfirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(TimePickerActivity.TIMEPICKER, shadowOf(picker).getResultCode());
        assertEquals(flag, shadowOf(picker).getResultIntent().getStringExtra("flag"));
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void dateModeAndDayTimeModeReturnWhatTheWheelsShow() {
        // Year first, month last and day first give 1900-12-01, so the year wheel starts at 1900.
        assertEquals("1900-12-01", pick("1", new boolean[] {true, false, true}).getStringExtra("time"));
        String time = pick("2", new boolean[] {false, true, false}).getStringExtra("time");
        // In mode 2 the same three wheels hold date, hour and minute. Last date, first hour and
        // last minute give 31 December at 00:59, and the year is left open.
        assertTrue(time, time.matches("\\d{4}-12-31 00:59"));

        // the day wheel holds the days of the month picked: February 1900 ends on the 28th
        TimePickerActivity picker = open("1");
        // One wheel item is 40 dp; multiplying by the density gives pixels, so dragging by -item
        // moves exactly one item.
        float item = 40 * picker.getResources().getDisplayMetrics().density;
        dragToEnd(picker.findViewById(R.id.time_nian), true);
        dragToEnd(picker.findViewById(R.id.time_yue), true);
        // From January, one item up lands on February.
        drag(picker.findViewById(R.id.time_yue), -item);
        // Moves the day wheel to its last item. 1900 is divisible by 100 but not by 400, so it is
        // not a leap year.
        dragToEnd(picker.findViewById(R.id.time_ri), false);
        assertEquals("1900-02-28", confirm(picker));

        // untouched, the date wheel shows the day that confirming returns
        picker = open("2");
        String untouched = confirm(picker);
        // A zero-length drag is a tap, and it must not move the wheel off the day shown.
        drag(picker.findViewById(R.id.time_nian), 0);
        assertEquals(untouched, confirm(picker));
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        picker.findViewById(R.id.tv_cancel).performClick();
        assertTrue(picker.isFinishing());
        // No result intent is expected at all, not even an empty one.
        assertEquals(null, shadowOf(picker).getResultIntent());
    }
}
