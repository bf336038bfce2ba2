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
        float from = 100, to = down ? 100000 : -100000;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, to, to};
        for (int i = 0; i < 3; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0);
            wheel.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    private static Intent pick(String flag, boolean[] downs) {
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class,
                new Intent().putExtra("flag", flag)).setup().get();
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
        assertEquals("1900-12-01", pick("1", new boolean[] {true, false, true}).getStringExtra("time"));
        String time = pick("2", new boolean[] {false, true, false}).getStringExtra("time");
        assertTrue(time, time.matches("\\d{4}-12-31 00:59"));
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        picker.findViewById(R.id.tv_cancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(null, shadowOf(picker).getResultIntent());
    }
}
