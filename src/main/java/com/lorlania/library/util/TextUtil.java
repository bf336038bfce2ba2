package com.lorlania.library.util;

import android.widget.EditText;

import com.lorlania.kangxi.utils.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what a user typed: mainland mobile numbers, e-mail addresses, non-blank fields.
 */
public class TextUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * True when the field holds something other than blanks.
     */
    public static boolean checkIsInput(EditText et) {
        return TextUtils.checkEditIsInput(et);
    }
}
