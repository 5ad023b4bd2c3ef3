/*
 * Runs as a started foreground service that owns one HandySwipeManager, created lazily, and drives
 * its drag layout and panel through the callback methods it implements. Each start command tries
 * to go foreground, rebuilds the drag layout by closing and then opening it, and registers a
 * broadcast receiver. Broadcasts from other components, such as FavorView asking for the panel to
 * close, are routed to the manager through those same methods. On destroy it hides the panel,
 * closes the layout and unregisters the receiver.
 */
package com.kk.handyswipe.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.kk.handyswipe.HandySwipeManager;
import com.kk.handyswipe.interfaces.HandySwipeCallback;

public class HandySwipeService extends Service implements HandySwipeCallback {

    public static final String EXTRA_BOOT_COMPLETED = "extra_boot_completed";
    public static final String ACTION_RESTART_SWITCH = "com.kk.handyswipe.action_restart_switch";
    public static final String ACTION_OPEN_PANEL = "com.kk.handyswipe.action_open_panel";
    public static final String ACTION_CLOSE_PANEL = "com.kk.handyswipe.action_close_panel";
    public static final String ACTION_START_SWITCH = "com.kk.handyswipe.action_start_switch";
    public static final String ACTION_STOP_SWITCH = "com.kk.handyswipe.action_stop_switch";
    public static final String ACTION_SHOW_TOAST = "com.kk.handyswipe.actin_show_toast";
    public static final String TOAST_CONTENT = "toast_content";
    public static final String ACTION_REVEAL_DRAG_LAYOUT =
        "com.kk.handyswipe_action_reveal_drag_layout";

    /**
     * Id passed to startForeground to identify this service's ongoing notification.
     */
    private final int NOTIFICATION_FORGROUND_ID = 271849286;
    /**
     * Created on first open or restart, with this service as both context and callback; close,
     * panel and toast calls do nothing while it is null.
     */
    private HandySwipeManager mManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getBooleanExtra(EXTRA_BOOT_COMPLETED, false);
        }
        // A failure to go foreground is swallowed, so the service still sets up its layout and
        // receiver.
        try {
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(NOTIFICATION_FORGROUND_ID, notification);
        } catch (Exception e) {

        }

        // Close runs before open, so each start command rebuilds the layout; on the first start
        // mManager is null, so the close does nothing and the open creates the manager.
        restartSwitchWindow();
        // ACTION_OPEN_PANEL, ACTION_START_SWITCH and ACTION_STOP_SWITCH are not added here, so
        // broadcasts carrying them never reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RESTART_SWITCH);
        intentFilter.addAction(ACTION_CLOSE_PANEL);
        intentFilter.addAction(ACTION_SHOW_TOAST);
        intentFilter.addAction(ACTION_REVEAL_DRAG_LAYOUT);
        registerReceiver(mBroadcastReceiver, intentFilter);
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void restartSwitchWindow() {
        closeDragLayout();
        openDragLayout();
    }

    /**
     * Unlike restartSwitchWindow, this hands the restart to the manager itself and creates the
     * manager first if needed; it runs for ACTION_RESTART_SWITCH broadcasts.
     */
    private void restartDragLayout() {
        if (mManager == null) {
            mManager = new HandySwipeManager(this, this);
        }
        mManager.restartDragLayout();
    }

    @Override
    public void openDragLayout() {
        if (mManager == null) {
            mManager = new HandySwipeManager(this, this);
        }
        mManager.openDragLayout();
    }

    @Override
    public void closeDragLayout() {
        if (mManager != null) {
            try {
                mManager.closeDragLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closePanel() {
        if (mManager != null) {
            try {
                mManager.hidePanel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Null or empty text is dropped, as is any toast requested before the manager exists.
     */
    @Override
    public void showToast(String content) {
        if (mManager != null) {
            if (content != null && !content.isEmpty()) {
                mManager.showToast(content);
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel is hidden before the layout is closed; exceptions from either are printed
        // rather than thrown, so unregistering still runs.
        closePanel();
        closeDragLayout();
        // unregisterReceiver throws if the receiver was never registered, for example when no
        // start command arrived; that exception is ignored.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For ACTION_SHOW_TOAST the text comes from the TOAST_CONTENT extra.
            String action = intent.getAction();
            if (action.equals(ACTION_RESTART_SWITCH)) {
                restartDragLayout();
            } else if (action.equals(ACTION_CLOSE_PANEL)) {
                closePanel();
            } else if (action.equals(ACTION_SHOW_TOAST)) {
                String content = intent.getStringExtra(TOAST_CONTENT);
                showToast(content);
            } else if (action.equals(ACTION_REVEAL_DRAG_LAYOUT)) {

            }
        }
    };


}
