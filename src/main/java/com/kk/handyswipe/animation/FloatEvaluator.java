/*
 * Interpolates linearly as floats, so fraction 0.25 from 0 to 8 gives 2.
 */
package com.kk.handyswipe.animation;

public class FloatEvaluator implements TypeEvaluator<Number>{
    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat+fraction*(endValue.floatValue()-startFloat);
    }
}
