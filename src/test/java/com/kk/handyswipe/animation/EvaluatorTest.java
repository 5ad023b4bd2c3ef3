/*
 * Unit tests for the animation evaluators: the ARGB evaluator blends each channel on its own, and
 * the float evaluator interpolates linearly.
 */
package com.kk.handyswipe.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EvaluatorTest {

    @Test
    public void argbBlendsEachChannelOnItsOwn() {
        // Halfway between the two colours, blue goes from 0x80 to 0 giving 64, red from 0 to 0xFF
        // giving 127, and alpha stays 0xFF.
        int blended = (Integer) new ArgbEvaluator().evaluate(0.5f, 0xFF000080, 0xFFFF0000);
        assertEquals(0xFF, blended >>> 24);
        assertEquals(127, (blended >> 16) & 0xFF);
        assertEquals(0, (blended >> 8) & 0xFF);
        assertEquals(64, blended & 0xFF);
        assertEquals(0xC0FFFFFF, new ArgbEvaluator().evaluate(0.25f, 0xFFFFFFFF, 0x00FFFFFF));
    }

    @Test
    public void floatBlendsLinearly() {
        // 2 + 0.25 × (6 − 2) = 3.
        assertEquals(3f, new FloatEvaluator().evaluate(0.25f, 2, 6), 0f);
    }
}
