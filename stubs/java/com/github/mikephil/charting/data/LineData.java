/*
 * Stand-in for MPAndroidChart's LineData (the chart library is not served here): the data sets of
 * one chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> mDataSets = new ArrayList<>();
    private boolean mHighlightEnabled = true;

    public void addDataSet(LineDataSet dataSet) {
        mDataSets.add(dataSet);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }
}
