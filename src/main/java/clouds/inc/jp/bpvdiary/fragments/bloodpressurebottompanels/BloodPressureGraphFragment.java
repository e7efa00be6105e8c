/*
 * Shows one calendar month of daily blood pressure and pulse records as two line charts. onCreate,
 * or reloadViews, turns a calendar into month start and end bounds. The loader passes those bounds
 * to the daily-record content URI, and onLoadFinished hands the sorted cursor to setUpGraph.
 * setUpGraph averages each day's two morning readings and two evening readings into separate
 * series. It places each day at an x value counted in whole days from the first row's day.
 * mTimeReferenceIndex keeps that origin so the shared x-axis formatter can turn x back into a date
 * on both charts.
 */
package clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.GraphFirstTimeActivity;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BloodPressureGraphFragment  extends BaseFragment implements LoaderManager.LoaderCallbacks {
    public static final String TAG = "BloodPressureGraphFragment";

    /**
     * Equals 86,400,000 ms. It is held as a double so the day divisions in setUpGraph and the
     * formatter are floating point rather than truncating.
     */
    public static final double A_DAY_IN_MILISECONDS = 24 * 60 * 60 * 1000;

    private LineChart mGraphBloodPressure;
    private LineChart mPulseGraph;

    /**
     * Month bounds after convertToUnixTime; they are sent to the loader as selection arguments.
     */
    private long mMinTime;
    private long mMaxTime;
    /**
     * Optional time to open on, set through setCurrentTime. 0 keeps BaseFragment's today.
     */
    private long mCurrentTime;
    /**
     * Start-of-day millis of the oldest loaded row. It is x = 0 on both charts.
     */
    private long mTimeReferenceIndex;

    private View mBottomSpace;
    /**
     * Read once in initViews; later changes go through expandList.
     */
    private boolean mIsExpandedView = false;

    public BloodPressureGraphFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BPVDiaryLogging.debug( TAG + " onViewCreated");
        AnalyticsHelper.sendScreen("bp_graph");
        return inflater.inflate(R.layout.fragment_blood_pressure_graph, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // Hiding and showing a fragment does not rerun onCreateView, so the screen is reported
            // again here when it becomes visible.
            AnalyticsHelper.sendScreen("bp_graph");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a time given through setCurrentTime before onCreate replaces the today calendar
        // built in onAttach.
        if (mCurrentTime > 0) {
            mCalendar.setTimeInMillis(mCurrentTime);
        }

        TimeStampProcessing.resetCalendarToMinDay(mCalendar); // reset calendar
        // For a day in a 30-day month, this moves the calendar to day 1, and below to day 30. The
        // same calendar is reused, so mMinTime must be read before it is moved to the last day.
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        mMinTime = TimeStampProcessing.convertToUnixTime(mCalendar.getTimeInMillis());

        TimeStampProcessing.resetCalendarToMaxDay(mCalendar); // reset calendar
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mMaxTime = TimeStampProcessing.convertToUnixTime(mCalendar.getTimeInMillis());
    }

    @Override
    protected void initViews(final View rootview) {
        super.initViews(rootview);

        mGraphBloodPressure = (LineChart) rootview.findViewById(R.id.graph_blood_pressure);
        // While the chart is zoomed in vertically, the parent is asked not to steal the gesture,
        // so vertical drags pan the chart instead of scrolling the container.
        mGraphBloodPressure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mGraphBloodPressure.getViewPortHandler().isFullyZoomedOutY()) {
                    // Agree with the ancestors on touch interceptions
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                else {
                    // Parent shouldn't intercept touch- let the chart take care of it.
                    // This flag is reset after ACTION_DOWN, so needs to be set each time
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false still passes the event on to the chart's own touch handling.
                return false;
            }
        });
        mPulseGraph = (LineChart) rootview.findViewById(R.id.graph_blood_pulse);
        mPulseGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Same rule as the pressure chart, checked against the pulse chart's own zoom.
                if(mPulseGraph.getViewPortHandler().isFullyZoomedOutY()){
                    // Agree with the ancestors on touch interceptions
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                else{
                    // Parent shouldn't intercept touch- let the chart deal with it.
                    // This flag is reset after ACTION_DOWN, so needs to be set each time
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Both chart fields must be assigned before these calls, because setUpChart picks the y
        // granularity by comparing its argument with mPulseGraph.
        setUpChart(mGraphBloodPressure);
        setUpChart(mPulseGraph);

        mBottomSpace = rootview.findViewById(R.id.bottom_space_blood_pressure_graph);
        if (mIsExpandedView){
            mBottomSpace.setVisibility(View.GONE);
        }

        // Loader id 0 is the only loader. reloadViews restarts this same id when the month
        // changes.
        getLoaderManager().initLoader(0, null, this);

        // check first time and show tutor page.
        if (GeneralManager.isGraphFirstTime(getContext())) {
            // The flag is written before the tutorial launches, so the tutorial opens on the first
            // visit only.
            GeneralManager.flagGraphFirstTime(getContext());

            Intent intent = new Intent(getContext(), GraphFirstTimeActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // An empty month clears both charts so the previous month's lines do not remain and the
        // no-data text shows instead.
        if (cursor.getCount() < 1) {
            mGraphBloodPressure.clear();
            mPulseGraph.clear();
        } else {
            setUpGraph(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // setUpGraph returns at once for null, so a reset leaves the charts as last drawn.
        setUpGraph(null);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The bounds travel only as selectionArgs, min first then max, with no selection string.
        // Rows come back oldest day first, which setUpGraph relies on for its x origin.
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Long.toString(this.mMinTime);
        selectionArgs[1] = Long.toString(this.mMaxTime);
        return new CursorLoader(getContext(), DailyBloodPressureContract.CONTENT_URI, null, null,
                selectionArgs, "regist_day ASC");
    }

    private void setUpChart(LineChart graph) {
        graph.getDescription().setEnabled(false);
        graph.setDrawGridBackground(false);
        graph.getLegend().setEnabled(false); // this is legend(color each dataset) of chart

        // no data text:
        graph.setNoDataText(getResources().getString(R.string.graph_no_data_text));

        XAxis xAxis = graph.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1.0f);
        xAxis.setGridLineWidth(1.5f);
        xAxis.setAxisLineWidth(1.75f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Inverse of the x value in setUpGraph. For example, x = 3 gives the reference
                // plus 3 × 86,400,000 ms, shown as month and day.
                long timeStamp = (long) (value * A_DAY_IN_MILISECONDS) + mTimeReferenceIndex;

                return TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.WESTERN_MONTH_DAY_STAMP_FORMAT, timeStamp);
            }
        });

        YAxis rightAxis = graph.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);

        YAxis leftAxis = graph.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.enableGridDashedLine(20f, 10f, 0f);
        leftAxis.setGridLineWidth(1.5f);

        // Pressure gridlines step by 20 and pulse gridlines by 10. The 60 floor applies to both
        // charts, but setUpGraph replaces it for pulse whenever there is pulse data.
        leftAxis.setGranularity(graph != mPulseGraph ? 20f : 10f);
        leftAxis.setAxisMinimum(60f);
    }

    /**
     * The six series builders differ only in colour (morning or evening) and in whether
     * setDrawnRect(true) is called. The expansion sets and the morning pulse set call it; the
     * others do not.
     */
    private LineDataSet createMorningExpansionDataSet(List<Entry> expansionMorningEntries) {
        LineDataSet set = new LineDataSet(expansionMorningEntries, null);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.chart_line_colour_morning));
        set.setDrawCircleHole(false);
        set.setCircleColor(getResources().getColor(R.color.chart_line_colour_morning));
        set.setCircleRadius(4f);
        set.setLineWidth(2f);
        set.setDrawnRect(true);

        return set;
    }

    private LineDataSet createEveningExpansionDataSet(List<Entry> expansionEveningEntries) {
        LineDataSet set = new LineDataSet(expansionEveningEntries, null);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.chart_line_colour_evening));
        set.setDrawCircleHole(false);
        set.setCircleColor(getResources().getColor(R.color.chart_line_colour_evening));
        set.setCircleRadius(4f);
        set.setLineWidth(2f);
        set.setDrawnRect(true);

        return set;
    }

    private LineDataSet createMorningContractionDataSet(List<Entry> contractionMorningEntries) {
        LineDataSet set = new LineDataSet(contractionMorningEntries, null);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.chart_line_colour_morning));
        set.setDrawCircleHole(false);
        set.setCircleColor(getResources().getColor(R.color.chart_line_colour_morning));
        set.setCircleRadius(4f);
        set.setLineWidth(2f);

        return set;
    }

    private LineDataSet createEveningContractionDataSet(List<Entry> contractionEveningEntries) {
        LineDataSet set = new LineDataSet(contractionEveningEntries, null);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.chart_line_colour_evening));
        set.setDrawCircleHole(false);
        set.setCircleColor(getResources().getColor(R.color.chart_line_colour_evening));
        set.setCircleRadius(4f);
        set.setLineWidth(2f);

        return set;
    }

    private LineDataSet createMorningDataSet(List<Entry> morningEntries) {
        LineDataSet set = new LineDataSet(morningEntries, null);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.chart_line_colour_morning));
        set.setDrawCircleHole(false);
        set.setCircleColor(getResources().getColor(R.color.chart_line_colour_morning));
        set.setCircleRadius(4f);
        set.setLineWidth(2f);
        set.setDrawnRect(true);

        return set;
    }

    private LineDataSet createEveningDataSet(List<Entry> eveningEntries) {
        LineDataSet set = new LineDataSet(eveningEntries, null);
        set.setDrawValues(false);
        set.setColor(getResources().getColor(R.color.chart_line_colour_evening));
        set.setDrawCircleHole(false);
        set.setCircleColor(getResources().getColor(R.color.chart_line_colour_evening));
        set.setCircleRadius(4f);
        set.setLineWidth(2f);

        return set;
    }

    /**
     * A day's point is dropped only when both readings of the pair are 0 or below. For example, 0
     * and 0 is skipped, while 0 and 128 is plotted.
     */
    private boolean shouldSkipValue(Cursor data, int contractionColumnIndex,
                                    int expansionColumnIndex) {
        int contraction = data.getInt(contractionColumnIndex);
        int expansion = data.getInt(expansionColumnIndex);

        if ((contraction > 0) || (expansion > 0)) {
            return false;
        }

        BPVDiaryLogging.debug(TAG + ".shouldSkipValue invalid plot value, return");
        return true;
    }

    /**
     * Averages the pair but ignores a reading of 0 or below, so one missing reading does not halve
     * the value. For example, 130 and 140 gives 135, and 0 and 140 gives 140.
     */
    private float getAverage(Cursor data, int contractionColumnIndex, int expansionColumnIndex) {
        int contraction = data.getInt(contractionColumnIndex);
        int expansion = data.getInt(expansionColumnIndex);
        if (contraction <= 0) {
            return expansion;
        }

        if (expansion <= 0) {
            return contraction;
        }

        return ((float)(contraction + expansion)) / 2;
    }

    private void setUpGraph(Cursor data) {

        // Guards the null passed from onLoaderReset and any empty cursor.
        if (data == null || data.getCount() == 0) {
            return;
        }

        int indexReg = data.getColumnIndex("regist_day");

        // The m1 and m2 columns feed the morning series and n1 and n2 feed the evening series. hbp
        // fills the contraction series and lbp the expansion series.
        int indexHbpMorning = data.getColumnIndex("hbp_m1");
        int indexLbpMorning = data.getColumnIndex("lbp_m1");
        int indexPulseMorning = data.getColumnIndex("pulse_m1");

        int indexHbpMLunch = data.getColumnIndex("hbp_m2");
        int indexLbpMLunch = data.getColumnIndex("lbp_m2");
        int indexPulseMLunch = data.getColumnIndex("pulse_m2");

        int indexHbpNoonLunch = data.getColumnIndex("hbp_n1");
        int indexLbpNoonLunch = data.getColumnIndex("lbp_n1");
        int indexPulseNoonLunch = data.getColumnIndex("pulse_n1");

        int indexHbpEvening = data.getColumnIndex("hbp_n2");
        int indexLbpEvening = data.getColumnIndex("lbp_n2");
        int indexPulseEvening = data.getColumnIndex("pulse_n2");

        // The loop below reads before it advances, so the cursor must sit on a row first. The
        // count check above guarantees at least one row.
        data.moveToFirst();

        List<Entry> contractionMorningEntries = new ArrayList<>();
        List<Entry> contractionEveningEntries = new ArrayList<>();

        List<Entry> expansionMorningEntries = new ArrayList<>();
        List<Entry> expansionEveningEntries = new ArrayList<>();

        List<Entry> pulseMorningEntries = new ArrayList<>();
        List<Entry> pulseEveningEntries = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        // the stored time stamp is the time the value was entered, not 00:00, so the
        // calendar is reset to the start of the day before computing the x value.
        // mTimeReferenceIndex is taken from the first element in the cursor: the query sorts
        // by time, so the first element is the oldest one
        do {
            long timeStamp = data.getLong(indexReg);
            calendar.setTimeInMillis(TimeStampProcessing.convertToNormalTime(timeStamp));
            TimeStampProcessing.resetCalendarToMinDay(calendar);

            // With the ascending sort, the first row is the oldest day, so every x value is 0 or
            // more.
            if (data.isFirst()){
                mTimeReferenceIndex = calendar.getTimeInMillis();
            }

            // A row two days after the origin gives 172,800,000 / 86,400,000 = 2. Across a 23-hour
            // daylight-saving day, 0.958 rounds to 1, which keeps points on whole days.
            float xValue =
                    Math.round((calendar.getTimeInMillis() - mTimeReferenceIndex) / A_DAY_IN_MILISECONDS);

            // To skip the value if it's invalid
            if (!shouldSkipValue(data, indexHbpMorning, indexHbpMLunch)) {
                contractionMorningEntries.add(new Entry(xValue,
                        getAverage(data, indexHbpMorning, indexHbpMLunch)));
            }

            if (!shouldSkipValue(data, indexLbpMorning, indexLbpMLunch)) {
                expansionMorningEntries.add(new Entry(xValue,
                        getAverage(data, indexLbpMorning, indexLbpMLunch)));
            }

            if (!shouldSkipValue(data, indexHbpNoonLunch, indexHbpEvening)) {
                contractionEveningEntries.add(new Entry(xValue,
                        getAverage(data, indexHbpNoonLunch, indexHbpEvening)));
            }

            if (!shouldSkipValue(data, indexLbpNoonLunch, indexLbpEvening)) {
                expansionEveningEntries.add(new Entry(xValue,
                        getAverage(data, indexLbpNoonLunch, indexLbpEvening)));
            }

            if (!shouldSkipValue(data, indexPulseMorning, indexPulseMLunch)) {
                pulseMorningEntries.add(new Entry(xValue,
                        getAverage(data, indexPulseMorning, indexPulseMLunch)));
            }

            if (!shouldSkipValue(data, indexPulseNoonLunch, indexPulseEvening)) {
                pulseEveningEntries.add(new Entry(xValue,
                        getAverage(data, indexPulseNoonLunch, indexPulseEvening)));
            }

        } while (data.moveToNext());

        // All four pressure series share one chart. Contraction and expansion use the same morning
        // and evening colours.
        LineDataSet set1 = createMorningContractionDataSet(contractionMorningEntries);
        LineDataSet set2 = createEveningContractionDataSet(contractionEveningEntries);
        LineDataSet set3 = createMorningExpansionDataSet(expansionMorningEntries);
        LineDataSet set4 = createEveningExpansionDataSet(expansionEveningEntries);

        LineData dataBloodPressure = new LineData();
        dataBloodPressure.addDataSet(set1);
        dataBloodPressure.addDataSet(set2);
        dataBloodPressure.addDataSet(set3);
        dataBloodPressure.addDataSet(set4);
        mGraphBloodPressure.setData(dataBloodPressure);
        // Highlighting is set on the data object, so it has to be set again after each setData.
        mGraphBloodPressure.getData().setHighlightEnabled(false);
        mGraphBloodPressure.invalidate();

        LineDataSet setMorningPulse = createMorningDataSet(pulseMorningEntries);
        LineDataSet setEveningPulse = createEveningDataSet(pulseEveningEntries);

        LineData dataPulse = new LineData();
        dataPulse.addDataSet(setMorningPulse);
        dataPulse.addDataSet(setEveningPulse);

        mPulseGraph.setData(dataPulse);

        mPulseGraph.getData().setHighlightEnabled(false);

        mPulseGraph.invalidate();

        // without any pulse entries there is nothing to scale the pulse axis to
        if ((pulseMorningEntries.size() == 0) && (pulseEveningEntries.size() == 0)) {
            return;
        }

        List<Entry> listPulseData = new ArrayList<>();
        listPulseData.addAll(pulseMorningEntries);
        listPulseData.addAll(pulseEveningEntries);
        float pulseMax = listPulseData.get(0).getY();
        float pulseMin = listPulseData.get(0).getY();

        // find the most and least value then set left Axis
        for (Entry entry : listPulseData) {
            float entVal = entry.getY();
            if (pulseMax < entVal) {
                pulseMax = entVal;
            }

            if (pulseMin > entVal) {
                pulseMin = entVal;
            }
        }

        YAxis leftAxis = mPulseGraph.getAxisLeft();
        // Pads the pulse axis by 10 on each side. For example, pulses from 64 to 90 give an axis
        // from 54 to 100, replacing the fixed 60 floor.
        leftAxis.setAxisMinimum(pulseMin - 10f);
        leftAxis.setAxisMaximum(pulseMax + 10f);
    }

    public void reloadViews(Calendar calendar) {
        // Working on a clone leaves the caller's calendar unchanged by the resets below.
        mCalendar = (Calendar) calendar.clone();

        TimeStampProcessing.resetCalendarToMinDay(mCalendar); // reset calendar
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        mMinTime = TimeStampProcessing.convertToUnixTime(mCalendar.getTimeInMillis());

        TimeStampProcessing.resetCalendarToMaxDay(mCalendar); // reset calendar
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mMaxTime = TimeStampProcessing.convertToUnixTime(mCalendar.getTimeInMillis());

        // restartLoader makes onCreateLoader run again with the new bounds. initLoader would keep
        // the existing loader and its old query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
    /**
     * Takes effect only if called before onCreate, which is the only place mCurrentTime is read.
     */
    public void setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }
    public void setExpandedView(boolean flag) {
        mIsExpandedView = flag;
    }
    /**
     * Requires initViews to have run, since mBottomSpace is null until then.
     */
    public void expandList(boolean isExpand){
        if (isExpand){
            mBottomSpace.setVisibility(View.GONE);
        } else {
            mBottomSpace.setVisibility(View.VISIBLE);
        }
    }
}
