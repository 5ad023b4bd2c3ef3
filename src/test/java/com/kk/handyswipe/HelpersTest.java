/*
 * Robolectric tests of two helpers: PanelActiivity, which is driven by its static
 * whichStartActivity field, and HandySwipeConfiguration, which reads preferences and display size.
 * runPanelActivity sets the field and builds the activity. It checks that the activity finished,
 * reset the field to 0 and broadcast ACTION_CLOSE_PANEL, then returns the intent the activity
 * started. The configuration test changes qualifiers on one instance to check orientation and
 * overlay width.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.kk.handyswipe.activity.PanelActiivity;
import com.kk.handyswipe.service.HandySwipeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static Intent runPanelActivity(int which) {
        // The field is static and is read during setup, so it must be set before the activity is
        // built.
        PanelActiivity.whichStartActivity = which;
        PanelActiivity activity = Robolectric.buildActivity(PanelActiivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, PanelActiivity.whichStartActivity);
        List<Intent> broadcasts = shadowOf(AppDriver.app()).getBroadcastIntents();
        // Only the last broadcast is checked. Clearing the list afterwards means the next call
        // sees just its own broadcast.
        assertEquals(HandySwipeService.ACTION_CLOSE_PANEL, broadcasts.get(broadcasts.size() - 1).getAction());
        broadcasts.clear();
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void panelActivityStartsQuickActionAndClosesPanel() {
        ShadowPackageManager pm = shadowOf(AppDriver.app().getPackageManager());
        // A fake clock activity with a SHOW_ALARMS filter gives the alarm intent a target to
        // resolve to.
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        pm.addActivityIfNotPresent(clock);
        pm.addIntentFilterForActivity(clock, new IntentFilter("android.intent.action.SHOW_ALARMS"));
        // The calculator is installed as a package with a launchable main activity.
        // startCalculator is expected to start that exact component.
        PackageInfo calculator = new PackageInfo();
        calculator.packageName = "org.example.calculator";
        pm.installPackage(calculator);
        ComponentName calculatorMain = AppDriver.installApp(calculator.packageName, "Calculator");

        assertEquals(Intent.ACTION_DIAL, runPanelActivity(PanelActiivity.startPhoneCall).getAction());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                runPanelActivity(PanelActiivity.startCamera).getAction());
        assertEquals("android.intent.action.SHOW_ALARMS", runPanelActivity(PanelActiivity.startAlarm).getAction());
        assertEquals(calculatorMain, runPanelActivity(PanelActiivity.startCalculator).getComponent());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, runPanelActivity(PanelActiivity.startAirPlane).getAction());
    }

    @Test
    public void configurationReadsPrefsAndSizesTheOverlay() {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putInt("drag_handle_location_new", 2).commit();
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-mdpi");
        HandySwipeConfiguration configuration = new HandySwipeConfiguration(AppDriver.app());
        assertEquals(2, configuration.mLocation);
        assertEquals(0xffffffff, configuration.ThemeColor);
        assertEquals(1920, configuration.getCurrentDisplayWidth());
        assertEquals(1080, configuration.getCurrentDisplayHeight());
        assertTrue(configuration.isLandscape());
        // On the wide 1920×1080 screen the overlay width is 1267, which is wider than the screen
        // height.
        assertEquals(1267, configuration.getCurrentOverlayWidth());

        // The same instance gives new results after the qualifiers change, so display size is read
        // at call time. On 1200×1000 the overlay width equals the height.
        RuntimeEnvironment.setQualifiers("w1200dp-h1000dp-mdpi");
        assertEquals(1000, configuration.getCurrentOverlayWidth());

        // An 800×800 screen does not count as landscape, and its overlay width equals the width.
        RuntimeEnvironment.setQualifiers("w800dp-h800dp-mdpi");
        assertFalse(configuration.isLandscape());
        assertEquals(800, configuration.getCurrentOverlayWidth());
    }
}
