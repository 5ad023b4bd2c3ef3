package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.kk.handyswipe.activity.SettingsActivity;
import com.kk.handyswipe.service.HandySwipeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does and reads what it puts on screen. */
public class AppDriver {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the launcher activity, then runs the service it asked to start. */
    public static ServiceController<HandySwipeService> launch() {
        Robolectric.buildActivity(SettingsActivity.class).setup();
        return startService();
    }

    /** Runs the service the app was last asked to start. */
    public static ServiceController<HandySwipeService> startService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(HandySwipeService.class.getName(), intent.getComponent().getClassName());
        ServiceController<HandySwipeService> service = Robolectric.buildService(HandySwipeService.class, intent);
        service.create().startCommand(0, 1);
        idle();
        return service;
    }

    public static HandySwipeWindowController controller(HandySwipeService service) {
        HandySwipeManager manager = ReflectionHelpers.getField(service, "mManager");
        return manager.getSwitchGestureView();
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        return shadow.getViews();
    }

    /** The trigger strips on screen: plain FrameLayout windows. */
    public static List<View> strips() {
        List<View> strips = new ArrayList<View>();
        for (View view : windows()) {
            if (view.getClass() == FrameLayout.class) {
                strips.add(view);
            }
        }
        return strips;
    }

    public static int horizontalGravity(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).gravity
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    public static void swipe(View strip, float distance) {
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 500, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE,
                5 + distance, 500, 0));
    }

    public static View strip(int gravity) {
        for (View strip : strips()) {
            if (horizontalGravity(strip) == gravity) {
                return strip;
            }
        }
        throw new AssertionError("no strip at gravity " + gravity);
    }

    /** Swipes the right strip, lets the reveal run, and returns the panel. */
    public static HandySwipePanelController openPanel(HandySwipeService service) {
        swipe(strip(Gravity.RIGHT), 80);
        advance(500);
        return ReflectionHelpers.getField(controller(service), "mPanelView");
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Installs a package with one launcher activity of the given label. */
    public static ComponentName installApp(String pkg, CharSequence label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(main);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return main;
    }

    /** Cell N of a page built on grid_layout. */
    public static TextView cell(View page, int index) {
        return (TextView) page.findViewById(id("text_view_" + index));
    }

    public static View deleteButton(View page, int index) {
        return page.findViewById(id("delete_btn_" + index));
    }

    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
