package com.ixvonix.listview_library;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020049;
        public static final int ic_partical=0x7f02004b;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
}
