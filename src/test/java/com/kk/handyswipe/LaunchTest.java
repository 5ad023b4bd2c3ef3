/*
 * Checks the first launch: building SettingsActivity stores ",left,right" as the trigger sides and
 * shows two preferences. Starting the service then adds four strips, two of them on the left.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;

import com.kk.handyswipe.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchStoresBothSidesShowsSettingsAndPutsFourStrips() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(",left,right", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("trigger_area_position", null));
        assertEquals(2, settings.getPreferenceScreen().getPreferenceCount());
        assertEquals(2, settings.getListView().getAdapter().getCount());

        AppDriver.startService();
        List<View> strips = AppDriver.strips();
        // Two sides give four strips, two per side, as the left count confirms.
        assertEquals(4, strips.size());
        int left = 0;
        for (View strip : strips) {
            if (AppDriver.horizontalGravity(strip) == Gravity.LEFT) {
                left++;
            }
        }
        assertEquals(2, left);
    }
}
