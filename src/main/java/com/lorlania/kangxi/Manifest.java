/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lorlania.kangxi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorlania.kangxi.permission.JPUSH_MESSAGE";
    }
}
