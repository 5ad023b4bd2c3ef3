/*
 * Robolectric tests for the panel's tool buttons, driven through a service launched by AppDriver
 * and a panel opened on it. Each test finds buttons by id in the panel's tool view. It checks both
 * the system state a button changes (mobile data, wifi, Bluetooth, ringer mode, brightness, torch
 * or memory) and how the button looks afterwards. Launcher buttons are checked by the next started
 * activity after the clock is advanced and by whether the panel has closed. Toast reports from the
 * service are read back from the broadcasts it sends.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.kk.handyswipe.activity.PanelActiivity;
import com.kk.handyswipe.activity.SettingsActivity;
import com.kk.handyswipe.service.HandySwipeService;
import com.kk.handyswipe.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {
    private HandySwipeService mService;
    /**
     * Set by open() and null until then, so button() and the memory-bar lookup need open() first.
     */
    private HandySwipePanelController mPanel;

    @Before
    public void setUp() {
        mService = AppDriver.launch().get();
    }

    private void open() {
        mPanel = AppDriver.openPanel(mService);
    }

    private ImageView button(int id) {
        return (ImageView) mPanel.getToolView().findViewById(id);
    }

    private static int imageOf(ImageView view) {
        // Compares icons by the resource id the drawable was created from, so expected icons are
        // written as R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean panelShowing() {
        return AppDriver.controller(mService).isPanelShowing();
    }

    @Test
    public void switchesFlipSystemStateAndButtonLook() {
        open();
        boolean data = AppUtil.isDataEnable(mService);
        button(R.id.data_mode).performClick();
        assertEquals(!data, AppUtil.isDataEnable(mService));
        assertEquals(!data, button(R.id.data_mode).isSelected());

        boolean wifi = AppUtil.getWifiState(mService);
        // Wifi is also checked before the tap, so the button must already match the current state
        // when the panel opens.
        assertEquals(wifi, button(R.id.wifi).isSelected());
        button(R.id.wifi).performClick();
        assertEquals(!wifi, AppUtil.getWifiState(mService));
        assertEquals(!wifi, button(R.id.wifi).isSelected());

        boolean bluetooth = AppUtil.getBlueToothState(mService);
        button(R.id.blue_tooth).performClick();
        assertEquals(!bluetooth, AppUtil.getBlueToothState(mService));
        assertEquals(!bluetooth, button(R.id.blue_tooth).isSelected());
    }

    @Test
    public void ringerCyclesNormalVibrateSilentAndOtherModesGoToNormal() {
        AudioManager audio = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        ImageView ringer = button(R.id.ringer);
        assertEquals(R.drawable.ic_ringer_normal, imageOf(ringer));
        // Each tap moves to the next ringer mode and swaps the icon: normal, vibrate, silent, then
        // back to normal.
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.ic_ringer_vibrate, imageOf(ringer));
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.ic_ringer_silent, imageOf(ringer));
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.ic_ringer_normal, imageOf(ringer));
    }

    @Test
    public void brightnessStepsThroughPanelActivityWhichAppliesAndSavesIt() {
        // A stored brightness of 30 shows the low icon, and one tap moves to the mid step.
        Settings.System.putInt(mService.getContentResolver(), "screen_brightness", 30);
        open();
        ImageView brightness = button(R.id.brightness_switch);
        assertEquals(R.drawable.ic_brightness_low, imageOf(brightness));
        brightness.performClick();
        assertEquals(R.drawable.ic_brightness_mid, imageOf(brightness));

        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(PanelActiivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The tap only starts PanelActiivity. Once created, the activity writes 128 to the system
        // setting, sets its window brightness to 128 / 255 (about 0.502), finishes itself and
        // resets both static step fields to 0.
        PanelActiivity activity = Robolectric.buildActivity(PanelActiivity.class, started).setup().get();
        assertEquals(128, Settings.System.getInt(mService.getContentResolver(), "screen_brightness", -1));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(activity.isFinishing());
        assertEquals(0, PanelActiivity.whichStartActivity);
        assertEquals(0, AppUtil.BrightnessProgress);

        // getSilentStateProgress gives the next brightness step for the stored value: 128 goes to
        // 255, 255 wraps to 30, and 10 goes to 128.
        assertEquals(255, AppUtil.getSilentStateProgress(mService));
        Settings.System.putInt(mService.getContentResolver(), "screen_brightness", 255);
        assertEquals(30, AppUtil.getSilentStateProgress(mService));
        Settings.System.putInt(mService.getContentResolver(), "screen_brightness", 10);
        assertEquals(128, AppUtil.getSilentStateProgress(mService));
    }

    @Test
    public void lightTogglesTorchOrSaysNoFlash() {
        open();
        ImageView light = button(R.id.light);
        light.performClick();
        // Without the camera-flash feature the tap only shows this toast and leaves the button
        // unselected.
        assertEquals("This device has no usable flashlight", ShadowToast.getTextOfLatestToast());
        assertFalse(light.isSelected());

        shadowOf(mService.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        light.performClick();
        assertTrue(light.isSelected());
        light.performClick();
        assertFalse(light.isSelected());
        // Only the no-flash toast was shown; turning the torch on and off adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private Intent clickLauncher(int id) {
        button(id).performClick();
        // Launches happen after a delay, so the clock is moved on before the started activity is
        // read; null means nothing was started.
        AppDriver.advance(500);
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void launchersStartTheirIntentsAndClosePanel() {
        open();
        assertEquals(Intent.ACTION_DIAL, clickLauncher(R.id.phone_call).getAction());
        // A launch closes the panel, so each launcher below reopens it first.
        assertFalse(panelShowing());

        open();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, clickLauncher(R.id.camera).getAction());
        assertFalse(panelShowing());

        open();
        assertEquals(SettingsActivity.class.getName(),
                clickLauncher(R.id.settings).getComponent().getClassName());
        assertFalse(panelShowing());

        open();
        Intent calculator = clickLauncher(R.id.calculator);
        // The calculator intent carries its category in a selector rather than on the intent
        // itself.
        assertEquals(Intent.CATEGORY_APP_CALCULATOR,
                calculator.getSelector().getCategories().iterator().next());
        assertFalse(panelShowing());
    }

    @Test
    public void alarmsWithNothingToShowThemLeavePanelOpen() {
        open();
        // With no activity handling SHOW_ALARMS, nothing is started and the panel stays open.
        assertNull(clickLauncher(R.id.alarm));
        assertTrue(panelShowing());

        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        shadowOf(mService.getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(mService.getPackageManager()).addIntentFilterForActivity(clock,
                new IntentFilter("android.intent.action.SHOW_ALARMS"));
        assertEquals("android.intent.action.SHOW_ALARMS", clickLauncher(R.id.alarm).getAction());
        assertFalse(panelShowing());
    }

    @Test
    public void calculatorIsAnInstalledPackageNamedCalcul() {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.calculator";
        // An installed package whose name contains calculator and that has a MAIN/LAUNCHER
        // activity is what startCalculator is expected to find and aim its intent at.
        shadowOf(mService.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "org.example.calculator.Main");
        shadowOf(mService.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mService.getPackageManager()).addIntentFilterForActivity(main, filter);

        Intent intent = AppUtil.startCalculator(mService);
        assertEquals(main, intent.getComponent());
    }

    private void setMemory(long total, double freeShare) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Here total is in kilobytes: availMem takes bytes, so the share is multiplied by 1024,
        // and the freed figure later divides each share by 1024 to get megabytes.
        info.availMem = (long) (total * freeShare) * 1024;
        shadowOf((ActivityManager) mService.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Collects the text of every show-toast broadcast in sending order, so tests can compare the
     * full list of reports.
     */
    private List<String> toasts() {
        List<String> contents = new ArrayList<String>();
        for (Intent intent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            if (HandySwipeService.ACTION_SHOW_TOAST.equals(intent.getAction())) {
                contents.add(intent.getStringExtra(HandySwipeService.TOAST_CONTENT));
            }
        }
        return contents;
    }

    @Test
    public void memoryBarCleansOtherAppsRunsDownAndUpAndReportsFreedMegabytes() throws Exception {
        long total = AppUtil.getMemoryTotal();
        assertTrue(total > 0);
        ActivityManager am = (ActivityManager) mService.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
        self.pkgList = new String[] { mService.getPackageName() };
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pkgList = new String[] { "com.example.other" };
        shadowOf(am).setProcesses(Arrays.asList(self, other));
        setMemory(total, 0.305);
        open();
        ProgressBar bar = (ProgressBar) mPanel.getToolView().findViewById(R.id.memory_bar);
        // The bar shows used memory as a percentage: 30.5% free gives 70, and 50.5% free later
        // gives 50.
        assertEquals(70, bar.getProgress());

        bar.performClick();
        // Two taps and then a wait, yet exactly one freed-memory report follows, so a second tap
        // during a clean gives no second report.
        bar.performClick();
        Thread.sleep(200);
        // The last package killed is the other app's, not this app's own.
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        setMemory(total, 0.505);
        AppDriver.idle();
        assertEquals(50, bar.getProgress());
        // Freed megabytes are free memory after the clean minus free memory before it, each
        // truncated to whole megabytes.
        long freed = ((long) (total * 0.505)) / 1024 - ((long) (total * 0.305)) / 1024;
        assertEquals(Arrays.asList(String.valueOf(freed)), toasts());

        bar.performClick();
        AppDriver.idle();
        // A third clean with free memory unchanged appends "-1" as its report.
        assertEquals(Arrays.asList(String.valueOf(freed), "-1"), toasts());
    }
}
