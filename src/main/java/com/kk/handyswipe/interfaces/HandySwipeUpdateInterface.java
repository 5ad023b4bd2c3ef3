package com.kk.handyswipe.interfaces;

/**
 * A panel page that loads its content when it is about to be seen.
 */
public interface HandySwipeUpdateInterface {
    void checkIsNeedUpdate();
}
