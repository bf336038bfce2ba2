package com.lorlania.kangxi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
