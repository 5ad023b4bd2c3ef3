package com.kk.handyswipe.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.handyswipe.R;
import com.kk.handyswipe.activity.PanelActiivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for the panel's pages: sizes, app lists, system switches, brightness, ringer and
 * memory.
 */
public class AppUtil {

    /** The brightness PanelActiivity applies next; changeBrightnessStates sets it. */
    public static int BrightnessProgress = 0;

    /** The brightness button's cycle, in screen_brightness units (0 to 255). */
    private static final int[] BRIGHTNESS_LEVELS = { 30, 128, 255 };
    private static final int[] BRIGHTNESS_ICONS = { R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_mid, R.drawable.ic_brightness_high };
    private static final int ICON_SIZE_DIP = 40;

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setClickableTrue(View view) {
        view.setClickable(true);
    }

    /** Gives the icon a fixed size and puts it above the cell's text. */
    public static void setTextViewBoundsDrawable(Context context, TextView textView, Drawable drawable) {
        if (drawable != null) {
            int size = dipToPx(context, ICON_SIZE_DIP);
            drawable.setBounds(0, 0, size, size);
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /** The launcher activities of all installed apps. */
    public static List<ResolveInfo> getAppsInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** Package names joined by ';'. */
    public static String appListComponentNameToString(List<String> packageNames) {
        return TextUtils.join(";", packageNames);
    }

    /** Those of the given package names that are installed, in the given order. */
    public static List<String> getInstalledPackage(Context context, List<String> packageNames) {
        PackageManager pm = context.getPackageManager();
        List<String> installed = new ArrayList<String>();
        for (String name : packageNames) {
            try {
                pm.getPackageInfo(name, 0);
                installed.add(name);
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: left out.
            }
        }
        return installed;
    }

    /** An intent that shows the alarms, or null when nothing handles one. */
    public static Intent getDefaultAlarmsIntent(Context context) {
        Intent intent = new Intent("android.intent.action.SHOW_ALARMS");
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return intent;
    }

    /**
     * The launch intent of an installed package whose name holds "calcul", else the system's
     * calculator category.
     */
    public static Intent startCalculator(Context context) {
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.packageName.toLowerCase(Locale.ENGLISH).contains("calcul")) {
                Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                if (intent != null) {
                    return intent;
                }
            }
        }
        return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
    }

    public static boolean isDataEnable(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.isDataEnabled();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return (Boolean) cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setMobileConnected(Context context, boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.setDataEnabled(enabled);
            } else {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
            }
        } catch (Exception e) {
            Logs.e("setMobileConnected: " + e);
        }
    }

    public static boolean getWifiState(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static void setWifiEnable(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
    }

    public static boolean getBlueToothState(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBlueToothEnable(Context context, boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (enabled) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static int getRingerSettingState(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode();
    }

    public static void setRingerSettingState(Context context, int mode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(mode);
    }

    /** The ringer button shows the current ringer mode. */
    public static void setRingerStatus(ImageView view, Context context) {
        int mode = getRingerSettingState(context);
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            view.setImageResource(R.drawable.ic_ringer_vibrate);
        } else if (mode == AudioManager.RINGER_MODE_SILENT) {
            view.setImageResource(R.drawable.ic_ringer_silent);
        } else {
            view.setImageResource(R.drawable.ic_ringer_normal);
        }
        view.setSelected(mode == AudioManager.RINGER_MODE_NORMAL);
    }

    /** The level waiting for PanelActiivity, else the stored screen_brightness. */
    private static int getCurrentBrightness(Context context) {
        if (BrightnessProgress != 0) {
            return BrightnessProgress;
        }
        return Settings.System.getInt(context.getContentResolver(), "screen_brightness",
                BRIGHTNESS_LEVELS[0]);
    }

    /** Index of the highest cycle level the brightness reaches, 0 below the lowest. */
    private static int getBrightnessLevelIndex(int brightness) {
        int index = 0;
        for (int i = 0; i < BRIGHTNESS_LEVELS.length; i++) {
            if (brightness >= BRIGHTNESS_LEVELS[i]) {
                index = i;
            }
        }
        return index;
    }

    /** The next brightness level of the button's cycle; after the highest comes the lowest. */
    public static int getSilentStateProgress(Context context) {
        int index = getBrightnessLevelIndex(getCurrentBrightness(context));
        return BRIGHTNESS_LEVELS[(index + 1) % BRIGHTNESS_LEVELS.length];
    }

    /** Starts PanelActiivity, which applies the level to its window and saves it. */
    public static void changeBrightnessStates(int progress, Context context) {
        BrightnessProgress = progress;
        PanelActiivity.whichStartActivity = PanelActiivity.setBrightness;
        Intent intent = new Intent(context, PanelActiivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setBrightnessStatus(ImageView view, Context context) {
        int index = getBrightnessLevelIndex(getCurrentBrightness(context));
        view.setImageResource(BRIGHTNESS_ICONS[index]);
        view.setSelected(index > 0);
    }

    /** Available memory in KB. */
    public static long getMemoryUnused(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / 1024;
    }

    /** Total memory in KB, from MemTotal in /proc/meminfo; 0 when it can't be read. */
    public static long getMemoryTotal() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            Logs.e("getMemoryTotal: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return 0;
    }

    /** Kills the background processes of every running app but this one. */
    public static void cleanMemoryFull(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String self = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (!pkg.equals(self)) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }

    public static void closeSpecifyMemory(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }
}
