package com.kk.handyswipe.animation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that, below API 21, clips its target child to the reveal circle while a reveal
 * runs.
 */
public class RevealFrameLayout extends FrameLayout {
    private final Path mRevealPath = new Path();
    private View mTarget;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private boolean mClipOutlines;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public void setTarget(View target, float centerX, float centerY) {
        mTarget = target;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public void setRevealRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setClipOutlines(boolean clip) {
        mClipOutlines = clip;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!mClipOutlines || child != mTarget) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int state = canvas.save();
        mRevealPath.reset();
        mRevealPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        canvas.clipPath(mRevealPath);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(state);
        return result;
    }
}
