package com.kk.handyswipe.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import com.kk.handyswipe.animation.view.RevealFrameLayout;

/**
 * Circular reveal: the platform's from API 21, below that a clip radius animated on the view's
 * parent RevealFrameLayout.
 */
public class ViewAnimationUtils {

    public static SupportAnimator createCircularReveal(View view, int x, int y,
            float startRadius, float endRadius) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(
                    view, x, y, startRadius, endRadius));
        }
        final RevealFrameLayout parent = (RevealFrameLayout) view.getParent();
        parent.setTarget(view, x, y);
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                parent.setRevealRadius((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setClipOutlines(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.setClipOutlines(false);
            }
        });
        return new SupportAnimator(animator);
    }
}
