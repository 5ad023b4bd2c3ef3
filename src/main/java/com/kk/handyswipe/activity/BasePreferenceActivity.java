package com.kk.handyswipe.activity;

import android.preference.PreferenceActivity;

/**
 * Common base of the app's preference screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}
