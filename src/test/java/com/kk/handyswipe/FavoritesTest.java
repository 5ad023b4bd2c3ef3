/*
 * Robolectric tests of the favourites page and of ChoseAppsActivity. Both use one string of
 * package names separated by semicolons, kept in the "key_shared_preferences_handy_swipe"
 * preferences file. Tests install apps through AppDriver and sometimes store a string. They then
 * read the page's cells, which show labels followed by an Edit cell, and check what the page or
 * the chooser writes back. cells() opens the panel afresh on every call, so tests call it again
 * after the panel has closed. The chooser fills its list from an AsyncTask. openChooser therefore
 * polls until an adapter appears, and the last test holds the task runnables so it can decide when
 * loading finishes.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.handyswipe.activity.ChoseAppsActivity;
import com.kk.handyswipe.service.HandySwipeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private HandySwipeService mService;

    @Before
    public void setUp() {
        mService = AppDriver.launch().get();
    }

    private static SharedPreferences prefs() {
        // This is a named MODE_MULTI_PROCESS file, not the default preferences that the contacts
        // tests use.
        return AppDriver.app().getSharedPreferences("key_shared_preferences_handy_swipe",
                Context.MODE_MULTI_PROCESS);
    }

    private static void store(String favourites) {
        prefs().edit().putString("key_chose_favor_apps", favourites).commit();
    }

    private static String stored() {
        return prefs().getString("key_chose_favor_apps", null);
    }

    private TextView[] cells() {
        View favorites = AppDriver.openPanel(mService).getFavorView();
        // Twelve cells are read: at most eleven favourites followed by Edit.
        TextView[] cells = new TextView[12];
        for (int i = 0; i < 12; i++) {
            cells[i] = AppDriver.cell(favorites, i);
        }
        return cells;
    }

    private static String text(TextView cell) {
        return cell.getText().toString();
    }

    private void closePanel() {
        mService.sendBroadcast(new Intent(HandySwipeService.ACTION_CLOSE_PANEL));
        AppDriver.advance(500);
    }

    @Test
    public void firstLoadKeepsInstalledDefaultsAndStoresThem() {
        // The apps are installed as Evernote then WhatsApp, yet the expected stored order is
        // WhatsApp then Evernote. With nothing stored, the first load keeps the installed defaults
        // in the page's own order and writes them back.
        AppDriver.installApp("com.evernote", "Evernote");
        AppDriver.installApp("com.whatsapp", "WhatsApp");
        TextView[] cells = cells();
        assertEquals("com.whatsapp;com.evernote", stored());
        assertEquals("WhatsApp", text(cells[0]));
        assertEquals("Evernote", text(cells[1]));
        assertEquals("Edit", text(cells[2]));
        // The top drawable holds the app icon, so it is non-null for an installed app.
        assertTrue(cells[0].getCompoundDrawables()[1] != null);
    }

    @Test
    public void storedFavouritesShowInOrderAndUninstalledOnesAreDropped() {
        AppDriver.installApp("org.example.a", "Alpha");
        AppDriver.installApp("org.example.b", "Beta");
        // org.example.gone is not installed, so it is dropped from the cells and also from the
        // rewritten preference.
        store("org.example.b;org.example.gone;org.example.a");
        TextView[] cells = cells();
        assertEquals("Beta", text(cells[0]));
        assertEquals("Alpha", text(cells[1]));
        assertEquals("Edit", text(cells[2]));
        assertEquals("org.example.b;org.example.a", stored());
    }

    @Test
    public void editTakesTheTwelfthCellWhenThereAreMoreThanEleven() {
        // Thirteen packages, org.example.appa to appm, labelled App 0 to App 12. Cells 0 to 10
        // show App 0 to App 10 and cell 11 is Edit, so App 11 and App 12 are not shown.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            String pkg = "org.example.app" + (char) ('a' + i);
            AppDriver.installApp(pkg, "App " + i);
            all.append(i == 0 ? "" : ";").append(pkg);
        }
        store(all.toString());
        TextView[] cells = cells();
        assertEquals("App 0", text(cells[0]));
        assertEquals("App 10", text(cells[10]));
        assertEquals("Edit", text(cells[11]));
    }

    @Test
    public void tapOnFavouriteLaunchesItAndClosesPanelAndEditOpensChooser() {
        ComponentName alpha = AppDriver.installApp("org.example.a", "Alpha");
        store("org.example.a");
        TextView[] cells = cells();
        cells[0].performClick();
        assertEquals(alpha, shadowOf(AppDriver.app()).getNextStartedActivity().getComponent());
        AppDriver.advance(500);
        assertFalse(AppDriver.controller(mService).isPanelShowing());

        // This opens a new panel after the close. Cell 1 follows the single favourite, so it is
        // the Edit cell, which starts the chooser.
        cells = cells();
        cells[1].performClick();
        assertEquals(ChoseAppsActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static ChoseAppsActivity openChooser() throws InterruptedException {
        ChoseAppsActivity chooser = Robolectric.buildActivity(ChoseAppsActivity.class).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.appList);
        // Polls at most 100 times, sleeping 20 ms and idling the looper each time (about 2 s). It
        // returns the chooser whether or not the adapter has appeared.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            AppDriver.idle();
        }
        return chooser;
    }

    private static ListView list(ChoseAppsActivity chooser) {
        return (ListView) chooser.findViewById(R.id.appList);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, int position) {
        // The position is passed as both the item position and the item id.
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void chooserListsFavouritesFirstThenByLabelAndDoneStoresTheChoice() throws Exception {
        AppDriver.installApp("org.example.c", "Charlie");
        AppDriver.installApp("org.example.a", "Alpha");
        AppDriver.installApp("org.example.b", "Bravo");
        store("org.example.c");
        TextView[] cells = cells();
        assertEquals("Charlie", text(cells[0]));

        ChoseAppsActivity chooser = openChooser();
        ListView list = list(chooser);
        ListAdapter adapter = list.getAdapter();
        // Stored favourites come first, checked, and the other apps follow by label: Alpha, then
        // Bravo.
        assertEquals("Charlie", text((TextView) row(list, 0).findViewById(R.id.appName)));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.mark)).isChecked());
        assertEquals("Alpha", text((TextView) row(list, 1).findViewById(R.id.appName)));
        assertEquals("Bravo", text((TextView) row(list, 2).findViewById(R.id.appName)));
        assertEquals(4, adapter.getCount());

        // Tapping row 0 unchecks Charlie and tapping row 2 checks Bravo, so Done stores only
        // org.example.b.
        tapRow(list, 0);
        tapRow(list, 2);
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.mark)).isChecked());
        chooser.findViewById(R.id.done).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("org.example.b", stored());

        closePanel();
        cells = cells();
        assertEquals("Bravo", text(cells[0]));
        assertEquals("Edit", text(cells[1]));
    }

    @Test
    public void chooserChecksNoMoreThanElevenAndCancelStoresNothing() throws Exception {
        // Twelve apps labelled App a to App l, so label order matches tap order. Row 10 is the
        // eleventh check and row 11 is refused.
        for (int i = 0; i < 12; i++) {
            AppDriver.installApp("org.example.app" + (char) ('a' + i), "App " + (char) ('a' + i));
        }
        ChoseAppsActivity chooser = openChooser();
        ListView list = list(chooser);
        for (int i = 0; i < 12; i++) {
            tapRow(list, i);
        }
        assertTrue(((CheckBox) row(list, 10).findViewById(R.id.mark)).isChecked());
        assertFalse(((CheckBox) row(list, 11).findViewById(R.id.mark)).isChecked());

        chooser.findViewById(R.id.cancel).performClick();
        assertTrue(chooser.isFinishing());
        // The favourites page was never opened in this test, so no defaults were written. A null
        // value therefore shows that Cancel stored nothing.
        assertNull(stored());
    }

    @Test
    public void chooserLoadsStyledLabelsAndSurvivesRotationOrLeavingBeforeItHasLoaded() {
        // A SpannableString label checks that labels which are not plain Strings still load as
        // text.
        AppDriver.installApp("org.example.a", new SpannableString("Alpha"));
        List<Runnable> loads = new ArrayList<Runnable>();
        // Each AsyncTask's runnable is collected into loads instead of running, so the test
        // decides when each load happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ChoseAppsActivity> chooser =
                Robolectric.buildActivity(ChoseAppsActivity.class).setup();
        // recreate builds a second activity with its own load at index 1. Only that load is run,
        // and the recreated chooser's list shows Alpha.
        chooser.recreate();
        loads.get(1).run();
        AppDriver.idle();
        ListView list = list(chooser.get());
        assertEquals("Alpha", text((TextView) row(list, 0).findViewById(R.id.appName)));

        ActivityController<ChoseAppsActivity> left =
                Robolectric.buildActivity(ChoseAppsActivity.class).setup();
        // The third chooser's load runs, but the activity is destroyed before idle delivers the
        // result. Its list is left with no adapter.
        loads.get(2).run();
        left.destroy();
        AppDriver.idle();
        assertNull(list(left.get()).getAdapter());
    }
}
