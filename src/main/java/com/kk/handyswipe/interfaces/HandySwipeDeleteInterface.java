package com.kk.handyswipe.interfaces;

/**
 * A panel page whose cells can show delete buttons; a dismiss first hides them.
 */
public interface HandySwipeDeleteInterface {
    boolean isDeleteButtonShowing();

    void showDeleteButton();

    void hideDeleteButton();
}
