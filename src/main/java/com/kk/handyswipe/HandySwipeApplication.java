package com.kk.handyswipe;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

public class HandySwipeApplication extends Application {
    
    private static HandySwipeApplication sMmsApp = null;
        
    @Override
    public void onCreate() {        
        super.onCreate();        
        // Held statically so code without a Context can reach the application through
        // getApplication(); it is null until onCreate has run.
        sMmsApp = this;
        MobclickAgent.updateOnlineConfig(this);
    
    }
    
    public static synchronized HandySwipeApplication getApplication() {
        return sMmsApp;
    }
}
