/*
 * Blends two packed ARGB colour ints channel by channel at the given fraction and returns the
 * result as a packed int.
 */
package com.kk.handyswipe.animation;

public class ArgbEvaluator implements TypeEvaluator{

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer)startValue;
        // Shifting and then masking isolates each 8-bit channel in the range 0 to 255.
        int startA = (startInt >>24)&0xFF;
        int startR = (startInt >>16)&0xFF;
        int startG = (startInt >>8)&0xFF;
        int startB = (startInt)&0xFF;
        int endInt = (Integer)endValue;
        int endA = (endInt >>24)&0xFF;
        int endR = (endInt >>16)&0xFF;
        int endG = (endInt >>8)&0xFF;
        int endB = (endInt)&0xFF;
        // Casting to int truncates, so blending alpha from 0 to 255 at 0.5 gives 127.
        return (int)((startA+(int)(fraction*(endA-startA)))<<24)     |
                (int)((startR+(int)(fraction*(endR-startR)))<<16)    |
                (int)((startG+(int)(fraction*(endG-startG)))<<8)     |
                (int)((startB+(int)(fraction*(endB-startB))));
    }
}
