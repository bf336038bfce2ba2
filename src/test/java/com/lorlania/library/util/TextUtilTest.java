/*
 * Robolectric tests for three TextUtil checks: mobile-number format, e-mail format, and whether an
 * EditText holds non-blank text. The last test needs a real EditText, which the Robolectric runner
 * supplies through its application context.
 */
package com.lorlania.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOneAndAnOperatorDigit() {
        assertTrue(TextUtil.isMobileNumber("13912345678"));
        // A leading 1 is not enough: a second digit of 2 is rejected.
        assertFalse(TextUtil.isMobileNumber("12912345678"));
        // Ten digits fail even with an accepted prefix.
        assertFalse(TextUtil.isMobileNumber("1391234567"));
        assertFalse(TextUtil.isMobileNumber(null));
    }

    @Test
    public void emailsNeedAUserAndADottedDomain() {
        assertTrue(TextUtil.isEmail("li.lei@health.example"));
        // A domain without a dot is rejected.
        assertFalse(TextUtil.isEmail("li.lei@localhost"));
        assertFalse(TextUtil.isEmail("13912345678"));
    }

    @Test
    public void blankFieldsAreNotInput() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("   ");
        assertFalse(TextUtil.checkIsInput(field));
        // Text padded with spaces still counts as input.
        field.setText(" 李雷 ");
        assertTrue(TextUtil.checkIsInput(field));
    }
}
