/*
 * Stand-in for MPAndroidChart's LineChart (the chart library is not served here): a view that holds
 * its settings and data; it draws only its no-data text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    /**
     * The no-data text is empty by default in this stub, unlike MPAndroidChart, whose default
     * reads "No chart data available."
     */
    private String mNoDataText = "";
    private boolean mDrawGridBackground;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(36f);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With data set, this stub draws nothing, unlike MPAndroidChart's LineChart, which renders
        // the axes, grid and lines.
        if (mData == null) {
            canvas.drawText(mNoDataText, 16f, getHeight() / 2f, mTextPaint);
        }
    }
}
