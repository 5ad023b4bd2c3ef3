package com.kk.handyswipe;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
