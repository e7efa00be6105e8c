/*
 * Stand-in for MPAndroidChart's ViewPortHandler (the chart library is not served here): the
 * stand-in chart never zooms.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public boolean isFullyZoomedOutY() {
        return true;
    }
}
