/*
 * Re-exports the generated R.styleable arrays of three custom views, so view code refers to them
 * from one class.
 */
package com.ralvanix.boost.clean.save.antivirus.monster;

import com.clean.junk.cleaner.fast.master.R;

/**
 * Styleable arrays of the custom views. The views read them by position, so the attrs of each
 * declare-styleable are ordered as the views expect (see res/values/attrs_app.xml).
 */
public class StyleAttrs {

    /**
     * The numbers noted below are positions within each array, which is the index TypedArray reads
     * take.
     */
    public static class ProgressStyleables {
        /** 0 thumb colour, 1 track colour. */
        public static final int[] SwitchButton = R.styleable.SwitchButton;
        /** 0 background colour, 1 progress colour, 2 tick colour, 3 label size. */
        public static final int[] TemperatureView = R.styleable.TemperatureView;
        /** 0 ring width, 1 colour, 2 inner radius. */
        public static final int[] ExcessiveView = R.styleable.ExcessiveView;
    }
}
