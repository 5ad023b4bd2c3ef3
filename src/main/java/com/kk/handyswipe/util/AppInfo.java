/*
 * Plain holder that pairs an app component with its icon and display title.
 */
package com.kk.handyswipe.util;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public class AppInfo {
    public ComponentName componentName;
    public Drawable iconDrawable;
    public String title;
}
