/*
 * Stand-in for MPAndroidChart's LineDataSet (the chart library is not served here): holds its
 * entries and the style it is given.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private boolean mDrawValues = true;
    private int mColor;
    private boolean mDrawCircleHole = true;
    private int mCircleColor;
    private float mCircleRadius;
    private float mLineWidth;
    private boolean mDrawnRect;

    public LineDataSet(List<Entry> entries, String label) {
        // A null list stays null here, so getEntryCount then throws; MPAndroidChart swaps null for
        // an empty list.
        mEntries = entries;
        mLabel = label;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setDrawnRect(boolean enabled) {
        mDrawnRect = enabled;
    }
}
