/*
 * Acts as a short-lived trampoline. A caller sets the static whichStartActivity, and for
 * brightness AppUtil.BrightnessProgress, before starting it. onCreate performs the matching
 * action, resets those statics and finishes. The launch actions build an Intent, start it and
 * broadcast a close-panel action. The brightness action instead changes this window and the system
 * setting.
 */
package com.kk.handyswipe.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.kk.handyswipe.util.AppUtil;

import java.util.List;
import java.util.Locale;

public class PanelActiivity extends Activity {
    public static int whichStartActivity;
    public static int BrightnessProgress = 0;

    public static final int startPhoneCall = 1;

    public static final int startCamera = 2;

    public static final int startAlarm = 3;

    public static final int startCalculator = 4;

    public static final int startAirPlane = 5;

    public static final int setBrightness = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = null;
        switch (whichStartActivity) {
            case startPhoneCall:
                intent = startPhoneCallActivity();
                break;
            case startCamera:
                intent = startCameraActivity();
                break;
            case startAlarm:
                intent = startAlarmActivity();
                break;
            case startCalculator:
                intent = startCalculator();
                break;
            case startAirPlane:
                intent = startAipPlane();
                break;
            case setBrightness:
                setBrightness();
            default:
                break;
        }
        if (whichStartActivity != setBrightness) {
            // Brightness builds no intent, so only the launch cases reach here. The close-panel
            // broadcast is sent even if startActivity threw, because that exception is swallowed.
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (Exception ignore) {
                }
                sendBroadcast(new Intent("com.kk.handyswipe.action_close_panel"));
            }
        }
        // Both statics are cleared, so a later start with nothing selected takes the default
        // branch and only finishes.
        whichStartActivity = 0;
        AppUtil.BrightnessProgress =0;
        finish();

    }

    public static Intent startAipPlane() {
        return new Intent(
                android.provider.Settings.ACTION_WIRELESS_SETTINGS)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent startPhoneCallActivity() {
        return new Intent(Intent.ACTION_DIAL);
    }

    private Intent startAlarmActivity() {
        return AppUtil.getDefaultAlarmsIntent(getApplicationContext());
    }

    public static Intent startCameraActivity() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    /**
     * Scans installed packages whose lower-cased name contains "calcul" and returns the first one
     * that has a launch intent. It returns null if none qualify.
     */
    private Intent startCalculator() {
        
        Intent intent = null;
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for (PackageInfo p : pinfo) {
            if (p.packageName.toLowerCase(Locale.ENGLISH).contains("calcul")) {
                intent = openPackage(p.packageName);
                if (intent != null) {
                    return intent;
                }
            }
        }
        return intent;
    }

    /**
     * Returns null when the package has no launchable entry, which makes startCalculator move on
     * to the next match.
     */
    private Intent openPackage(String packagename) {
        PackageManager packageManager = PanelActiivity.this.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packagename);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        }
        return intent;
    }

    private void setBrightness() {

        int progress = AppUtil.BrightnessProgress;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Maps the 0–255 progress to the window's 0.0–1.0 scale, so 128 gives about 0.502. Any
        // failure while saving the system value is swallowed.
        layoutParams.screenBrightness = (float) (progress / 255.0);
        getWindow().setAttributes(layoutParams);
        try {
            saveBrightness(getContentResolver(), progress);
        } catch (Exception e) {
        }

    }

    /**
     * Switches brightness to manual mode (0) before storing the level, so automatic mode cannot
     * override it. Observers of the brightness URI are then notified.
     */
    public static void saveBrightness(ContentResolver resolver, int brightness) {
        Uri uri = Settings.System.getUriFor("screen_brightness");
        Settings.System.putInt(resolver, "screen_brightness_mode", 0);
        Settings.System.putInt(resolver, "screen_brightness", brightness);

        resolver.notifyChange(uri, null);
    }

}
