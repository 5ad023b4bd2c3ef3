/*
 * Robolectric tests of the swipe panel window. They cover opening it by swiping a strip, switching
 * pages by tab or swipe, and closing it by outside touch, back key or broadcast, plus the toast
 * and restart broadcasts. setUp stores a yellow background before launching the service, so the
 * panel built later uses it. panelWindow finds the RevealFrameLayout among AppDriver's windows and
 * returns null once it has been removed. panel reads the controller's private mPanelView by
 * reflection. Tests advance the clock, usually 500 ms, so that hide animations finish and the
 * window is removed before they assert.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.handyswipe.animation.view.RevealFrameLayout;
import com.kk.handyswipe.service.HandySwipeService;
import com.kk.handyswipe.view.HandySwipeViewPaper;
import com.kk.handyswipe.view.ViewPagerIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private HandySwipeService mService;
    private HandySwipeWindowController mController;

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putInt("pre_background_color", Color.YELLOW).commit();
        mService = AppDriver.launch().get();
        mController = AppDriver.controller(mService);
    }

    static RevealFrameLayout panelWindow() {
        for (View view : AppDriver.windows()) {
            if (view instanceof RevealFrameLayout) {
                return (RevealFrameLayout) view;
            }
        }
        return null;
    }

    private HandySwipePanelController panel() {
        return ReflectionHelpers.getField(mController, "mPanelView");
    }

    private TextView favoriteCell0() {
        return (TextView) panel().getFavorView().findViewById(R.id.text_view_0);
    }

    private void openFromRight() {
        AppDriver.openPanel(mService);
    }

    @Test
    public void swipeOfEightyPixelsOpensPanelOnStripSideAndLoadsOtherPagesAfterReveal() {
        // A 79 px swipe opens nothing, and 80 px opens the panel on the side of the strip that was
        // swiped.
        AppDriver.swipe(AppDriver.strip(Gravity.LEFT), 79);
        assertFalse(mController.isPanelShowing());
        assertNull(panelWindow());

        AppDriver.swipe(AppDriver.strip(Gravity.LEFT), 80);
        assertTrue(mController.isPanelShowing());
        RevealFrameLayout window = panelWindow();
        assertEquals(Gravity.LEFT, AppDriver.horizontalGravity(window));
        GradientDrawable background = (GradientDrawable) panel().getBackground();
        assertEquals(Color.YELLOW, background.getColor().getDefaultColor());
        // Cell 0 stays empty until the reveal has run. After 500 ms the favourites page loads, and
        // with no favourites cell 0 shows Edit.
        assertEquals("", favoriteCell0().getText().toString());

        AppDriver.advance(500);
        assertEquals("Edit", favoriteCell0().getText().toString());
    }

    @Test
    public void tabTapAndPagerSwipeChangePageAndSendOpenEvent() {
        openFromRight();
        assertEquals(Gravity.RIGHT, AppDriver.horizontalGravity(panelWindow()));
        ViewPagerIndicator indicator = (ViewPagerIndicator) panel().findViewById(R.id.id_indicator);
        HandySwipeViewPaper pager = (HandySwipeViewPaper) panel().findViewById(R.id.viewpager);
        // There are three tabs, and index 2 is Contacts.
        assertEquals(3, indicator.getChildCount());
        assertEquals("Contacts", ((TextView) indicator.getChildAt(2)).getText().toString());

        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());
        // Switching page logs an event whose message ends with the page label, under the
        // MobclickAgent tag.
        assertTrue(logged("open_interact"));

        int width = pager.getWidth();
        assertTrue(width > 0);
        // A rightward drag: down at x = 20, ten moves of width/15 each ending at 20 + 2·width/3,
        // then up at that point. For a width of 900 the steps are 60 px and the drag ends at 620.
        // Dragging right moves the pager from page 2 to page 1.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    20 + i * width / 15f, 50, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP,
                20 + width * 2 / 3f, 50, 0));
        AppDriver.advance(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(logged("open_favorite"));
    }

    private static boolean logged(String label) {
        // A match needs the message to end with a space followed by the label.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.endsWith(" " + label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void touchOutsideOrBackClosesAndFirstDismissOnlyHidesDeleteButtons() {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putString("key_interact_contact_phone_number", "5550101").commit();
        openFromRight();
        long now = SystemClock.uptimeMillis();
        // A touch at (-20, -20) lies outside the panel. isPanelShowing turns false at once, and
        // the window is removed only after the 500 ms hide.
        panelWindow().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -20, -20, 0));
        assertFalse(mController.isPanelShowing());
        AppDriver.advance(500);
        assertNull(panelWindow());

        openFromRight();
        ViewPagerIndicator indicator = (ViewPagerIndicator) panel().findViewById(R.id.id_indicator);
        indicator.getChildAt(2).performClick();
        View contacts = panel().getInteractView();
        contacts.findViewById(R.id.text_view_0).performLongClick();
        View delete = contacts.findViewById(R.id.delete_btn_0);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // While delete buttons are visible, the first back press only hides them and the panel
        // stays open.
        panelWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panelWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, delete.getVisibility());
        assertTrue(mController.isPanelShowing());

        // After a 300 ms wait, a back key down alone closes the panel.
        AppDriver.advance(300);
        panelWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(mController.isPanelShowing());
        AppDriver.advance(500);
        assertNull(panelWindow());
    }

    @Test
    public void closePanelBroadcastClosesOpenPanel() {
        openFromRight();
        mService.sendBroadcast(new Intent(HandySwipeService.ACTION_CLOSE_PANEL));
        AppDriver.advance(500);
        assertFalse(mController.isPanelShowing());
        assertNull(panelWindow());
    }

    @Test
    public void swipeDuringHideAnimationReopensPanelThatStays() {
        openFromRight();
        // Back starts the hide, and reopening during that animation keeps the same window attached
        // with alpha restored to 1.
        panelWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(mController.isPanelShowing());
        openFromRight();
        assertTrue(mController.isPanelShowing());
        RevealFrameLayout window = panelWindow();
        assertTrue(window.isAttachedToWindow());
        assertEquals(1.0f, panel().getAlpha(), 0f);

        // The reopened panel still closes normally, and its window is detached.
        mService.sendBroadcast(new Intent(HandySwipeService.ACTION_CLOSE_PANEL));
        AppDriver.advance(500);
        assertFalse(window.isAttachedToWindow());
    }

    private TextView toastWindow() {
        for (View view : AppDriver.windows()) {
            if (view.getId() == R.id.toast_textview) {
                return (TextView) view;
            }
        }
        return null;
    }

    private void sendToast(String content) {
        Intent intent = new Intent(HandySwipeService.ACTION_SHOW_TOAST);
        if (content != null) {
            intent.putExtra(HandySwipeService.TOAST_CONTENT, content);
        }
        mService.sendBroadcast(intent);
        AppDriver.idle();
    }

    @Test
    public void toastBroadcastShowsMemoryMessageForTwoSeconds() {
        // "-1" gives the already-at-best message, and a number gives the freed-memory text. Both
        // show in the window with id toast_textview.
        sendToast("-1");
        assertEquals("Memory is already at its best", toastWindow().getText().toString());
        sendToast("35");
        assertEquals("35 MB of memory freed", toastWindow().getText().toString());
        // The toast is still shown at 1.9 s and gone by 2.1 s.
        AppDriver.advance(1900);
        assertTrue(toastWindow() != null);
        AppDriver.advance(200);
        assertNull(toastWindow());

        // Empty or absent content shows no toast.
        sendToast("");
        sendToast(null);
        assertNull(toastWindow());
    }

    @Test
    public void restartBroadcastRebuildsStripsFromSavedSides() {
        // ",right" uses the same leading-comma format that first launch stores. The restart
        // rebuilds only two strips, both on the right.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putString("trigger_area_position", ",right").commit();
        mService.sendBroadcast(new Intent(HandySwipeService.ACTION_RESTART_SWITCH));
        AppDriver.idle();
        List<View> strips = AppDriver.strips();
        assertEquals(2, strips.size());
        for (View strip : strips) {
            assertEquals(Gravity.RIGHT, AppDriver.horizontalGravity(strip));
        }
    }
}
