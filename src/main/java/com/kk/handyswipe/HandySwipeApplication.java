/*
 * Stores the running Application in a static field during onCreate, so getApplication returns null
 * before then, and asks MobclickAgent to update its online configuration.
 */
package com.kk.handyswipe;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

public class HandySwipeApplication extends Application {
    
    private static HandySwipeApplication sApplication = null;
        
    @Override
    public void onCreate() {        
        super.onCreate();        
        sApplication = this;
        MobclickAgent.updateOnlineConfig(this);
    
    }
    
    public static synchronized HandySwipeApplication getApplication() {
        return sApplication;
    }
}
