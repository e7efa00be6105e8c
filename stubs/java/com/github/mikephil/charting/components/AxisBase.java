/*
 * Stand-in for MPAndroidChart's AxisBase (the chart library is not served here): holds the axis
 * settings it is given.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {

    private float mGranularity;
    private float mGridLineWidth;
    private float mAxisLineWidth;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private float mDashLength;
    private float mDashSpace;
    private float mDashPhase;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private IAxisValueFormatter mValueFormatter;

    /**
     * This stub only stores the value, unlike MPAndroidChart, where setting a granularity also
     * switches granularity on.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mDashLength = lineLength;
        mDashSpace = spaceLength;
        mDashPhase = phase;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Here a null formatter stays null; MPAndroidChart puts a default formatter in its place.
     */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
