/*
 * Stand-in for MPAndroidChart's chart Description (the chart library is not served here).
 */
package com.github.mikephil.charting.components;

public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
