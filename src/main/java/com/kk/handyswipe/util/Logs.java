/*
 * Thin wrappers over android.util.Log that write each message at the chosen level under one fixed
 * tag, all gated by OPEN.
 */
package com.kk.handyswipe.util;

import android.util.Log;

public class Logs {

    /**
     * Compile-time constant; setting it to false makes every method here a no-op.
     */
    public static final boolean OPEN = true;

    public static void w(String s) {
        if (OPEN) {
            Log.w("hj", s);
        }
    }

    public static void d(String s) {
        if (OPEN) {
            Log.d("hj", s);
        }
    }

    public static void v(String s) {
        if (OPEN) {
            Log.v("hj", s);
        }
    }

    public static void e(String s) {
        if (OPEN) {
            Log.e("hj", s);
        }
    }

    public static void i(String s) {
        if (OPEN) {
            Log.i("hj", s);
        }
    }
}
