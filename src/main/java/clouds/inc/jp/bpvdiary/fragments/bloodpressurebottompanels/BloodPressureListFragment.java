/*
 * Lists one calendar month of daily blood-pressure records, fed by a CursorLoader into
 * BloodPressureRecordsCursorAdapter. The month comes from mCalendar. onCreate moves it to
 * mCurrentTime when one was set, and setMonthBounds turns it into mMinTime and mMaxTime, which
 * onCreateLoader passes to the content query. initViews starts loader 0 once the views exist.
 * reloadViews later switches month by recomputing the bounds and restarting the same loader.
 * setCurrentTime only takes effect if called before onCreate, and setExpandedView only if called
 * before initViews.
 */
package clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.adapters.BloodPressureRecordsCursorAdapter;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.Calendar;

/**
 * Shows one month of daily records as a list, one cell a day.
 */
public class BloodPressureListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    public static final String TAG = "BloodPressureListFragment";

    private ListView mListView;
    private BloodPressureRecordsCursorAdapter mAdapter;

    private long mMinTime;
    private long mMaxTime;
    private long mCurrentTime;

    private View mBottomSpace;
    private boolean mIsExpandedView = false;

    public BloodPressureListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BPVDiaryLogging.debug(TAG + " onViewCreated");
        AnalyticsHelper.sendScreen("bp_list");
        return inflater.inflate(R.layout.fragment_blood_pressure_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AnalyticsHelper.sendScreen("bp_list");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 means no time was set, so mCalendar keeps whatever value it already holds.
        if (mCurrentTime > 0) {
            mCalendar.setTimeInMillis(mCurrentTime);
        }
        setMonthBounds();
    }

    @Override
    protected void initViews(final View rootview) {
        super.initViews(rootview);

        mListView = (ListView) rootview.findViewById(R.id.list_blood_pressure);
        // Starts with no cursor; rows appear once onLoadFinished swaps in the loaded one.
        mAdapter = new BloodPressureRecordsCursorAdapter(getContext(), null);
        mListView.setAdapter(mAdapter);

        mBottomSpace = rootview.findViewById(R.id.bottom_space_blood_pressure_list);
        // The flag is applied here as well as in expandList, because a flag set before the view
        // existed had nothing to act on.
        if (mIsExpandedView) {
            mBottomSpace.setVisibility(View.GONE);
        }

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both bounds go as decimal strings, the form ContentResolver selection arguments take.
        // Rows come back sorted by regist_day, earliest first.
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Long.toString(this.mMinTime);
        selectionArgs[1] = Long.toString(this.mMaxTime);
        return new CursorLoader(getContext(), DailyBloodPressureContract.CONTENT_URI, null, null,
                selectionArgs, "regist_day ASC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // swapCursor leaves the previous cursor open; the loader owns its cursors and closes them.
        mAdapter.swapCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor the loader is about to close, so the adapter stops reading from it.
        mAdapter.swapCursor(null);
    }

    /**
     * The month of mCalendar: its first moment into mMinTime, its last into mMaxTime.
     */
    private void setMonthBounds() {
        // The day is set after each reset. For February of a non-leap year, getActualMaximum gives
        // 28, so mMaxTime falls on the 28th. mCalendar is left on the month's last day afterwards.
        TimeStampProcessing.resetCalendarToMinDay(mCalendar);
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        mMinTime = TimeStampProcessing.convertToUnixTime(mCalendar.getTimeInMillis());

        TimeStampProcessing.resetCalendarToMaxDay(mCalendar);
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mMaxTime = TimeStampProcessing.convertToUnixTime(mCalendar.getTimeInMillis());
    }

    /**
     * Works on a clone so the caller's calendar is left unchanged.
     */
    public void reloadViews(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
        setMonthBounds();
        // Unlike initLoader, restartLoader discards the existing loader, so onCreateLoader runs
        // again with the new bounds.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public void setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }

    public void setExpandedView(boolean flag) {
        mIsExpandedView = flag;
    }

    /**
     * Needs initViews to have run first, since mBottomSpace is only set there.
     */
    public void expandList(boolean isExpand) {
        if (isExpand) {
            mBottomSpace.setVisibility(View.GONE);
        } else {
            mBottomSpace.setVisibility(View.VISIBLE);
        }
    }
}
