package com.kk.handyswipe.animation;

    /**
     * An interface for objects that evaluate custom types.
     */
    public interface TypeEvaluator<T> {

        /**
         * This function returns the result of interpolating the start and end values, with
         * <code>fraction</code> representing the proportion between the start and end values.
         *
         * @param fraction   The fraction from the starting to the ending values
         * @param startValue The start value.
         * @param endValue   The end value.
         * @return An interpolation between the start and end values, given the
         *         <code>fraction</code> parameter.
         */
        public T evaluate(float fraction, T startValue, T endValue);
    }
