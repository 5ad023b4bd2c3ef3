/*
 * Holds screen values and a few preference-backed settings in one shared instance handed out by
 * getInstance. The constructor records the display density and the window manager, then loads
 * settings through updatePrefs. The display-size helpers query the default display on every call,
 * so their results follow rotation.
 */
package com.kk.handyswipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * This class provides a few constants and shared preferences 
 */
public class HandySwipeConfiguration {
    public static final String PREF_AUTO_HIDE_HANDLE = "auto_hide_handle";
    public static final int AUTO_HIDE_DEFAULT = 3000;
    public final String PREF_DRAG_HANDLE_LOCATION = "drag_handle_location_new";
    
    /**
     * getInstance creates this on its first call with that call's context; later calls get the
     * same object and their context is not used.
     */
    public static HandySwipeConfiguration mInstance = null;
    
    public float mDensity;
    private WindowManager mWindowManager;
    public float mBackgroundOpacity = 0.5f;
    public int mLocation=0;
    public int ThemeColor;
    public boolean mAnimate = true;
    
    public static HandySwipeConfiguration getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HandySwipeConfiguration(context);
        }
        return mInstance;
    }
    
    public HandySwipeConfiguration(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        mWindowManager.getDefaultDisplay().getSize(screenSize);
        updatePrefs(PreferenceManager.getDefaultSharedPreferences(context), "", context);
    }

    /**
     * Only mLocation and ThemeColor come from prefs, and key and context are not read. The
     * defaults are location 0 and 0xffffffff, which is opaque white in ARGB. Opacity is always set
     * to 0.5 and animation is always on, whatever is stored.
     */
    public void updatePrefs(SharedPreferences prefs, String key, Context context) {
        
        mLocation = prefs.getInt(PREF_DRAG_HANDLE_LOCATION, 0);
        
        ThemeColor = prefs.getInt("pre_textcolor", 0xffffffff);
        
        mBackgroundOpacity = 50/100f;
        mAnimate = true;
        
    }

    /**
     * Fresh metrics are read on each call, so after a rotation the height and width swap.
     */
    public int getCurrentDisplayHeight(){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mWindowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    
    
    public int getCurrentDisplayWidth(){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mWindowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    
    public boolean isLandscape(){
        int screenWidth = getCurrentDisplayWidth();
        int screenHeight = getCurrentDisplayHeight();
        
        return (screenWidth > screenHeight?true:false);
    }
    
    /**
     * In portrait the overlay takes the full width. In landscape it takes two thirds of the width,
     * but never less than the height. For 1920x1080 that gives 1267, which beats 1080. For
     * 1280x1000 it gives 844, so the result is 1000.
     */
    public int getCurrentOverlayWidth(){
        int screenWidth = getCurrentDisplayWidth();
        int screenHeight = getCurrentDisplayHeight();
        boolean isLandscape = isLandscape();
        int currentOverLayWidth = screenWidth;
        if (isLandscape) {
            currentOverLayWidth = (int) (screenWidth * 0.66f);  
            currentOverLayWidth = Math.max(currentOverLayWidth, screenHeight);
        }
       
        return currentOverLayWidth;
    }
}
