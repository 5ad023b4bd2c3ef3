/*
 * Robolectric tests for the recent-apps view. setUp installs two apps and gives the shadow
 * ActivityManager three recent tasks; the middle task names a package that was never installed. It
 * then builds a RecentView over those tasks. The tests read cells and delete buttons through
 * AppDriver and check three things: only resolvable tasks are listed, with no gaps; a tap
 * relaunches the app and broadcasts the close-panel action; and a delete kills the package and
 * reloads the list.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.handyswipe.service.HandySwipeService;
import com.kk.handyswipe.view.RecentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentViewTest {
    private RecentView mRecent;
    private ComponentName mMail;
    private ComponentName mMaps;

    /**
     * Builds a recent-task entry whose base intent is a MAIN intent aimed at the given component,
     * which is the component the view later relaunches.
     */
    private static ActivityManager.RecentTaskInfo task(ComponentName component) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
        return info;
    }

    @Before
    public void setUp() {
        mMail = AppDriver.installApp("org.example.mail", "Mail");
        mMaps = AppDriver.installApp("org.example.maps", "Maps");
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
        tasks.add(task(mMail));
        // This package is never installed, so the entry cannot be resolved; the first test expects
        // it to be dropped, with Maps moving up to cell 1.
        tasks.add(task(new ComponentName("org.example.gone", "org.example.gone.Main")));
        tasks.add(task(mMaps));
        ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setRecentTasks(tasks);
        mRecent = new RecentView(AppDriver.app());
        // The cells are read right after this call, so the tests depend on it loading the tasks
        // set just above.
        mRecent.checkIsNeedUpdate();
    }

    private TextView cell(int index) {
        return AppDriver.cell(mRecent, index);
    }

    private View deleteButton(int index) {
        return AppDriver.deleteButton(mRecent, index);
    }

    @Test
    public void showsResolvableTasksWithoutGapsAndTapRelaunchesAndClosesPanel() {
        assertEquals("Mail", cell(0).getText().toString());
        assertEquals("Maps", cell(1).getText().toString());
        // Three tasks give only two shown apps, so the third cell stays empty instead of holding
        // the unresolved entry.
        assertEquals("", cell(2).getText().toString());

        cell(1).performClick();
        Intent relaunch = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(mMaps, relaunch.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        List<Intent> broadcasts = shadowOf(AppDriver.app()).getBroadcastIntents();
        assertEquals(HandySwipeService.ACTION_CLOSE_PANEL, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void longPressShowsDeleteButtonsOfShownCellsAndDeleteKillsPackageAndReloads() {
        cell(0).performLongClick();
        assertEquals(true, mRecent.isDeleteButtonShowing());
        assertEquals(View.VISIBLE, deleteButton(0).getVisibility());
        assertEquals(View.VISIBLE, deleteButton(1).getVisibility());
        assertEquals(View.GONE, deleteButton(2).getVisibility());

        deleteButton(1).performClick();
        ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow only records which package was killed and leaves the recent-task list as it
        // was, so the reload below still shows Maps in cell 1.
        assertEquals("org.example.maps", shadowOf(am).getBackgroundPackage());
        assertEquals(false, mRecent.isDeleteButtonShowing());
        assertEquals(View.GONE, deleteButton(0).getVisibility());
        assertEquals("Mail", cell(0).getText().toString());
        assertEquals("Maps", cell(1).getText().toString());
    }
}
