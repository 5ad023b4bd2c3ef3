/*
 * Robolectric tests for the settings screen and how it affects the running service, whose edge
 * strips are counted through AppDriver. Each test starts from a set-up activity and a started
 * service. Tapping a list row either toggles the enable preference or opens the trigger-side
 * dialog, and both ask the service to stop, so assertServiceStopped must come next to destroy it.
 * The dialog previews the checked sides as strips; OK stores them in the trigger_area_position
 * preference and cancel leaves that preference as it was. Starting the service again shows strips
 * for whatever sides are stored.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.kk.handyswipe.activity.SettingsActivity;
import com.kk.handyswipe.service.HandySwipeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity mSettings;
    private ServiceController<HandySwipeService> mService;

    @Before
    public void setUp() {
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mService = AppDriver.startService();
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row view from the adapter and passes it to performItemClick, using the
        // position as the row id too, so the list's item-click listener runs as on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The service was asked to stop: the system destroys it. */
    private void assertServiceStopped() {
        Intent stopped = shadowOf(AppDriver.app()).getNextStoppedService();
        assertEquals(HandySwipeService.class.getName(), stopped.getComponent().getClassName());
        // The shadow only records the stop request, so the controller is destroyed here; the strip
        // counts that follow depend on this teardown.
        mService.destroy();
    }

    @Test
    public void enableSwitchStopsAndStartsServiceAndItsStrips() {
        // With both sides stored the service shows four strips, two per side; the right-only case
        // later shows two.
        assertEquals(4, AppDriver.strips().size());
        tapRow(mSettings.getListView(), 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mSettings)
                .getBoolean("pre_handy_swipe_enable", true));
        assertServiceStopped();
        assertEquals(0, AppDriver.strips().size());

        tapRow(mSettings.getListView(), 0);
        AppDriver.startService();
        assertEquals(4, AppDriver.strips().size());
    }

    private AlertDialog openTriggerDialog() {
        tapRow(mSettings.getListView(), 1);
        assertServiceStopped();
        // The dialog is looked up only after the clock moves on, so it is expected to open after a
        // delay rather than at once.
        AppDriver.advance(150);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void triggerDialogPreviewsCheckedSidesAndOkStoresThemAndRestartsService() {
        AlertDialog dialog = openTriggerDialog();
        ListView sides = dialog.getListView();
        assertTrue(sides.isItemChecked(0));
        assertTrue(sides.isItemChecked(1));
        assertEquals(4, AppDriver.strips().size());
        for (View strip : AppDriver.strips()) {
            // While the dialog is open the strips are a gray preview; after a restart they have no
            // background at all.
            assertEquals(Color.GRAY, ((ColorDrawable) strip.getBackground()).getColor());
        }

        tapRow(sides, 0);
        assertEquals(2, AppDriver.strips().size());
        // Unchecking the left side drops its two strips, so the first strip left is a right one.
        assertEquals(Gravity.RIGHT, AppDriver.horizontalGravity(AppDriver.strips().get(0)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        String stored = PreferenceManager.getDefaultSharedPreferences(mSettings)
                .getString("trigger_area_position", null);
        assertFalse(stored.contains("left"));
        assertTrue(stored.contains("right"));
        // Confirming removes the preview strips; none show until the service is started again.
        assertEquals(0, AppDriver.strips().size());

        AppDriver.startService();
        assertEquals(2, AppDriver.strips().size());
        for (View strip : AppDriver.strips()) {
            assertEquals(Gravity.RIGHT, AppDriver.horizontalGravity(strip));
            assertTrue(strip.getBackground() == null);
        }
    }

    @Test
    public void triggerDialogCancelRestartsServiceWithoutStoring() {
        AlertDialog dialog = openTriggerDialog();
        tapRow(dialog.getListView(), 1);
        assertEquals(Gravity.LEFT, AppDriver.horizontalGravity(AppDriver.strips().get(0)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        // Stored sides are a comma-led list of side names, and the default both-sides value
        // survives a cancel unchanged.
        assertEquals(",left,right", PreferenceManager.getDefaultSharedPreferences(mSettings)
                .getString("trigger_area_position", null));

        AppDriver.startService();
        assertEquals(4, AppDriver.strips().size());
    }

    @Test
    public void withNoSavedSidesServiceShowsNoStripsAndDialogChecksNone() {
        PreferenceManager.getDefaultSharedPreferences(mSettings).edit()
                .remove("trigger_area_position").commit();
        // The restart broadcast makes the service rebuild its strips from the now-missing
        // preference, which yields none.
        mService.get().sendBroadcast(new Intent(HandySwipeService.ACTION_RESTART_SWITCH));
        AppDriver.idle();
        assertEquals(0, AppDriver.strips().size());

        AlertDialog dialog = openTriggerDialog();
        assertFalse(dialog.getListView().isItemChecked(0));
        assertFalse(dialog.getListView().isItemChecked(1));
        tapRow(dialog.getListView(), 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Checking only the right side from an empty start stores just that one side.
        assertEquals(",right", PreferenceManager.getDefaultSharedPreferences(mSettings)
                .getString("trigger_area_position", null));
    }
}
