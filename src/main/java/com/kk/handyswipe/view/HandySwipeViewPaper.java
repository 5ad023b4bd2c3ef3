/*
 * ViewPager that takes a touch gesture away from its children once the finger has moved far enough
 * from where it went down.
 */
package com.kk.handyswipe.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HandySwipeViewPaper extends ViewPager {

    public HandySwipeViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float initialX;
    private float initialY;
    /**
     * Threshold in pixels, compared with the sum of the horizontal and vertical distances from the
     * down point.
     */
    private final float OFFSET_TOTAL = 20f;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initialX = ev.getX();
            initialY = ev.getY();

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = ev.getX();
            float currentY = ev.getY();
            float offsetX = Math.abs(initialX - currentX);
            float offsetY = Math.abs(initialY - currentY);
            final float total = offsetX + offsetY;
            // Movement in either direction counts: 12 px across plus 9 px down totals 21 and
            // intercepts, while 10 plus 9 gives 19 and does not.
            if (total >= OFFSET_TOTAL) {
                return true;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }
}
