package com.kk.handyswipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the share of memory in use; a tap on it cleans memory.
 */
public class MemoryProgressBar extends ProgressBar {

    public MemoryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
