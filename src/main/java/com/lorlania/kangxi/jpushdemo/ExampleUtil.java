package com.lorlania.kangxi.jpushdemo;

/**
 * Helpers for the push messages.
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
