/*
 * Wraps one HandySwipeWindowController and forwards drag-layout, toast and panel requests to it.
 * Either constructor creates it, and the callback, when given, is handed to it at creation.
 * destory releases the controller and nulls the field, so any later call on this manager throws
 * NullPointerException.
 */
package com.kk.handyswipe;

import android.content.Context;

import com.kk.handyswipe.interfaces.HandySwipeCallback;

public class HandySwipeManager {
    private Context mContext;
    private HandySwipeWindowController mHandySwipeWindowController;
    private HandySwipeCallback mCallback;

    public HandySwipeManager(Context context) {
        mContext = context;
        mHandySwipeWindowController = new HandySwipeWindowController(mContext);
    }

    public HandySwipeManager(Context context, HandySwipeCallback mCallback) {
        this.mContext = context;
        this.mCallback = mCallback;
        init();
    }

    public void openDragLayout() {
        getSwitchGestureView().showDragLayout();
    }
    
    public void closeDragLayout() {
        getSwitchGestureView().hideDragLayout();
    }
    
    public void restartDragLayout(){    
        getSwitchGestureView().restartDragLayout();
    }
    
    public void showPanel() {
        isPanelShowing();
    }
    
    public void hidePanel() {
        // Hides only when the controller reports the panel as showing. Any exception thrown while
        // hiding is swallowed, so callers are never interrupted.
        if (isPanelShowing()) {
            try {
                mHandySwipeWindowController.hidePanel();
            } catch (Exception ignore) {

            }
        }
    }


    public void revealDragLayout(int height){
        getSwitchGestureView().revealDragLayout(height);
    }
    
    public void showToast(String text){
        getSwitchGestureView().showToastLayout(text);
    }

    public boolean isPanelShowing() {
        return mHandySwipeWindowController.isPanelShowing();
    }

    private void init() {
        mHandySwipeWindowController = new HandySwipeWindowController(mContext, mCallback);
    }

    /**
     * Returns the live controller, or null once destory has run.
     */
    public HandySwipeWindowController getSwitchGestureView() {
        return mHandySwipeWindowController;
    }

    public void destory() {
        mHandySwipeWindowController.destory();
        mHandySwipeWindowController = null;
    }
    
}
