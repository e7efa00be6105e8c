/*
 * Stand-in for MPAndroidChart's chart Legend (the chart library is not served here).
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
