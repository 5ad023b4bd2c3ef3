/*
 * ImageView whose background follows its selected state and shows a pressed background during a
 * touch. Each of the three backgrounds is loaded from resources on first use and then cached in
 * its field; up, cancel and outside events restore the background that matches mIsSelected.
 */
package com.kk.handyswipe.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.kk.handyswipe.R;

public class IconImageView extends ImageView {
    private Drawable mSelectedDrawable;
    private Drawable mUnSelectedDrawable;
    private boolean mIsSelected;
    private Drawable mPressedDrawable;
    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mIsSelected = selected;
        setBackground(selected);
    }

    /**
     * Overload taking a boolean; calls with a Drawable go to View's own setBackground.
     */
    private void setBackground(boolean isSelected) {
        if (isSelected) {
            if (mSelectedDrawable == null) {
                mSelectedDrawable = getResources().getDrawable(R.drawable.icon_background_on);
            }
            setBackground(mSelectedDrawable);
        } else {
            if (mUnSelectedDrawable == null) {
                mUnSelectedDrawable = getResources().getDrawable(R.drawable.icon_background_off);
            }
            setBackground(mUnSelectedDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swaps the background and still passes the event to ImageView, so clicks behave as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mPressedDrawable == null) {
                mPressedDrawable = getResources().getDrawable(R.drawable.icon_background_pressed);
            } 
            setBackgroundDrawable(mPressedDrawable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setBackground(mIsSelected);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
            || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            setBackground(mIsSelected);
        }
        return super.onTouchEvent(event);
    }
}
