package com.kk.handyswipe.interfaces;

/**
 * What the window controller asks of the component that owns it.
 */
public interface HandySwipeCallback {
    void openDragLayout();

    void closeDragLayout();

    void closePanel();

    void showToast(String content);
}
