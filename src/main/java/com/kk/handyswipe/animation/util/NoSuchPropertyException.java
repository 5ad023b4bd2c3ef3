/*
 * An unchecked exception that only forwards its message to RuntimeException.
 */
package com.kk.handyswipe.animation.util;

public class NoSuchPropertyException  extends RuntimeException {

    public NoSuchPropertyException(String s) {
        super(s);
    }
}
